/*
 * stubs/: 代替 io.geewit:gw-core 的 ProcessedException (本机可达的仓库不提供该包).
 * 错误码即 http 状态码.
 */
package io.geewit.core.exception;

public class ProcessedException extends RuntimeException {

    private final int httpStatus;

    public ProcessedException(String message, int httpStatus) {
        super(message);
        this.httpStatus = httpStatus;
    }

    public String getCode() {
        return String.valueOf(httpStatus);
    }

    public int getHttpStatus() {
        return httpStatus;
    }
}
