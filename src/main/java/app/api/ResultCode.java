/*
 * Lists result codes, each given a code string and a message that may hold a {} placeholder.
 */
package app.api;

public enum ResultCode {
    SUCCESS("SUCCESS", "success"),
    INVALID_SIGN("INVALID_SIGN", "invalid sign"),
    PARAM_ERROR("PARAM_ERROR", "param {} error"),
    PARAM_DUPLICATE("PARAM_DUPLICATE", "param{}duplicate"),
    SERVER_ERROR("SERVER_ERROR", "server error");

    ResultCode(String code, String message) {
    }
}
