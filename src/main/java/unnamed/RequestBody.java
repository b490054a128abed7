/*
 * Gives an HTTP client the content type and the bytes to send with a request.
 */
package unnamed;

/** The body of a request: what is sent (content) and what it was made from (raw data). */
public interface RequestBody {
    String getContentType();
    byte[] getContent();
    byte[] getRawData();
}
