/*
 * End-to-end tests that start the whole app on a random port and point feishu.webhook.url at an
 * in-process HTTP server. They call the demo endpoints and check the warning text that reaches
 * that server. The receiver starts when the class loads, before the Spring context, so its port is
 * known when the dynamic property is resolved. Each posted body is queued in RECEIVED, and
 * receivedText waits for one and unpacks its text.
 */
package com.syrirel.codewarning.controller;

import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;
import com.sun.net.httpserver.HttpServer;
import com.syrirel.codewarning.Dto.TestDto;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class TestFeishuControllerTest {

    /**
     * 代替飞书webhook, 收下每条通知
     */
    private static final BlockingQueue<String> RECEIVED = new LinkedBlockingQueue<>();

    /**
     * Static fields initialize in order, so RECEIVED already exists before the handler can add to
     * it.
     */
    private static final HttpServer RECEIVER = startReceiver();

    @Autowired
    private TestRestTemplate rest;

    private static HttpServer startReceiver() {
        try {
            // Port 0 lets the operating system pick a free port, which is read back later through
            // getAddress.
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/hook", exchange -> {
                RECEIVED.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                // A length of -1 means the reply has no body.
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            });
            server.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @DynamicPropertySource
    static void webHookUrl(DynamicPropertyRegistry registry) {
        // The supplier runs when the context resolves the property, after RECEIVER has started.
        registry.add("feishu.webhook.url", () -> "http://127.0.0.1:" + RECEIVER.getAddress().getPort() + "/hook");
    }

    @AfterAll
    static void stopReceiver() {
        RECEIVER.stop(0);
    }

    @BeforeEach
    void clearReceived() {
        // Clears notifications left over from an earlier test; otherwise a late warning could be
        // taken as this test's.
        RECEIVED.clear();
    }

    /**
     * 等待一条通知, 返回其文本
     */
    private static String receivedText() throws InterruptedException {
        // A warning may arrive after the HTTP response, so the poll waits up to 10 seconds; a null
        // result means it timed out and fails the test.
        String body = RECEIVED.poll(10, TimeUnit.SECONDS);
        assertNotNull(body, "no warning reached the webhook");
        // Expects msg_type "text", with the message under content.text.
        JSONObject json = JSONUtil.parseObj(body);
        assertEquals("text", json.getStr("msg_type"));
        return json.getJSONObject("content").getStr("text");
    }

    @Test
    void demoSendsWarningWithQueryString() throws InterruptedException {
        // The endpoint must still answer true, and its warning must contain "dev", the path, the
        // query string, the method and NullPointerException.
        assertEquals(Boolean.TRUE, rest.postForObject("/test/msg/demo?id=1&name=tom", null, Boolean.class));

        String text = receivedText();
        assertTrue(text.contains("dev"), text);
        assertTrue(text.contains("/test/msg/demo"), text);
        assertTrue(text.contains("id=1&name=tom"), text);
        assertTrue(text.contains("POST"), text);
        assertTrue(text.contains("NullPointerException"), text);
    }

    @Test
    void demo2SendsWarningWithJsonBody() throws InterruptedException {
        TestDto dto = new TestDto();
        dto.setId(3L);
        dto.setName("bob");
        assertEquals(Boolean.TRUE, rest.postForObject("/test/msg/demo2", dto, Boolean.class));

        String text = receivedText();
        // The posted DTO must appear in the warning as compact JSON, with fields in the order id,
        // then name.
        assertTrue(text.contains("{\"id\":3,\"name\":\"bob\"}"), text);
    }

}
