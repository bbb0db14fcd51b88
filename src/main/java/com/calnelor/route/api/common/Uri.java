/*
 * Joins a prefix placeholder, "/global" and an optional version placeholder into one global path
 * prefix.
 */
package com.calnelor.route.api.common;

public interface Uri {

    String PATH_PREFIX = "${xforce.route.service.url.prefix:/api}";
    String API_VERSION = "${xforce.route.service.version:}";
    String PATH_GLOBAL = "/global";

    String PATH_GLOBAL_PREFIX = PATH_PREFIX + PATH_GLOBAL + API_VERSION;

}
