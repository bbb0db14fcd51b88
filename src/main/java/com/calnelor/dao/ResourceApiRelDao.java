/*
 * Spring Data queries over resource-to-interface link rows, keyed by raw ids rather than
 * associations.
 */
package com.calnelor.dao;

import com.calnelor.entity.ResourceApiRel;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;

public interface ResourceApiRelDao extends JpaRepository<ResourceApiRel, Long>, JpaSpecificationExecutor<ResourceApiRel> {

    List<ResourceApiRel> findByServiceApiId(Long serviceApiId);

    /**
     * 资源码和其他接口的关系
     */
    @Query("select rel from ResourceApiRel rel where rel.resourceId = ?1 and rel.serviceApiId <> ?2")
    List<ResourceApiRel> findByResourceIdAndNotServiceApiId(Long resourceId, Long serviceApiId);

    /**
     * Primitive long parameters mean a null id cannot be passed to the count or delete queries.
     */
    long countByServiceApiId(long serviceApiId);

    /**
     * Derived deletes load the matching rows and remove each one, so they need a write transaction
     * opened by the caller.
     */
    void deleteByServiceApiId(long serviceApiId);

    void deleteByServiceApiIdAndResourceId(long serviceApiId, long resourceId);
}
