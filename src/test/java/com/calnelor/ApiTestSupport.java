/*
 * Base for integration tests that call the running service over HTTP on a random port through
 * TestRestTemplate. A local JDK HttpServer plays the upstream services that routes point at.
 * Subclasses put canned answers in upstream, and the server starts the first time upstreamUrl
 * runs, directly or through createRoute; it is stopped after each test. prefix keeps each test's
 * route paths and resource codes apart from rows other tests leave in the shared database.
 */
package com.calnelor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.fail;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

/**
 * 在运行的服务上调用接口; 被扫描/检查的服务由本机的 HttpServer 扮演
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public abstract class ApiTestSupport {

    @Autowired
    protected TestRestTemplate rest;

    /**
     * 上游服务: 路径 -> [状态码, 应答体]
     */
    protected final Map<String, Object[]> upstream = new HashMap<>();

    private HttpServer server;

    /**
     * Uses the first eight characters of a random UUID. JUnit builds a new instance for each test
     * method, so each test gets its own prefix.
     */
    protected final String prefix = "t" + UUID.randomUUID().toString().substring(0, 8);

    protected ResponseEntity<JsonNode> call(HttpMethod method, String path, Object body) {
        // Every path is placed under /api/global, and a null body sends no entity. Error statuses
        // come back as responses, not exceptions, which assertError relies on.
        return rest.exchange("/api/global" + path, method, body == null ? null : new HttpEntity<>(body), JsonNode.class);
    }

    protected JsonNode ok(HttpMethod method, String path, Object body) {
        ResponseEntity<JsonNode> response = call(method, path, body);
        assertEquals(200, response.getStatusCodeValue(), String.valueOf(response.getBody()));
        // Success bodies wrap the payload in a data field; on a wrong status the assertion message
        // prints the whole body.
        return response.getBody().get("data");
    }

    protected void assertError(int status, String message, ResponseEntity<JsonNode> response) {
        assertEquals(status, response.getStatusCodeValue());
        assertEquals(message, response.getBody().get("message").asText());
    }

    /**
     * 新建路由, 路径 /{prefix}{suffix}/**, 地址为本机上游服务下的 /{prefix}{suffix}
     */
    protected long createRoute(String suffix, Map<String, Object> extra) throws IOException {
        Map<String, Object> form = new HashMap<>(extra);
        form.put("path", "/" + prefix + suffix + "/**");
        form.put("url", upstreamUrl() + "/" + prefix + suffix);
        return ok(HttpMethod.POST, "/routes", form).get("routeId").asLong();
    }

    protected String upstreamUrl() throws IOException {
        // The server binds to loopback on an ephemeral port (0), and a test instance starts at
        // most one.
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                // Lookup uses the path only, without the query; unknown paths answer 404 with an
                // empty body.
                Object[] answer = upstream.getOrDefault(exchange.getRequestURI().getPath(), new Object[]{404, ""});
                byte[] bytes = answer[1].toString().getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().add("Content-Type", "application/json;charset=UTF-8");
                // answer[0] must be an Integer status. answer[1] is sent as its toString in UTF-8,
                // with the byte count as the content length.
                exchange.sendResponseHeaders((Integer) answer[0], bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            });
            server.start();
        }
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterEach
    void stopUpstream() {
        if (server != null) {
            server.stop(0);
        }
    }

    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls 100 times, 100 ms apart, which gives the condition about ten seconds, as the
        // failure message says.
        for (int i = 0; i < 100; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(100);
        }
        fail("条件在 10 秒内未满足");
    }
}
