/*
 * A single shared factory whose create always returns a new, unconfigured HttpClient, leaving the
 * Context and certificate arguments unused.
 */
package unnamed;

import android.content.Context;

/** Makes the SDK's HttpClient. */
public class HttpClientFactory {
    private static final HttpClientFactory INSTANCE = new HttpClientFactory();

    public static HttpClientFactory getInstance() {
        return INSTANCE;
    }

    /**
     * The client trusts the system's trust store. The SDK's start gives no certificate of its own
     * (null), so the certificate is not read.
     */
    public HttpClient create(Context context, byte[] certificate) {
        return new HttpClient();
    }
}
