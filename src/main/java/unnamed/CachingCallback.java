/*
 * Stands in front of another RequestCallback. It stores each (status, headers, body) answer under
 * a namespace and signature, then passes every answer on unchanged.
 */
package unnamed;

/** Keeps a successful response in the AccountCache, then hands it on. */
public class CachingCallback implements RequestCallback {
    private final String namespace;
    private final String signature;
    private final RequestCallback next;

    public CachingCallback(String namespace, String signature, RequestCallback next) {
        this.namespace = namespace;
        this.signature = signature;
        this.next = next;
    }

    @Override
    public void onResponse(int statusCode, HttpHeader[] headers, byte[] body) {
        // Stored before the answer is passed on, so next already finds it in the cache; an entry
        // under the same namespace and signature goes to AccountCache.instance.put again.
        AccountCache.instance.put(namespace, signature, new CachedResponse(statusCode, headers, body));
        next.onResponse(statusCode, headers, body);
    }

    @Override
    public void onResponse(int statusCode, String reasonPhrase, byte[] body) {
        // The overload with a reason phrase is not cached; it is only passed on.
        next.onResponse(statusCode, reasonPhrase, body);
    }
}
