/*
 * Declares the HTTP contract for managing routes: paged and unpaged queries, create, update,
 * delete, a check call and a paged change history for each route. Each method pairs an HTTP verb
 * with a path from the nested Path constants, so the same interface can back a Spring MVC
 * controller or an OpenFeign client. In the Feign case, @SpringQueryMap expands the query object
 * into URL parameters. Every response is wrapped in ResponseEntity, and the generic T lets a
 * caller pick the RouteDto subtype it expects back.
 */
package com.calnelor.route.api;

import com.calnelor.domain.route.RouteDto;
import com.calnelor.route.api.common.Uri;
import com.calnelor.route.api.common.model.RouteModel;
import com.calnelor.tenant.security.core.api.response.ResponseEntity;

import io.geewit.data.jpa.envers.domain.ComparedRevision;

import java.util.List;

import javax.validation.Valid;

import org.springframework.cloud.openfeign.SpringQueryMap;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

public interface RouteApi {

    interface Path extends Uri {

        /**
         * The prefix is built from Spring property placeholders with defaults, so with neither
         * property set it resolves to /api/global/routes. Setting the version property to, say,
         * /v2 gives /api/global/v2/routes, and every path below inherits this.
         */
        String API_PREFIX = "${xforce.route.service.url.prefix:/api}/global${xforce.route.service.version:}/routes";

        /**
         * PAGE and CREATE are the same path, told apart only by GET versus POST, so changing one
         * string without the other splits them.
         */
        String PAGE = API_PREFIX;

        /**
         * No GET mapping exists on /{id} here, so a GET to /routes/list reaches only the list
         * method.
         */
        String LIST = API_PREFIX + "/list";

        String CREATE = API_PREFIX;

        /**
         * UPDATE and DELETE resolve to the same /{id} path and differ only by PUT versus DELETE.
         * The id segment binds to a long, so a non-numeric value fails conversion.
         */
        String UPDATE = API_PREFIX + "/{id}";

        String DELETE = API_PREFIX + "/{id}";

        /**
         * The check call takes the route id in the path and an optional healthPath query
         * parameter, which arrives as null when omitted.
         */
        String CHECK = API_PREFIX + "/{id}/check";

        /**
         * The histories call pages through one route's recorded revisions as ComparedRevision
         * values. Page, size and sort are bound into the Pageable from request parameters.
         */
        String HISTORIES = API_PREFIX + "/{id}/histories";
    }

    /**
     * 路由：分页列表
     *
     * @param query    查询条件
     * @param pageable 分页条件
     * @return Page<T>
     */
    @RequestMapping(value = Path.PAGE, method = {RequestMethod.GET}, name = "路由分页列表")
    @ResponseBody
    <T extends RouteDto> ResponseEntity<Page<T>> page(
            @SpringQueryMap RouteModel.Request.Query query,
            Pageable pageable
    );

    /**
     * 路由：列表
     *
     * @param query 查询条件
     * @param sort  排序条件
     * @return List<T>
     */
    @RequestMapping(value = Path.LIST, method = {RequestMethod.GET}, name = "路由列表")
    @ResponseBody
    <T extends RouteDto> ResponseEntity<List<T>> list(
            @SpringQueryMap RouteModel.Request.Query query,
            Sort sort
    );

    /**
     * 路由：新增
     *
     * @param save 新增数据
     * @return T
     */
    @RequestMapping(value = Path.CREATE, method = {RequestMethod.POST}, name = "新增路由")
    @ResponseBody
    <T extends RouteDto> ResponseEntity<T> create(
            @RequestBody @Valid RouteModel.Request.Save save
    );

    /**
     * 路由：修改
     *
     * @param id   需要修改的ID
     * @param save 需要修改的对象
     * @return T
     */
    @RequestMapping(value = Path.UPDATE, method = {RequestMethod.PUT}, name = "更新路由")
    @ResponseBody
    <T extends RouteDto> ResponseEntity<T> update(
            @PathVariable(value = "id") long id,
            @RequestBody RouteModel.Request.Save save
    );

    /**
     * 路由：删除
     *
     * @param id 需要删除的ID
     * @return String
     */
    @RequestMapping(value = Path.DELETE, method = {RequestMethod.DELETE}, name = "删除路由")
    @ResponseBody
    ResponseEntity<String> delete(
            @PathVariable(value = "id") long id
    );

    /**
     * 路由：检查
     *
     * @param id          需要检测的ID
     * @param healthPath  健康检查路径（可选）
     * @return String
     */
    @RequestMapping(value = Path.CHECK, method = {RequestMethod.GET}, name = "检查路由")
    @ResponseBody
    ResponseEntity<String> check(
            @PathVariable(value = "id") long id
            , @RequestParam(value = "healthPath", required = false) String healthPath
    );

    /**
     * 查指定路由变更历史分页记录
     *
     * @param id       指定路由ID
     * @param pageable 分页条件
     * @return ResponseEntity<Page<ComparedRevision<T, String>>>
     */
    @RequestMapping(value = Path.HISTORIES, method = {RequestMethod.GET}, name = "查指定路由变更历史分页记录")
    @ResponseBody
    <T extends RouteDto> ResponseEntity<Page<ComparedRevision<T, String>>> histories(
            @PathVariable(value = "id") long id,
            Pageable pageable
    );
}
