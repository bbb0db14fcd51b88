/*
 * Takes the result of an API scan for one route and turns it into saved service API, resource and
 * resource-to-API link records. `initItem` runs the steps in order inside one transaction.
 * `fetchResource` keeps only scanned endpoints that map best to this route and carry some
 * authorization setting. `saveResourceWithParent` upserts the declared resources, and
 * `saveResourceAndPath` upserts each service API and links it to resources that already exist.
 * `deleteServiceApi` then removes the route's stale APIs, their links and any resource left with
 * no links. The `serviceApis` list is filled by the save step and read by the delete step.
 */
package com.calnelor.route.service;

import com.calnelor.dao.ResourceApiRelDao;
import com.calnelor.dao.ResourceDao;
import com.calnelor.dao.RouteDao;
import com.calnelor.dao.ServiceApiDao;
import com.calnelor.entity.Resource;
import com.calnelor.entity.ResourceApiRel;
import com.calnelor.entity.Resource_;
import com.calnelor.entity.Route;
import com.calnelor.entity.ServiceApi;
import com.calnelor.entity.ServiceApi_;
import com.calnelor.route.dto.ResourceAndPathDto;
import com.calnelor.tenant.security.autoscan.model.AuthorizationInfo;
import com.calnelor.tenant.security.autoscan.model.AuthorizationUri;
import com.calnelor.tenant.security.autoscan.model.AutoScanBody;
import com.calnelor.tenant.security.autoscan.model.ResourceItem;
import com.calnelor.utils.ApiUtils;
import com.calnelor.utils.RouteUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.persistence.criteria.Predicate;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.http.server.PathContainer;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.util.UriComponentsBuilder;
import org.springframework.web.util.pattern.PathPattern;
import org.springframework.web.util.pattern.PathPatternParser;

@Service
public class ResourceAndPathService {

    private static final Logger log = LoggerFactory.getLogger(ResourceAndPathService.class);

    private final RouteDao routeDao;

    private final ServiceApiDao serviceApiDao;

    private final ResourceDao resourceDao;

    private final ServiceApiService serviceApiService;

    private final ResourceApiRelDao resourceApiRelDao;

    /**
     * Written as creator or updater name on every service API and resource this class saves.
     */
    private final static String operateUserName = "自动扫描";

    /**
     * Shared parser used by `bestMatchRoute`; `isMatchPath` builds its own parser on each call.
     */
    private static final PathPatternParser pathPatternParser = PathPatternParser.defaultInstance;

    public ResourceAndPathService(final RouteDao routeDao, final ServiceApiDao serviceApiDao, final ResourceDao resourceDao, final ServiceApiService serviceApiService, final ResourceApiRelDao resourceApiRelDao) {
        this.routeDao = routeDao;
        this.serviceApiDao = serviceApiDao;
        this.resourceDao = resourceDao;
        this.serviceApiService = serviceApiService;
        this.resourceApiRelDao = resourceApiRelDao;
    }

    /**
     * Any exception rolls back every step, including the flag reset. `saveResourceAndPath` must
     * run before `deleteServiceApi`: the APIs it collects are what the delete step keeps, and an
     * empty list would let freshly saved APIs be deleted.
     */
    @Transactional(rollbackFor = Exception.class)
    public void initItem(Route route, AutoScanBody autoScanBody, List<Route> sortedRoutes) {
        final List<ResourceAndPathDto> list = fetchResource(route, autoScanBody, sortedRoutes);
        // A null `parentId` skips the parent override, so new resources keep the parent of 0 set
        // by `fillResourceData`. Only this top-level list is visited.
        saveResourceWithParent(route, null, autoScanBody.getResources());
        final List<ServiceApi> serviceApis = new ArrayList<>();
        saveResourceAndPath(list, serviceApis, route);
        deleteServiceApi(list, serviceApis, route);
        // Turns off the route's autoscan flag and flushes it in the same transaction as the scan
        // results.
        route.setEnableAutoscan(false);
        routeDao.saveAndFlush(route);
    }

    /**
     * Upserts each item by resource code. The code is also scoped to the route's app when the app
     * id is positive. The first match is reused, otherwise a new row is created.
     */
    private void saveResourceWithParent(final Route route, Long parentId, List<ResourceItem> resources) {
        if (CollectionUtils.isEmpty(resources)) {
            log.info("resources is empty, return");
            return;
        }
        Resource sysResource;
        for (ResourceItem resourceItem : resources) {
            List<Resource> list = resourceDao.findAll((Specification<Resource> & Serializable) (root, query, builder) -> {
                List<Predicate> predicates = new ArrayList<>();
                predicates.add(builder.equal(root.get(Resource_.resourceCode), resourceItem.getResourceCode()));
                // A null or non-positive app id leaves the lookup on the code alone, across all
                // apps.
                if (route.getAppId() != null && route.getAppId() > 0) {
                    predicates.add(builder.equal(root.get(Resource_.appId), route.getAppId()));
                }
                query.where(predicates.toArray(new Predicate[0]));
                return query.getRestriction();
            });
            if (CollectionUtils.isNotEmpty(list)) {
                sysResource = list.get(0);
            } else {
                sysResource = new Resource();
            }
            fillResourceData(route, resourceItem.getResourceName(), resourceItem.getResourceCode(), sysResource);
            // Only a positive parent id overrides the stored value. Otherwise an existing resource
            // keeps its parent and a new one keeps 0.
            if (parentId != null && parentId > 0) {
                sysResource.setParentId(parentId);
            }
            resourceDao.saveAndFlush(sysResource);
        }
    }

    /**
     * Walks every service API stored for the route and deletes the ones this scan no longer
     * supports. Each deletion cascades to its links and to resources that become unlinked.
     */
    private void deleteServiceApi(List<ResourceAndPathDto> list, List<ServiceApi> insertServiceApis, Route route) {
        final List<ServiceApi> existServiceApis = serviceApiDao.findAll((Specification<ServiceApi> & Serializable) (root, query, builder) -> {
            List<Predicate> predicates = new ArrayList<>();
            predicates.add(builder.equal(root.get(ServiceApi_.routeId), route.getRouteId()));
            query.where(predicates.toArray(new Predicate[0]));
            return query.getRestriction();
        });
        if (CollectionUtils.isEmpty(existServiceApis)) {
            return;
        }
        final Set<Long> remainServiceApiIds = insertServiceApis.stream().map(ServiceApi::getServiceApiId).collect(Collectors.toSet());
        final Set<String> hashSet = getHashset(list);
        for (ServiceApi serviceApi : existServiceApis) {
            String hash = ApiUtils.hash(serviceApi.getServiceApiUrl(), serviceApi.getRequestMethod().name(), serviceApi.getRouteId());
            // An API is kept if it was saved in this run, or if it is flagged manual and its url,
            // method and route hash is among the scanned items. A null manual flag counts as
            // false. So a non-manual API absent from `insertServiceApis` is always deleted.
            if (!((serviceApi.getManual() != null && serviceApi.getManual()) && hashSet.contains(hash)) && !remainServiceApiIds.contains(serviceApi.getServiceApiId())) {
                serviceApiDao.deleteById(serviceApi.getServiceApiId());
                final List<ResourceApiRel> resourceApiRels = resourceApiRelDao.findByServiceApiId(serviceApi.getServiceApiId());
                for (ResourceApiRel resourceApiRel : resourceApiRels) {
                    resourceApiRelDao.deleteById(resourceApiRel.getId());
                    // Looks for other links to the same resource, excluding the API just deleted.
                    // If none remain, the resource itself is deleted.
                    final List<ResourceApiRel> remainResourceApiRels = resourceApiRelDao.findByResourceIdAndNotServiceApiId(resourceApiRel.getResourceId(), resourceApiRel.getServiceApiId());
                    if (remainResourceApiRels.isEmpty()) {
                        resourceDao.deleteById(resourceApiRel.getResourceId());
                    }
                }
            }
        }
    }

    /**
     * Builds one hash per item from url, method and route id. Duplicate endpoints collapse into
     * one entry, and an empty list gives an empty set.
     */
    public Set<String> getHashset(List<ResourceAndPathDto> list) {
        Set<String> hashset = new HashSet<>(list.size());
        for (ResourceAndPathDto resourceAndPathDto : list) {
            String hash = ApiUtils.hash(resourceAndPathDto.getApiUrl(), resourceAndPathDto.getRequestMethod(), resourceAndPathDto.getRouteId());
            hashset.add(hash);
        }
        return hashset;
    }


    /**
     * Turns the scanned map of uri to authorization info into DTOs for this route. Each entry is
     * dropped if no route matches its path, if another route matches it better, or if it has no
     * authorization setting.
     */
    public List<ResourceAndPathDto> fetchResource(final Route route, AutoScanBody autoScanBody, List<Route> sortedRoutes) {
        // Every DTO gets this empty creator id.
        String createUserId = "";
        Map<AuthorizationUri, AuthorizationInfo> aaMap = autoScanBody.getAaMap();
        log.info("获取request_mapping size={}", aaMap.size());
        List<ResourceAndPathDto> list = new ArrayList<>(aaMap.size());
        for (Map.Entry<AuthorizationUri, AuthorizationInfo> entry : aaMap.entrySet()) {
            AuthorizationUri authorizationUri = entry.getKey();
            AuthorizationInfo authorizationInfo = entry.getValue();
            String apiPath = authorizationUri.getPath();
            //查找最匹配的route
            Route bestMatchRoute = bestMatchRoute(apiPath, sortedRoutes);
            if (bestMatchRoute == null) {
                log.debug("最匹配路由(bestMatchRoute) == null, 跳过");
                continue;
            }
            // The entry belongs to a different route in `sortedRoutes`, so that route's scan
            // handles it.
            if (!route.getRouteId().equals(bestMatchRoute.getRouteId())) {
                log.debug("当前路由(routeId:{})和最匹配路由(routeId:{})不一致", route.getRouteId(), bestMatchRoute.getRouteId());
                continue;
            }
            // 查找api对应的资源code
            boolean hasAnyAuthorizedDefinition = false;
            if (authorizationInfo != null) {
                // Counts as configured if either skip flag is set, a timeout is given, or the
                // resource list is non-empty.
                hasAnyAuthorizedDefinition = authorizationInfo.getSkipAuthentication() || authorizationInfo.getSkipAuthorization()
                        || authorizationInfo.getTimeout() != null
                        || (authorizationInfo.getResources() != null && !authorizationInfo.getResources().isEmpty());
            }
            if (!hasAnyAuthorizedDefinition) {
                log.debug("api地址(path:{}, method:{})没有配置任何@AuthorizedDefinition,跳过", apiPath, authorizationUri.getMethod());
                continue;
            }
            ResourceAndPathDto item = new ResourceAndPathDto();
            item.setAppId(route.getAppId());
            item.setApiUrl(apiPath);
            item.setRequestMethod(authorizationUri.getMethod());
            item.setName(authorizationInfo.getName());
            item.setApiPath(authorizationInfo.getMethodName());
            item.setSkipAuthentication(authorizationInfo.getSkipAuthentication());
            item.setSkipAuthorization(authorizationInfo.getSkipAuthorization());
            // A missing skip-trail value defaults to true.
            item.setSkipTrail(Objects.isNull(authorizationInfo.getSkipTrail()) ? Boolean.TRUE : authorizationInfo.getSkipTrail());
            item.setCreateUserId(createUserId);
            item.setRouteId(route.getRouteId());
            // Resource codes are copied only when present. Otherwise the DTO keeps its own
            // default, which `saveResourceAndPath` tests for null or empty.
            if ((authorizationInfo.getResources() != null
                    && !authorizationInfo.getResources().isEmpty())) {
                item.setResourceCodes(authorizationInfo.getResources());
            }
            list.add(item);
        }
        return list;
    }

    private Route bestMatchRoute(String apiPath, List<Route> sortedRoutes) {
        Route bestMatchRoute = null;
        // Both the API path and route paths pass through the same `reRenderPath` and leading-slash
        // steps, so they are compared in the same form.
        apiPath = RouteUtils.reRenderPath(apiPath);
        apiPath = StringUtils.prependIfMissing(apiPath, "/");
        final PathContainer apiPathContainer = PathContainer.parsePath(apiPath);
        for (Route route : sortedRoutes) {
            String routeDestPath = UriComponentsBuilder.fromHttpUrl(route.getUrl()).build().getPath();
            String routePostPath = StringUtils.prependIfMissing(routeDestPath, "/");
            // `getPath` can be null for a URL without a path, and `prependIfMissing` passes null
            // through, so such a route is skipped.
            if (routePostPath == null) {
                log.warn("路由(routeId:{})的 postPath == null, continue", route.getRouteId());
                continue;
            }
            routePostPath = RouteUtils.reRenderPath(routePostPath);
            PathPattern postPathPattern = pathPatternParser.parse(routePostPath);
            // Returns null unless the pattern matches a leading part of the path. For example,
            // `/order` against `/order/list` matches with `/list` remaining.
            PathPattern.PathRemainingMatchInfo remainingMatchInfo = postPathPattern.matchStartOfPath(apiPathContainer);
            if (remainingMatchInfo == null) {
                log.debug("api地址({})和路由(routeId:{})目的地址({})不匹配,跳过", apiPath, route.getRouteId(), routeDestPath);
                continue;
            }
            //最长匹配成功
            String routePrePath = route.getPath();
            routePrePath = StringUtils.prependIfMissing(routePrePath, "/");
            routePrePath = RouteUtils.reRenderPath(routePrePath);
            // Plain string prefix test, not segment-based: `/ord` is also a prefix of
            // `/order/list`.
            if (StringUtils.startsWith(apiPath, routePrePath)) {
                bestMatchRoute = route;
                break;
            }
            //最差匹配也成功,保存
            if (bestMatchRoute == null) {
                bestMatchRoute = route;
            }
        }
        return bestMatchRoute;
    }

    /**
     * Saves each DTO as a service API, adds it to `serviceApis` for the later delete step, and
     * links it to its resource codes.
     */
    private void saveResourceAndPath(List<ResourceAndPathDto> list, List<ServiceApi> serviceApis, Route route) {
        String pathUri = UriComponentsBuilder.fromHttpUrl(route.getUrl()).build().getPath();
        boolean isExactMatch = route.getIsExactMatch();
        for (ResourceAndPathDto item : list) {
            // Entries with a blank url or blank method are skipped.
            if (!StringUtils.isNotBlank(item.getApiUrl()) || !StringUtils.isNotBlank(item.getRequestMethod())) {
                continue;
            }
            boolean matchPath = isMatchPath(pathUri, item, isExactMatch);
            if (!matchPath) {
                log.info("接口无法通过该路由映射, route.path: {}, service-api.url: {}", route.getUrl(), item.getApiUrl());
                continue;
            }
            ServiceApi serviceApi = saveServiceApi(item, route);
            serviceApis.add(serviceApi);
            if (item.getResourceCodes() != null && !item.getResourceCodes().isEmpty()) {
                // `saveResource` returns null for codes with no stored resource, so those codes
                // get no link.
                item.getResourceCodes().forEach(resCode -> {
                    if (StringUtils.isNotBlank(resCode)) {
                        Resource resource = saveResource(route, resCode);
                        if (resource != null) {
                            serviceApiService.saveResourceApiRel(resource.getResourceId(), serviceApi.getServiceApiId(), operateUserName);
                        }
                    }
                });
            }
        }
    }

    private boolean isMatchPath(String pathUri, ResourceAndPathDto item, boolean isExactMatch) {
        if (!StringUtils.startsWith(pathUri, "/")) {
            pathUri = "/" + pathUri;
        }
        String pattern;
        if (isExactMatch) {
            pattern = pathUri;
        } else {
            if (StringUtils.equals("/", pathUri)) {
                pattern = "/**";
            } else {
                pattern = pathUri + "/**";
            }
        }
        PathPatternParser pathPatternParser = new PathPatternParser();
        // The API url is parsed as given, with no leading slash added.
        return pathPatternParser.parse(pattern).matches(PathContainer.parsePath(item.getApiUrl()));
    }

    /**
     * Only updates a resource that already exists, found by code and by app when the app id is
     * positive. The first match is refreshed and returned, and null is returned when none exists.
     * The null name leaves the stored name unchanged.
     */
    public Resource saveResource(Route route, String resourceCode) {
        List<Resource> list = resourceDao.findAll((Specification<Resource> & Serializable) (root, query, builder) -> {
            List<Predicate> predicates = new ArrayList<>();
            predicates.add(builder.equal(root.get(Resource_.resourceCode), resourceCode));
            if (route.getAppId() != null && route.getAppId() > 0) {
                predicates.add(builder.equal(root.get(Resource_.appId), route.getAppId()));
            }
            query.where(predicates.toArray(new Predicate[0]));
            return query.getRestriction();
        });
        if (CollectionUtils.isNotEmpty(list)) {
            Resource sysResource = list.get(0);
            fillResourceData(route, null, resourceCode, sysResource);
            resourceDao.saveAndFlush(sysResource);
            return sysResource;
        } else {
            return null;
        }
    }

    /**
     * Upserts by the hash of url, method and route id, reusing the first stored match.
     * `buildServiceApi` writes the item's route id, which `fetchResource` set from this same
     * route.
     */
    private ServiceApi saveServiceApi(ResourceAndPathDto item, Route route) {
        String hash = ApiUtils.hash(item.getApiUrl(), item.getRequestMethod(), route.getRouteId());
        List<ServiceApi> serviceApis = serviceApiDao.findByHash(hash);
        ServiceApi serviceApi;
        if (CollectionUtils.isNotEmpty(serviceApis)) {
            serviceApi = serviceApis.get(0);
        } else {
            serviceApi = new ServiceApi();
            serviceApi.setHash(hash);
        }
        buildServiceApi(route, item, serviceApi);
        serviceApiDao.saveAndFlush(serviceApi);
        return serviceApi;
    }

    private void buildServiceApi(Route route, ResourceAndPathDto item, ServiceApi serviceApi) {
        serviceApi.setServiceApiPath(item.getApiPath());

        serviceApi.setServiceApiUrl(item.getApiUrl());
        // `valueOf` throws for any name that is not an exact constant, such as `get`, which rolls
        // back the whole `initItem` transaction.
        serviceApi.setRequestMethod(RequestMethod.valueOf(item.getRequestMethod()));
        // A null app id is stored as 1, the same default `fillResourceData` uses.
        serviceApi.setAppId(route.getAppId() == null ? 1L : route.getAppId());
        if (StringUtils.isNotBlank(item.getName())) {
            serviceApi.setServiceApiName(item.getName());
        } else {
            serviceApi.setServiceApiName("没有名称");
        }
        serviceApi.setRouteId(item.getRouteId());
        serviceApi.setSkipAuthentication(item.getSkipAuthentication());
        serviceApi.setSkipAuthorization(item.getSkipAuthorization());
        // Status is set to 1 on every save, including updates.
        serviceApi.setStatus(1);
        // The id is null only before the first save, so the creator name is written just once.
        if (serviceApi.getServiceApiId() == null) {
            serviceApi.setCreaterName(operateUserName);
        }
        serviceApi.setUpdaterName(operateUserName);
    }

    /**
     * App id and code are overwritten on every call. Existing rows get an updater name, while new
     * rows get status 1, parent 0 and a creator name.
     */
    private void fillResourceData(Route route, String resourceName, String resourceCode, Resource sysResource) {
        sysResource.setAppId(route.getAppId() == null ? 1L : route.getAppId());
        sysResource.setResourceCode(resourceCode);
        if (StringUtils.isNotBlank(resourceName)) {
            sysResource.setResourceName(resourceName);
        }
        if (sysResource.getResourceId() != null) {
            sysResource.setUpdaterName(operateUserName);
        } else {
            sysResource.setStatus(1);
            sysResource.setParentId(0L);
            sysResource.setCreaterName(operateUserName);
        }
    }
}
