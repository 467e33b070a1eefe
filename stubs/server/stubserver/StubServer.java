/*
 * Stand-in of the SDK's server (not the real one), on the JDK's HTTP server, on loopback only.
 * Each path has a handler (see StartupPaths); a request is opened and checked by SignedRequest,
 * answered in the Reply envelope (always HTTP 200) and logged. State lives in memory, seeded from
 * seed.json. Run: main([port [seed file]]), default 18716 and stubs/server/seed.json; tests use
 * start(port) and stop().
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class StubServer {

    public static final int DEFAULT_PORT = 18716;

    public static final String DEFAULT_SEED = "stubs/server/seed.json";

    /** Answers one path's opened request. */
    public interface PathHandler {
        Reply handle(SignedRequest request, State state) throws Exception;
    }

    public final State state;
    /** The paths answered so far, in order. */
    public final List<String> served = new CopyOnWriteArrayList<>();

    private final HttpServer http;

    private final Map<String, PathHandler> routes = new ConcurrentHashMap<>();

    private StubServer(int port, State state) throws IOException {
        this.state = state;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::serve);
        StartupPaths.register(this);
        RolePaths.register(this);
        PayPaths.register(this);
        LoginPaths.register(this);
        ServicePaths.register(this);
        CenterPaths.register(this);
    }

    public static StubServer start(int port) throws IOException {
        return start(port, Paths.get(DEFAULT_SEED));
    }

    public static StubServer start(int port, Path seed) throws IOException {
        StubServer server = new StubServer(port, State.load(seed));
        server.http.start();
        log("listening on http://127.0.0.1:" + server.http.getAddress().getPort() + "/ (seed " + seed + ")");
        return server;
    }

    public void route(String path, PathHandler handler) {
        routes.put(path, handler);
    }

    public void stop() {
        http.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Reply reply;
        String who = "";
        try {
            PathHandler handler = routes.get(path);
            if (handler == null) {
                reply = Reply.fail(404, "No such path: " + path);
            } else {
                Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(),
                        StandardCharsets.UTF_8));
                SignedRequest request = SignedRequest.open(state, path, form);
                who = " uid=" + request.param("uid");
                reply = handler.handle(request, state);
            }
        } catch (SignedRequest.Refused e) {
            reply = Reply.fail(e.code, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.fail(500, "Server error: " + e);
        }
        byte[] body = reply.toJson().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        served.add(path);
        log(exchange.getRequestMethod() + " " + path + who + " -> " + reply.code + " " + reply.message);
    }

    static Map<String, String> parseForm(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    static void log(String line) {
        System.out.println("[stubserver] " + line);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        Path seed = Paths.get(args.length > 1 ? args[1] : DEFAULT_SEED);
        start(port, seed);
    }

    /** A path answered outside the signed envelope: web pages (the conversion page), uploads, files, admin. */
    public void page(String path, com.sun.net.httpserver.HttpHandler handler) {
        http.createContext(path, handler);
    }

    /** This server's own address, "http://127.0.0.1:PORT/". */
    public String address() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }
}
