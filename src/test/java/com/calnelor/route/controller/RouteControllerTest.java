/*
 * Integration tests for the route endpoints: paged and list queries, creation with path hashing
 * and duplicate checks, partial updates, deletion, upstream health checks, revision history, hash
 * refresh and the refresh counter broadcast through Redis. Each test creates routes under its own
 * prefix through ApiTestSupport, then reads them back through the list endpoint to see what was
 * stored.
 */
package com.calnelor.route.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnelor.ApiTestSupport;
import com.calnelor.route.listener.Topic;
import com.calnelor.utils.RouteUtils;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Collections;
import java.util.Map;

import io.lettuce.core.cluster.api.async.RedisClusterAsyncCommands;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisCallback;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.http.HttpMethod;

class RouteControllerTest extends ApiTestSupport {

    @Autowired
    private StringRedisTemplate redis;

    @Test
    void pageAndListFilterSortByPathDescAndListReRendersPaths() throws Exception {
        createRoute("-a", Map.of("routeName", prefix));
        createRoute("-b", Map.of("routeName", prefix));

        JsonNode page = ok(HttpMethod.GET, "/routes?routeName=" + prefix + "&size=10", null);
        assertEquals(2, page.get("totalElements").asInt());
        assertEquals("/" + prefix + "-b/**", page.get("content").get(0).get("path").asText());

        JsonNode list = ok(HttpMethod.GET, "/routes/list?routeName=" + prefix, null);
        assertEquals("/" + prefix + "-b", list.get(0).get("path").asText());
        assertEquals("/" + prefix + "-a", list.get(1).get("path").asText());

        // 未处理的错误不把内部信息 (类名等) 带给调用方
        assertError(500, "系统内部错误", call(HttpMethod.GET, "/routes?sort=nosuch", null));
    }

    @Test
    void createStoresHashAndRefusesBlankOrDuplicatePath() throws Exception {
        long routeId = createRoute("", Collections.emptyMap());
        JsonNode route = ok(HttpMethod.GET, "/routes/list?routeId=" + routeId, null).get(0);
        assertEquals(RouteUtils.hash("/" + prefix), route.get("hash").asText());

        assertError(400, "匹配路径不能为空", call(HttpMethod.POST, "/routes", Map.of("path", " ")));
        // " /{prefix}/ " renders to the same path as the route created above. The error message
        // shows the trimmed input "/{prefix}/", not the rendered form.
        String duplicate = " /" + prefix + "/ ";
        assertError(400, "重复的匹配路径(/" + prefix + "/)", call(HttpMethod.POST, "/routes", Map.of("path", duplicate)));
    }

    @Test
    void updateKeepsFieldsLeftOutAndAnswers404ForUnknownId() throws Exception {
        long routeId = createRoute("", Map.of("routeName", "old", "timeout", 3000));

        JsonNode updated = ok(HttpMethod.PUT, "/routes/" + routeId, Map.of("routeName", "new"));
        assertEquals("new", updated.get("routeName").asText());
        assertEquals(3000, updated.get("timeout").asInt());
        assertEquals("/" + prefix + "/**", updated.get("path").asText());

        // No route has id 0, so the update answers 404.
        assertError(404, "未找到该路由", call(HttpMethod.PUT, "/routes/0", Map.of("routeName", "x")));
    }

    @Test
    void deleteRemovesTheRoute() throws Exception {
        long routeId = createRoute("", Collections.emptyMap());
        ok(HttpMethod.DELETE, "/routes/" + routeId, null);
        assertEquals(0, ok(HttpMethod.GET, "/routes/list?routeId=" + routeId, null).size());
    }

    @Test
    void checkStoresHealthPathAndReportsUpstreamFailures() throws Exception {
        // Both answers are registered at the upstream root, not under the route's /{prefix} URL,
        // so the check must request healthPath at the upstream host.
        upstream.put("/health", new Object[]{200, "UP"});
        upstream.put("/broken", new Object[]{503, "DOWN"});
        long routeId = createRoute("", Collections.emptyMap());

        assertEquals("检查通过", ok(HttpMethod.GET, "/routes/" + routeId + "/check?healthPath=/health", null).asText());
        // A passing check also stores its healthPath on the route.
        assertEquals("/health", ok(HttpMethod.GET, "/routes/list?routeId=" + routeId, null).get(0).get("healthPath").asText());

        JsonNode broken = call(HttpMethod.GET, "/routes/" + routeId + "/check?healthPath=/broken", null).getBody();
        // A failing upstream is reported in the error message, which carries its status 503.
        assertTrue(broken.get("message").asText().contains("503"), broken.toString());
        // Here id 0 is refused with 400 as a bad route id, unlike the 404 that update gives.
        assertError(400, "错误的路由id(0)", call(HttpMethod.GET, "/routes/0/check", null));
    }

    @Test
    void historiesListRevisionsNewestFirstWithThePreviousState() throws Exception {
        long routeId = createRoute("", Map.of("routeName", "v1"));
        ok(HttpMethod.PUT, "/routes/" + routeId, Map.of("routeName", "v2"));

        // Creation and one update give two revisions, newest first. The newest holds v2 with v1 as
        // its previous state, and the creation revision has no previous state.
        JsonNode revisions = ok(HttpMethod.GET, "/routes/" + routeId + "/histories", null).get("content");
        assertEquals(2, revisions.size());
        assertEquals("v2", revisions.get(0).get("current").get("routeName").asText());
        assertEquals("v1", revisions.get(0).get("previous").get("routeName").asText());
        assertTrue(revisions.get(1).get("previous").isNull());
    }

    @Test
    void refreshHashRecomputesEveryHashFromThePath() throws Exception {
        long routeId = createRoute("", Collections.emptyMap());
        // Update accepts a raw hash, which leaves the hash out of step with the path until the
        // refresh recomputes it from the path.
        ok(HttpMethod.PUT, "/routes/" + routeId, Map.of("hash", "stale"));

        ok(HttpMethod.POST, "/routes/refresh/hash", null);
        JsonNode route = ok(HttpMethod.GET, "/routes/list?routeId=" + routeId, null).get(0);
        assertEquals(RouteUtils.hash("/" + prefix), route.get("hash").asText());
    }

    @Test
    void refreshIsCountedByEverySubscriberThroughRedis() throws Exception {
        // Publishing a refresh returns an id. The counter read under that id should reach the
        // number of route:refresh subscribers.
        String refreshId = rest.postForObject("/api/global/routes/refresh", null, String.class);
        // 每个订阅 route:refresh 的服务实例都会加一, 不假设只有本实例在订阅
        await(() -> String.valueOf(subscribers()).equals(rest.getForObject("/api/global/routes/refresh/" + refreshId, String.class)));
        // The poll above would also pass with zero subscribers and a count of "0", so this checks
        // that at least one instance is subscribed.
        assertTrue(subscribers() >= 1);
        // An id that was never published comes back as the body "null".
        assertEquals("null", rest.getForObject("/api/global/routes/refresh/never-published", String.class));
    }

    /**
     * The native connection is cast to Lettuce's async cluster commands, so this depends on the
     * Redis client being Lettuce. NUMSUB for one channel answers a one-entry map whose value is
     * the subscriber count.
     */
    @SuppressWarnings("unchecked")
    private long subscribers() {
        // redis 的 PUBSUB NUMSUB route:refresh
        return redis.execute((RedisCallback<Long>) connection -> ((RedisClusterAsyncCommands<byte[], byte[]>) connection.getNativeConnection())
                .pubsubNumsub(Topic.name.getBytes()).toCompletableFuture().join().values().iterator().next());
    }
}
