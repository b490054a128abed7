/*
 * An immutable status, header list and body, as stored by CachingCallback.
 */
package unnamed;

/** A response kept in the AccountCache. */
public class CachedResponse {
    public final int statusCode;
    public final HttpHeader[] headers;
    public final byte[] body;

    public CachedResponse(int statusCode, HttpHeader[] headers, byte[] body) {
        this.statusCode = statusCode;
        this.headers = headers;
        this.body = body;
    }
}
