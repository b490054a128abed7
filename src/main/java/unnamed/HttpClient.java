/*
 * Sends the SDK's HTTPS requests. get, post, put and delete merge the per-request headers over the
 * default headers and queue the work on SakashoSystem's worker thread. There, connect opens the
 * connection, adds the user agent and the stored cookies, writes any body, and stores the response
 * cookies. It then passes the status, the headers or null, and the body to the RequestCallback.
 * The cookie store is the shared state: every response feeds it, setSessionId writes into it for
 * the host of the latest request, and getSessionId and clearSession read and empty it.
 */
package unnamed;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import jp.obtarel.sakasho.core.SakashoSystem;

/**
 * HTTPS client of the game server: default headers, user agent and the session cookie. Each request
 * runs on a worker thread and hands status and body to its RequestCallback.
 */
public class HttpClient {
    /** The cookie that carries the player's session. */
    public static final String SESSION_COOKIE = "sakasho_session";

    /**
     * Insertion order is kept, so headers go onto the connection in the order they were added; a
     * second addHeader with the same name replaces the value.
     */
    private final Map<String, String> defaultHeaders = new LinkedHashMap<String, String>();
    /**
     * With a null store, CookieManager keeps its own in-memory store; ACCEPT_ALL takes every
     * cookie a response sets, whatever its domain.
     */
    private final CookieManager cookies = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
    private Context context;
    private String userAgent;
    /**
     * Scheme and authority of the most recent request with a root path, set by connect; it stays
     * null until a request has run.
     */
    private URI serverUri;

    public void setContext(Context context) {
        this.context = context;
    }

    public void addHeader(String name, String value) {
        defaultHeaders.put(name, value);
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public String getSessionId() {
        // Scans the cookies of every host and returns the first one named sakasho_session, or null
        // when there is none.
        for (HttpCookie cookie : cookies.getCookieStore().getCookies()) {
            if (SESSION_COOKIE.equals(cookie.getName())) {
                return cookie.getValue();
            }
        }
        return null;
    }

    /** Sets the session cookie for the server the client talks to. */
    public void setSessionId(String sessionId) {
        // Before any request has run there is no host to file the cookie under, and the call does
        // nothing.
        if (serverUri != null) {
            HttpCookie cookie = new HttpCookie(SESSION_COOKIE, sessionId);
            // Root path and version 0 make it a plain cookie that is sent for every path of that
            // host.
            cookie.setPath("/");
            cookie.setVersion(0);
            cookies.getCookieStore().add(serverUri, cookie);
        }
    }

    public void clearSession() {
        // Removes every stored cookie, not only the session one.
        cookies.getCookieStore().removeAll();
    }

    /** The client's cookie store. */
    public Object getClientState() {
        return cookies.getCookieStore();
    }

    public void get(String url, Map<String, String> headers, RequestCallback callback) {
        execute("GET", url, headers, null, callback);
    }

    public void post(String url, Map<String, String> headers, RequestBody body, RequestCallback callback) {
        execute("POST", url, headers, body, callback);
    }

    public void put(String url, Map<String, String> headers, RequestBody body, RequestCallback callback) {
        execute("PUT", url, headers, body, callback);
    }

    public void delete(String url, Map<String, String> headers, RequestCallback callback) {
        execute("DELETE", url, headers, null, callback);
    }

    private void execute(final String method, final String url, Map<String, String> headers,
            final RequestBody body, final RequestCallback callback) {
        // Defaults are copied first so per-request values win on a clash: defaults {Accept: a}
        // with headers {Accept: b} send b. The copy is taken now, so a later addHeader leaves
        // queued requests unchanged.
        final Map<String, String> all = new LinkedHashMap<String, String>(defaultHeaders);
        all.putAll(headers);
        // Returns at once; the callback later runs on the worker thread, not the caller's.
        SakashoSystem.runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                connect(method, url, all, body, callback);
            }
        });
    }

    private void connect(String method, String url, Map<String, String> headers, RequestBody body, RequestCallback callback) {
        HttpsURLConnection conn = null;
        try {
            URI uri = new URI(url);
            serverUri = new URI(uri.getScheme(), uri.getAuthority(), "/", null, null);
            // The cast holds only for https URLs; any other URL throws, and the catch below
            // reports status 0.
            conn = (HttpsURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            // Thirty seconds to connect and sixty for each read; a timeout throws and ends in the
            // catch.
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(60000);
            for (Map.Entry<String, String> h : headers.entrySet()) {
                conn.setRequestProperty(h.getKey(), h.getValue());
            }
            // Set after the header loop, so it replaces any User-Agent among the merged headers.
            if (userAgent != null) {
                conn.setRequestProperty("User-Agent", userAgent);
            }
            // CookieManager.get returns the matching cookies under a "Cookie" key; two of them are
            // sent as "a=1; b=2", and an empty list sets no header.
            for (Map.Entry<String, List<String>> c : cookies.get(uri, Collections.<String, List<String>>emptyMap()).entrySet()) {
                if (!c.getValue().isEmpty()) {
                    conn.setRequestProperty(c.getKey(), String.join("; ", c.getValue()));
                }
            }
            // Fixed-length mode sends a Content-Length of the body's size; getContent is read only
            // once here.
            if (body != null) {
                byte[] content = body.getContent();
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", body.getContentType());
                conn.setFixedLengthStreamingMode(content.length);
                OutputStream out = conn.getOutputStream();
                out.write(content);
                out.close();
            }

            // Waits for the server's answer; a connect or read failure throws here into the catch.
            int status = conn.getResponseCode();
            Map<String, List<String>> responseHeaders = conn.getHeaderFields();
            // Stores any Set-Cookie of this answer, a new session cookie included, for later
            // requests.
            cookies.put(uri, responseHeaders);
            // A 4xx or 5xx body is in the error stream, which can be null; readAll then gives an
            // empty array.
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            byte[] data = readAll(in);
            // Only a 2xx answer passes its headers; every other status, 3xx included, takes the
            // error path with its body.
            if (status >= 200 && status < 300) {
                callback.onResponse(status, toHeaders(responseHeaders), data);
            } else {
                // No error code of the client's own: the body's error_code decides.
                callback.onResponse(status, (String) null, data);
            }
        } catch (Exception e) {
            // Any failure, whether a bad URL, a connect or read error or a timeout, reaches the
            // callback as status 0 with an empty body and no reason phrase.
            SakashoSystem.log();
            callback.onResponse(0, (String) null, new byte[0]);
        } finally {
            // Runs on every path, after the callback has returned.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * HttpURLConnection lists the status line under a null key, which is skipped; each value of a
     * repeated header becomes its own HttpHeader.
     */
    private static HttpHeader[] toHeaders(Map<String, List<String>> fields) {
        List<HttpHeader> result = new ArrayList<HttpHeader>();
        for (Map.Entry<String, List<String>> f : fields.entrySet()) {
            if (f.getKey() == null) {
                continue;
            }
            for (String value : f.getValue()) {
                result.add(new HttpHeader(canonicalName(f.getKey()), value));
            }
        }
        return result.toArray(new HttpHeader[0]);
    }

    /** Header names are case-insensitive: each part is handed on capitalised, as in "X-Sakasho-Reqid". */
    private static String canonicalName(String name) {
        // The first character and each one after a hyphen go to upper case and all the others to
        // lower: "x-sakasho-REQID" gives "X-Sakasho-Reqid".
        StringBuilder b = new StringBuilder(name.length());
        boolean start = true;
        for (char c : name.toCharArray()) {
            b.append(start ? Character.toUpperCase(c) : Character.toLowerCase(c));
            start = c == '-';
        }
        return b.toString();
    }

    /**
     * Reads in 8 KB chunks until the stream reports its end, then closes it.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        if (in == null) {
            return new byte[0];
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
