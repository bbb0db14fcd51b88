/*
 * Repository for service interfaces, adding specification queries that can take an entity graph
 * such as ServiceApi.graph.
 */
package com.calnelor.dao;

import com.calnelor.entity.ServiceApi;

import io.geewit.data.jpa.essential.repository.EntityGraphJpaSpecificationExecutor;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;

public interface ServiceApiDao extends JpaRepository<ServiceApi, Long>, JpaSpecificationExecutor<ServiceApi>, EntityGraphJpaSpecificationExecutor<ServiceApi> {

    /**
     * Returns a list because the mapping declares no unique constraint on hash; countByHash tells
     * how many rows share it.
     */
    List<ServiceApi> findByHash(String hash);

    long countByHash(String hash);
}
