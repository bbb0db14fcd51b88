/*
 * Exposes route CRUD, health checks, revision history, refresh operations and interface scanning
 * over HTTP, handing all persistence and real work to RouteService and AutoscanRecordService. Read
 * and write endpoints run synchronously and wrap service results in ResponseEntity; create and
 * update trim their input first, and create also rejects a path whose hash already exists. Scan
 * endpoints hand work to a single-threaded executor and return at once, so scans run one at a time
 * in submission order. Batch scans are tracked by an AutoscanRecord whose status moves from
 * CREATED to DONE or FAILED.
 */
package com.calnelor.route.controller;

import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.calnelor.api.global.autoscan.AutoscanApi;
import com.calnelor.entity.AutoscanRecord;
import com.calnelor.entity.Route;
import com.calnelor.route.api.RouteApi;
import com.calnelor.route.api.common.model.RouteModel;
import com.calnelor.route.constants.AutoscanStatus;
import com.calnelor.route.service.AutoscanRecordService;
import com.calnelor.route.service.RouteService;
import com.calnelor.tenant.security.autoscan.annotation.AuthorizedDefinition;
import com.calnelor.tenant.security.autoscan.model.AutoScanBody;
import com.calnelor.tenant.security.core.api.response.ResponseEntity;
import com.calnelor.utils.RouteUtils;

import io.geewit.core.utils.reflection.BeanUtils;
import io.geewit.data.jpa.envers.domain.ComparedRevision;
import io.geewit.data.jpa.essential.domain.PageableFactory;
import io.geewit.data.jpa.essential.domain.SortFactory;
import io.swagger.annotations.ApiOperation;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Controller;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Validated
@Controller
public class RouteController implements RouteApi, AutoscanApi {

    private static final Logger logger = LoggerFactory.getLogger(RouteController.class);

    /**
     * Must stay declared above executorService, whose initializer reads it; pool threads get names
     * like tenant-autoscan-pool-0, tenant-autoscan-pool-1.
     */
    ThreadFactory namedThreadFactory = new ThreadFactoryBuilder().setNameFormat("tenant-autoscan-pool-%d").build();
    private final AutoscanRecordService autoscanRecordService;
    private final RouteService routeService;

    public RouteController(RouteService routeService, AutoscanRecordService autoscanRecordService) {
        this.routeService = routeService;
        this.autoscanRecordService = autoscanRecordService;
    }


    /**
     * One core and one maximum thread with an unbounded queue: every submitted scan waits its turn
     * and runs alone, in the order submitted.
     */
    private final ExecutorService executorService = new ThreadPoolExecutor(1, 1,
            0L, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<>(), namedThreadFactory, new ThreadPoolExecutor.AbortPolicy());


    @AuthorizedDefinition(authorization = false)
    @Override
    public ResponseEntity<List<Route>> list(RouteModel.Request.Query query, Sort sort) {
        // Passes descending order by path as the default sort, and the resulting sort is handed to
        // the service query.
        Sort currentSort = SortFactory.ofDefaultSort(sort, Sort.by(Sort.Direction.DESC, "path"));
        List<Route> result = routeService.findAll(query, currentSort);
        // Each route is re-rendered in place by RouteUtils before the list is returned; the paged
        // endpoint below returns its routes as the service gave them.
        for (Route route : result) {
            RouteUtils.reRenderRoute(route);
        }
        return ResponseEntity.ok(result);
    }

    @AuthorizedDefinition(authorization = false)
    @Override
    public ResponseEntity<Page<Route>> page(RouteModel.Request.Query query, Pageable pageable) {
        Pageable currentPageable = PageableFactory.ofDefaultSort(pageable, Sort.by(Sort.Direction.DESC, "path"));
        Page<Route> result = routeService.findAll(query, currentPageable);
        return ResponseEntity.ok(result);
    }

    @AuthorizedDefinition(authorization = false)
    @Override
    public ResponseEntity<Route> create(RouteModel.Request.Save routeForm) {
        // The blank check runs on the raw value, so a path of only spaces is rejected here rather
        // than becoming an empty path after trimming.
        if(StringUtils.isBlank(routeForm.getPath())) {
            throw new IllegalArgumentException("匹配路径不能为空");
        }

        routeForm.setPath(StringUtils.trim(routeForm.getPath()));
        routeForm.setUrl(StringUtils.trim(routeForm.getUrl()));

        String hash = RouteUtils.hash(routeForm.getPath());
        long count = routeService.countByHash(hash);
        // Any existing route with the same hash, even one, blocks the create with
        // IllegalArgumentException.
        if(count > 0) {
            String message = "重复的匹配路径("+routeForm.getPath()+")";
            throw new IllegalArgumentException(message);
        }
        // The hash is set on the form so that copyProperties carries it into the new Route entity.
        routeForm.setHash(hash);
        Route result = new Route();
        BeanUtils.copyProperties(routeForm, result);
        result = routeService.create(result);
        return ResponseEntity.ok(result);
    }

    @AuthorizedDefinition(authorization = false)
    @Override
    public ResponseEntity<Route> update(long id, RouteModel.Request.Save routeForm) {
        Route result = new Route();
        // Only non-blank values are trimmed; null or blank path and url reach copyProperties as
        // sent.
        if(StringUtils.isNotBlank(routeForm.getPath())) {
            routeForm.setPath(StringUtils.trim(routeForm.getPath()));
        }
        if(StringUtils.isNotBlank(routeForm.getUrl())) {
            routeForm.setUrl(StringUtils.trim(routeForm.getUrl()));
        }
        BeanUtils.copyProperties(routeForm, result);
        // The id comes from the request path and the copied Route supplies the new field values
        // for the service to apply.
        result = routeService.update(id, result);

        return ResponseEntity.ok(result);
    }

    @AuthorizedDefinition(authorization = false)
    @Override
    public ResponseEntity<String> delete(long id) {
        routeService.delete(id);
        return ResponseEntity.ok("删除成功");
    }

    @AuthorizedDefinition(authorization = false)
    @Override
    public ResponseEntity<String> check(long id, String healthPath) {
        // The success text is returned only if checkRoute finishes without throwing; a thrown
        // exception ends the request instead.
        routeService.checkRoute(id, healthPath);
        return ResponseEntity.ok("检查通过");
    }

    @Override
    public ResponseEntity<Page<ComparedRevision<Route, String>>> histories(long id, Pageable pageable) {
        Page<ComparedRevision<Route, String>> page = routeService.findHistories(id, pageable);
        return ResponseEntity.ok(page);
    }

    /**
     * 刷新路由Hash
     */
    @AuthorizedDefinition(authorization = false)
    @ResponseBody
    @RequestMapping(name = "刷新路由Hash", value = "${xforce.route.service.url.prefix:/api}/global${xforce.route.service.version:}/routes/refresh/hash", method = RequestMethod.POST)
    public ResponseEntity<String> refreshHash() {
        // Runs synchronously, so the fixed success text is sent only after the service returns.
        routeService.refreshHash();
        return ResponseEntity.ok("刷新成功");
    }
    /**
     * 刷新路由
     */
    @AuthorizedDefinition(authorization = false)
    @ResponseBody
    @RequestMapping(name = "刷新路由", value = "${xforce.route.service.url.prefix:/api}/global${xforce.route.service.version:}/routes/refresh", method = RequestMethod.POST)
    public String refresh() {
        // The service's string is returned directly as the response body, without a ResponseEntity
        // wrapper.
        return routeService.refresh();
    }

    /**
     * 获取指定刷新的计数
     */
    @AuthorizedDefinition(authorization = false)

    @ResponseBody
    @RequestMapping(name = "刷新路由", value = "${xforce.route.service.url.prefix:/api}/global${xforce.route.service.version:}/routes/refresh/{refreshId}", method = RequestMethod.GET)
    public String refreshCount(@PathVariable("refreshId") String refreshId){
        // The refreshId from the URL is passed to the service, whose string is returned as the
        // body.
        return routeService.getRefreshCount(refreshId);
    }


    @AuthorizedDefinition(authorization = false)
    @ApiOperation(value = "根据路由id扫描接口", notes = "根据路由id扫描接口")
    @Override
    public ResponseEntity<String> scan(@PathVariable Long routeId) {
        // The scan runs later on the executor thread; the caller gets the success response before
        // the scan starts, and any failure is only logged.
        executorService.submit(() -> {
            try {
                logger.info("开始执行。");
                this.routeService.scanRoute(routeId);
            } catch (Exception e) {
                logger.error("执行报错。", e);
            }
        });
        return ResponseEntity.okWithCode("成功");
    }

    @AuthorizedDefinition(authorization = false)
    @ApiOperation(value = "批量扫描接口", notes = "批量扫描接口")
    @Override
    public ResponseEntity<String> batchScan(@RequestBody AutoScanBody autoScanBody) {

        // Only routeIds is required; routePaths and isServicePackage go to the record as given.
        if (StringUtils.isBlank(autoScanBody.getRouteIds())) {
            throw new IllegalArgumentException("入参有误");
        }
        // The record is saved before any scanning, and the scan is queued only when the returned
        // record has status CREATED; otherwise the call still answers with success.
        AutoscanRecord autoscanRecord = autoscanRecordService.save(autoScanBody.getRouteIds(), autoScanBody.getRoutePaths(),autoScanBody.getIsServicePackage());
        //status状态为创建时才执行扫描
        if (AutoscanStatus.CREATED.equals(autoscanRecord.getStatus())) {
            executorService.submit(() -> {
                try {
                    // A HashSet drops repeated ids, so "3,abc,3" yields {3} after the bad token is
                    // skipped.
                    Set<Long> routeIds = new HashSet<>();
                    if (StringUtils.isNotBlank(autoScanBody.getRouteIds())) {
                        // StringUtils.split drops empty tokens, so "1,,2" gives just "1" and "2";
                        // tokens are parsed without trimming, so " 2" fails to parse.
                        Arrays.stream(StringUtils.split(autoScanBody.getRouteIds(), ",")).forEach(id -> {
                            try {
                                routeIds.add(Long.parseLong(id));
                            } catch (NumberFormatException e) {
                                String message = e.getMessage() + ", id: " + id;
                                logger.warn(message);
                            }
                        });

                    }

                    // If every token failed to parse, no scan runs but the record is still marked
                    // DONE below.
                    if (!routeIds.isEmpty()) {

                        try {
                            this.routeService.scanResourceByRequest(routeIds, autoScanBody);
                        } catch (Exception e) {
                            logger.warn(e.getMessage(), e);
                            // Rethrowing hands the error to the outer catch, which marks the
                            // record FAILED instead of DONE.
                            throw e;
                        }

                    }

                    // The record object captured from the request thread is updated here on the
                    // executor thread once the scan finishes.
                    autoscanRecord.setStatus(AutoscanStatus.DONE);
                    autoscanRecordService.updateStatus(autoscanRecord);
                } catch (Exception e) {
                    // Any exception from parsing, scanning or the DONE update ends here, and the
                    // record is saved as FAILED.
                    autoscanRecord.setStatus(AutoscanStatus.FAILED);
                    autoscanRecordService.updateStatus(autoscanRecord);
                    logger.error("执行报错", e);
                }
            });

        }
        return ResponseEntity.okWithCode("成功");
    }

}
