/*
 * Turns server responses into the bytes handed to the wrapped unityDelegate, using the native
 * cookResponse. For a success response it collects the reqid, request-reqid and request-signature
 * headers, decodes the response reqid from URL-safe Base64 and cooks the body, verifying unless
 * skipSignatureCheck is set. InvalidResponseException becomes an INVALID_RESPONSE error.
 * RawResponseException uploads a replay log event and passes the exception's body through. Error
 * responses are cooked without verification only when the body does not start with '{', and they
 * fall back to empty JSON.
 */
package jp.obtarel.sakasho.core.delegate;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.network.InvalidResponseException;
import jp.obtarel.sakasho.core.network.RawResponseException;

import org.json.JSONObject;

import unnamed.ByteStrings;
import unnamed.ErrorCode;
import unnamed.ErrorResponder;
import unnamed.HadoopLogs;
import unnamed.HttpHeader;
import unnamed.LogEntry;
import unnamed.ResponseCallback;
import unnamed.UnityThreadCallback;
import unnamed.UrlBase64Codec;

/**
 * Delegate cooking the response from game server.
 */
public class CookedResponseDelegate extends UnityThreadCallback {
    static final String TAG = CookedResponseDelegate.class.getSimpleName();
    static {
        try {
            System.loadLibrary("sakasho");
        }
        catch (UnsatisfiedLinkError e) {
            SakashoSystem.log();
        }

        // Class initialization fails when initializeNative() returns false, so no instance is ever
        // created unless the native side is ready.
        if (!initializeNative()) {
            throw new RuntimeException("initializeNative() failed: " + CookedResponseDelegate.class.getSimpleName());
        }
    }

    /**
     * Stays false with the one-argument constructor, so signatures are verified by default.
     */
    private boolean skipSignatureCheck;

    /**
     * Constructor.
     * @param unityDelegate The Unity delegate.
     */
    public CookedResponseDelegate(ResponseCallback unityDelegate)
    {
        super(unityDelegate);
    }

    /**
     * Builds one log entry with eventId response_replay_attack, whose jsonData holds
     * SAKASHO_CURRENT_DATE_TIME from the body plus both request ids, and uploads it; the upload
     * callback only logs. Any exception, such as a body that is not JSON or lacks that integer
     * field, is logged and swallowed, so the response path still continues.
     */
    private void sendHadoopLogForReplayAttackError(String responseReqId, String requestReqId, byte[] responseBodyExceptServerCurrentTime)
    {
        try {
            JSONObject contentOfPostData = new JSONObject();

            JSONObject responseJson = new JSONObject(ByteStrings.toUtf8String(responseBodyExceptServerCurrentTime));

            contentOfPostData.put("sakasho_current_date_time", responseJson.getInt("SAKASHO_CURRENT_DATE_TIME"));

            contentOfPostData.put("request_reqid", requestReqId);
            contentOfPostData.put("response_reqid", responseReqId);

            JSONObject logEntryObject = new JSONObject();
            logEntryObject.put("eventId", "response_replay_attack");
            logEntryObject.put("jsonData", contentOfPostData.toString());
            LogEntry logEntry = new LogEntry();
            logEntry.readFromJson(logEntryObject);

            HadoopLogs.uploadLogs(new LogEntry[]{logEntry}, new ResponseCallback() {
                @Override
                public final void onResponse(int responseCode, HttpHeader[] headers, byte[] body) {
                    SakashoSystem.log();
                }

                @Override
                public final void onResponse(int responseCode, String errorData, byte[] body) {
                    SakashoSystem.log();
                }

                @Override
                public final int getCode() {
                    return 0;
                }
            });
        } catch (Exception e) {
            SakashoSystem.log();
        }

    }

    @Override
    protected final void handleResponse(int responseCode, HttpHeader[] headers, byte[] body)
    {
        String responseHeaderReqid = null;
        String originalReqid = null;
        String requestSignature = null;

        try {
            // When a header name repeats, the last occurrence wins; names are matched
            // case-sensitively.
            for (HttpHeader header : headers) {
                if ("X-Sakasho-Reqid".equals(header.name)) {
                    responseHeaderReqid = header.value;
                }

                if ("X-Sakasho-Request-Reqid".equals(header.name)) {
                    originalReqid = header.value;
                }

                if ("X-Sakasho-Request-Signature".equals(header.name)) {
                    requestSignature = header.value;
                }
            }

            // No cooking is possible without the response reqid, so this counts as an invalid
            // response; the request reqid and signature may still be null when passed on.
            if (responseHeaderReqid == null)
            {
                throw new InvalidResponseException("invalid response. responseHeaderReqid = null.");
            }

            // If the skipSignatureCheck flag is true, pass false for verify parameter.
            byte[] decodedResponseHeaderReqid = UrlBase64Codec.base64Decode(responseHeaderReqid);
            // The decoded response reqid, the original reqid and the request signature are given
            // to the native code along with the body; the cooked bytes replace the body for the
            // delegate.
            byte[] cooked = cookResponse(
                    body, decodedResponseHeaderReqid,
                    originalReqid, requestSignature, !skipSignatureCheck);

            SakashoSystem.log();

            if (SakashoSystem.isDebugBuild()) {
                SakashoSystem.log();
            }

            unityDelegate.onResponse(responseCode, headers, cooked);
        }
        catch (InvalidResponseException e) {
            SakashoSystem.log();
            SakashoSystem.log();

            // The exception message becomes the error detail and the response body is dropped.
            ErrorResponder.respondErrorCode(unityDelegate, ErrorCode.INVALID_RESPONSE, e.getMessage());
        }
        catch(RawResponseException e) {

            // Send log to hadoop for replay attack checking
            sendHadoopLogForReplayAttackError(responseHeaderReqid, originalReqid, e.getBody());
            // The delegate gets the exception's body instead of cooked bytes, with the original
            // status and headers.
            unityDelegate.onResponse(responseCode, headers, e.getBody());
        }
    }

    @Override
    protected final void handleResponse(int responseCode, String errorData, byte[] body)
    {
        // A null or empty body becomes empty JSON, a body starting with '{' is passed as is, and
        // anything else is cooked with no request data and no verification.
        if (body == null || body.length == 0) {
            body = ByteStrings.EMPTY_JSON;
        }
        else if (body[0] != '{') {
            try {
                body = cookResponse(body, null, null, null, false);
            }
            catch (InvalidResponseException e) {
                SakashoSystem.log();
                SakashoSystem.log();

                // Any cooking failure yields empty JSON, so the delegate still receives an answer.
                body = ByteStrings.EMPTY_JSON;
            }
            catch (RawResponseException e) {

                body = ByteStrings.EMPTY_JSON;
            }
        }

        SakashoSystem.log();
        unityDelegate.onResponse(responseCode, errorData, body);
    }

    private native byte[] cookResponse(
            byte[] response,
            byte[] responseReqId,
            String reqId, String signature, boolean verify)
        throws InvalidResponseException, RawResponseException;
    private static native boolean initializeNative();

    /**
     * Passing true turns off verification for success responses only; error bodies are never
     * verified.
     */
    public CookedResponseDelegate(ResponseCallback unityDelegate, boolean skipSignatureCheck)
    {
        super(unityDelegate);
        this.skipSignatureCheck = skipSignatureCheck;
    }
}
