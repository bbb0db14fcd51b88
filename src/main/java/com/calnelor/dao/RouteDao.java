/*
 * Repository for Route entities with revision history through the Envers repository. Its query
 * flattens each route's service APIs and their resources into rows, one row per API and resource
 * pair. The default method all() folds those rows back into a map from route id to that route's
 * APIs, each API carrying its resources.
 */
package com.calnelor.dao;

import com.calnelor.entity.Route;
import com.calnelor.route.api.common.model.ServiceApiModel;

import io.geewit.data.jpa.envers.repository.EnversRevisionRepository;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * Route ids are Long and Envers revision numbers are Integer.
 */
public interface RouteDao extends JpaRepository<Route, Long>, JpaSpecificationExecutor<Route>, EnversRevisionRepository<Route, Long, Integer> {

    /**
     * Derived count of routes stored with the given hash; zero means no route has it.
     */
    long countByHash(String hash);

    /**
     * 每个路由上的接口, 接口带着它的资源码 (没有资源码时资源列为空)
     */
    @Query("select api.routeId, api.serviceApiId, api.serviceApiUrl, api.requestMethod, api.skipAuthentication, api.skipAuthorization, "
            + "api.serviceApiName, api.skipTrail, res.resourceId, res.resourceCode, res.resourceName "
            + "from Route route join ServiceApi api on api.routeId = route.routeId "
            + "left join ResourceApiRel rel on rel.serviceApiId = api.serviceApiId "
            + "left join Resource res on res.resourceId = rel.resourceId")
    List<Object[]> findServiceApiWithResources();

    /**
     * 路由id -> 路由上的接口和它们的资源码
     */
    default Map<Long, Set<ServiceApiModel.Response.ServiceApiWithResource>> all() {
        // LinkedHashMap keeps routes in the order in which their first API appears in the query
        // result.
        Map<Long, Set<ServiceApiModel.Response.ServiceApiWithResource>> result = new LinkedHashMap<>();
        // Deduplicates APIs by serviceApiId, because the left joins repeat an API once per linked
        // resource; later rows for the same id only add a resource to the object already built.
        Map<Long, ServiceApiModel.Response.ServiceApiWithResource> apis = new HashMap<>();
        for (Object[] row : findServiceApiWithResources()) {
            // The factory runs only for the first row of an API, which is also when the API is
            // registered under its route. For example, rows (route 5, api 9, res 1) and (route 5,
            // api 9, res 2) give one API under route 5 holding both resources.
            ServiceApiModel.Response.ServiceApiWithResource api = apis.computeIfAbsent((Long) row[1], serviceApiId -> {
                ServiceApiModel.Response.ServiceApiWithResource created = new ServiceApiModel.Response.ServiceApiWithResource();
                created.setRouteId((Long) row[0]);
                created.setServiceApiId(serviceApiId);
                created.setServiceApiUrl((String) row[2]);
                created.setRequestMethod((RequestMethod) row[3]);
                created.setSkipAuthentication((Boolean) row[4]);
                created.setSkipAuthorization((Boolean) row[5]);
                created.setServiceApiName((String) row[6]);
                created.setSkipTrail((Boolean) row[7]);
                // The per-route sets are HashSets, so APIs within a route keep no order.
                result.computeIfAbsent(created.getRouteId(), routeId -> new HashSet<>()).add(created);
                return created;
            });
            // A null resource id means the left joins found no resource, so the API is kept with
            // an empty resource list.
            if (row[8] != null) {
                ServiceApiModel.Response.WithResource resource = new ServiceApiModel.Response.WithResource();
                resource.setResourceId((Long) row[8]);
                resource.setResourceCode((String) row[9]);
                resource.setResourceName((String) row[10]);
                api.addResource(resource);
            }
        }
        return result;
    }
}
