/*
 * Runs one HTTP exchange on a background pool and hands its outcome back on the main thread. send
 * copies the URL, body bytes and content type on the caller's thread, runs exchange on AsyncTask's
 * thread pool, turns the Answer into exactly one callback and posts it through a main-looper
 * Handler. ApiConnection also calls exchange directly with its own headers, and parseError reads
 * the shared error-object format for both.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.apache.http.client.HttpResponseException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends one request to baseUrl (the analytics host) off the main thread and reports the outcome
 * to an ApiCallback on the main thread.
 */
public final class ApiClient {
    /**
     * Read once per send call, so changing it later does not redirect a request already started.
     */
    public String baseUrl;

    public interface ApiCallback {
        void onSuccess();

        /** The server answered an error object {"error":{"code":..,"message":..}}. */
        void onFailure(ApiError error);

        /** No answer (an IOException) or an HTTP error status without an error object (HttpResponseException). */
        void onFailure(Throwable error);
    }

    /** One HTTP exchange's answer. */
    static final class Answer {
        int status;
        String reason;
        String body;
    }

    /** Declares UnsupportedEncodingException for callers' encoding catch; the body is already bytes. */
    public void send(final ApiRequest request, final ApiCallback callback) throws UnsupportedEncodingException {
        final String url = baseUrl;
        // A request without a body sends none and no Content-Type header.
        final byte[] content = request.body != null ? request.body.getContent() : null;
        final String contentType = request.body != null ? request.body.getContentType() : null;
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // The callback is chosen on the pool thread but always runs on the main thread, so
                // callbacks may touch UI state.
                Runnable report;
                try {
                    final Answer answer = exchange(request.method, url, content, contentType, null);
                    report = new Runnable() {
                        @Override
                        public void run() {
                            // Any 2xx counts as success: 204/100 is 2, while 302/100 is 3 and
                            // 404/100 is 4, which go to the failure branches.
                            if (answer.status / 100 == 2) {
                                callback.onSuccess();
                                return;
                            }
                            // A body that is not JSON or has no error object falls through to
                            // HttpResponseException with the status and reason phrase.
                            ApiError error = parseError(answer.body);
                            if (error != null) {
                                callback.onFailure(error);
                            } else {
                                callback.onFailure(new HttpResponseException(answer.status, answer.reason));
                            }
                        }
                    };
                } catch (final IOException e) {
                    report = new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(e);
                        }
                    };
                }
                new Handler(Looper.getMainLooper()).post(report);
            }
        });
    }

    /** The error object of an answer, or null when it has none. */
    static ApiError parseError(String body) {
        try {
            JSONObject error = new JSONObject(body).optJSONObject("error");
            // A missing or non-integer code makes getInt throw, so such an object counts as no
            // error object; a missing message becomes an empty string.
            return error != null ? new ApiError(error.getInt("code"), error.optString("message")) : null;
        } catch (JSONException e) {
            return null;
        }
    }

    /** One blocking HTTP exchange; the body may be null. */
    static Answer exchange(String method, String url, byte[] body, String contentType, Map<String, String> headers) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            // Set before the caller's headers, so a header of the same name in the map replaces
            // it.
            connection.setRequestProperty("User-Agent", ClientInfo.clientName + "/" + ClientInfo.sdkVersion);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (body != null) {
                connection.setDoOutput(true);
                // Set after the caller's headers, so it wins over any Content-Type they carried.
                connection.setRequestProperty("Content-Type", contentType);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            Answer answer = new Answer();
            answer.status = connection.getResponseCode();
            answer.reason = connection.getResponseMessage();
            // Statuses from 400 up carry their body on the error stream; getErrorStream can be
            // null, which leaves the body empty.
            InputStream in = answer.status < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                // With a non-empty buffer read returns at least one byte or -1 at the end, so the
                // > 0 test stops only at the end of the stream.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                in.close();
            }
            answer.body = ByteStrings.toUtf8String(bytes.toByteArray());
            return answer;
        } finally {
            // Runs after an IOException too, so the connection is released whether or not the
            // exchange succeeded.
            connection.disconnect();
        }
    }
}
