/*
 * Declares two POST endpoints under one configurable prefix: one scans a single route picked by
 * its id in the path, the other takes the route ids, scanned interfaces and resource codes in the
 * request body. Spring resolves the ${...} placeholders in the mapping values, so both routes move
 * together when the prefix or version properties change.
 */
package com.calnelor.api.global.autoscan;

import com.calnelor.route.api.common.Uri;
import com.calnelor.tenant.security.autoscan.model.AutoScanBody;
import com.calnelor.tenant.security.core.api.response.ResponseEntity;

import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

public interface AutoscanApi {

    interface Path extends Uri {

        /**
         * With neither property set, the placeholders fall back to "/api" and an empty version,
         * giving "/api/global/autoscan".
         */
        String API_PREFIX = "${xforce.route.service.url.prefix:/api}/global${xforce.route.service.version:}/autoscan";

        /**
         * Batch scan posts to the bare prefix; it stays apart from SCAN only because SCAN adds
         * "/routes/{routeId}".
         */
        String BATCH_SCAN = API_PREFIX;

        String SCAN = API_PREFIX + "/routes/{routeId}";
    }

    /**
     * 扫描一个路由的服务接口
     *
     * @param routeId 路由id
     * @return String
     */
    @RequestMapping(value = Path.SCAN, method = {RequestMethod.POST}, name = "根据路由id扫描接口")
    @ResponseBody
    ResponseEntity<String> scan(@PathVariable(value = "routeId") Long routeId);

    /**
     * 按请求体批量扫描
     *
     * @param autoScanBody 路由id和扫描到的接口, 资源码
     * @return String
     */
    @RequestMapping(value = Path.BATCH_SCAN, method = {RequestMethod.POST}, name = "批量扫描接口")
    @ResponseBody
    ResponseEntity<String> batchScan(@RequestBody AutoScanBody autoScanBody);
}
