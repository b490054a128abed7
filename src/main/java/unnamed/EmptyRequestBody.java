/*
 * Both content accessors give the same shared zero-length array, labelled as octet-stream.
 */
package unnamed;

/** A request without a body. */
public class EmptyRequestBody implements RequestBody {
    /**
     * Shared by every instance, and handed out by both getters.
     */
    private static final byte[] EMPTY = new byte[0];

    @Override
    public final String getContentType() {
        return "application/octet-stream";
    }

    @Override
    public final byte[] getContent() {
        return EMPTY;
    }

    @Override
    public final byte[] getRawData() {
        return EMPTY;
    }
}
