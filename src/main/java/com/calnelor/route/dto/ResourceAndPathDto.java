/*
 * Carries one API resource together with the route data it belongs to: the matching rule, URL,
 * request method, owning application and route, creator, resource codes and skip flags. It is a
 * plain mutable holder with a setter and a getter for each field and a toString for logging. No
 * field has a default value, and no setter validates its input.
 */
package com.calnelor.route.dto;

import java.util.Set;

/**
 * 资源与路径信息
 *
 */
public class ResourceAndPathDto {

    /**
     * uri匹配规则
     */
    private String apiPath;

    private String apiUrl;

    /**
     * 请求方式
     */
    private String requestMethod;

    /**
     * 资源名
     */
    private String name;

    /**
     * 应用ID
     */
    private Long appId;

    /**
     * 跳过认证
     */
    private Boolean skipAuthentication;

    /**
     * 跳过授权
     */
    private Boolean skipAuthorization;

    /**
     * 资源Codes
     */
    private Set<String> resourceCodes;

    /**
     * 路由id
     */
    private Long routeId;

    /**
     * 创建用户id
     */
    private String createUserId;

    /**
     * 标记跳过跟踪
     */
    private Boolean skipTrail;

    public void setApiPath(final String apiPath) {
        this.apiPath = apiPath;
    }

    public void setApiUrl(final String apiUrl) {
        this.apiUrl = apiUrl;
    }

    public void setRequestMethod(final String requestMethod) {
        this.requestMethod = requestMethod;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setAppId(final Long appId) {
        this.appId = appId;
    }

    /**
     * The skip flags are Boolean wrappers, so each can be null as well as true or false, and
     * unboxing an unset flag in a boolean context throws NullPointerException.
     */
    public void setSkipAuthentication(final Boolean skipAuthentication) {
        this.skipAuthentication = skipAuthentication;
    }

    public void setSkipAuthorization(final Boolean skipAuthorization) {
        this.skipAuthorization = skipAuthorization;
    }

    /**
     * Stores the caller's set itself rather than a copy, so later changes to that set show through
     * getResourceCodes.
     */
    public void setResourceCodes(final Set<String> resourceCodes) {
        this.resourceCodes = resourceCodes;
    }

    public void setRouteId(final Long routeId) {
        this.routeId = routeId;
    }

    public void setCreateUserId(final String createUserId) {
        this.createUserId = createUserId;
    }

    public void setSkipTrail(final Boolean skipTrail) {
        this.skipTrail = skipTrail;
    }

    public String getApiPath() {
        return this.apiPath;
    }

    public String getApiUrl() {
        return this.apiUrl;
    }

    public String getRequestMethod() {
        return this.requestMethod;
    }

    public String getName() {
        return this.name;
    }

    public Long getAppId() {
        return this.appId;
    }

    public Boolean getSkipAuthentication() {
        return this.skipAuthentication;
    }

    public Boolean getSkipAuthorization() {
        return this.skipAuthorization;
    }

    public Set<String> getResourceCodes() {
        return this.resourceCodes;
    }

    public Long getRouteId() {
        return this.routeId;
    }

    public String getCreateUserId() {
        return this.createUserId;
    }

    public Boolean getSkipTrail() {
        return this.skipTrail;
    }

    @Override
    public String toString() {
        // Null fields print as 'null', and resourceCodes prints through the set's own toString, so
        // element order follows whatever set implementation was passed in.
        return "ResourceAndPathDto(apiPath=" + this.getApiPath() + ", apiUrl=" + this.getApiUrl() + ", requestMethod=" + this.getRequestMethod() + ", name=" + this.getName() + ", appId=" + this.getAppId() + ", skipAuthentication=" + this.getSkipAuthentication() + ", skipAuthorization=" + this.getSkipAuthorization() + ", resourceCodes=" + this.getResourceCodes() + ", routeId=" + this.getRouteId() + ", createUserId=" + this.getCreateUserId() + ", skipTrail=" + this.getSkipTrail() + ")";
    }

}
