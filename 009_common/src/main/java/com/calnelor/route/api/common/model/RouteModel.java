/*
 * Defines the query request of the route service's UI data model: a mutable holder in which every
 * field is a boxed type, so a caller can leave any of them null by never setting it. Lombok's
 * @Getter generates the read accessors, and the setters are written by hand. A caller fills in the
 * fields it needs through the setters, and whatever consumes the request reads them back through
 * the getters.
 */
package com.calnelor.route.api.common.model;

import lombok.Getter;

/**
 * Route service model for ui data model.
 */
public interface RouteModel {

    /**
     * API REQUEST.
     */
    interface Request {

        /**
         * Query request.
         */
        @Getter
        class Query {

            private Long routeId;

            private Long appId;

            private String routeName;

            private String path;

            private String url;

            private Integer status;

            /**
             * Because this is a boxed Boolean and not a primitive, Lombok names its getter
             * getIsStatic, which pairs with the hand-written setIsStatic below. isExactMatch works
             * the same way.
             */
            private Boolean isStatic;

            private Boolean isExactMatch;

            private String groupType;

            private Boolean billable;

            private Boolean skipAuthentication;

            private Boolean skipAuthorization;

            public void setRouteId(Long routeId) {
                this.routeId = routeId;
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

            /**
             * The parameter name differs from the field name, so the assignment needs no this
             * qualifier.
             */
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
        }
    }
}
