// Backend stand-in (test scope): a small in-memory HTTP server in place of the app's server, on
// 127.0.0.1 and a free port. Tests and the start run it in the same JVM and point the app's
// baseUrl setting at baseUrl().
package com.obsavia.myf2.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Routes are keyed by method and path (a trailing '/' is ignored). A path ending in "/*" takes
 * every path under it; the longest such prefix wins over shorter ones, an exact path over all.
 */
public class BackendServer {
    public static final int STATE_FAILED = 1;
    public static final int STATE_NOT_LOGGED_IN = 401;
    public static final int STATE_NOT_FOUND = 404;
    public static final int STATE_SERVER_ERROR = 500;

    public final State state = new State();
    public final Gson gson = new GsonBuilder().create();

    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private HttpServer server;
    private ExecutorService executor;

    public BackendServer() {
        for (Handlers area : Areas.ALL) {
            area.register(this);
        }
    }

    public BackendServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::dispatch);
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /**
     * "http://127.0.0.1:port", without a trailing '/' (the app's paths start with one).
     */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void get(String path, Route route) {
        on("GET", path, route);
    }

    public void post(String path, Route route) {
        on("POST", path, route);
    }

    /**
     * method "*" answers any method.
     */
    public void on(String method, String path, Route route) {
        routes.put(method + " " + normalize(path), route);
    }

    static String normalize(String path) {
        return path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }

    Route find(String method, String path) {
        for (String m : new String[]{method, "*"}) {
            Route exact = routes.get(m + " " + path);
            if (exact != null) {
                return exact;
            }
        }
        String prefix = path;
        while (!prefix.isEmpty()) {
            int slash = prefix.lastIndexOf('/');
            prefix = prefix.substring(0, slash < 0 ? 0 : slash);
            for (String m : new String[]{method, "*"}) {
                Route route = routes.get(m + " " + prefix + "/*");
                if (route != null) {
                    return route;
                }
            }
        }
        return null;
    }

    private void dispatch(HttpExchange http) throws IOException {
        Exchange ex = new Exchange(this, http);
        try {
            Route route = find(http.getRequestMethod(), ex.path());
            Object answer;
            if (route == null) {
                answer = Answer.fail(STATE_NOT_FOUND, "无此接口: " + http.getRequestMethod() + " " + ex.path());
                ex.send(404, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
                return;
            }
            try {
                answer = route.handle(ex);
            } catch (Refusal refusal) {
                answer = Answer.fail(refusal.state, refusal.getMessage());
            }
            if (answer != null) {
                ex.send(200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (!ex.sent()) {
                ex.send(500, "application/json; charset=utf-8",
                        gson.toJson(Answer.fail(STATE_SERVER_ERROR, "服务器错误")).getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            http.close();
        }
    }
}
