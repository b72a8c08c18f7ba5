/*
 * Stand-in for the servers this app talks to (the NB platform with its passport service, the Pool
 * framework's server and the game's server): one plain HTTP server on 127.0.0.1 that the shipped
 * settings point at. Its answers come from the request and its own in-memory state.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class StandInServer {
    /** The port the shipped settings name (http://127.0.0.1:18090). */
    public static final int PORT = 18090;
    public static final String HOST = "http://127.0.0.1:" + PORT;
    private static StandInServer sInstance;
    private final HttpServer mServer;

    private StandInServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 50);
        mServer.setExecutor(Executors.newFixedThreadPool(4));
    }

    /** Starts the server once; later calls return the running one. */
    public static synchronized StandInServer start() {
        if (sInstance == null) {
            try {
                sInstance = new StandInServer();
            } catch (IOException e) {
                throw new IllegalStateException("stand-in server: port " + PORT + " is taken", e);
            }
            NBPlatform.register(sInstance);
            PassportServer.register(sInstance);
            PoolServer.register(sInstance);
            GameServer.register(sInstance);
            sInstance.mServer.start();
            log("listening on " + HOST);
        }
        return sInstance;
    }

    /** Serves every path under the prefix with the handler (the longest prefix wins). */
    public void route(String prefix, HttpHandler handler) {
        mServer.createContext(prefix, exchange -> {
            try {
                handler.handle(exchange);
            } catch (Exception e) {
                log("error on " + exchange.getRequestURI() + ": " + e);
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        });
    }

    public static void log(String message) {
        System.out.println("[stand-in] " + message);
    }

    /** The query and the url-encoded form body of a request, decoded. */
    public static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), map);
        parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), map);
        return map;
    }

    private static void parse(String encoded, Map<String, String> map) {
        if (encoded == null || encoded.isEmpty()) return;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    public static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void sendText(HttpExchange exchange, String contentType, String body) throws IOException {
        send(exchange, 200, contentType + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }
}
