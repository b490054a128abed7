/*
 * Forwards response results to the native engine through sendToPlatform, identified by the
 * requestHandle given at construction. Both callbacks post their work through SakashoSystem.post
 * instead of running it inline. Successful bodies go over as UTF-8 text. Errors are first resolved
 * into an ErrorCode, which can replace the status and error data and empty the body. They are
 * dropped if they resolve to IGNORED's status, and otherwise sent with the status as a built error
 * body.
 */
package jp.obtarel.sakasho.core.delegate;

import jp.obtarel.sakasho.core.SakashoSystem;

import unnamed.ByteStrings;
import unnamed.ErrorBodyBuilder;
import unnamed.ErrorCode;
import unnamed.HttpHeader;
import unnamed.ResponseCallback;

/**
 * Delegate sending the response or error response to GUI Platform.
 */
public class PlatformDelegate implements ResponseCallback {
    private static final String TAG = PlatformDelegate.class.getSimpleName();
    static {
        try {
            System.loadLibrary("sakasho");
        }
        catch (UnsatisfiedLinkError e) {
            SakashoSystem.log();
        }
    }

    /**
     * Handed back to the native side with every result; requestId is only reported through
     * getCode.
     */
    private int requestHandle;
    private int requestId;

    /**
     * The constructor.
     * @param requestHandle The engine's handle of the call, handed back with the result.
     */
    public PlatformDelegate(int requestHandle, int requestId)
    {
        this.requestHandle = requestHandle;
        this.requestId = requestId;
    }

    @Override
    public final int getCode()
    {
        return requestId;
    }

    @Override
    public final void onResponse(final int responseCode, final HttpHeader[] headers, final byte[] body) {
        SakashoSystem.log();
        SakashoSystem.post(new Runnable() {
            @Override
            public void run() {
                // Status code and headers are not forwarded; only the body text reaches the
                // platform.
                sendToPlatform(requestHandle, ByteStrings.toUtf8String(body));
            }
        }, true);
    }

    @Override
    public final void onResponse(final int responseCode, final String errorData, final byte[] body) {
        SakashoSystem.log();
        SakashoSystem.post(new Runnable() {
            @Override
            public void run() {
                int appliedResponseCode = responseCode;
                String appliedErrorData = errorData;
                byte[] appliedBody = body;

                // When the error data and body resolve to a known ErrorCode, its status and code
                // replace the given ones and the body is emptied, so the resolved code describes
                // the error rather than the server payload.
                ErrorCode ec = ErrorBodyBuilder.toErrorCode(ErrorBodyBuilder.resolveErrorCode(appliedErrorData, appliedBody));
                if (ec != null) {
                    // Resolve errorCode and appliedBody
                    appliedResponseCode = ec.getStatusCode();
                    appliedErrorData = ec.getCode();
                    appliedBody = ByteStrings.EMPTY_JSON;
                }

                // A status equal to IGNORED's means the engine gets no reply at all for this
                // request.
                if (appliedResponseCode == ErrorCode.IGNORED.getStatusCode()) {
                    SakashoSystem.log();
                    return;
                }

                String body = ErrorBodyBuilder.buildErrorBody(appliedResponseCode, appliedErrorData, null, appliedBody);
                sendToPlatform(requestHandle, appliedResponseCode, body);
            }
        }, true);
    }

    private static native void sendToPlatform(int requestHandle, String body);
    private static native void sendToPlatform(int requestHandle, int responseCode, String body);
}
