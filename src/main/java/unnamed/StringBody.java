/*
 * Encodes the text once as UTF-8 and returns that same array as both content and raw data,
 * labelled as JSON in UTF-8.
 */
package unnamed;

/** A plain text body, sent as it is. */
public class StringBody implements RequestBody {
    private final byte[] data;

    public StringBody(String text) {
        this.data = ByteStrings.toUtf8Bytes(text);
    }

    @Override
    public final String getContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public final byte[] getContent() {
        return data;
    }

    @Override
    public final byte[] getRawData() {
        return data;
    }
}
