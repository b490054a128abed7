/*
 * Makes signed JSON-RPC calls to one platform endpoint. send numbers and serializes the call,
 * signs those exact bytes with ApiCredentials on the caller's thread, then posts them through
 * ApiClient.exchange on AsyncTask's pool; deliver sorts the Answer into one handler call, always
 * made on the main thread.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.client.HttpResponseException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON-RPC connection to the ad platform API (the host config's pfApiDomain): send posts
 * {"method", "params", "id"} signed with the app's credentials and hands the answer's "result" or
 * "error" to the handler on the main thread.
 */
public final class ApiConnection {
    /**
     * Shared by every connection in the process, so call ids start at 1 and do not repeat until
     * the counter wraps.
     */
    private static final AtomicInteger ids = new AtomicInteger();

    private final String endpoint;
    private final ApiCredentials credentials;

    ApiConnection(String endpoint, ApiCredentials credentials) {
        this.endpoint = endpoint;
        this.credentials = credentials;
    }

    public void send(String method, JSONObject params, final ApiResponseHandler handler) throws JSONException, SdkException {
        JSONObject call = new JSONObject();
        call.put("method", method);
        call.put("params", params);
        call.put("id", ids.incrementAndGet());
        // The signature covers these exact bytes, so the same array is both signed and sent and
        // must not be rebuilt in between.
        final byte[] body = ByteStrings.toUtf8Bytes(call.toString());
        final String authorization;
        try {
            authorization = credentials.authorization(body);
        } catch (GeneralSecurityException e) {
            // Thrown to the caller before any request starts; the handler is not called in this
            // case.
            throw new SdkException("Failed to sign " + method, e);
        }

        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Runnable report;
                try {
                    final ApiClient.Answer answer = ApiClient.exchange("POST", endpoint, body, "application/json",
                            Collections.singletonMap("Authorization", authorization));
                    report = new Runnable() {
                        @Override
                        public void run() {
                            deliver(answer, handler);
                        }
                    };
                } catch (final IOException e) {
                    report = new Runnable() {
                        @Override
                        public void run() {
                            handler.onFailure(e, null);
                        }
                    };
                }
                new Handler(Looper.getMainLooper()).post(report);
            }
        });
    }

    private static void deliver(ApiClient.Answer answer, ApiResponseHandler handler) {
        // Any non-2xx status fails with the raw body text as content, whether or not it holds an
        // error object.
        if (answer.status / 100 != 2) {
            handler.onFailure(new HttpResponseException(answer.status, answer.reason), answer.body);
            return;
        }
        JSONObject json;
        try {
            json = new JSONObject(answer.body);
        } catch (JSONException e) {
            // A 2xx body that is not JSON yields an ApiError from SERVER_UNEXPECTED_RESPONSE with
            // no response object.
            handler.onFailure(new ApiError(HttpStatus.SERVER_UNEXPECTED_RESPONSE), null);
            return;
        }
        // parseError parses the body again looking only for an "error" object, so an error inside
        // a 2xx answer still reaches onFailure, with the whole parsed answer.
        ApiError error = ApiClient.parseError(answer.body);
        if (error != null) {
            handler.onFailure(error, json);
        } else {
            JSONObject result = json.optJSONObject("result");
            // Without a "result" object (absent, or for example an array) the whole answer is
            // handed on.
            handler.onSuccess(result != null ? result : json);
        }
    }
}
