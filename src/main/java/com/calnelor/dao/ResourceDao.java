/*
 * Pages resources reachable from one service interface through the link table.
 */
package com.calnelor.dao;

import com.calnelor.entity.Resource;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;

public interface ResourceDao extends JpaRepository<Resource, Long>, JpaSpecificationExecutor<Resource> {

    /**
     * 服务接口绑定的资源码
     */
    @Query("select res from Resource res where res.resourceId in "
            + "(select rel.resourceId from ResourceApiRel rel where rel.serviceApiId = ?1)")
    Page<Resource> findByServiceApiId(long serviceApiId, Pageable pageable);
}
