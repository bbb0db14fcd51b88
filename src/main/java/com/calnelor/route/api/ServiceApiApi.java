/*
 * Declares the HTTP contract for service API entries: paging, lookup, create, update and delete by
 * id, plus listing, binding and unbinding the resource records attached to an entry. Paths come
 * from the nested Path constants under a prefix resolved from Spring property placeholders, which
 * defaults to /api/global/service-apis. Where paths coincide, the HTTP verb picks the handler. Id
 * parameters carry @Min(1), so where method validation runs, zero or negative ids are rejected
 * before the handler. Creation takes a Save body checked with @Valid, while update takes a
 * separate Update body.
 */
package com.calnelor.route.api;

import com.calnelor.domain.resource.ResourceDto;
import com.calnelor.domain.route.ServiceApiDto;
import com.calnelor.route.api.common.Uri;
import com.calnelor.route.api.common.model.ServiceApiModel;
import com.calnelor.tenant.security.core.api.response.ResponseEntity;

import java.util.Map;
import java.util.Set;

import javax.validation.Valid;
import javax.validation.constraints.Min;

import org.springframework.cloud.openfeign.SpringQueryMap;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

public interface ServiceApiApi {

    interface Path extends Uri {

        String API_PREFIX = "${xforce.route.service.url.prefix:/api}/global${xforce.route.service.version:}/service-apis";

        /**
         * LIST's literal /list and INFO's /{id} are both GET mappings. Spring picks the literal
         * pattern as more specific, so /service-apis/list reaches list and never info with an id
         * of "list".
         */
        String LIST = API_PREFIX + "/list";

        String PAGE = API_PREFIX;

        String CREATE = API_PREFIX;

        String UPDATE = API_PREFIX + "/{id}";

        /**
         * INFO, UPDATE and DELETE share /{id} and are separated only by GET, PUT and DELETE.
         */
        String INFO = API_PREFIX+ "/{id}";

        String DELETE = API_PREFIX + "/{id}";

        String RESOURCES = API_PREFIX + "/{id}/resources";

        /**
         * BIND_RESOURCES reuses the RESOURCES path: POST binds the body's resources to the entry,
         * while GET pages the ones already bound.
         */
        String BIND_RESOURCES = API_PREFIX + "/{id}/resources";

        /**
         * Unbinding names the pair through the serviceApiId and resourceId query parameters, so
         * each call removes one pair. Its two-segment path cannot clash with the one-segment /{id}
         * DELETE mapping.
         */
        String UNBIND_RESOURCES = API_PREFIX + "/resources/unbind";
    }

    @RequestMapping(value = Path.PAGE, method = {RequestMethod.GET}, name = "服务包接口分页列表")
    @ResponseBody
    <T extends ServiceApiDto> ResponseEntity<Page<T>> page(
            @SpringQueryMap ServiceApiModel.Request.Query query,
            Pageable pageable);

    @RequestMapping(value = Path.CREATE, method = {RequestMethod.POST}, name = "新增服务包接口")
    @ResponseBody
    <T extends ServiceApiDto> ResponseEntity<T> create(
            @RequestBody @Valid ServiceApiModel.Request.Save saveBody
    );

    @RequestMapping(value = Path.INFO, method = {RequestMethod.GET}, name = "服务包接口信息")
    @ResponseBody
    <T extends ServiceApiDto> ResponseEntity<T> info(
            @PathVariable(value = "id") @Valid @Min(1) long id
    );

    @RequestMapping(value = Path.UPDATE, method = {RequestMethod.PUT}, name = "更新服务包接口")
    @ResponseBody
    <T extends ServiceApiDto> ResponseEntity<T> update(
            @PathVariable(value = "id") @Valid @Min(1) long id,
            @RequestBody ServiceApiModel.Request.Update updateBody
    );

    @RequestMapping(value = Path.DELETE, method = {RequestMethod.DELETE}, name = "删除服务包接口")
    @ResponseBody
    ResponseEntity<String> delete(
            @PathVariable(value = "id") @Valid @Min(1) long id
    );

    @RequestMapping(value = Path.RESOURCES, method = {RequestMethod.GET}, name = "服务包接口对应的资源码分页列表")
    @ResponseBody
    <T extends ResourceDto> ResponseEntity<Page<T>> resources(
            @PathVariable(value = "id") @Valid @Min(1) long id,
            Pageable pageable
    );

    @RequestMapping(value = Path.BIND_RESOURCES, method = {RequestMethod.POST}, name = "批量绑定功能集接口")
    @ResponseBody
    ResponseEntity<String> bindResources(
            @PathVariable(value = "id") @Valid @Min(1) long id,
            @RequestBody ServiceApiModel.Request.BindResources bindResources
    );

    @RequestMapping(value = Path.UNBIND_RESOURCES, method = {RequestMethod.DELETE}, name = "反绑定功能集接口")
    @ResponseBody
    ResponseEntity<String> unbindResource(
            @RequestParam(value = "serviceApiId") @Valid @Min(1) long serviceApiId,
            @RequestParam(value = "resourceId") @Valid @Min(1) long resourceId
    );

    /**
     * The list method takes no filters or paging and returns the whole result grouped into a map
     * from Long keys to sets.
     */
    @RequestMapping(value = Path.LIST, method = {RequestMethod.GET}, name = "服务包接口列表")
    @ResponseBody
    ResponseEntity<Map<Long, Set<ServiceApiModel.Response.ServiceApiWithResource>>> list();

}
