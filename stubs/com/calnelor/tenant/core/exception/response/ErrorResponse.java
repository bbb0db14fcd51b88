/*
 * stubs/: 代替厂商租户 SDK 的 ErrorResponse (不在任何可达的仓库中): 所有错误应答的 JSON 体.
 */
package com.calnelor.tenant.core.exception.response;

public class ErrorResponse {

    private final String code;

    private final String message;

    private ErrorResponse(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public static ErrorResponse fail(String code, String message) {
        return new ErrorResponse(code, message);
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
