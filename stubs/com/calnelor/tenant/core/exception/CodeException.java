/*
 * stubs/: 代替厂商租户 SDK 的 CodeException (不在任何可达的仓库中).
 */
package com.calnelor.tenant.core.exception;

public class CodeException extends RuntimeException {

    private final String code;

    private final int httpStatus;

    public CodeException(String code, String message, int httpStatus) {
        super(message);
        this.code = code;
        this.httpStatus = httpStatus;
    }

    public String getCode() {
        return code;
    }

    public int getHttpStatus() {
        return httpStatus;
    }
}
