/*
 * Checked exception for SDK setup failures, with an optional underlying cause.
 */
package unnamed;

public final class SdkException extends Exception {
    public SdkException(String message) {
        super(message);
    }

    public SdkException(String message, Throwable cause) {
        super(message, cause);
    }
}
