/*
 * stubs/: 代替 io.geewit:gw-core 的 NotFoundException (本机可达的仓库不提供该包).
 */
package io.geewit.core.exception;

public class NotFoundException extends ProcessedException {

    public NotFoundException(String message) {
        super(message, 404);
    }
}
