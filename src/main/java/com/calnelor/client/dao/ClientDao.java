/*
 * Spring Data repository for Client entities keyed by their String client id, with paging, sorting
 * and Specification queries.
 */
package com.calnelor.client.dao;

import com.calnelor.client.entity.Client;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.PagingAndSortingRepository;

public interface ClientDao extends PagingAndSortingRepository<Client, String>, JpaSpecificationExecutor<Client> {

}
