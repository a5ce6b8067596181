// Stand-in for the app's outside servers (weather forecast, reverse geocoding, IP location, radar
// page), which can't be had here: one local HTTP server on 127.0.0.1 whose answers are computed
// from each request. network.UrlBuilder builds its URLs from the base address start() returns.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StandInServers {
    private static HttpServer server;
    private static ExecutorService executor;

    private StandInServers() {
    }

    /** Starts the servers (port from the system property standin.port, else any free port) and returns their base address. */
    public static synchronized String start() {
        if (server == null) {
            try {
                // Port 0 lets the system pick a free port; the server listens on loopback only, so
                // only this machine reaches it.
                HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.getInteger("standin.port", 0)), 0);
                s.createContext("/", StandInServers::route);
                executor = Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "standin-server");
                    t.setDaemon(true);
                    return t;
                });
                s.setExecutor(executor);
                // Started from a daemon thread, so that the server's dispatcher thread is a daemon too.
                Thread starter = new Thread(s::start);
                starter.setDaemon(true);
                starter.start();
                starter.join();
                server = s;
            } catch (IOException | InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdown();
            server = null;
        }
    }

    private static void route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/forecast/")) {
            Forecast.handle(ex);
        } else if (path.equals("/geocode/json")) {
            Geocoding.handle(ex);
        } else if (path.equals("/ip")) {
            IpLocation.handle(ex);
        } else if (path.equals("/radar")) {
            RadarPage.handle(ex);
        } else {
            // Paths that no handler owns get a 404 with a JSON body of code and error.
            json(ex, 404, error(404, "Not found: " + path));
        }
    }

    static Map<String, String> query(HttpExchange ex) throws IOException {
        Map<String, String> map = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                // A pair without '=' or with an empty name is dropped, and a repeated name keeps
                // its last value.
                if (i > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                }
            }
        }
        return map;
    }

    static JsonObject error(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("error", message);
        return o;
    }

    static void json(HttpExchange ex, int code, JsonElement body) throws IOException {
        send(ex, code, "application/json; charset=UTF-8", body.toString());
    }

    static void send(HttpExchange ex, int code, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
