package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the procurement back end (not the real server): a small HTTP server on 127.0.0.1,
 * in memory, seeded from stubs/data. Every request is a POST of a JSON body to a path; the user
 * is the pin inside the a2 cookie that the sign-in stand-in issued. Each part of the app has its
 * routes in a class of its own here, registered in the constructor.
 */
public final class BackendServer {

    /** One request: its path, JSON body (empty object when none), signed-in pin (may be null). */
    public static final class Call {
        public final String path;
        public final JsonObject body;
        public final String pin;
        public final String query;

        Call(String path, JsonObject body, String pin, String query) {
            this.path = path;
            this.body = body;
            this.pin = pin;
            this.query = query;
        }

        public String str(String key) {
            return Store.str(body, key);
        }

        public int integer(String key, int dflt) {
            return Store.integer(body, key, dflt);
        }
    }

    /** Answers one path: a JSON-able object, or a byte[] sent as a file. */
    public interface Route {
        Object handle(Call call) throws Exception;
    }

    /** How long each answer takes: the network between the phone and the back end. */
    static final long LATENCY_MS = 400;

    private static BackendServer sInstance;
    private static final Gson GSON = new Gson();

    private final HttpServer mServer;
    private final Map<String, Route> mRoutes = new HashMap<>();
    private final Store mStore = new Store();

    private BackendServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", this::serve);
        mServer.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        AccountRoutes.register(this);
        ApprovalRoutes.register(this);
        MessageRoutes.register(this);
        SettingsRoutes.register(this);
        CatalogRoutes.register(this);
        CartRoutes.register(this);
        OrderRoutes.register(this);
    }

    /** Starts the server once on the port (the app's "server_url" setting); later calls return it. */
    public static synchronized BackendServer start(int port) throws IOException {
        if (sInstance == null) {
            sInstance = new BackendServer(port);
            sInstance.mServer.start();
        }
        return sInstance;
    }

    public static synchronized void stop() {
        if (sInstance != null) {
            sInstance.mServer.stop(0);
            sInstance = null;
        }
    }

    public Store store() {
        return mStore;
    }

    public void route(String path, Route route) {
        mRoutes.put(path, route);
    }

    public static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.addProperty("code", "0");
        return o;
    }

    public static JsonObject fail(String code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.addProperty("code", code);
        o.addProperty("message", message);
        return o;
    }

    /** The page the body asks for (pageNow from 1, pageSize), with pageInfo put into the answer. */
    public static <T> List<T> page(List<T> rows, Call call, JsonObject answer) {
        int size = Math.max(1, call.integer("pageSize", 20));
        int now = Math.max(1, call.integer("pageNow", 1));
        JsonObject info = new JsonObject();
        info.addProperty("pageNow", now);
        info.addProperty("pageSize", size);
        info.addProperty("totalPage", (rows.size() + size - 1) / size);
        info.addProperty("totalCount", rows.size());
        answer.add("pageInfo", info);
        int from = Math.min(rows.size(), (now - 1) * size);
        return rows.subList(from, Math.min(rows.size(), from + size));
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        Route route = mRoutes.get(path);
        byte[] out;
        int status = 200;
        String type = "application/json; charset=utf-8";
        try {
            if (route == null) {
                status = 404;
                out = GSON.toJson(fail("404", "no such path: " + path)).getBytes(StandardCharsets.UTF_8);
            } else {
                String text = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
                JsonObject body = text.startsWith("{") ? new JsonParser().parse(text).getAsJsonObject() : form(text);
                Object answer;
                synchronized (mStore) {
                    answer = route.handle(new Call(path, body, pin(ex.getRequestHeaders().getFirst("Cookie")),
                            ex.getRequestURI().getRawQuery()));
                }
                if (answer instanceof byte[]) {
                    out = (byte[]) answer;
                    type = "application/octet-stream";
                } else {
                    out = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Exception e) {
            status = 500;
            out = GSON.toJson(fail("500", String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
        }
        try {
            Thread.sleep(LATENCY_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** The sign-in stand-in's a2 token is "a2." + pin + "." + random. */
    static String pin(String cookie) {
        if (cookie == null) {
            return null;
        }
        for (String part : cookie.split(";")) {
            String p = part.trim();
            if (p.startsWith("a2=a2.")) {
                String rest = p.substring("a2=a2.".length());
                int dot = rest.lastIndexOf('.');
                return dot > 0 ? rest.substring(0, dot) : rest;
            }
        }
        return null;
    }

    /** A form post (a=1&b=2, URL-encoded, as the crash report sends) as an object of strings. */
    private static JsonObject form(String text) throws IOException {
        JsonObject o = new JsonObject();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                o.addProperty(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return o;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }
}
