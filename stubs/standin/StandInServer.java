/*
 * Stand-in for the carrier billing gate and the analytics collector, which can't be had here: one
 * small HTTP server on 127.0.0.1. Point the game at it with StaticHelper.REPLACEURL_SERVER = url().
 * POST /login-app/login answers unpaid unless the caller has marked that code paid; POST /collect
 * records each hit.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class StandInServer {

    /** Status of a code that the gate does not know. */
    private static final int STATUS_UNKNOWN = 1;
    /** Status of a paid code that has already been activated. */
    private static final int STATUS_ACTIVE = 2;
    /** Status of a paid code on its first activation. */
    private static final int STATUS_ACTIVATED = 5;

    private final HttpServer server;
    private final Map<String, Date> paidUntil = new HashMap<>();
    private final Map<String, Integer> refusals = new HashMap<>();
    private final Set<String> activated = new HashSet<>();
    private final List<Map<String, String>> hits = new ArrayList<>();

    private StandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/login-app/login", this::login);
        server.createContext("/collect", this::collect);
        server.start();
    }

    public static StandInServer start() throws IOException {
        return new StandInServer();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Marks a code paid until the given time. */
    public synchronized void markPaid(String code, Date validUntil) {
        paidUntil.put(code, validUntil);
    }

    /** Makes the gate refuse a code with the given status instead of STATUS_UNKNOWN. */
    public synchronized void refuse(String code, int statusCode) {
        refusals.put(code, statusCode);
    }

    /** The hits received so far, each as its name/value pairs in order. */
    public synchronized List<Map<String, String>> hits() {
        return new ArrayList<>(hits);
    }

    private void login(HttpExchange exchange) throws IOException {
        String code = readForm(exchange).get("code");
        if (code == null || code.isEmpty()) {
            answer(exchange, 400, "missing code");
            return;
        }
        String json;
        synchronized (this) {
            Date validUntil = paidUntil.get(code);
            if (validUntil == null) {
                Integer status = refusals.get(code);
                json = "{\"code_valid\":false,\"status_code\":" + (status == null ? STATUS_UNKNOWN : status) + "}";
            } else {
                int status = activated.add(code) ? STATUS_ACTIVATED : STATUS_ACTIVE;
                String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(validUntil);
                json = "{\"code_valid\":true,\"status_code\":" + status + ",\"valid_date\":\"" + date + "\"}";
            }
        }
        answer(exchange, 200, json);
    }

    private void collect(HttpExchange exchange) throws IOException {
        Map<String, String> hit = readForm(exchange);
        synchronized (this) {
            hits.add(hit);
        }
        answer(exchange, 200, "ok");
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
