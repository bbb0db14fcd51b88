/*
 * Models a service API together with the resources linked to it, for use in API responses. Lombok
 * generates the getters, and gives each class an equals and hashCode built on its id field alone.
 * Because equality uses only the id, a set of either type holds at most one entry per id. A caller
 * can replace an API's resources in one step with setResources, or append them one at a time with
 * addResource, which creates the set the first time it is needed.
 */
package com.calnelor.route.api.common.model;

import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * service api model defines.
 */
public interface ServiceApiModel {

    /**
     * API response.
     */
    interface Response {

        /**
         * ServiceApi with resource relationship model.
         */
        @Getter
        @EqualsAndHashCode(of = "serviceApiId")
        class ServiceApiWithResource {

            /**
             * This is the only field the generated equals and hashCode compare, so two instances
             * with the same id are equal whatever their other fields hold. Two instances whose ids
             * are both null are equal too.
             */
            private Long serviceApiId;

            private String serviceApiUrl;

            /**
             * Spring's RequestMethod enum, holding the HTTP verb the API answers to.
             */
            private RequestMethod requestMethod;

            private Long routeId;

            private Boolean skipAuthentication;

            private Boolean skipAuthorization;

            private Integer timeout;

            private String serviceApiName;

            // the API's resources
            private Set<WithResource> resources;

            /**
             * If resources is still null, this builds a new set that holds just this resource;
             * otherwise it adds the resource to the existing set. Since WithResource equality uses
             * only resourceId, adding resources with ids 1, 2 and then 1 again leaves two entries.
             */
            public void addResource(WithResource resource){
                if(resources == null){
                    resources = Stream.of(resource).collect(Collectors.toSet());
                }else{
                    resources.add(resource);
                }
            }

            public void setServiceApiId(Long serviceApiId) {
                this.serviceApiId = serviceApiId;
            }

            public void setServiceApiUrl(String serviceApiUrl) {
                this.serviceApiUrl = serviceApiUrl;
            }

            public void setRequestMethod(RequestMethod requestMethod) {
                this.requestMethod = requestMethod;
            }

            public void setRouteId(Long routeId) {
                this.routeId = routeId;
            }

            public void setSkipAuthentication(Boolean skipAuthentication) {
                this.skipAuthentication = skipAuthentication;
            }

            public void setSkipAuthorization(Boolean skipAuthorization) {
                this.skipAuthorization = skipAuthorization;
            }

            public void setTimeout(Integer timeout) {
                this.timeout = timeout;
            }

            public void setServiceApiName(String serviceApiName) {
                this.serviceApiName = serviceApiName;
            }

            /**
             * This stores the given set reference as it is, so a later addResource adds into that
             * same set object. Passing null makes the next addResource start a fresh set.
             */
            public void setResources(Set<WithResource> resources) {
                this.resources = resources;
            }
        }

        /**
         * resource information that the api with.
         */
        @Getter
        @EqualsAndHashCode(of = "resourceId")
        class WithResource {

            /**
             * This is the only field compared by equals and hashCode, so it alone decides what
             * counts as a duplicate in an API's resource set.
             */
            private Long resourceId;

            private String resourceCode;

            private String resourceName;

            public void setResourceId(Long resourceId) {
                this.resourceId = resourceId;
            }

            public void setResourceCode(String resourceCode) {
                this.resourceCode = resourceCode;
            }

            public void setResourceName(String resourceName) {
                this.resourceName = resourceName;
            }
        }
    }
}
