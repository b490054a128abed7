/*
 * An immutable pair of a header's name and value. HttpClient fills the names in canonical
 * capitalisation.
 */
package unnamed;

/** One HTTP header of a request or response. */
public class HttpHeader {
    public final String name;
    public final String value;

    public HttpHeader(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
