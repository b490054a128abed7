package unnamed;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/** Makes the SDK's HttpClient. */
public class HttpClientFactory {
    private static final HttpClientFactory INSTANCE = new HttpClientFactory();

    public static HttpClientFactory getInstance() {
        return INSTANCE;
    }

    /**
     * @param certificate an X.509 certificate the client trusts instead of the system's trust store,
     *                    or null for the system's.
     */
    public HttpClient create(Context context, byte[] certificate) throws Exception {
        SSLSocketFactory socketFactory = null;
        if (certificate != null) {
            KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
            trusted.load(null, null);
            trusted.setCertificateEntry("server", CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(certificate)));
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trusted);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(null, tmf.getTrustManagers(), null);
            socketFactory = ssl.getSocketFactory();
        }
        HttpClient client = new HttpClient(socketFactory);
        client.setContext(context);
        return client;
    }
}
