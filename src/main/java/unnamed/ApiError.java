/*
 * Carries an error code and message, from the platform's error object or from a local HttpStatus.
 */
package unnamed;

/**
 * An error the ad platform answered (or one of its statuses): a code and a message.
 */
public final class ApiError {
    final int code;
    final String message;

    public ApiError(HttpStatus status) {
        // The message is the constant's name, for example SERVER_UNEXPECTED_RESPONSE.
        this(status.getCode(), status.name());
    }

    public ApiError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
