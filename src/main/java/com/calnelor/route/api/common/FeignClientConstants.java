package com.calnelor.route.api.common;

/**
 * Feign client constants for route_service.
 */
public interface FeignClientConstants {
    /**
     * route service name
     */
    String ROUTE_SERVICE_NAME = "${xforce.route.service.route_service:http://localhost:8080}";
}
