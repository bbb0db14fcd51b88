/*
 * Turns a route query object into a JPA Specification that ANDs one equality test per non-null
 * field. It can also add an IN test over a comma-separated id list. The predicates are built only
 * when Spring Data runs the specification, so list-parsing errors surface at query time. The
 * package-private equal helper is shared with ServiceApiQueryHelper.
 */
package com.calnelor.query;

import com.calnelor.entity.Route;
import com.calnelor.entity.Route_;
import com.calnelor.route.api.common.model.RouteModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.Expression;
import javax.persistence.criteria.Predicate;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.jpa.domain.Specification;

/**
 * 路由查询条件
 */
public final class RouteQueryHelper {

    private RouteQueryHelper() {
    }

    /**
     * Returns a lambda; each invocation builds a fresh predicate list, so one Specification can be
     * reused across queries.
     */
    public static Specification<Route> querySpecification(RouteModel.Request.Query query) {
        return (root, criteriaQuery, builder) -> {
            List<Predicate> predicates = new ArrayList<>();
            // Null fields add no test, so an unset field matches every value rather than only
            // nulls.
            equal(predicates, builder, root.get(Route_.routeId), query.getRouteId());
            equal(predicates, builder, root.get(Route_.appId), query.getAppId());
            equal(predicates, builder, root.get(Route_.routeName), query.getRouteName());
            equal(predicates, builder, root.get(Route_.path), query.getPath());
            equal(predicates, builder, root.get(Route_.url), query.getUrl());
            equal(predicates, builder, root.get(Route_.status), query.getStatus());
            equal(predicates, builder, root.get(Route_.isStatic), query.getIsStatic());
            equal(predicates, builder, root.get(Route_.isExactMatch), query.getIsExactMatch());
            equal(predicates, builder, root.get(Route_.groupType), query.getGroupType());
            equal(predicates, builder, root.get(Route_.billable), query.getBillable());
            equal(predicates, builder, root.get(Route_.skipAuthentication), query.getSkipAuthentication());
            equal(predicates, builder, root.get(Route_.skipAuthorization), query.getSkipAuthorization());
            equal(predicates, builder, root.get(Route_.contact), query.getContact());
            equal(predicates, builder, root.get(Route_.contactTeam), query.getContactTeam());
            equal(predicates, builder, root.get(Route_.forceAuthorize), query.getForceAuthorize());
            // 多个路由id, 用","分割
            if (StringUtils.isNotBlank(query.getRouteIds())) {
                List<Long> routeIds = Arrays.stream(StringUtils.split(query.getRouteIds(), ","))
                        .map(String::trim)
                        .map(Long::valueOf)
                        .collect(Collectors.toList());
                // ANDed with any single routeId test, so routeId 3 with routeIds "3,8" returns
                // only route 3.
                predicates.add(root.get(Route_.routeId).in(routeIds));
            }
            // With no predicates, builder.and over an empty array is a true conjunction and every
            // route matches.
            return builder.and(predicates.toArray(new Predicate[0]));
        };
    }

    /**
     * Adds an equality predicate only for a non-null value; it leaves the list untouched
     * otherwise.
     */
    static void equal(List<Predicate> predicates, CriteriaBuilder builder, Expression<?> expression, Object value) {
        if (value != null) {
            predicates.add(builder.equal(expression, value));
        }
    }
}
