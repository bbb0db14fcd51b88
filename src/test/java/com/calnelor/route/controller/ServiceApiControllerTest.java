/*
 * Integration tests for the service API endpoints. Before each test, one route is created, and two
 * resources with prefixed codes are saved directly through ResourceDao. Each test creates manual
 * APIs bound to some of those resources. It then checks info, paging by resource code, the
 * per-route list, binding, unbinding, and the rule that an API with bound resources cannot be
 * deleted.
 */
package com.calnelor.route.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnelor.ApiTestSupport;
import com.calnelor.dao.ResourceDao;
import com.calnelor.entity.Resource;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;

class ServiceApiControllerTest extends ApiTestSupport {

    @Autowired
    private ResourceDao resourceDao;

    private long routeId;

    private long firstResourceId;

    private long secondResourceId;

    @BeforeEach
    void routeAndResources() throws Exception {
        routeId = createRoute("", Map.of());
        firstResourceId = saveResource("-first");
        secondResourceId = saveResource("-second");
    }

    private long saveResource(String suffix) {
        Resource resource = new Resource();
        resource.setResourceCode(prefix + suffix);
        resource.setResourceName(suffix);
        return resourceDao.save(resource).getResourceId();
    }

    /**
     * Every API made here has the same name, URL and GET method under the test's route.
     * bindResources attaches the given resource ids at creation, and an empty list binds none.
     */
    private long createApi(List<Long> resourceIds) {
        Map<String, Object> save = Map.of("serviceApiName", "手动", "serviceApiUrl", "/" + prefix + "/items",
                "requestMethod", "GET", "routeId", routeId, "bindResources", Map.of("resourceIds", resourceIds));
        return ok(HttpMethod.POST, "/service-apis", save).get("serviceApiId").asLong();
    }

    private String boundCodes(long id) {
        // Gives the bound codes as a list string such as "[{prefix}-first]", or "[]" when nothing
        // is bound.
        return ok(HttpMethod.GET, "/service-apis/" + id + "/resources", null).get("content").findValuesAsText("resourceCode").toString();
    }

    @Test
    void createBindsResourcesAndInfoPageAndListFindIt() {
        long id = createApi(List.of(firstResourceId));

        JsonNode info = ok(HttpMethod.GET, "/service-apis/" + id, null);
        // APIs created through this endpoint are expected to carry manual=true.
        assertTrue(info.get("manual").asBoolean());
        assertEquals("[" + prefix + "-first]", boundCodes(id));

        JsonNode page = ok(HttpMethod.GET, "/service-apis?resourceCode=" + prefix + "-first", null);
        assertEquals(id, page.get("content").get(0).get("serviceApiId").asLong());
        assertEquals(1, page.get("totalElements").asInt());
        // The resource-code filter matches bound codes only, so the unbound second resource finds
        // nothing.
        assertEquals(0, ok(HttpMethod.GET, "/service-apis?resourceCode=" + prefix + "-second", null).get("totalElements").asInt());

        JsonNode listed = ok(HttpMethod.GET, "/service-apis/list", null).get(String.valueOf(routeId)).get(0);
        assertEquals(prefix + "-first", listed.get("resources").get(0).get("resourceCode").asText());
    }

    @Test
    void infoRefusesUnknownAndNonPositiveIds() {
        // Long.MAX_VALUE is a well-formed id with no row. Here it gives 400, not 404.
        assertError(400, "未找到实体", call(HttpMethod.GET, "/service-apis/" + Long.MAX_VALUE, null));
        // A non-positive id is refused with 400 as well; only the status is checked.
        assertEquals(400, call(HttpMethod.GET, "/service-apis/0", null).getStatusCodeValue());
    }

    @Test
    void updateLeavesBlankNameAsStored() {
        long id = createApi(List.of());
        // A blank name is ignored on update, so the stored name stays while the URL changes.
        JsonNode updated = ok(HttpMethod.PUT, "/service-apis/" + id, Map.of("serviceApiName", " ", "serviceApiUrl", "/" + prefix + "/v2"));
        assertEquals("手动", updated.get("serviceApiName").asText());
        assertEquals("/" + prefix + "/v2", updated.get("serviceApiUrl").asText());
    }

    @Test
    void bindAddsOrOverwritesAndUnbindRemoves() {
        long id = createApi(List.of(firstResourceId));

        // Without overwrite, binding adds to the existing bindings. The two codes are counted by
        // splitting "[a, b]" on its comma.
        ok(HttpMethod.POST, "/service-apis/" + id + "/resources", Map.of("resourceIds", List.of(secondResourceId)));
        assertEquals(2, boundCodes(id).split(",").length);

        // overwrite=true replaces all bindings, leaving only the second resource.
        ok(HttpMethod.POST, "/service-apis/" + id + "/resources", Map.of("overwrite", true, "resourceIds", List.of(secondResourceId)));
        assertEquals("[" + prefix + "-second]", boundCodes(id));

        ok(HttpMethod.DELETE, "/service-apis/resources/unbind?serviceApiId=" + id + "&resourceId=" + secondResourceId, null);
        assertEquals("[]", boundCodes(id));
    }

    @Test
    void deleteIsRefusedWhileResourcesAreBound() {
        long id = createApi(List.of(firstResourceId));
        // Deletion is refused while any resource is bound. After unbinding it succeeds, and a
        // later read of that id answers 400.
        assertError(400, "已经关联关系不能删除", call(HttpMethod.DELETE, "/service-apis/" + id, null));

        ok(HttpMethod.DELETE, "/service-apis/resources/unbind?serviceApiId=" + id + "&resourceId=" + firstResourceId, null);
        ok(HttpMethod.DELETE, "/service-apis/" + id, null);
        assertEquals(400, call(HttpMethod.GET, "/service-apis/" + id, null).getStatusCodeValue());
    }
}
