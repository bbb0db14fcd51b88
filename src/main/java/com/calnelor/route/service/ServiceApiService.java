/*
 * Manages service API records and their links to resources, kept as ResourceApiRel rows. Queries
 * run through ServiceApiQueryHelper specifications and load the named ServiceApi.graph entity
 * graph, apart from the hash refresh, which pages without it. Save and update both persist the
 * entity first with saveAndFlush and then reconcile links through bindResources. That step adds
 * missing links and, when the request asks to overwrite, removes links not in the request. Hashes
 * are recomputed in batches of 1000 from URL, request method and route id.
 */
package com.calnelor.route.service;

import com.calnelor.dao.ResourceApiRelDao;
import com.calnelor.dao.ResourceDao;
import com.calnelor.dao.RouteDao;
import com.calnelor.dao.ServiceApiDao;
import com.calnelor.entity.Resource;
import com.calnelor.entity.ResourceApiRel;
import com.calnelor.entity.ResourceApiRel_;
import com.calnelor.entity.ServiceApi;
import com.calnelor.query.ServiceApiQueryHelper;
import com.calnelor.route.api.common.model.ServiceApiModel;
import com.calnelor.utils.ApiUtils;

import io.geewit.core.utils.reflection.BeanUtils;
import io.geewit.data.jpa.essential.domain.EntityGraphs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.persistence.criteria.Predicate;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ServiceApiService {
    private static final Logger logger = LoggerFactory.getLogger(ServiceApiService.class);

    private final RouteDao routeDao;
    private final ServiceApiDao serviceApiDao;
    private final ResourceApiRelDao resourceApiRelDao;
    private final ResourceDao resourceDao;

    public ServiceApiService(RouteDao routeDao,
                             ServiceApiDao serviceApiDao,
                             ResourceApiRelDao resourceApiRelDao,
                             ResourceDao resourceDao) {
        this.routeDao = routeDao;
        this.serviceApiDao = serviceApiDao;
        this.resourceApiRelDao = resourceApiRelDao;
        this.resourceDao = resourceDao;
    }

    /**
     * 分页查询
     *
     * @param query
     * @param pageable
     * @return
     */
    public Page<ServiceApi> page(ServiceApiModel.Request.Query query, Pageable pageable) {
        Specification<ServiceApi> specification = ServiceApiQueryHelper.querySpecification(query);
        return serviceApiDao.findAll(specification, pageable, EntityGraphs.named("ServiceApi.graph"));
    }

    /**
     * 分页查询
     *
     * @param specification
     * @param pageable
     * @return
     */
    public Page<ServiceApi> page(Specification<ServiceApi> specification, Pageable pageable) {
        return serviceApiDao.findAll(specification, pageable, EntityGraphs.named("ServiceApi.graph"));
    }

    /**
     * 查询
     *
     * @param query query
     * @param sort  sort
     * @return List
     */
    public List<ServiceApi> list(ServiceApiModel.Request.Query query, Sort sort) {
        Specification<ServiceApi> specification = ServiceApiQueryHelper.querySpecification(query);
        return serviceApiDao.findAll(specification, sort, EntityGraphs.named("ServiceApi.graph"));
    }

    /**
     * 查询
     *
     * @param specification specification
     * @param sort          sort
     * @return List
     */
    public List<ServiceApi> list(Specification<ServiceApi> specification, Sort sort) {
        return serviceApiDao.findAll(specification, sort, EntityGraphs.named("ServiceApi.graph"));
    }

    /**
     * 保存数据
     *
     * @param model model
     * @return ServiceApi
     */
    @Transactional(rollbackFor = Exception.class)
    public ServiceApi save(ServiceApiModel.Request.Save model) {
        ServiceApi entity = new ServiceApi();
        // The app and resourceApiRels properties are excluded from the copy, so links change only
        // through bindResources; the entity is flagged manual before its first save.
        BeanUtils.copyProperties(model, entity, Stream.of("app", "resourceApiRels").toArray(String[]::new));
        entity.setManual(true);
        // Flushing writes the row before bindResources runs, which reads the saved entity's id for
        // the new links.
        entity = serviceApiDao.saveAndFlush(entity);
        this.bindResources(entity, model.getBindResources());
        return entity;
    }

    /**
     * 修改
     *
     * @param id    id
     * @param model requestModel
     * @return 实体
     */
    @Transactional(rollbackFor = Exception.class)
    public ServiceApi update(long id, ServiceApiModel.Request.Update model) {
        ServiceApi existEntity = this.findById(id);
        // Blank name, path or URL values are turned into null on the request model before the
        // copy, so whitespace-only text is not passed on as a value.
        if (StringUtils.isBlank(model.getServiceApiName())) {
            model.setServiceApiName(null);
        }
        if (StringUtils.isBlank(model.getServiceApiPath())) {
            model.setServiceApiPath(null);
        }
        if (StringUtils.isBlank(model.getServiceApiUrl())) {
            model.setServiceApiUrl(null);
        }
        BeanUtils.copyProperties(model, existEntity, Stream.of("app", "resourceApiRels").toArray(String[]::new));
        existEntity = serviceApiDao.saveAndFlush(existEntity);
        this.bindResources(existEntity, model.getBindResources());
        return existEntity;
    }

    /**
     * 根据id查询
     *
     * @param id id
     * @return ServiceApi
     */
    public ServiceApi findById(Long id) {
        // An unknown id throws IllegalArgumentException, which stops update and
        // bindResources(long, ...) before they change anything.
        return serviceApiDao.findById(id).orElseThrow(() -> new IllegalArgumentException("未找到实体"));
    }

    /**
     * 服务接口绑定的资源码
     *
     * @param id       服务接口ID
     * @param pageable 分页条件
     * @return Page
     */
    public Page<Resource> resources(long id, Pageable pageable) {
        return resourceDao.findByServiceApiId(id, pageable);
    }

    /**
     * 删除 实体
     *
     * @param id 服务接口ID
     */
    @Transactional(rollbackFor = Exception.class)
    public void deleteById(long id) {
        // Deletion is refused in two cases: the id does not exist, or at least one resource link
        // still references it.
        Optional<ServiceApi> optionalServiceApi = serviceApiDao.findById(id);
        if (!optionalServiceApi.isPresent()) {
            String message = "不存在id:" + id + "的服务接口";
            throw new IllegalArgumentException(message);
        }
        long countRel = resourceApiRelDao.countByServiceApiId(id);
        if (countRel > 0) {
            throw new IllegalArgumentException("已经关联关系不能删除");
        }
        serviceApiDao.deleteById(id);
        resourceApiRelDao.deleteByServiceApiId(id);
    }

    /**
     * 保存映射标
     *
     * @param resourceId    resourceId ,
     * @param serviceApiId  serviceApiId ,
     * @param operateUserName
     * @return boolean
     */
    @Transactional(rollbackFor = Exception.class)
    public boolean saveResourceApiRel(Long resourceId, Long serviceApiId, String operateUserName) {
        // The specification sets both equality conditions on the criteria query and returns the
        // resulting restriction, matching rows that link this exact resource and service API.
        List<ResourceApiRel> list = resourceApiRelDao.findAll((root, query, builder) -> {
            List<Predicate> predicates = new ArrayList<>();
            predicates.add(builder.equal(root.get(ResourceApiRel_.serviceApiId), serviceApiId));
            predicates.add(builder.equal(root.get(ResourceApiRel_.resourceId), resourceId));
            query.where(predicates.toArray(new Predicate[0]));
            return query.getRestriction();
        });
        // A link is created only when none exists, so repeated calls are idempotent: the first
        // returns true, later ones return false. Unlike bindResources, the resource id is not
        // checked against existing resources here.
        if (list.isEmpty()) {
            ResourceApiRel resourceApiRel = new ResourceApiRel();
            resourceApiRel.setResourceId(resourceId);
            resourceApiRel.setServiceApiId(serviceApiId);
            resourceApiRel.setCreateUserName(operateUserName);
            resourceApiRelDao.saveAndFlush(resourceApiRel);
            return true;
        }
        return false;
    }

    /**
     * 绑定资源
     *
     * @param id           id
     * @param bindResources bindResources
     */
    @Transactional(rollbackFor = Exception.class)
    public void bindResources(long id, ServiceApiModel.Request.BindResources bindResources) {
        final ServiceApi serviceApi = this.findById(id);
        this.bindResources(serviceApi, bindResources);
    }

    /**
     * 绑定服务接口权限
     *
     * @param bindResources bindResources
     */
    @Transactional(rollbackFor = Exception.class)
    public void bindResources(ServiceApi serviceApi, ServiceApiModel.Request.BindResources bindResources) {
        // A null request or a null id list leaves links untouched; an empty list adds nothing but,
        // with overwrite set, removes every existing link.
        if (bindResources == null) {
            return;
        }
        final List<Long> resourceIds = bindResources.getResourceIds();
        if (resourceIds == null) {
            return;
        }

        logger.info("resourceIds = " + resourceIds.stream().filter(Objects::nonNull).map(Object::toString).collect(Collectors.joining(",")));
        final List<ResourceApiRel> existRels = resourceApiRelDao.findByServiceApiId(serviceApi.getServiceApiId());
        logger.info("exist api-resource-rels.size = " + existRels.size());

        // New links are built for requested ids that have no existing link and whose Resource
        // exists; unknown resource ids are dropped silently. Example: existing links to resources
        // 1 and 2 and a request of [2, 3, 4] with resource 4 missing create only the link to 3.
        final Set<ResourceApiRel> insertingRels = resourceIds.stream()
                .filter(resourceId -> existRels.stream().map(ResourceApiRel::getResourceId).noneMatch(existId -> existId.equals(resourceId)))
                .map(resourceId -> {
                    final Optional<Resource> resourceOptional = resourceDao.findById(resourceId);
                    if (resourceOptional.isPresent()) {
                        final ResourceApiRel rel = new ResourceApiRel();
                        rel.setResourceId(resourceId);
                        rel.setServiceApiId(serviceApi.getServiceApiId());
                        return rel;
                    }
                    return null;
                })
                .filter(Objects::nonNull)
                .collect(Collectors.toSet());
        // Additions are saved before any removal below.
        this.bindResources(insertingRels);

        // With overwrite, each existing link whose resource id is absent from the request is
        // deleted by its own row id; in the example above the link to 1 is removed and the link to
        // 2 is kept.
        if (bindResources.isOverwrite()) {
            existRels.stream()
                    .filter(rel -> resourceIds.stream().noneMatch(resourceId -> resourceId.equals(rel.getResourceId())))
                    .forEach(rel -> {
                        logger.info("deleting Resource-Api-Rel record, {}", rel);
                        resourceApiRelDao.deleteById(rel.getId());
                    });
        }
    }

    /**
     * 绑定关系
     *
     * @param rels rels
     */
    @Transactional(rollbackFor = Exception.class)
    public void bindResources(Collection<ResourceApiRel> rels) {
        // An empty collection does nothing; otherwise every link is saved and flushed one at a
        // time.
        if (!rels.isEmpty()) {
            rels.forEach(resourceApiRelDao::saveAndFlush);
        }
    }

    /**
     * 解除服务接口和权限关系
     *
     * @param serviceApiId serviceApiId
     * @param resourceId   resourceId
     */
    @Transactional(rollbackFor = Exception.class)
    public void unbindServiceApiResourceRel(long serviceApiId, long resourceId) {
        resourceApiRelDao.deleteByServiceApiIdAndResourceId(serviceApiId, resourceId);
    }

    /**
     * 根据hash查询统计
     *
     * @param hash
     * @return
     */
    public long countByHash(String hash) {
        return serviceApiDao.countByHash(hash);
    }

    /**
     * 更新哈希
     */
    public void refreshHash() {
        this.refreshHashByRouteId(null);
    }

    /**
     * 根据选择的路由刷新哈希
     *
     * @param routeId
     */
    public void refreshHashByRouteId(final Long routeId) {
        ServiceApiModel.Request.Query query = new ServiceApiModel.Request.Query();
        // A null or non-positive route id leaves the route filter unset, which is how refreshHash
        // reaches every service API through this same method.
        if (routeId != null && routeId > 0) {
            query.setRouteId(routeId);
        }
        Specification<ServiceApi> specification = ServiceApiQueryHelper.querySpecification(query);
        // Rows are processed in pages of 1000 so the whole table is never loaded at once.
        Pageable pageable =Pageable.ofSize(1000);
        Page<ServiceApi> page;
        do {
            page = serviceApiDao.findAll(specification, pageable);
            for (ServiceApi serviceApi : page) {
                // The hash is built from the URL, the request method's name and the route id.
                String hash = ApiUtils.hash(serviceApi.getServiceApiUrl(), serviceApi.getRequestMethod().name(), serviceApi.getRouteId());
                serviceApi.setHash(hash);
                serviceApi.setApp(null);
                serviceApi.setResourceApiRels(null);
                serviceApiDao.save(serviceApi);
            }
            // The next request comes from the current page, and the loop stops after a page that
            // reports no successor, so an empty first page ends it after one query.
            pageable = page.nextPageable();
        } while (page.hasNext());
    }

    /**
     * 获取所有路由
     *
     * @return
     */
    public Map<Long, Set<ServiceApiModel.Response.ServiceApiWithResource>> all() {
        try {
            // Any failure from the DAO is logged by message only and turned into an empty map, so
            // callers see no routes rather than an error.
            return routeDao.all();
        } catch (Exception e) {
            logger.warn(e.getMessage());
            return Collections.emptyMap();
        }
    }
}
