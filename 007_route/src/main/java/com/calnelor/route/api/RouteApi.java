/*
 * Declares the HTTP contract for route records under /api/route: paged and sorted listing,
 * creation, update by id and deletion by id, each reply wrapped in the project's ResponseEntity.
 * The generic methods let an implementing class choose which RouteDto subtype it returns.
 */
package com.calnelor.route.api;

import com.calnelor.domain.route.RouteDto;
import com.calnelor.route.api.common.response.ResponseEntity;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Each method's value is appended to this prefix, so an empty value maps to /api/route and /{id}
 * maps to /api/route/{id}.
 */
@RequestMapping("/api/route")
public interface RouteApi {

    /**
     * The /page path keeps this GET apart from list, which uses the empty path.
     */
    @ResponseBody
    @RequestMapping(name = "路由分页列表", value = "/page", method = RequestMethod.GET)
    <T extends RouteDto> ResponseEntity<Page<T>> page(Pageable pageable);

    @ResponseBody
    @RequestMapping(name = "路由列表", value = "", method = RequestMethod.GET)
    <T extends RouteDto> ResponseEntity<List<T>> list(Sort sort);

    @ResponseBody
    @RequestMapping(name = "新增路由", value = "", method = RequestMethod.POST)
    <T extends RouteDto> ResponseEntity<T> create(T route);

    @ResponseBody
    @RequestMapping(name = "更新路由", value = "/{id}", method = RequestMethod.PUT)
    <T extends RouteDto> ResponseEntity<T> update(@PathVariable("id") Long id, T route);

    @ResponseBody
    @RequestMapping(name = "删除路由", value = "/{id}", method = RequestMethod.DELETE)
    ResponseEntity<String> delete(@PathVariable("id") Long id);

}
