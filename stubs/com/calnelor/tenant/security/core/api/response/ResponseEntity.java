/*
 * stubs/: 代替厂商租户 SDK 的 ResponseEntity (不在任何可达的仓库中): 所有成功应答的 JSON 体.
 */
package com.calnelor.tenant.security.core.api.response;

public class ResponseEntity<T> {

    private static final String OK = "1";

    private final String code;

    private final String message;

    private final T data;

    private ResponseEntity(String code, String message, T data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public static <T> ResponseEntity<T> ok(T data) {
        return new ResponseEntity<>(OK, null, data);
    }

    public static <T> ResponseEntity<T> okWithCode(String message) {
        return new ResponseEntity<>(OK, message, null);
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
