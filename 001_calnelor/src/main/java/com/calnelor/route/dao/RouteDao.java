package com.calnelor.route.dao;

import com.calnelor.route.entity.Route;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.PagingAndSortingRepository;

public interface RouteDao extends PagingAndSortingRepository<Route, Long>, JpaSpecificationExecutor<Route> {

}
