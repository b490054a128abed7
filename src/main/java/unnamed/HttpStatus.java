/*
 * Pairs each status constant with its numeric code, which getCode returns. HTTP statuses and the
 * API's own codes of 1000 and up share one set of numbers. UNKNOWN carries -1, which no HTTP
 * status uses.
 */
package unnamed;

/**
 * Status codes of the ad platform: HTTP statuses and the platform API's own error codes. AdError
 * maps a code to its ErrorType. Its fallback for a code no constant has is UNKNOWN, which AdError
 * does not list, so an unknown code is an INTERNAL_ERROR.
 */
public enum HttpStatus {
    UNKNOWN(-1),
    BAD_REQUEST(400),
    UNAUTHORIZED(401),
    PERMISSION_DENIED(403),
    MISSING_DATA(404),
    INVALID_DATA(422),
    COMMON_APIINVALID_SESSION(1001),
    COMMON_APIMETHOD_MISSING_ARGUMENT(1002),
    COMMON_APIMETHOD_INVALID_ARGUMENT(1003),
    COMMON_APIMETHOD_NOT_IMPLEMENTED(1004),
    COMMON_APIMETHOD_NOT_SUPPORTED(1005),
    NETWORK_UNAVAILABLE(1100),
    SERVER_ERROR(500),
    SERVER_UNEXPECTED_RESPONSE(502),
    SERVER_DOWN(503);

    private final int code;

    HttpStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
