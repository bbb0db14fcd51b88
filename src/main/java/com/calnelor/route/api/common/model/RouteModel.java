/*
 * Request shapes for route endpoints: Query holds optional filters for looking up routes, and Save
 * holds the contents of a route to store. Both are plain holders whose setters assign and whose
 * getters return fields unchanged, with no defaults, checks or conversions. Every field is a
 * reference type, so any value the caller leaves out stays null. Save repeats most Query fields
 * and adds hash, timeout and enableAutoscan, but it has no route id, so it carries a route's
 * content rather than which route it is.
 */
package com.calnelor.route.api.common.model;

import io.swagger.annotations.ApiModelProperty;

public interface RouteModel {

    /**
     * Groups the inbound payload types so they are referred to as RouteModel.Request.Query and
     * RouteModel.Request.Save.
     */
    interface Request {
        /**
         * Only routeIds carries a Swagger annotation, so the other filters appear in the generated
         * docs without descriptions.
         */
        class Query{

            /**
             * A single Long id sits next to routeIds, which holds several ids in one String.
             * Nothing in this class splits, parses or checks that text.
             */
            private Long routeId;
            @ApiModelProperty("多个routeId")
            private String routeIds;
            private Long appId;
            private String routeName;
            private String path;
            private String url;
            private Integer status;
            /**
             * Its accessors are setIsStatic and getIsStatic, so the bean property keeps the "is"
             * prefix as "isStatic", and the same holds for isExactMatch.
             */
            private Boolean isStatic;
            private Boolean isExactMatch;
            private String groupType;
            private Boolean billable;

            /**
             * Authentication and authorization skips are separate Boolean flags, so a query can
             * filter on one, both or neither, and null means that flag is not filtered.
             */
            private Boolean skipAuthentication;
            private Boolean skipAuthorization;

            /**
             * Free-text owner fields, stored without trimming or length limits.
             */
            private String contact;
            private String contactTeam;

            /**
             * Boolean, so true, false and unset (null) are three distinct filter states.
             */
            private Boolean forceAuthorize;

            public void setRouteId(Long routeId) {
                this.routeId = routeId;
            }

            /**
             * Stores the raw string as given, with any separators or spaces left exactly as the
             * caller sent them.
             */
            public void setRouteIds(String routeIds) {
                this.routeIds = routeIds;
            }

            public void setAppId(Long appId) {
                this.appId = appId;
            }

            public void setRouteName(String routeName) {
                this.routeName = routeName;
            }

            public void setPath(String path) {
                this.path = path;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public void setStatus(Integer status) {
                this.status = status;
            }

            public void setIsStatic(Boolean aStatic) {
                isStatic = aStatic;
            }

            public void setIsExactMatch(Boolean exactMatch) {
                isExactMatch = exactMatch;
            }

            public void setGroupType(String groupType) {
                this.groupType = groupType;
            }

            public void setBillable(Boolean billable) {
                this.billable = billable;
            }

            public void setSkipAuthentication(Boolean skipAuthentication) {
                this.skipAuthentication = skipAuthentication;
            }

            public void setSkipAuthorization(Boolean skipAuthorization) {
                this.skipAuthorization = skipAuthorization;
            }

            public void setContact(String contact) {
                this.contact = contact;
            }

            public void setContactTeam(String contactTeam) {
                this.contactTeam = contactTeam;
            }

            public void setForceAuthorize(Boolean forceAuthorize) {
                this.forceAuthorize = forceAuthorize;
            }

            /**
             * Each getter returns its field exactly as stored, so null comes back as null with no
             * fallback value.
             */
            public Long getRouteId() {
                return routeId;
            }

            public String getRouteIds() {
                return routeIds;
            }

            public Long getAppId() {
                return appId;
            }

            public String getRouteName() {
                return routeName;
            }

            public String getPath() {
                return path;
            }

            public String getUrl() {
                return url;
            }

            public Integer getStatus() {
                return status;
            }

            public Boolean getIsStatic() {
                return isStatic;
            }

            public Boolean getIsExactMatch() {
                return isExactMatch;
            }

            public String getGroupType() {
                return groupType;
            }

            public Boolean getBillable() {
                return billable;
            }

            public Boolean getSkipAuthentication() {
                return skipAuthentication;
            }

            public Boolean getSkipAuthorization() {
                return skipAuthorization;
            }

            public String getContact() {
                return contact;
            }

            public String getContactTeam() {
                return contactTeam;
            }

            public Boolean getForceAuthorize() {
                return forceAuthorize;
            }
        }
        /**
         * Save has no routeId field, so the route being saved is not identified inside this
         * object.
         */
        class Save{
            /**
             * Boxed like the other fields, so a request without appId leaves it null, and this
             * class does not require it.
             */
            @ApiModelProperty("appId")
            private Long appId;
            @ApiModelProperty("路由名称")
            private String routeName;
            @ApiModelProperty("路由地址")
            private String path;
            @ApiModelProperty("服务地址")
            private String url;
            @ApiModelProperty("是否静态")
            private Boolean isStatic;
            @ApiModelProperty("是否精确匹配")
            private Boolean isExactMatch;
            @ApiModelProperty("status")
            private Integer status;
            @ApiModelProperty("groupType")
            private String groupType;
            @ApiModelProperty("billable")
            private Boolean billable;
            @ApiModelProperty("是否跳过认证")
            private Boolean skipAuthentication;
            @ApiModelProperty("是否跳过鉴权")
            private Boolean skipAuthorization;
            /**
             * hash and timeout have no Swagger annotation, so they appear in the generated docs
             * without descriptions, and no unit or range for timeout is stated here.
             */
            private String hash;
            private Integer timeout;

            /**
             * Boolean rather than boolean, so leaving it out gives null, not false.
             */
            @ApiModelProperty("是否开启自动扫描")
            private Boolean enableAutoscan;
            @ApiModelProperty("负责人")
            private String contact;
            @ApiModelProperty("负责团队")
            private String contactTeam;
            @ApiModelProperty("是否强制校验")
            private Boolean forceAuthorize;

            public void setAppId(Long appId) {
                this.appId = appId;
            }

            public void setRouteName(String routeName) {
                this.routeName = routeName;
            }

            public void setPath(String path) {
                this.path = path;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            /**
             * The parameter name aStatic avoids the reserved word static, and the property still
             * maps to the field isStatic.
             */
            public void setIsStatic(Boolean aStatic) {
                isStatic = aStatic;
            }

            public void setIsExactMatch(Boolean exactMatch) {
                isExactMatch = exactMatch;
            }

            public void setStatus(Integer status) {
                this.status = status;
            }

            public void setGroupType(String groupType) {
                this.groupType = groupType;
            }

            public void setBillable(Boolean billable) {
                this.billable = billable;
            }

            public void setSkipAuthentication(Boolean skipAuthentication) {
                this.skipAuthentication = skipAuthentication;
            }

            public void setSkipAuthorization(Boolean skipAuthorization) {
                this.skipAuthorization = skipAuthorization;
            }

            public void setHash(String hash) {
                this.hash = hash;
            }

            /**
             * The value is stored without checks, so null, zero or negative timeouts reach callers
             * unchanged.
             */
            public void setTimeout(Integer timeout) {
                this.timeout = timeout;
            }

            public void setEnableAutoscan(Boolean enableAutoscan) {
                this.enableAutoscan = enableAutoscan;
            }

            public void setContact(String contact) {
                this.contact = contact;
            }

            public void setContactTeam(String contactTeam) {
                this.contactTeam = contactTeam;
            }

            public void setForceAuthorize(Boolean forceAuthorize) {
                this.forceAuthorize = forceAuthorize;
            }

            /**
             * Like the Query getters, these return the stored values directly with no defaults
             * applied.
             */
            public Long getAppId() {
                return appId;
            }


            public String getRouteName() {
                return routeName;
            }

            public String getPath() {
                return path;
            }

            public String getUrl() {
                return url;
            }

            public Boolean getIsStatic() {
                return isStatic;
            }

            public Boolean getIsExactMatch() {
                return isExactMatch;
            }

            public Integer getStatus() {
                return status;
            }

            public String getGroupType() {
                return groupType;
            }

            public Boolean getBillable() {
                return billable;
            }

            public Boolean getSkipAuthentication() {
                return skipAuthentication;
            }

            public Boolean getSkipAuthorization() {
                return skipAuthorization;
            }

            public String getHash() {
                return hash;
            }

            /**
             * Returns a boxed Integer that may be null, so unboxing it into an int without a null
             * check throws NullPointerException.
             */
            public Integer getTimeout() {
                return timeout;
            }

            public Boolean getEnableAutoscan() {
                return enableAutoscan;
            }

            public String getContact() {
                return contact;
            }

            public String getContactTeam() {
                return contactTeam;
            }

            /**
             * Returns null when the caller never set the flag, which callers must handle
             * separately from false.
             */
            public Boolean getForceAuthorize() {
                return forceAuthorize;
            }
        }


    }
}
