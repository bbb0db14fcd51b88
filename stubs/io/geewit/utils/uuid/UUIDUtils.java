/*
 * stubs/: 代替 io.geewit 的 UUIDUtils (本机可达的仓库不提供该包).
 */
package io.geewit.utils.uuid;

import java.util.UUID;

public final class UUIDUtils {

    private UUIDUtils() {
    }

    public static String randomUUID() {
        return UUID.randomUUID().toString();
    }
}
