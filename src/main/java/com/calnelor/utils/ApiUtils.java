/*
 * Builds one MD5 hex string per route, request method and URL combination.
 */
package com.calnelor.utils;

import java.nio.charset.StandardCharsets;

import org.springframework.util.DigestUtils;

/**
 * 服务接口的哈希: 一个路由上的一个接口对应一个值
 */
public final class ApiUtils {

    private ApiUtils() {
    }

    public static String hash(String url, String method, Long routeId) {
        // Route 7, "GET", "/users" gives key "7 GET /users". A null route id becomes "null". The
        // result is 32 lowercase hex characters.
        String key = routeId + " " + method + " " + url;
        return DigestUtils.md5DigestAsHex(key.getBytes(StandardCharsets.UTF_8));
    }
}
