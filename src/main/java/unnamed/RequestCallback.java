/*
 * Receives an HTTP response in one of two forms, telling success from failure by which method is
 * called.
 */
package unnamed;

/** What HttpClient hands a response to: 2xx to the first form, any other status to the second. */
public interface RequestCallback {
    void onResponse(int statusCode, HttpHeader[] headers, byte[] body);
    void onResponse(int statusCode, String reasonPhrase, byte[] body);
}
