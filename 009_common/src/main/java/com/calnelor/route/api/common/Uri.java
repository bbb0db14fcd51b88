package com.calnelor.route.api.common;

/**
 * URI constants.
 */
public interface Uri {

    /**
     * uri path prefix.
     */
    String PATH_PREFIX = "${xforce.route.service.url.prefix:/api}";

    /**
     * api version.
     */
    String API_VERSION = "${xforce.route.service.version:}";
}
