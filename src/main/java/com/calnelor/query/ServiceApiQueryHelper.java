/*
 * Builds a JPA Specification for service interfaces from a query object. Each non-null field
 * becomes an equality test through RouteQueryHelper.equal, and all tests are ANDed. When a
 * resource id or code is given, it adds a subquery over link rows and resources. That subquery
 * keeps only interfaces bound to a matching resource.
 */
package com.calnelor.query;

import static com.calnelor.query.RouteQueryHelper.equal;

import com.calnelor.entity.ResourceApiRel;
import com.calnelor.entity.ResourceApiRel_;
import com.calnelor.entity.Resource_;
import com.calnelor.entity.ServiceApi;
import com.calnelor.entity.ServiceApi_;
import com.calnelor.entity.Resource;
import com.calnelor.route.api.common.model.ServiceApiModel;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;
import javax.persistence.criteria.Subquery;

import org.springframework.data.jpa.domain.Specification;

/**
 * 服务接口查询条件
 */
public final class ServiceApiQueryHelper {

    private ServiceApiQueryHelper() {
    }

    public static Specification<ServiceApi> querySpecification(ServiceApiModel.Request.Query query) {
        return (root, criteriaQuery, builder) -> {
            List<Predicate> predicates = new ArrayList<>();
            // Null query fields add no test; an all-null query matches every interface.
            equal(predicates, builder, root.get(ServiceApi_.serviceApiId), query.getServiceApiId());
            equal(predicates, builder, root.get(ServiceApi_.serviceApiPath), query.getServiceApiPath());
            equal(predicates, builder, root.get(ServiceApi_.serviceApiUrl), query.getServiceApiUrl());
            equal(predicates, builder, root.get(ServiceApi_.requestMethod), query.getRequestMethod());
            equal(predicates, builder, root.get(ServiceApi_.appId), query.getAppId());
            equal(predicates, builder, root.get(ServiceApi_.routeId), query.getRouteId());
            equal(predicates, builder, root.get(ServiceApi_.skipAuthentication), query.getSkipAuthentication());
            equal(predicates, builder, root.get(ServiceApi_.skipAuthorization), query.getSkipAuthorization());
            equal(predicates, builder, root.get(ServiceApi_.serviceApiName), query.getServiceApiName());
            equal(predicates, builder, root.get(ServiceApi_.status), query.getStatus());
            // 按资源码筛选: 经过接口和资源码的关系
            if (query.getResourceId() != null || query.getResourceCode() != null) {
                Subquery<Long> subquery = criteriaQuery.subquery(Long.class);
                Root<ResourceApiRel> rel = subquery.from(ResourceApiRel.class);
                // Two roots in one subquery form a cross join of links and resources; the next
                // predicate turns it into an inner join on resourceId.
                Root<Resource> resource = subquery.from(Resource.class);
                List<Predicate> relPredicates = new ArrayList<>();
                relPredicates.add(builder.equal(rel.get(ResourceApiRel_.resourceId), resource.get(Resource_.resourceId)));
                equal(relPredicates, builder, resource.get(Resource_.resourceId), query.getResourceId());
                equal(relPredicates, builder, resource.get(Resource_.resourceCode), query.getResourceCode());
                // For resourceCode "X", the subquery picks resources coded X, then their link
                // rows, and selects those rows' serviceApiId values.
                subquery.select(rel.get(ResourceApiRel_.serviceApiId)).where(relPredicates.toArray(new Predicate[0]));
                // An interface bound to the resource through several link rows still appears once,
                // because IN only tests membership.
                predicates.add(root.get(ServiceApi_.serviceApiId).in(subquery));
            }
            return builder.and(predicates.toArray(new Predicate[0]));
        };
    }
}
