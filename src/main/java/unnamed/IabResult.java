/*
 * An immutable result of a billing call. Any nonzero response, positive or negative, counts as a
 * failure.
 */
package unnamed;

/**
 * The outcome of a billing helper operation: the billing response code (0 is success; negative
 * codes are the helper's own) and a message.
 */
public class IabResult {
    public final int response;
    public final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        // A response of 3 with message "failed" prints "IabResult: failed (response: 3)".
        return "IabResult: " + message + " (response: " + response + ")";
    }
}
