// Stand-in for Feishu's custom-bot webhook server, which can't be reached here. It takes the
// messages that SendCodeWarningUtil posts, prints each JSON body (what the group chat would show)
// and answers as the webhook does on success.
// Run: java stubs/FeishuWebhook.java [port]   (JDK only; port 8081 by default, on 127.0.0.1)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class FeishuWebhook {

    private static final String HOOK_PATH = "/open-apis/bot/v2/hook/";

    private static final PrintStream OUT = new PrintStream(System.out, true, StandardCharsets.UTF_8);

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8081;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(HOOK_PATH, FeishuWebhook::handle);
        server.start();
        OUT.println("Feishu webhook stand-in on http://127.0.0.1:" + port + HOOK_PATH + "<token>");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String token = exchange.getRequestURI().getPath().substring(HOOK_PATH.length());
        int status = 200;
        String answer = "{\"code\":0,\"msg\":\"success\"}";
        if (!"POST".equals(exchange.getRequestMethod())) {
            status = 405;
            answer = "{\"code\":405,\"msg\":\"method not allowed\"}";
        } else if (token.isEmpty() || token.contains("/")) {
            status = 404;
            answer = "{\"code\":404,\"msg\":\"not found\"}";
        } else {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            OUT.println("POST " + HOOK_PATH + token + "\n" + body);
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }
}
