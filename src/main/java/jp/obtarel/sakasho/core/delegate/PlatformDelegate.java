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

    private int platformType;
    private int retryLimit;

    /**
     * The constructor.
     * @param platformType Execute platform type.
     */
    public PlatformDelegate(int platformType, int defaultRetryLimit)
    {
        this.platformType = platformType;
        this.retryLimit = defaultRetryLimit;
    }

    @Override
    public final int getCode()
    {
        return retryLimit;
    }

    @Override
    public final void onResponse(final int responseCode, final HttpHeader[] headers, final byte[] body) {
        SakashoSystem.log();
        SakashoSystem.post(new Runnable() {
            @Override
            public void run() {
                sendToPlatform(platformType, ByteStrings.toUtf8String(body));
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

                ErrorCode ec = ErrorBodyBuilder.toErrorCode(ErrorBodyBuilder.resolveErrorCode(appliedErrorData, appliedBody));
                if (ec != null) {
                    // Resolve errorCode and appliedBody
                    appliedResponseCode = ec.getStatusCode();
                    appliedErrorData = ec.getCode();
                    appliedBody = ByteStrings.EMPTY_JSON;
                }

                if (appliedResponseCode == ErrorCode.IGNORED.getStatusCode()) {
                    SakashoSystem.log();
                    return;
                }

                String body = ErrorBodyBuilder.buildErrorBody(appliedResponseCode, appliedErrorData, null, appliedBody);
                sendToPlatform(platformType, appliedResponseCode, body);
            }
        }, true);
    }

    private static native void sendToPlatform(int platformType, String body);
    private static native void sendToPlatform(int platformType, int responseCode, String body);
}
