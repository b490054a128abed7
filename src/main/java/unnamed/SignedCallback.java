/*
 * Wraps a ResponseCallback as a RequestCallback. In either form it first checks whether the
 * wrapped callback's code is cancelled and, if so, delivers nothing.
 */
package unnamed;

import java.util.Arrays;

import jp.obtarel.sakasho.core.SakashoSystem;

/**
 * Hands a response on to its ResponseCallback with the request's reqid and signature added as the
 * X-Sakasho-Request-Reqid and X-Sakasho-Request-Signature headers; drops the answer of a cancelled call.
 */
public class SignedCallback implements RequestCallback {
    private final ResponseCallback callback;
    private final int reqid;
    private final String signature;

    public SignedCallback(ResponseCallback callback, int reqid, String signature) {
        this.callback = callback;
        this.reqid = reqid;
        this.signature = signature;
    }

    @Override
    public void onResponse(int statusCode, HttpHeader[] headers, byte[] body) {
        if (SakashoSystem.isCancelled(callback.getCode())) {
            return;
        }
        // The headers are copied into an array two longer, so the caller's array is never changed.
        // With 3 headers the reqid goes to index 3 and the signature to index 4. headers must not
        // be null.
        HttpHeader[] signed = Arrays.copyOf(headers, headers.length + 2);
        signed[headers.length] = new HttpHeader("X-Sakasho-Request-Reqid", String.valueOf(reqid));
        signed[headers.length + 1] = new HttpHeader("X-Sakasho-Request-Signature", signature);
        callback.onResponse(statusCode, signed, body);
    }

    @Override
    public void onResponse(int statusCode, String reasonPhrase, byte[] body) {
        if (SakashoSystem.isCancelled(callback.getCode())) {
            return;
        }
        callback.onResponse(statusCode, reasonPhrase, body);
    }
}
