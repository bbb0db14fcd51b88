/*
 * Declares the HTTP contract for route applications under /api/route-apply: listing, creation,
 * update by id and deletion by id. Unlike RouteApi, results come back bare rather than wrapped in
 * ResponseEntity.
 */
package com.calnelor.route.api;

import com.calnelor.domain.route.RouteApplyDto;

import java.util.List;

import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@RequestMapping("/api/route-apply")
public interface RouteApplyApi {
    /**
     * Returns the whole list, since it takes no paging or sort parameter.
     */
    @ResponseBody
    @RequestMapping(name = "路由申请列表", value = "", method = RequestMethod.GET)
    <T extends RouteApplyDto> List<T> list();

    @ResponseBody
    @RequestMapping(name = "新增路由申请", value = "", method = RequestMethod.POST)
    <T extends RouteApplyDto> T create(T routeApply);

    @ResponseBody
    @RequestMapping(name = "更新路由申请", value = "/{id}", method = RequestMethod.PUT)
    <T extends RouteApplyDto> T update(@PathVariable("id") Long id, T routeApply);

    /**
     * The id path variable selects the record, and the reply body is a plain String.
     */
    @ResponseBody
    @RequestMapping(name = "删除路由申请", value = "/{id}", method = RequestMethod.DELETE)
    String delete(@PathVariable("id") Long id);
}
