/*
 * Wraps an ad failure as one of five error types plus a numeric code and a description. It can be
 * built from a type alone, from a type and a throwable, or from an API error whose code is mapped
 * to a type through the HttpStatus table. Every constructor ends in the three-argument one, which
 * sets the description from the type.
 */
package unnamed;

public final class AdError {
    public static enum ErrorType {
        INTERNAL_ERROR,
        INVALID_REQUEST,
        NETWORK_ERROR,
        NO_FILL,
        SERVER_ERROR
    }

    ErrorType errorType;
    private int errorCode;
    String description;

    public AdError(ErrorType errorType) {
        this(errorType, 0, "");
    }

    public AdError(ErrorType errorType, Throwable throwable) {
        this(errorType, 0, throwable.getMessage());
    }

    public AdError(ApiError apiError) {
        this(errorTypeFromCode(apiError.code), apiError.code, apiError.message);
    }

    /**
     * Scans HttpStatus.values() in declaration order and takes the first status whose getCode()
     * equals the code. The switch then folds that status into a type, so UNKNOWN and any status
     * not listed below become INTERNAL_ERROR.
     */
    private static ErrorType errorTypeFromCode(int code) {
        // falls back to UNKNOWN when no code matches
        HttpStatus httpStatus = HttpStatus.UNKNOWN;

        for (HttpStatus status : HttpStatus.values()) {
            if (status.getCode() == code) {
                httpStatus = status;
                break;
            }
        }

        ErrorType result;

        switch (httpStatus) {
            case BAD_REQUEST:
            case UNAUTHORIZED:
            case PERMISSION_DENIED:
            case MISSING_DATA:
            case INVALID_DATA:
            case COMMON_APIINVALID_SESSION:
            case COMMON_APIMETHOD_MISSING_ARGUMENT:
            case COMMON_APIMETHOD_INVALID_ARGUMENT:
            case COMMON_APIMETHOD_NOT_IMPLEMENTED:
            case COMMON_APIMETHOD_NOT_SUPPORTED:
                result = ErrorType.INVALID_REQUEST;
                break;
            case NETWORK_UNAVAILABLE:
                result = ErrorType.NETWORK_ERROR;
                break;
            case SERVER_DOWN:
            case SERVER_ERROR:
            case SERVER_UNEXPECTED_RESPONSE:
                result = ErrorType.SERVER_ERROR;
                break;
            default:
                result = ErrorType.INTERNAL_ERROR;
                break;
        }

        return result;
    }

    /**
     * Every ErrorType has a case in the switch below, so the stored description is always the
     * fixed sentence for the type and the passed-in text is replaced. A null errorType throws
     * NullPointerException at the switch.
     */
    public AdError(ErrorType errorType, int errorCode, String description) {
        this.errorType = errorType;
        this.errorCode = errorCode;
        description = description != null ? description : "";

        switch (errorType) {
            case NO_FILL:
                description = "No ad was returned due to lack of ad inventory.";
                break;
            case NETWORK_ERROR:
                description = "A network error occurred.";
                break;
            case SERVER_ERROR:
                description = "Server returned error for the request.";
                break;
            case INVALID_REQUEST:
                description = "The request is not acceptable.";
                break;
            case INTERNAL_ERROR:
                description = "Unexpected internal error.";
                break;
        }

        this.description = description;
    }

    /**
     * Example: new AdError(ErrorType.NO_FILL) prints Type=NO_FILL,Code=0,Description=No ad was
     * returned due to lack of ad inventory.
     */
    @Override
    public final String toString() {
        return "Type=" + errorType.name() + ",Code=" + errorCode + ",Description=" + description;
    }
}
