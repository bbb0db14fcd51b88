/*
 * Brings route paths and upstream URLs to one form so that equal routes compare and hash alike;
 * reRenderRoute applies both to a Route in place.
 */
package com.calnelor.utils;

import com.calnelor.entity.Route;

import java.nio.charset.StandardCharsets;

import org.apache.commons.lang3.StringUtils;
import org.springframework.util.DigestUtils;

/**
 * 路由路径和地址的统一格式
 */
public final class RouteUtils {

    private RouteUtils() {
    }

    /**
     * 路径写成不带结尾 "/", "/*", "/**" 的前缀
     */
    public static String reRenderPath(String path) {
        String result = StringUtils.trim(path);
        result = StringUtils.removeEnd(result, "/**");
        result = StringUtils.removeEnd(result, "/*");
        return StringUtils.removeEnd(result, "/");
    }

    /**
     * 地址去掉结尾的 "/"
     */
    public static String reRenderUrl(String url) {
        return StringUtils.removeEnd(StringUtils.trim(url), "/");
    }

    public static void reRenderRoute(Route route) {
        route.setPath(reRenderPath(route.getPath()));
        route.setUrl(reRenderUrl(route.getUrl()));
    }

    /**
     * 统一格式后相同的路径得到相同的哈希
     */
    public static String hash(String path) {
        String rendered = StringUtils.prependIfMissing(reRenderPath(path), "/");
        return DigestUtils.md5DigestAsHex(rendered.getBytes(StandardCharsets.UTF_8));
    }
}
