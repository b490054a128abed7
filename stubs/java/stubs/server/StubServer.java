/*
 * Stand-in for the Sakasho game server that the SDK's requests go to. A plain HTTPS server on the
 * loopback address (a free port) holding a generic JSON store over the request paths, computed
 * from the requests (no canned answers): POST/PUT store the request body under the path and answer
 * it back, GET answers what is stored under the path (or an object of the entries directly below
 * it), DELETE removes it. It is seeded from a JSON file whose keys are paths. Every answer carries
 * the X-Sakasho-Reqid header (base64 of the request's `_reqid`) and, in a stored JSON object, the
 * server's current time SAKASHO_CURRENT_DATE_TIME (epoch seconds) as the SDK reads it. Its TLS key
 * is the PKCS12 keystore named by the system property stub.keystore (password "changeit"); clients
 * trust it through the JVM's trust store settings.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public final class StubServer {
    /** One request the server received. */
    public static final class Request {
        public final String method;
        public final String path;
        /** The raw query string, or null. */
        public final String query;
        public final String body;
        /** Header names are case-insensitive; several values are joined with ",". */
        public final Map<String, String> headers;

        Request(String method, String path, String query, String body, Map<String, String> headers) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
            this.headers = headers;
        }
    }

    private static final char[] PASSWORD = "changeit".toCharArray();

    private final HttpsServer server;
    private final ExecutorService pool;
    private final Map<String, String> store = new TreeMap<>();
    private final Map<String, Deque<Object[]>> scripts = new HashMap<>();
    private final List<Request> requests = new ArrayList<>();
    private String reqidOverride;

    private StubServer(String seedPath) throws IOException, GeneralSecurityException, JSONException {
        if (seedPath != null) {
            seed(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8));
        }
        String keystore = System.getProperty("stub.keystore");
        if (keystore == null) {
            throw new IllegalStateException("system property stub.keystore is not set");
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", this::handle);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.start();
    }

    /** Starts a server seeded from the JSON file (an object whose keys are paths), or empty for null. */
    public static StubServer start(String seedPath) throws IOException, GeneralSecurityException, JSONException {
        return new StubServer(seedPath);
    }

    /** "https://127.0.0.1:port". */
    public String baseUrl() {
        InetSocketAddress a = server.getAddress();
        return "https://" + a.getAddress().getHostAddress() + ":" + a.getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** The next `times` answers for the path are this status and body (the reqid header still comes). */
    public synchronized void respondWith(String path, int status, String body, int times) {
        Deque<Object[]> q = scripts.computeIfAbsent(path, p -> new ArrayDeque<>());
        for (int i = 0; i < times; i++) {
            q.add(new Object[] {status, body});
        }
    }

    /** The next answer carries this reqid (decimal text) instead of the request's. */
    public synchronized void setReqidOverride(String reqid) {
        reqidOverride = reqid;
    }

    public synchronized List<Request> requests() {
        return new ArrayList<>(requests);
    }

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        URI uri = ex.getRequestURI();
        String path = uri.getPath();
        String query = uri.getRawQuery();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        ex.getRequestHeaders().forEach((k, v) -> headers.put(k, String.join(",", v)));

        int status = 200;
        String answer;
        String reqid;
        synchronized (this) {
            requests.add(new Request(method, path, query, body, headers));
            reqid = reqidOverride != null ? reqidOverride : param(query, "_reqid");
            reqidOverride = null;
            Deque<Object[]> script = scripts.get(path);
            if (script != null && !script.isEmpty()) {
                Object[] s = script.poll();
                status = (Integer) s[0];
                answer = (String) s[1];
            } else if ("GET".equals(method)) {
                answer = read(path);
                if (answer == null) {
                    status = 404;
                    answer = "{\"error_code\":\"not_found\"}";
                } else {
                    answer = stamped(answer);
                }
            } else if ("DELETE".equals(method)) {
                store.remove(path);
                answer = stamped("{}");
            } else {
                String stored = body.trim().isEmpty() ? "{}" : body.trim();
                store.put(path, stored);
                answer = stamped(stored);
            }
        }

        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.getResponseHeaders().set("X-Sakasho-Reqid",
                Base64.getUrlEncoder().encodeToString(reqid.getBytes(StandardCharsets.UTF_8)));
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** What is stored under the path, else an object of the entries directly below it, else null. */
    private String read(String path) {
        String exact = store.get(path);
        if (exact != null) {
            return exact;
        }
        String prefix = path.endsWith("/") ? path : path + "/";
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, String> e : store.entrySet()) {
            String key = e.getKey();
            if (key.startsWith(prefix) && key.length() > prefix.length()
                    && key.indexOf('/', prefix.length()) < 0) {
                if (sb.length() > 1) {
                    sb.append(',');
                }
                sb.append('"').append(key.substring(prefix.length())).append("\":").append(e.getValue());
            }
        }
        return sb.length() > 1 ? sb.append('}').toString() : null;
    }

    /** A JSON object answer gains the server's current time; anything else is answered as it is. */
    private static String stamped(String json) {
        if (!json.startsWith("{") || json.contains("\"SAKASHO_CURRENT_DATE_TIME\"")) {
            return json;
        }
        String rest = json.substring(1).trim();
        String now = "\"SAKASHO_CURRENT_DATE_TIME\":" + (System.currentTimeMillis() / 1000);
        return "{" + now + (rest.startsWith("}") ? "" : ",") + rest;
    }

    private static String param(String query, String name) {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return pair.substring(name.length() + 1);
                }
            }
        }
        return "";
    }

    /** Stores each member of the seed object (key: a path) as its JSON text. */
    private void seed(String text) throws JSONException {
        JSONObject seed = new JSONObject(text);
        for (Iterator<String> keys = seed.keys(); keys.hasNext(); ) {
            String key = keys.next();
            store.put(key, seed.get(key).toString());
        }
    }
}
