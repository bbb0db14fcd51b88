/*
 * Manages gateway route records: create, update, delete and filtered queries go straight to
 * RouteDao, while scanning, health checks and hash refresh add logic on top. Scanning first builds
 * an ordered list of active routes through sortedRoutes. It then hands one route, the scan payload
 * and the whole ordered list to ResourceAndPathService.initItem. Gateway cache refresh is
 * asynchronous: refresh publishes a fresh id through MessagePublisher, and getRefreshCount later
 * reads a counter stored in Redis under that id. Health checks use the injected tenant
 * RestTemplate, whereas the remote mapping scan builds its own plain RestTemplate.
 */
package com.calnelor.route.service;

import com.fasterxml.jackson.core.type.TypeReference;
import com.calnelor.dao.RouteDao;
import com.calnelor.entity.Route;
import com.calnelor.entity.RouteApply;
import com.calnelor.query.RouteQueryHelper;
import com.calnelor.route.api.common.model.RouteModel;
import com.calnelor.route.listener.MessagePublisher;
import com.calnelor.tenant.security.autoscan.model.AutoScanBody;
import com.calnelor.utils.RouteUtils;

import io.geewit.core.exception.ProcessedException;
import io.geewit.core.utils.reflection.BeanUtils;
import io.geewit.data.jpa.envers.domain.ComparedRevision;
import io.geewit.utils.uuid.UUIDUtils;
import io.geewit.web.utils.JsonUtils;

import java.net.URI;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.history.RevisionSort;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;
import org.springframework.web.util.pattern.PathPattern;
import org.springframework.web.util.pattern.PathPatternParser;

@Service
public class RouteService {
    private static final Logger logger = LoggerFactory.getLogger(RouteService.class);

    private final RouteDao routeDao;
    private final MessagePublisher messagePublisher;
    private final RedisTemplate redisTemplate;
    private final ResourceAndPathService resourceAndPathService;
    /**
     * Injected under the tenantRestTemplate qualifier and used only by checkRoute; scanRoute
     * declares a local RestTemplate of the same name that hides this field.
     */
    private final RestTemplate restTemplate;

    public RouteService(RouteDao routeDao,
                        MessagePublisher messagePublisher,
                        RedisTemplate redisTemplate,
                        ResourceAndPathService resourceAndPathService,
                        @Qualifier("tenantRestTemplate") RestTemplate restTemplate) {
        this.routeDao = routeDao;
        this.messagePublisher = messagePublisher;
        this.redisTemplate = redisTemplate;
        this.resourceAndPathService = resourceAndPathService;
        this.restTemplate = restTemplate;
    }

    /**
     * 保存
     *
     * @param route 实体
     * @return 实体
     */
    @Transactional(rollbackFor = Exception.class)
    public Route create(Route route) {
        return routeDao.save(route);
    }

    /**
     * 修改
     */
    @Transactional(rollbackFor = Exception.class)
    public Route update(Long id, Route route) {
        // An unknown id aborts with a ProcessedException carrying HTTP 404 before anything is
        // copied or saved.
        Route existRoute = routeDao.findById(id).orElseThrow(() -> new ProcessedException("未找到该路由", HttpStatus.NOT_FOUND.value()));
        // Saving the loaded entity rather than the incoming one ties the write to the row found
        // for id.
        BeanUtils.copyProperties(route, existRoute);
        return routeDao.save(existRoute);
    }

    /**
     * 删除
     *
     * @param routeId 路由id
     */
    @Transactional(rollbackFor = Exception.class)
    public void delete(Long routeId) {
        routeDao.deleteById(routeId);
    }

    /**
     * 查询
     *
     * @param query query
     * @return t s list
     */
    public List<Route> findAll(RouteModel.Request.Query query, Sort sort) {
        Specification<Route> specification = RouteQueryHelper.querySpecification(query);
        return routeDao.findAll(specification, sort);
    }

    /**
     * 查询
     *
     * @param query query
     * @return t s list
     */
    public Page<Route> findAll(RouteModel.Request.Query query, Pageable pageable) {
        Specification<Route> specification = RouteQueryHelper.querySpecification(query);
        return routeDao.findAll(specification, pageable);
    }

    /**
     * 刷新网关缓存
     */
    public String refresh() {
        logger.info("route refresh message publish");
        // A new random id per call lets the caller poll getRefreshCount for this specific refresh.
        String refreshId = UUIDUtils.randomUUID();
        messagePublisher.publish(refreshId);
        return refreshId;
    }

    /**
     * 获取刷新网关原缓存计数
     *
     * @param refreshId
     * @return
     */
    public String getRefreshCount(String refreshId) {
        // Reads key refreshId:<id>, so id abc maps to refreshId:abc. An absent key yields the
        // four-letter string null rather than a Java null, so callers always get a string.
        Object o = redisTemplate.opsForValue().get("refreshId:" + refreshId);
        return o == null ? "null" : String.valueOf(o);
    }

    /**
     * 从路由申请创建路由
     *
     * @param routeApply 路由申请改变
     */
    @Transactional(rollbackFor = Exception.class)
    public Route createByRouteApply(RouteApply routeApply) {
        Route route = new Route();
        BeanUtils.copyProperties(routeApply, route);
        // Clearing the copied id makes save treat the route as new and insert a row, instead of
        // targeting whatever route id was copied from the apply.
        route.setRouteId(null);
        // Status 1 matches the status value sortedRoutes puts in its query, so a route created
        // here fits that filter.
        route.setStatus(1);
        return routeDao.save(route);
    }

    /**
     * 扫描tp系统的路由
     *
     * @param routeId 路由id
     */
    @Transactional(rollbackFor = Exception.class)
    public void scanRoute(Long routeId) {
        // The single id is wrapped in a set so the shared ordering helper can be reused; the full
        // ordered list, not just the match, is later passed on to initItem.
        List<Route> sortedRoutes = sortedRoutes(Stream.of(routeId).collect(Collectors.toSet()));
        Optional<Route> routeOptional = sortedRoutes.stream()
                .filter(r -> r.getRouteId().equals(routeId))
                .findFirst();
        // A route that is not found is only logged; the method returns without calling out or
        // touching resources.
        if (!routeOptional.isPresent()) {
            logger.warn("不存在的路由(routeId:{})", routeId);
            return;
        }

        Route route = routeOptional.get();

        RestTemplate restTemplate = new RestTemplate();
        UriComponentsBuilder uriComponentsBuilder = UriComponentsBuilder.fromHttpUrl(route.getUrl());
        String url = uriComponentsBuilder.replacePath("/request_mappings").build().toString();
        logger.info("url = {}", url);
        ResponseEntity<String> resp = restTemplate.getForEntity(url, String.class);
        String json = resp.getBody();
        // The body is read as text and logged before parsing, so the raw payload appears in the
        // log even when parsing it fails.
        logger.info("获取 autoScanBody = {}", json);
        AutoScanBody autoScanBody = JsonUtils.fromJson(json, new TypeReference<AutoScanBody>() {
        });
        resourceAndPathService.initItem(route, autoScanBody.getIsServicePackage(), autoScanBody, sortedRoutes);
    }

    /**
     * 根据请求体初始化路由的资源和API
     *
     * @param routeIds
     * @param autoScanBody
     */
    public void scanResourceByRequest(Set<Long> routeIds, AutoScanBody autoScanBody) {
        // One ordered list is built for the whole id set and shared by every initItem call in the
        // loop.
        List<Route> sortedRoutes = sortedRoutes(routeIds);

        for (Long routeId : routeIds) {
            Optional<Route> routeOptional = sortedRoutes.stream()
                    .filter(r -> r.getRouteId().equals(routeId))
                    .findFirst();
            // Ids absent from the ordered list are logged and skipped, so one unknown id does not
            // stop the remaining ones.
            if (!routeOptional.isPresent()) {
                logger.warn("不存在的路由(routeId:{}), 跳过", routeId);
                continue;
            }
            Route route = routeOptional.get();
            resourceAndPathService.initItem(route, autoScanBody.getIsServicePackage(), autoScanBody, sortedRoutes);
        }
    }

    /**
     * 根据指定的路由排序
     *
     * @param routeIds
     * @return
     */
    private List<Route> sortedRoutes(Set<Long> routeIds) {
        // 获取路由
        RouteModel.Request.Query query = new RouteModel.Request.Query();
        // The id set is passed as a comma-joined string, e.g. {3, 7} becomes 3,7 in the set's
        // iteration order; status is fixed at 1 and isExactMatch at false.
        query.setRouteIds(StringUtils.join(routeIds, ","));
        query.setStatus(1);
        query.setIsExactMatch(false);
        List<Route> routes = this.findAll(query, Sort.unsorted());
        // An empty result is returned as is, skipping re-rendering and sorting.
        if (routes.isEmpty()) {
            return routes;
        }
        // Path and URL are re-rendered in place on the fetched entities, so the caller and
        // initItem receive these values rather than the stored ones.
        for (Route route : routes) {
            route.setPath(RouteUtils.reRenderPath(route.getPath()));
            route.setUrl(RouteUtils.reRenderUrl(route.getUrl()));
        }

        // Order keys: routes whose id is in routeIds come first; then more specific path patterns
        // by Spring's PathPattern specificity comparator; on a tie, exact-match routes before
        // prefix routes. Null elements go last. The list is sorted in place and the same list
        // object is returned.
        routes.sort(Comparator.nullsLast((o1, o2) -> {
            try {
                if (!routeIds.isEmpty()) {
                    if (routeIds.contains(o1.getRouteId()) && !routeIds.contains(o2.getRouteId())) {
                        return -1;
                    } else if (!routeIds.contains(o1.getRouteId()) && routeIds.contains(o2.getRouteId())) {
                        return 1;
                    }
                }
                String processedPrePath1;
                if (o1.getIsExactMatch()) {
                    processedPrePath1 = StringUtils.removeEnd(o1.getPath(), "/");
                } else {
                    processedPrePath1 = StringUtils.appendIfMissing(o1.getPath(), "/**");
                }
                processedPrePath1 = StringUtils.prependIfMissing(processedPrePath1, "/");
                String processedPrePath2;
                if (o2.getIsExactMatch()) {
                    processedPrePath2 = StringUtils.removeEnd(o2.getPath(), "/");
                } else {
                    processedPrePath2 = StringUtils.appendIfMissing(o2.getPath(), "/**");
                }
                processedPrePath2 = StringUtils.prependIfMissing(processedPrePath2, "/");
                // 具体优先, 不是精确匹配排后面;
                PathPattern thisPathPattern = PathPatternParser.defaultInstance.parse(processedPrePath1);
                PathPattern thatPathPattern = PathPatternParser.defaultInstance.parse(processedPrePath2);
                final int compare = PathPattern.SPECIFICITY_COMPARATOR.compare(thisPathPattern, thatPathPattern);
                if (compare != 0) {
                    return compare;
                } else if (o1.getIsExactMatch() && !o2.getIsExactMatch()) {
                    return -1;
                } else if (!o1.getIsExactMatch() && o2.getIsExactMatch()) {
                    return 1;
                }
            } catch (Exception e) {
                // Any failure while comparing, such as a path the parser rejects, is logged and
                // the pair is treated as equal (0) rather than aborting the sort.
                logger.warn(e.getMessage(), e);
            }
            return 0;
        }));
        return routes;
    }

    /**
     * 更新哈希
     */
    @Transactional(rollbackFor = Exception.class)
    public void refreshHash() {
        RouteModel.Request.Query query = new RouteModel.Request.Query();
        // An empty query is turned into a specification, so the filter RouteQueryHelper builds
        // with no criteria set decides which routes are rehashed.
        Specification<Route> specification = RouteQueryHelper.querySpecification(query);
        List<Route> routes = routeDao.findAll(specification);
        for (Route route : routes) {
            // The hash depends only on the route path; each route is saved individually.
            String hash = RouteUtils.hash(route.getPath());
            route.setHash(hash);
            routeDao.save(route);
        }
    }

    /**
     * 根据hash查询统计
     *
     * @param hash
     * @return
     */
    public long countByHash(String hash) {
        return routeDao.countByHash(hash);
    }

    /**
     * 检查路由是否可用
     *
     * @param routeId
     * @param healthPath
     */
    public void checkRoute(long routeId, String healthPath) {
        Route route = routeDao.findById(routeId).orElseThrow(() -> new IllegalArgumentException("错误的路由id(" + routeId + ")"));
        // A non-blank healthPath that differs from the stored one is persisted and flushed first;
        // either way the probe below reads its path from the route entity.
        if (StringUtils.isNotBlank(healthPath) && !healthPath.equals(route.getHealthPath())) {
            route.setHealthPath(healthPath);
            routeDao.saveAndFlush(route);
        }
        URI healthUri = UriComponentsBuilder.fromHttpUrl(route.getUrl()).replacePath(route.getHealthPath()).build().toUri();
        try {
            ResponseEntity<String> responseEntity = restTemplate.getForEntity(healthUri, String.class);
            if (!responseEntity.getStatusCode().is2xxSuccessful()) {
                throw new IllegalArgumentException("状态码不是200, 而是:" + responseEntity.getStatusCodeValue() + ", 错误信息:" + responseEntity.getBody());
            }
        } catch (RestClientException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    /**
     * 查询所有版本列表
     *
     * @param id
     * @param pageable
     * @return
     */
    public Page<ComparedRevision<Route, String>> findHistories(long id, Pageable pageable) {
        // Keeps the caller's page number and size but appends a descending revision order after
        // the caller's own sort keys, so revisions come newest first when no other sort is given.
        pageable = PageRequest.of(pageable.getPageNumber(), pageable.getPageSize(), pageable.getSort().and(RevisionSort.desc()));
        return routeDao.findComparedRevisions(id, pageable);
    }
}
