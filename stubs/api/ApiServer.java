package api;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the app's API server, which can't be reached here: the JDK's HttpServer on
 * 127.0.0.1, at the port of the system property ace.host that the app is pointed at. It answers
 * the server list (stubs/api/servers.json, each share code encoded as the app decodes it), the
 * system config by name (stubs/api/system-config.json, the entry wrapped in "value") and the
 * connection test (204).
 */
public final class ApiServer {
    private static final Path DATA = Paths.get("stubs", "api");
    private static final int SHARE_CODE_KEY = 911;
    private static HttpServer server;

    public static synchronized void start() throws IOException {
        if (server != null) return;
        int port = URI.create(System.getProperty("ace.host")).getPort();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/v1/vp/servers", exchange -> {
            Map<String, String> query = query(exchange);
            if (!query.containsKey("appId") || !query.getOrDefault("usetime", "").matches("-?\\d+")) {
                send(exchange, 400, "appId and usetime are required");
                return;
            }
            JsonArray servers = read("servers.json").getAsJsonArray();
            for (JsonElement item : servers) {
                JsonObject entry = item.getAsJsonObject();
                entry.addProperty("shareCode", encode(entry.get("shareCode").getAsString()));
            }
            send(exchange, 200, servers.toString());
        });
        server.createContext("/api/v1/system-config/find-name", exchange -> {
            JsonElement entry = read("system-config.json").getAsJsonObject().get(query(exchange).get("name"));
            if (entry == null) {
                send(exchange, 404, "no such config");
                return;
            }
            JsonObject wrapped = new JsonObject();
            wrapped.addProperty("value", entry.toString());
            send(exchange, 200, wrapped.toString());
        });
        server.createContext("/generate_204", exchange -> send(exchange, 204, null));
        server.start();
    }

    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        server = null;
    }

    private static JsonElement read(String file) throws IOException {
        return new Gson().fromJson(Files.readString(DATA.resolve(file)), JsonElement.class);
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        return query;
    }

    /** Each character moved up by the key, as VpnConnectionManager moves it back down. */
    private static String encode(String plain) {
        StringBuilder moved = new StringBuilder();
        for (char c : plain.toCharArray()) moved.append((char) (c + SHARE_CODE_KEY));
        return moved.toString();
    }

    /** The body goes out as ASCII: other characters as JSON escapes, whatever the reader's charset. */
    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        StringBuilder ascii = new StringBuilder();
        for (char c : body == null ? new char[0] : body.toCharArray()) {
            ascii.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
        }
        byte[] bytes = ascii.toString().getBytes(StandardCharsets.US_ASCII);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, body == null ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
