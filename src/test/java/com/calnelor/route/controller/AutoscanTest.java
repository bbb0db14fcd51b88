/*
 * Integration tests for route autoscanning. The fake upstream answers /request_mappings with an
 * interface map and a resource list. Scans are started for one route or in a batch. The tests then
 * poll the stored service APIs until the asynchronous scan lands. A rescan with fewer interfaces
 * checks that the dropped ones are deleted, and the batch test also waits for its AutoscanRecord
 * to reach DONE.
 */
package com.calnelor.route.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.calnelor.ApiTestSupport;
import com.calnelor.dao.AutoscanRecordDao;
import com.calnelor.route.constants.AutoscanStatus;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;

class AutoscanTest extends ApiTestSupport {

    @Autowired
    private AutoscanRecordDao autoscanRecordDao;

    @Autowired
    private ObjectMapper objectMapper;

    /**
     * 被扫描服务的应答: 两个接口 (一个带资源码), 一个没有 @AuthorizedDefinition 的接口, 一个资源码
     */
    private Map<String, Object> scanBody(String path, boolean withWriteApi) {
        Map<String, Object> aaMap = new HashMap<>();
        aaMap.put("GET " + path + "/items", Map.of("name", "列表", "resources", List.of(prefix + "-read")));
        if (withWriteApi) {
            aaMap.put("POST " + path + "/items", Map.of("name", "新增", "skipAuthorization", true));
        }
        aaMap.put("GET " + path + "/plain", Map.of("name", "没有定义"));
        Map<String, Object> body = new HashMap<>();
        body.put("aaMap", aaMap);
        body.put("resources", List.of(Map.of("resourceCode", prefix + "-read", "resourceName", "读取")));
        return body;
    }

    private JsonNode apisOf(long routeId) {
        // Pages the route's stored APIs sorted by serviceApiUrl and returns only the content
        // array.
        return ok(HttpMethod.GET, "/service-apis?sort=serviceApiUrl&routeId=" + routeId, null).get("content");
    }

    private void assertReadApiBoundToResource(long routeId) {
        // The list endpoint groups APIs under the route id as a string key. Each GET API must
        // carry the read resource code, and any other method must not.
        for (JsonNode api : ok(HttpMethod.GET, "/service-apis/list", null).get(String.valueOf(routeId))) {
            String resources = api.get("resources").toString();
            assertEquals("GET".equals(api.get("requestMethod").asText()), resources.contains(prefix + "-read"), resources);
        }
    }

    @Test
    void scanStoresTheListedApisAndDeletesThoseDroppedOnRescan() throws Exception {
        long routeId = createRoute("", Map.of("enableAutoscan", true));
        upstream.put("/request_mappings", new Object[]{200, objectMapper.writeValueAsString(scanBody("/" + prefix, true))});

        // The scan finishes after the call returns, so the test polls for two APIs instead of
        // checking at once.
        ok(HttpMethod.POST, "/autoscan/routes/" + routeId, null);
        await(() -> apisOf(routeId).size() == 2);
        assertReadApiBoundToResource(routeId);
        JsonNode route = ok(HttpMethod.GET, "/routes/list?routeId=" + routeId, null).get(0);
        // The route was created with enableAutoscan true, and after the scan the flag is expected
        // to read false.
        assertFalse(route.get("enableAutoscan").asBoolean());

        // The rescan leaves out the POST entry, so the POST API stored by the first scan must be
        // removed, leaving only GET.
        upstream.put("/request_mappings", new Object[]{200, objectMapper.writeValueAsString(scanBody("/" + prefix, false))});
        ok(HttpMethod.POST, "/autoscan/routes/" + routeId, null);
        await(() -> apisOf(routeId).size() == 1);
        assertEquals("GET", apisOf(routeId).get(0).get("requestMethod").asText());
    }

    @Test
    void batchScanStoresTheBodyForEachRouteAndEndsItsRecordDone() throws Exception {
        long routeId = createRoute("", Map.of());
        Map<String, Object> body = scanBody("/" + prefix, true);
        // routeIds is a comma-separated string that holds a single id here.
        body.put("routeIds", String.valueOf(routeId));

        // The batch call answers with a message only, and its work goes on after the response,
        // hence the polling below.
        assertEquals("成功", call(HttpMethod.POST, "/autoscan", body).getBody().get("message").asText());
        await(() -> apisOf(routeId).size() == 2);
        assertReadApiBoundToResource(routeId);
        await(() -> autoscanRecordDao.findAll().stream()
                .anyMatch(r -> String.valueOf(routeId).equals(r.getRouteIds()) && AutoscanStatus.DONE.equals(r.getStatus())));

        // A blank routeIds is refused with 400.
        assertError(400, "入参有误", call(HttpMethod.POST, "/autoscan", Map.of("routeIds", " ")));
    }
}
