/*
 * Signs platform API request bodies with HMAC-SHA1 and formats the result as an OAuth-style
 * Authorization header.
 */
package unnamed;

import android.util.Base64;

import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The ad platform's consumer key and secret; a request to the platform API is signed with them.
 */
public final class ApiCredentials {
    public String key;
    public String secret;

    /** The Authorization header value: the consumer key and an HMAC-SHA1 of the body keyed by the secret. */
    String authorization(byte[] body) throws GeneralSecurityException {
        // A new Mac on every call, so concurrent sends never share one instance.
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(ByteStrings.toUtf8Bytes(secret), "HmacSHA1"));
        // NO_WRAP keeps the Base64 text on one line so it cannot break the header.
        String signature = Base64.encodeToString(mac.doFinal(body), Base64.NO_WRAP);
        return "OAuth oauth_consumer_key=\"" + key + "\", oauth_signature_method=\"HMAC-SHA1\", oauth_signature=\"" + signature + "\"";
    }
}
