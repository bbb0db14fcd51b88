/*
 * Implements the service-interface HTTP contract by passing each request straight to
 * ServiceApiService and wrapping the result in ResponseEntity.ok. The controller holds no state
 * beyond the injected service, and it catches no exceptions. A service failure therefore
 * propagates instead of producing the fixed success strings.
 */
package com.calnelor.route.controller;

import com.calnelor.entity.Resource;
import com.calnelor.entity.ServiceApi;
import com.calnelor.route.api.ServiceApiApi;
import com.calnelor.route.api.common.model.ServiceApiModel;
import com.calnelor.route.service.ServiceApiService;
import com.calnelor.tenant.security.autoscan.annotation.AuthorizedDefinition;
import com.calnelor.tenant.security.core.api.response.ResponseEntity;

import java.util.Map;
import java.util.Set;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Controller;
import org.springframework.validation.annotation.Validated;

@Validated
@Controller
public class ServiceApiController implements ServiceApiApi {

    /**
     * Constructor-injected and final; this single dependency does all the work.
     */
    private final ServiceApiService serviceApiService;

    public ServiceApiController(ServiceApiService serviceApiService) {
        this.serviceApiService = serviceApiService;
    }

    @AuthorizedDefinition(authorization = false)
    @Override
    public ResponseEntity<Page<ServiceApi>> page(ServiceApiModel.Request.Query query, Pageable pageable) {
        // Query filtering and paging happen in the service; the page comes back unchanged.
        return ResponseEntity.ok(serviceApiService.page(query, pageable));
    }

    @AuthorizedDefinition(authorization = false)
    @Override
    public ResponseEntity<ServiceApi> create(ServiceApiModel.Request.Save saveBody) {
        // Returns the entity as the service saved it, so generated fields such as the id come from
        // that call.
        return ResponseEntity.ok(serviceApiService.save(saveBody));
    }

    @AuthorizedDefinition(authorization = false)
    @Override
    public ResponseEntity<ServiceApi> info(long id) {
        return ResponseEntity.ok(serviceApiService.findById(id));
    }

    @AuthorizedDefinition(authorization = false)
    @Override
    public ResponseEntity<ServiceApi> update(long id, ServiceApiModel.Request.Update updateBody) {
        return ResponseEntity.ok(serviceApiService.update(id, updateBody));
    }

    @AuthorizedDefinition(authorization = false)
    @Override
    public ResponseEntity<String> delete(long id) {
        // The success text is sent only after deleteById returns without throwing.
        serviceApiService.deleteById(id);
        return ResponseEntity.ok("删除成功");
    }

    @AuthorizedDefinition(authorization = false)
    @Override
    public ResponseEntity<Page<Resource>> resources(long id, Pageable pageable) {
        return ResponseEntity.ok(serviceApiService.resources(id, pageable));
    }

    @AuthorizedDefinition(authorization = false)
    @Override
    public ResponseEntity<String> bindResources(long id, ServiceApiModel.Request.BindResources bindResources) {
        // Binding is delegated wholesale; the reply carries no detail of which resources were
        // bound.
        serviceApiService.bindResources(id, bindResources);
        return ResponseEntity.ok("绑定成功");
    }

    @AuthorizedDefinition(authorization = false)
    @Override
    public ResponseEntity<String> unbindResource(long serviceApiId, long resourceId) {
        // Passes the interface id first and the resource id second, matching the order of the path
        // arguments.
        serviceApiService.unbindServiceApiResourceRel(serviceApiId, resourceId);
        return ResponseEntity.ok("解绑成功");
    }

    @AuthorizedDefinition(authorization = false)
    @Override
    public ResponseEntity<Map<Long, Set<ServiceApiModel.Response.ServiceApiWithResource>>> list() {
        // The map's keys and the grouping of its sets come entirely from ServiceApiService.all.
        return ResponseEntity.ok(serviceApiService.all());
    }
}
