/*
 * stubs/: 代替厂商租户 SDK 的 AuthorizationUri (不在任何可达的仓库中).
 * 作为 aaMap 的 JSON 键时写成 "METHOD path", 例如 "GET /svc/items".
 */
package com.calnelor.tenant.security.autoscan.model;

import lombok.EqualsAndHashCode;
import lombok.Getter;

@Getter
@EqualsAndHashCode
public class AuthorizationUri {

    private final String method;

    private final String path;

    public AuthorizationUri(String key) {
        String[] parts = key.trim().split("\\s+", 2);
        this.method = parts[0];
        this.path = parts.length > 1 ? parts[1] : null;
    }

    @Override
    public String toString() {
        return method + " " + path;
    }
}
