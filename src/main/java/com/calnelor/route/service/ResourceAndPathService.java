/*
 * Brings the database in line with one route's autoscan result. initItem runs all steps in one
 * transaction. fetchResource keeps the scanned URI entries whose best-matching route is this route
 * and that carry some authorization setting. saveResourceWithParent upserts the declared resource
 * items. saveResourceAndPath upserts one ServiceApi per kept entry under the route's destination
 * path and links it to resources that already exist. deleteServiceApi then removes the route's
 * stored APIs that were not saved this run, unless they are manual and still scanned, along with
 * their links and any resources left with no link; last, the route's autoscan flag is cleared and
 * flushed.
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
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
import org.springframework.http.server.PathContainer;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.util.UriComponentsBuilder;
import org.springframework.web.util.pattern.PathPattern;
import org.springframework.web.util.pattern.PathPatternParser;

/**
 * autoscan 资源和路径服务
 */
@Service
public class ResourceAndPathService {

    private static final Logger log = LoggerFactory.getLogger(ResourceAndPathService.class);

    private final RouteDao routeDao;
    private final ServiceApiDao serviceApiDao;
    private final ResourceDao resourceDao;
    private final ServiceApiService serviceApiService;
    private final ResourceApiRelDao resourceApiRelDao;

    /**
     * Written as creator or updater name on every row this class saves. fillResourceData also
     * compares against it to tell whether a stored resource was created by the scan.
     */
    private static final String operateUserName = "自动扫描";
    /**
     * Shared parser used only by bestMatchRoute; isMatchPath builds its own parser on each call.
     */
    private static final PathPatternParser pathPatternParser = PathPatternParser.defaultInstance;

    public ResourceAndPathService(RouteDao routeDao, ServiceApiDao serviceApiDao, ResourceDao resourceDao,
        ServiceApiService serviceApiService, ResourceApiRelDao resourceApiRelDao) {
        this.routeDao = routeDao;
        this.serviceApiDao = serviceApiDao;
        this.resourceDao = resourceDao;
        this.serviceApiService = serviceApiService;
        this.resourceApiRelDao = resourceApiRelDao;
    }

    /**
     * The order matters: serviceApis starts empty and is filled by saveResourceAndPath, and
     * deleteServiceApi keeps only those IDs, so deletion must come after saving. Any exception
     * rolls back every save and delete, and the route flag too.
     */
    @Transactional(rollbackFor = Exception.class)
    public void initItem(Route route, Boolean isServicePackage, AutoScanBody autoScanBody, List<Route> sortedRoutes) {
        List<ResourceAndPathDto> list = fetchResource(route, autoScanBody, sortedRoutes);
        saveResourceWithParent(route, isServicePackage, null, autoScanBody.getResources());
        List<ServiceApi> serviceApis = new ArrayList<>();
        saveResourceAndPath(list, serviceApis, route, isServicePackage);
        deleteServiceApi(list, serviceApis, route);
        route.setEnableAutoscan(false);
        routeDao.saveAndFlush(route);
    }

    /**
     * For each item it looks up a resource by code, and by app when the route's appId is positive.
     * It takes the first match or a new Resource, fills it and saves it. Unlike saveResource, this
     * creates the resource when none exists.
     */
    private void saveResourceWithParent(Route route, Boolean isServicePackage, Long parentId, List<ResourceItem> resources) {
        if (CollectionUtils.isEmpty(resources)) {
            log.info("resources is empty, return");
            return;
        }
        for (ResourceItem resourceItem : resources) {
            List<Resource> list = resourceDao.findAll(
                (root, query, builder) -> {
                    List<Predicate> predicates = new ArrayList<>();
                    predicates.add(builder.equal(root.get(Resource_.resourceCode), resourceItem.getResourceCode()));
                    // With a null or non-positive appId the lookup matches the code across all
                    // apps. Example: appId null finds any resource with that code, and
                    // fillResourceData then sets its appId to 1.
                    if (route.getAppId() != null && route.getAppId() > 0) {
                        predicates.add(builder.equal(root.get(Resource_.appId), route.getAppId()));
                    }
                    query.where(predicates.toArray(new Predicate[0]));
                    return query.getRestriction();
                });
            Resource sysResource;
            if (CollectionUtils.isNotEmpty(list)) {
                sysResource = list.get(0);
            } else {
                sysResource = new Resource();
            }
            fillResourceData(route, resourceItem.getResourceName(), resourceItem.getResourceCode(), sysResource, isServicePackage);
            // initItem passes null, so new resources keep parentId 0 from fillResourceData and
            // stored ones keep their current parent.
            if (parentId != null && parentId > 0) {
                sysResource.setParentId(parentId);
            }
            resourceDao.saveAndFlush(sysResource);
        }
    }

    /**
     * 删除数据库中与扫描到的接口不一致的接口
     *
     * @param list              扫描到的接口数据
     * @param insertServiceApis 本次扫描保存的接口
     * @param route             route
     */
    private void deleteServiceApi(List<ResourceAndPathDto> list, List<ServiceApi> insertServiceApis, Route route) {
        // Loads every stored API of this route; the keep-or-delete rule below runs on each of
        // them.
        List<ServiceApi> existServiceApis = serviceApiDao.findAll(
            (root, query, builder) -> {
                List<Predicate> predicates = new ArrayList<>();
                predicates.add(builder.equal(root.get(ServiceApi_.routeId),
                    route.getRouteId()));
                query.where(predicates.toArray(new Predicate[0]));
                return query.getRestriction();
            });
        if (CollectionUtils.isEmpty(existServiceApis)) {
            return;
        }
        //本次扫描保存的接口的ID, 不需要删除
        Set<Long> remainServiceApiIds = insertServiceApis.stream().map(ServiceApi::getServiceApiId).collect(Collectors.toSet());
        //扫描到的所有接口
        Set<String> hashSet = getHashset(list);
        for (ServiceApi serviceApi : existServiceApis) {
            // Built from the same inputs as getHashset (URL, method name, routeId), so a stored
            // API and a scanned entry for the same endpoint give the same hash.
            String hash = ApiUtils.hash(serviceApi.getServiceApiUrl(), serviceApi.getRequestMethod().name(), serviceApi.getRouteId());
            //如果它的manual为true, 在新的扫描结果中仍然存在, 则不删除
            //本次扫描保存的接口也不删除
            //按hash匹配
            if ((serviceApi.getManual() != null && serviceApi.getManual() && hashSet.contains(hash))
                || remainServiceApiIds.contains(serviceApi.getServiceApiId())) {
                continue;
            }
            //删除接口
            serviceApiDao.deleteById(serviceApi.getServiceApiId());
            //删除关联关系
            List<ResourceApiRel> resourceApiRels = resourceApiRelDao.findByServiceApiId(serviceApi.getServiceApiId());

            //如果关联的资源没有多余的接口, 则删除资源
            for (ResourceApiRel resourceApiRel : resourceApiRels) {
                // Each link is deleted first. A resource is then removed only when no link to
                // another API remains, so resources shared with kept APIs survive.
                resourceApiRelDao.deleteById(resourceApiRel.getId());
                List<ResourceApiRel> remainResourceApiRels = resourceApiRelDao.findByResourceIdAndNotServiceApiId(resourceApiRel.getResourceId(), resourceApiRel.getServiceApiId());
                if (remainResourceApiRels.isEmpty()) {
                    resourceDao.deleteById(resourceApiRel.getResourceId());
                }
            }
        }
    }

    /**
     * Duplicate URL, method and route triples collapse into one hash. An empty list gives an empty
     * set.
     */
    public Set<String> getHashset(List<ResourceAndPathDto> list) {
        Set<String> hashset = new HashSet<>(list.size());
        for (ResourceAndPathDto resourceAndPathDto : list) {
            //需要计算节点上每个扫描到的资源接口的哈希
            String hash = ApiUtils.hash(resourceAndPathDto.getApiUrl(), resourceAndPathDto.getRequestMethod(), resourceAndPathDto.getRouteId());
            hashset.add(hash);

        }
        return hashset;
    }

    /**
     * 获取节点所负载的资源的相关信息，比如是否要跳过权限认证和跳过资源接口的认证，该资源相关的接口信息
     * @param route 节点信息，包含路由路径，性质等
     * @param autoScanBody 扫描到的资源信息
     * @param sortedRoutes 所有的路由信息
     * @return 节点的相关信息
     */

    public List<ResourceAndPathDto> fetchResource(Route route, AutoScanBody autoScanBody, List<Route> sortedRoutes) {
        String createUserId = "";
        Map<AuthorizationUri, AuthorizationInfo> aaMap = autoScanBody.getAaMap();
        log.info("获取request_mapping size={}", aaMap.size());
        List<ResourceAndPathDto> list = new ArrayList<>(aaMap.size());
        for (Map.Entry<AuthorizationUri, AuthorizationInfo> entry : aaMap.entrySet()) {
            AuthorizationUri authorizationUri = entry.getKey();
            AuthorizationInfo authorizationInfo = entry.getValue();
            String apiPath = authorizationUri.getPath();
            // The best match is chosen over all sorted routes, so an API that falls under several
            // routes is stored only for one of them.
            Route bestMatchRoute = bestMatchRoute(apiPath, sortedRoutes);
            if (bestMatchRoute == null) {
                log.debug("最匹配路由(bestMatchRoute) == null, 跳过");
                continue;
            }
            if (!route.getRouteId().equals(bestMatchRoute.getRouteId())) {
                log.debug("当前路由(routeId:{})和最匹配路由(routeId:{})不一致", route.getRouteId(), bestMatchRoute.getRouteId());
                continue;
            }
            // A null AuthorizationInfo leaves this false and the entry is skipped, so the reads
            // below never see a null info.
            boolean hasAnyAuthorizedDefinition = false;
            if (authorizationInfo != null) {
                hasAnyAuthorizedDefinition = authorizationInfo.getSkipAuthentication() ||
                    authorizationInfo.getSkipAuthorization() ||
                    authorizationInfo.getTimeout() != null ||
                    (authorizationInfo.getResources() != null && !authorizationInfo.getResources().isEmpty());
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
            // An unset skipTrail defaults to TRUE.
            item.setSkipTrail(Objects.isNull(authorizationInfo.getSkipTrail()) ? Boolean.TRUE : authorizationInfo.getSkipTrail());
            item.setCreateUserId(createUserId);
            item.setRouteId(route.getRouteId());
            // resourceCodes stays unset when none are declared; saveResourceAndPath checks for
            // null before linking.
            if (authorizationInfo.getResources() != null && !authorizationInfo.getResources().isEmpty()) {
                item.setResourceCodes(authorizationInfo.getResources());
            }
            list.add(item);
        }
        return list;
    }

    /**
     * 寻找最佳匹配路由
     * @param apiPath 资源访问地址
     * @param sortedRoutes 所有的路由列表
     * @return 最佳匹配路由
     */

    private Route bestMatchRoute(String apiPath, List<Route> sortedRoutes) {
        Route bestMatchRoute = null;
        apiPath = RouteUtils.reRenderPath(apiPath);
        apiPath = StringUtils.prependIfMissing(apiPath, "/");
        PathContainer apiPathContainer = PathContainer.parsePath(apiPath);
        for (Route route : sortedRoutes) {
            // fromHttpUrl throws IllegalArgumentException for a URL it cannot parse as HTTP, which
            // ends the whole scan.
            String routeDestPath = UriComponentsBuilder.fromHttpUrl(route.getUrl()).build().getPath();
            //后置路由的目的地
            String routePostPath = StringUtils.prependIfMissing(routeDestPath, "/");
            // prependIfMissing returns null for a null input, which happens when the URL has no
            // path.
            if (routePostPath == null) {
                log.warn("路由(routeId:{})的 postPath == null, continue", route.getRouteId());
                continue;
            }
            routePostPath = RouteUtils.reRenderPath(routePostPath);
            //解析出目的路径
            PathPattern postPathPattern = pathPatternParser.parse(routePostPath);
            //资源访问地址和路由的目的地匹配时再看它和前缀是否匹配
            PathPattern.PathRemainingMatchInfo remainingMatchInfo = postPathPattern.matchStartOfPath(apiPathContainer);
            if (remainingMatchInfo == null) {
                log.debug("api地址({})和路由(routeId:{})目的地址({})不匹配,跳过", apiPath, route.getRouteId(), routeDestPath);
                continue;
            }
            //前置路由
            String routePrePath = route.getPath();
            routePrePath = StringUtils.prependIfMissing(routePrePath, "/");
            routePrePath = RouteUtils.reRenderPath(routePrePath);
            //如果前缀匹配，最佳匹配的路由到此找到就可以了
            if (StringUtils.startsWith(apiPath, routePrePath)) {
                bestMatchRoute = route;
                break;
            }
            //否则先记下第一个目的地匹配的路由
            if (bestMatchRoute == null) {
                bestMatchRoute = route;
            }
        }
        return bestMatchRoute;
    }

    private void saveResourceAndPath(List<ResourceAndPathDto> list,
                                     List<ServiceApi> serviceApis,
                                     Route route, Boolean isServicePackage) {
        //目的地的路径地址
        String pathUri = UriComponentsBuilder.fromHttpUrl(route.getUrl()).build().getPath();
        //是否精确匹配该路由对应的接口地址
        boolean isExactMatch = route.getIsExactMatch();
        for (ResourceAndPathDto item : list) {
            // Entries without URL or method are skipped, since both feed the hash and
            // RequestMethod.valueOf.
            if (StringUtils.isBlank(item.getApiUrl()) || StringUtils.isBlank(item.getRequestMethod())) {
                continue;
            }
            //路由是否通过某接口匹配
            boolean isMatchPath = isMatchPath(pathUri, item, isExactMatch);
            if (!isMatchPath) {
                log.info("接口无法通过该路由映射, route.path: {}, service-api.url: {}", route.getUrl(), item.getApiUrl());
                //如果接口地址不匹配，此接口就不会保存到数据库中
                continue;
            }
            //保存或更新接口
            ServiceApi serviceApi = saveServiceApi(item, route);
            serviceApis.add(serviceApi);
            //保存或更新资源
            if (item.getResourceCodes() != null && !item.getResourceCodes().isEmpty()) {
                item.getResourceCodes().forEach(resCode -> {
                    if (StringUtils.isNotBlank(resCode)) {
                        // Returns null for codes with no stored resource, so only existing
                        // resources get linked.
                        Resource resource = saveResource(route, resCode, isServicePackage);
                        //保存或更新关联
                        if (resource != null) {
                            serviceApiService.saveResourceApiRel(resource.getResourceId(), serviceApi.getServiceApiId(), operateUserName);
                        }
                    }
                });
            }
        }
    }

    private boolean isMatchPath(String pathUri, ResourceAndPathDto item, boolean isExactMatch){
        if(!StringUtils.startsWith(pathUri, "/")){
            pathUri = "/" + pathUri;
        }
        String pattern;
        if(isExactMatch){
            //目的地的路径
            pattern = pathUri;
        } else {
            //非精确匹配时，目的地路径下的所有地址都匹配
            if(StringUtils.equals("/", pathUri)){
                pattern = "/**";
            } else {
                pattern = pathUri + "/**";
            }
        }
        PathPatternParser pathPatternParser = new PathPatternParser();
        return pathPatternParser.parse(pattern).matches(PathContainer.parsePath(item.getApiUrl()));
    }

    /**
     * Looks up by code, and by app when appId is positive, and updates only the first match. A
     * null name is passed, so the stored name is kept. Returns null when none exists, and no
     * resource is created.
     */
    public Resource saveResource(Route route, String resourceCode, Boolean isServicePackage) {
        List<Resource> list = resourceDao.findAll(
            (root, query, builder) -> {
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
            fillResourceData(route, null, resourceCode, sysResource, isServicePackage);
            resourceDao.saveAndFlush(sysResource);
            return sysResource;
        }
        //当该资源被扫描到, 但是没有手动创建过, 不会保存该资源, 返回null
        return null;
    }

    private ServiceApi saveServiceApi(ResourceAndPathDto item, Route route) {
        //更新接口, 区分符是hash
        String hash = ApiUtils.hash(item.getApiUrl(), item.getRequestMethod(), route.getRouteId());
        List<ServiceApi> serviceApis = serviceApiDao.findByHash(hash);
        ServiceApi serviceApi;
        if (CollectionUtils.isNotEmpty(serviceApis)) {
            // 有的话就更新
            serviceApi = serviceApis.get(0);
        } else {
            // 没的话就创建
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
        // valueOf needs the exact enum constant name, such as "GET"; "get" throws
        // IllegalArgumentException and rolls back the transaction.
        serviceApi.setRequestMethod(RequestMethod.valueOf(item.getRequestMethod()));
        // A null appId falls back to 1, the same default fillResourceData uses.
        serviceApi.setAppId(route.getAppId() == null ? 1L : route.getAppId());
        if(StringUtils.isNotBlank(item.getName())) {
            serviceApi.setServiceApiName(item.getName());
        } else {
            // Blank names get a fixed placeholder name.
            serviceApi.setServiceApiName("没有名称");
        }
        serviceApi.setRouteId(item.getRouteId());
        serviceApi.setSkipAuthentication(item.getSkipAuthentication());
        serviceApi.setSkipAuthorization(item.getSkipAuthorization());
        serviceApi.setStatus(1);
        Date now = Calendar.getInstance().getTime();
        // Only rows with no ID yet, the new ones, get creator and create time; updates keep their
        // originals.
        if (serviceApi.getServiceApiId() == null) {
            serviceApi.setCreaterName(operateUserName);
            serviceApi.setCreateTime(now);
        }
        serviceApi.setUpdaterName(operateUserName);
        serviceApi.setUpdateTime(now);
    }

    /**
     * When isServicePackage is FALSE the flag is always set false. When it is TRUE or null, the
     * flag is set true only on new resources or ones created by the scan, so resources created by
     * others keep their stored value.
     */
    private void fillResourceData(Route route, String resourceName, String resourceCode, Resource sysResource, Boolean isServicePackage) {
        sysResource.setAppId(route.getAppId() == null ? 1L : route.getAppId());
        sysResource.setResourceCode(resourceCode);
        if (StringUtils.isNotBlank(resourceName)) {
            sysResource.setResourceName(resourceName);
        }
        if (isServicePackage != null && !isServicePackage) {
            sysResource.setIsServicePackage(false);
        } else {
            if (sysResource.getResourceId() == null || StringUtils.equals(sysResource.getCreaterName(), operateUserName)) {
                sysResource.setIsServicePackage(true);
            }
        }
        // Stored resources get only the updater name. New ones get defaults: platform 0, type 0,
        // status 1, parent 0, plus creator and create time.
        if (sysResource.getResourceId() != null) {
            sysResource.setUpdaterName(operateUserName);
        } else {
            sysResource.setResourcePlatform(0);
            sysResource.setResourceType(0);
            sysResource.setStatus(1);
            sysResource.setParentId(0L);
            sysResource.setCreaterName(operateUserName);
            sysResource.setCreateTime(new Date());
        }
    }
}
