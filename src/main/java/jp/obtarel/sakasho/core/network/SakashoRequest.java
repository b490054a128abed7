/*
 * Builds and sends signed HTTP requests to the game server. Static state set by initialize must
 * exist before any instance sends: the shared HttpClient with game and device headers, the base
 * URL, and the Base64 device data. Each instance is configured through fluent setters. send or
 * sendDirect then posts work that appends a fresh _reqid, signs method, path and raw body
 * natively, and serves a cached response when caching is on. Otherwise the request is dispatched
 * by method through the client, with callbacks that receive the signature and fill the cache.
 */
package jp.obtarel.sakasho.core.network;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.obtarel.sakasho.core.SakashoSystem;

import org.json.JSONObject;

import unnamed.AccountCache;
import unnamed.CachedResponse;
import unnamed.CachingCallback;
import unnamed.EmptyRequestBody;
import unnamed.HttpClient;
import unnamed.HttpClientFactory;
import unnamed.HttpHeader;
import unnamed.JsonHelper;
import unnamed.MobageLoginRetryCallback;
import unnamed.RequestBody;
import unnamed.RequestCallback;
import unnamed.ResponseCallback;
import unnamed.SignedCallback;
import unnamed.UrlBase64Codec;
import unnamed.ByteStrings;

/**
 * Sakasho request sender.
 */
public class SakashoRequest {
    private static final String TAG = SakashoRequest.class.getSimpleName();
    /**
     * Created by initialize and null until then, so the static session methods and sending require
     * initialize to have succeeded first.
     */
    private static HttpClient httpClient = null;
    /**
     * Shared default body; a DELETE whose body has content is switched back to it.
     */
    private static final RequestBody emptyBody = new EmptyRequestBody();

    private static String baseUrl;
    private static int playerId;
    /**
     * URL-safe Base64 of the device JSON, sent when attachDeviceData(true) is used.
     */
    private static String deviceData;

    /**
     * Sakasho initialize.
     */
    public static void initialize(Context context, String gameId, String ua, JSONObject deviceJson, String baseUrl, byte[] bytes)
    {
        SakashoSystem.log();

        try {
            if (SakashoSystem.isDebugBuild()) {
                SakashoSystem.log();
            }
            else {
                SakashoSystem.log();
            }

            // If the client cannot be created, the failure is logged and initialize returns early,
            // leaving every other static field unset.
            httpClient = HttpClientFactory.getInstance().create(context, bytes);
        }
        catch (Exception e) {
            SakashoSystem.log();
            return;
        }

        httpClient.setContext(context);
        httpClient.addHeader("X-Sakasho-Gameid", gameId);
        // A device JSON without a uiid key sends an empty UIID header.
        String deviceUuid = JsonHelper.getStringOr(deviceJson, "uiid", "");
        httpClient.addHeader("X-Sakasho-UIID", deviceUuid);
        httpClient.setUserAgent(ua);

        SakashoRequest.deviceData = UrlBase64Codec.base64Encode(ByteStrings.toUtf8Bytes(deviceJson.toString()));
        SakashoRequest.baseUrl = baseUrl;

        // Replaces the shared cache instance that send and sendDirect read.
        AccountCache.instance = new AccountCache();

        httpClient.clearSession();
    }

    /**
     * Updates PlayerId after login.
     */
    public static void updatePlayerId(int playerId)
    {
        SakashoSystem.log();
        // send reads this value when it wraps the callback, so it should be set before requests
        // are sent.
        SakashoRequest.playerId = playerId;
    }

    /**
     * Gets PlayerId.
     * @return PlayerId.
     */
    public static int getPlayerId()
    {
        return playerId;
    }

    public static String getSessionId()
    {
        return httpClient.getSessionId();
    }

    /** Sets the session cookie of the session that a login answered. */
    public static void setSessionId(String sessionId)
    {
        httpClient.setSessionId(sessionId);
    }

    /**
     * Clears session.
     */
    public static void clearSession()
    {
        httpClient.clearSession();
    }

    /**
     * Gets the client cookie information.
     * @return The client cookie information.
     */
    public static Object getClientState()
    {
        return httpClient.getClientState();
    }

    /**
     * Per-request headers; send adds the signature, and for PATCH the override, so sending one
     * instance again overwrites those entries.
     */
    private Map<String, String> headers = new HashMap<String, String>();
    private String url;
    /**
     * Defaults are GET, an empty body, no caching and the _default namespace.
     */
    private int httpMethod = HttpMethod.GET;
    private RequestBody body = emptyBody;
    private boolean cacheEnabled = false;
    private String cacheNamespace = "_default";

    {
        // Each request names the game the SDK is connecting to.
        setActiveGameId(SakashoSystem.getConnectingGameId());
    }

    public final SakashoRequest setUrl(String url)
    {
        this.url = url;
        return this;
    }

    public final SakashoRequest setHttpMethod(int httpMethod)
    {
        this.httpMethod = httpMethod;
        return this;
    }

    public final SakashoRequest setBody(RequestBody body)
    {
        this.body = body;
        return this;
    }

    public final SakashoRequest setCdrfToken(String cdrfToken)
    {
        // A null token leaves any earlier header value in place.
        if (cdrfToken != null) {
            headers.put("X-Sakasho-CDRFToken", cdrfToken);
        }
        return this;
    }

    /**
     * set game id.
     * @param gameId current game id.
     * @return this object.
     */
    public final SakashoRequest setActiveGameId(String gameId)
    {
        if (gameId != null) {
            headers.put("X-Sakasho-Active-Gameid", gameId);
        }
        return this;
    }

    /**
     * attach device data.
     * @param attach attach device data.
     * @return this object.
     */
    public final SakashoRequest attachDeviceData(boolean attach)
    {
        if (attach) {
            // Sends the value computed by initialize; before initialize it is null.
            headers.put("X-Sakasho-Device-Data", deviceData);
        }
        return this;
    }

    /**
     * Enable cache, so that a response for the same request signature is taken from the local cache.
     * @return this object.
     */
    public final SakashoRequest enableCache(boolean checkResponseStatus)
    {
        // Turns caching on for both send paths.
        this.cacheEnabled = true;
        return this;
    }

    /**
     * <b>For cache purpose.</b><br>
     * Set namespace of cache explicitly.<br>
     * If no namespace is set, "_default" is used.<br>
     */
    public final SakashoRequest setCacheNamespace(String namespace)
    {
        this.cacheNamespace = namespace;
        return this;
    }

    /**
     * Send the request to server.
     */
    public final void send(final ResponseCallback callback)
    {
        SakashoSystem.post(new Runnable() {
            @Override
            public void run() {
                // Every response, cached or remote, goes to this wrapper, which also receives this
                // request and the playerId current at send time.
                ResponseCallback actualCallback = new MobageLoginRetryCallback(callback, SakashoRequest.this, playerId);

                SakashoSystem.log();
                // This check runs before signing, so the signature covers the empty body.
                if (httpMethod == HttpMethod.DELETE && body.getRawData().length > 0) {
                    // A DELETE request is sent without a body.
                    SakashoSystem.log();
                    body = emptyBody;
                }

                // A fresh id per send goes into the path before signing; for example, url
                // /api/x?a=1 with reqid 7 gives /api/x?a=1&_reqid=7, and /api/x gives
                // /api/x?_reqid=7.
                final int reqid = SakashoSystem.nextRequestId();
                String actualApiPath = url + (url.contains("?") ? "&" : "?") + "_reqid=" + reqid;
                // Signs the raw, uncooked body; the URL-safe Base64 form serves as both the cache
                // key and the X-Sakasho-Request-Signature header.
                byte[] requestSignature = generateRequestSignature(HttpMethod.nameOf(httpMethod), actualApiPath, body.getRawData());
                String requestSignatureB64 = UrlBase64Codec.base64Encode(requestSignature);
                SakashoSystem.log();
                SakashoSystem.log();
                SakashoSystem.log();
                // The cooked content is built for the debug trace as well.
                ByteStrings.toUtf8String(body.getContent());
                SakashoSystem.log();

                String namespace = cacheNamespace;
                if (cacheEnabled) {
                    // Check local cache. If failed, we will request to remote server.
                    CachedResponse cr = AccountCache.instance.get(namespace, requestSignatureB64);
                    if (cr != null) {
                        SakashoSystem.log();

                        List<HttpHeader> resultHeaders = new ArrayList<HttpHeader>();
                        for (HttpHeader h : cr.headers) {
                            resultHeaders.add(h);
                        }
                        // Add an extra header to mark the response as cached.
                        HttpHeader h = new HttpHeader("X-Sakasho-Cached-Response", "true");
                        resultHeaders.add(h);

                        actualCallback.onResponse(cr.statusCode, resultHeaders.toArray(new HttpHeader[0]), cr.body);
                        return;
                    }
                }

                // Added only on the network path, after the cache check.
                headers.put("X-Sakasho-Request-Signature", requestSignatureB64);

                String actualUrl = SakashoRequest.baseUrl + actualApiPath;

                // SignedCallback gets this request's reqid and signature; when caching,
                // CachingCallback wraps it outermost so responses are stored under namespace and
                // signature.
                RequestCallback c = new SignedCallback(actualCallback, reqid, requestSignatureB64);
                if (cacheEnabled) {
                    // Cache response
                    c = new CachingCallback(namespace, requestSignatureB64, c);
                }

                SakashoSystem.log();
                SakashoSystem.log();

                if (actualUrl.charAt(4) != 's') {
                    SakashoSystem.log();
                }
                else {
                    switch (httpMethod) {
                        case HttpMethod.GET:
                            httpClient.get(actualUrl, headers, c);
                            break;

                        case HttpMethod.POST:
                            httpClient.post(actualUrl, headers, body, c);
                            break;

                        case HttpMethod.PUT:
                            httpClient.put(actualUrl, headers, body, c);
                            break;

                        case HttpMethod.DELETE:
                            httpClient.delete(actualUrl, headers, c);
                            break;

                        // PATCH goes out as a POST with X-HTTP-Method-Override: PATCH, and the
                        // header stays in the map afterwards.
                        case HttpMethod.PATCH: {
                            headers.put("X-HTTP-Method-Override", HttpMethod.nameOf(HttpMethod.PATCH));
                            httpClient.post(actualUrl, headers, body, c);
                            break;
                        }

                        default:
                            // Thrown inside the posted runnable, not to the caller of send.
                            throw new RuntimeException("Unsupported http method: " + httpMethod);
                    }
                }
            }
        });
    }

    /**
     * Follows the same steps as send, but the caller's callback is used directly, without
     * MobageLoginRetryCallback, for both cached and remote responses.
     */
    public final void sendDirect(final ResponseCallback callback)
    {
        SakashoSystem.post(new Runnable() {
            @Override
            public void run() {
                SakashoSystem.log();
                if (httpMethod == HttpMethod.DELETE && body.getRawData().length > 0) {
                    // A DELETE request is sent without a body.
                    SakashoSystem.log();
                    body = emptyBody;
                }

                int reqid = SakashoSystem.nextRequestId();
                String actualApiPath = url + (url.contains("?") ? "&" : "?") + "_reqid=" + reqid;
                byte[] requestSignature = generateRequestSignature(HttpMethod.nameOf(httpMethod), actualApiPath, body.getRawData());
                String requestSignatureB64 = UrlBase64Codec.base64Encode(requestSignature);
                SakashoSystem.log();
                SakashoSystem.log();
                SakashoSystem.log();
                // The cooked content is built for the debug trace as well.
                ByteStrings.toUtf8String(body.getContent());
                SakashoSystem.log();

                String namespace = cacheNamespace;
                if (cacheEnabled) {
                    // Check local cache. If failed, we will request to remote server.
                    CachedResponse cr = AccountCache.instance.get(namespace, requestSignatureB64);
                    if (cr != null) {
                        SakashoSystem.log();
                        List<HttpHeader> resultHeaders = new ArrayList<HttpHeader>();
                        for (HttpHeader h : cr.headers) {
                            resultHeaders.add(h);
                        }
                        // Add an extra header to mark the response as cached.
                        HttpHeader h = new HttpHeader("X-Sakasho-Cached-Response", "true");
                        resultHeaders.add(h);
                        callback.onResponse(cr.statusCode, resultHeaders.toArray(new HttpHeader[0]), cr.body);
                        return;
                    }
                }

                headers.put("X-Sakasho-Request-Signature", requestSignatureB64);

                String actualUrl = SakashoRequest.baseUrl + actualApiPath;

                RequestCallback c = new SignedCallback(callback, reqid, requestSignatureB64);
                if (cacheEnabled) {
                    // Cache response
                    c = new CachingCallback(namespace, requestSignatureB64, c);
                }

                SakashoSystem.log();
                SakashoSystem.log();

                if (actualUrl.charAt(4) != 's') {
                    SakashoSystem.log();
                }
                else {
                    switch (httpMethod) {
                        case HttpMethod.GET:
                            httpClient.get(actualUrl, headers, c);
                            break;

                        case HttpMethod.POST:
                            httpClient.post(actualUrl, headers, body, c);
                            break;

                        case HttpMethod.PUT:
                            httpClient.put(actualUrl, headers, body, c);
                            break;

                        case HttpMethod.DELETE:
                            httpClient.delete(actualUrl, headers, c);
                            break;

                        case HttpMethod.PATCH: {
                            headers.put("X-HTTP-Method-Override", HttpMethod.nameOf(HttpMethod.PATCH));
                            httpClient.post(actualUrl, headers, body, c);
                            break;
                        }

                        default:
                            throw new RuntimeException("Unsupported http method: " + httpMethod);
                    }
                }
            }
        });
    }

    /**
     * Native; takes the method name, the path with _reqid and the raw body, and returns the
     * signature bytes.
     */
    private native byte[] generateRequestSignature(
        String httpMethod,
        String apiPath, byte[] postData);

    /** Contains the constant values of http method. */
    public static final class HttpMethod {
        /**
         * The values double as indexes into NAMES, so nameOf depends on this order.
         */
        public static final int GET = 0;
        public static final int POST = 1;
        public static final int PUT = 2;
        public static final int DELETE = 3;
        public static final int PATCH = 4;

        public static final String NAMES[] = {
            "GET",
            "POST",
            "PUT",
            "DELETE",
            "PATCH",
        };

        /**
         * Returns null for values outside 0 to 4, for example nameOf(5).
         */
        public static String nameOf(int httpMethod) {
            if (httpMethod >= 0 && httpMethod < NAMES.length) {
                return NAMES[httpMethod];
            }
            else {
                return null;
            }
        }
    }
}
