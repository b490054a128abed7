/*
 * Each constant pairs the status given to a callback's error path with the error_code string of
 * the error body.
 */
package unnamed;

/**
 * The SDK's error codes: the status handed to a callback's error path and the error_code string of
 * the error body. Server codes are the error_code strings the game server answers with.
 */
public enum ErrorCode {
    /**
     * The client-side codes mostly use HTTP-like statuses: 400 for bad input, 401 for login, 408
     * for timeouts, 409 for conflicts and 500 for internal failures.
     */
    GENERIC_ERROR(400, "generic_error"),
    INVALID_ARGUMENT(400, "invalid_argument"),
    INVALID_JSON(400, "invalid_json"),
    JSON_ERROR(400, "json_error"),
    INVALID_RESPONSE(500, "invalid_response"),
    INVALID_SAVED_DATA(400, "invalid_saved_data"),
    INVALID_EVENT_ID(400, "invalid_event_id"),
    NOT_LOGGED_IN(401, "not_logged_in"),
    AUTHENTICATION_FAILED(401, "authentication_failed"),
    LOGIN_FAILED(401, "login_failed"),
    LOGIN_WAIT_TIMEOUT(408, "login_wait_timeout"),
    SESSION_MISMATCH(409, "session_mismatch"),
    MOBAGE_UNAVAILABLE(400, "mobage_unavailable"),
    MOBAGE_NOT_SUPPORTED(400, "mobage_not_supported"),
    TIMEOUT(408, "timeout"),
    FATAL(500, "fatal"),
    INTERNAL_ERROR(500, "internal_error"),
    /**
     * -1 is the only status that is not an HTTP-like value.
     */
    IGNORED(-1, "ignored"),
    CANCELLED(400, "cancelled"),
    ABORTED(400, "aborted"),
    DENIED(403, "denied"),
    EXPIRED(400, "expired"),
    TOO_MANY_LOGS(400, "too_many_logs"),
    UNKNOWN_LABEL(400, "unknown_label"),
    LOG_JSON_PARSE_ERROR(400, "log_json_parse_error"),
    LOG_DATA_TOO_LARGE(400, "log_data_too_large"),
    NG_WORD_FOUND(400, "ng_word_found"),
    VALIDATOR_ERROR(500, "validator_error"),
    IAB_FAILURE(400, "iab_failure"),
    FLOW_BUSY(409, "flow_busy"),
    TRANSACTION_FAILED(400, "transaction_failed"),
    PURCHASE_ABORTED(400, "purchase_aborted"),
    PRODUCT_NOT_FOUND(404, "product_not_found"),
    /**
     * Its string differs from INVALID_ARGUMENT's, so the game server's code and the SDK's own one
     * stay apart.
     */
    SERVER_INVALID_ARGUMENT(400, "invalid_argument_error"),
    SERVER_INVALID_PARAMETER(400, "invalid_parameter_error"),
    SERVER_FIRST_MAPPED(400, "server_first_mapped"),
    SERVER_SECOND_MAPPED(400, "server_second_mapped"),
    SERVER_THIRD_MAPPED(400, "server_third_mapped"),
    CLIENT_FIRST_MAPPED(400, "client_first_mapped"),
    CLIENT_SECOND_MAPPED(400, "client_second_mapped"),
    CLIENT_THIRD_MAPPED(400, "client_third_mapped");

    private final int statusCode;
    private final String code;

    ErrorCode(int statusCode, String code) {
        this.statusCode = statusCode;
        this.code = code;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getCode() {
        return code;
    }
}
