package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for the app's HTTP API server (HOST_A, both prefixes /api/app/v1 and /api), the notice
 * pages (HOST_B), the article pages and the picture files. Runs in-process on a free loopback port:
 * {@code ApiServer s = ApiServer.startForApp();} starts it and points the app's Config at it.
 * All answers are HTTP 200; application errors carry their status in the JSON body.
 */
public final class ApiServer {
    public static final String V1 = "/api/app/v1";
    public static final String ROOT = "/api";

    private final HttpServer http;
    private final ExecutorService pool;
    private final String base;
    final Store store;
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final List<Received> log = Collections.synchronizedList(new ArrayList<Received>());
    private volatile String maintenanceInfo;
    private volatile String maintenanceTime;

    /** One request as the server got it. */
    public static final class Received {
        public final String method, path, prefix, authorization;
        public final Map<String, String> params;

        Received(String method, String prefix, String path, Map<String, String> params, String authorization) {
            this.method = method;
            this.prefix = prefix;
            this.path = path;
            this.params = params;
            this.authorization = authorization;
        }

        @Override
        public String toString() {
            return method + " " + prefix + path + " " + params;
        }
    }

    private ApiServer(Seed seed) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        InetAddress loopback = http.getAddress().getAddress();
        String host = loopback.getHostAddress();
        base = "http://" + (loopback instanceof Inet6Address ? "[" + host + "]" : host) + ":" + http.getAddress().getPort();
        store = new Store(seed, base);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "api-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server with the seed data (server/seed.json on the class path). */
    public static ApiServer start() {
        try (InputStream in = ApiServer.class.getResourceAsStream("/server/seed.json")) {
            if (in == null) throw new IllegalStateException("server/seed.json not on the class path");
            Seed seed = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class);
            return new ApiServer(seed);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts a server and points the app's Config at it. */
    public static ApiServer startForApp() {
        ApiServer s = start();
        pointAppAt(s.url());
        return s;
    }

    /**
     * Sets the app's Config base URLs (com.lanvavio.android.design591.comm.Config) to the given base
     * (url() of a server): api*BaseUrl = base/api/app/v1, api*RootUrl = base/api,
     * noticeUrlN = base/notice/N?computer=1. Done by reflection so this class compiles alone.
     */
    public static void pointAppAt(String base) {
        try {
            Class<?> config = Class.forName("com.lanvavio.android.design591.comm.Config");
            for (Field f : config.getFields()) {
                if (!Modifier.isStatic(f.getModifiers()) || f.getType() != String.class) continue;
                String n = f.getName();
                if (n.equals("apiBaseUrl") || n.equals("apiDebugBaseUrl") || n.equals("apiDevBaseUrl")) {
                    f.set(null, base + V1);
                } else if (n.equals("apiRootUrl") || n.equals("apiDebugRootUrl") || n.equals("apiDevRootUrl")) {
                    f.set(null, base + ROOT);
                } else if (n.startsWith("noticeUrl")) {
                    f.set(null, base + "/notice/" + n.substring("noticeUrl".length()) + "?computer=1");
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot set Config", e);
        }
    }

    public String url() {
        return base;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    // ---------------------------------------------------------------- test API

    /** Parameter maps of every request to this path (without prefix, e.g. "/works/picViewStat"), oldest first. */
    public List<Map<String, String>> received(String path) {
        List<Map<String, String>> out = new ArrayList<>();
        synchronized (log) {
            for (Received r : log) if (r.path.equals(path)) out.add(r.params);
        }
        return out;
    }

    /** Every request received, oldest first. */
    public List<Received> requests() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    public void clearReceived() {
        log.clear();
    }

    /** The last verification code the server issued for this phone, or null. */
    public String lastCode(String phone) {
        synchronized (store) {
            return store.codes.get(phone);
        }
    }

    /** Turns maintenance on: every API answer becomes {"status":503,"info":info,"response":{"time":time}}. */
    public void setMaintenance(String info, String time) {
        maintenanceTime = time;
        maintenanceInfo = info;
    }

    public void setMaintenance(boolean on) {
        if (on) setMaintenance("系統維護中，請稍後再試", "2026-12-31 06:00 ~ 08:00");
        else maintenanceInfo = null;
    }

    /** The update check answer (/works/isRemindUpdate). */
    public void setUpdate(boolean upgrade, boolean force) {
        synchronized (store) {
            store.seed.update.is_upgrade = upgrade;
            store.seed.update.is_force_upgrade = force;
        }
    }

    /** Whether /collect/evaluate type=pop answers is_pop 1. */
    public void setRatePrompt(boolean pop) {
        synchronized (store) {
            store.ratePrompt = pop;
        }
    }

    /**
     * Adds an ad/popup dialog served by /popboxs/customize (none by default), as JSON with the
     * CustomeDialogBean.PopBox fields, e.g. {"id":1,"location":100,"appear_rule":1,"title":"t",...}.
     * img_url may be a colour "rrggbb", turned into a picture URL of this server.
     */
    public void addPopbox(String json) {
        JsonObject o = JsonParser.parseString(json).getAsJsonObject();
        synchronized (store) {
            store.addPopbox(o);
        }
    }

    /** Sets whether a seed or registered user (by phone or auth_id) has agreed to the terms (/user/popboxs is_show). */
    public void setTermsAgreed(String phoneOrAuthId, boolean agreed) {
        synchronized (store) {
            store.findUser(phoneOrAuthId).terms_agreed = agreed;
        }
    }

    /**
     * A login answer body for this user (as /user/login would give, with a fresh token), for tests
     * that start logged in: UserInfo.getInstance().saveUser(context, server.loginJson("0912345678")).
     */
    public String loginJson(String phoneOrAuthId) {
        synchronized (store) {
            return gson.toJson(store.loginBody(store.findUser(phoneOrAuthId), "登入成功"));
        }
    }

    /** The stored data, for tests that check what the server keeps (read under synchronized(store())). */
    public Store store() {
        return store;
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String rawPath = ex.getRequestURI().getRawPath();
            String path = decode(rawPath);
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            byte[] body = readAll(ex.getRequestBody());
            if (body.length > 0) parseForm(new String(body, StandardCharsets.UTF_8), params);

            if (path.startsWith("/img/")) {
                send(ex, "image/png", Png.solid(path, ex.getRequestURI().getRawQuery()));
                return;
            }
            if (path.startsWith("/article/") || path.startsWith("/notice/")) {
                String html;
                synchronized (store) {
                    html = path.startsWith("/article/") ? store.articlePage(path.substring(9)) : store.noticePage(path.substring(8));
                }
                send(ex, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                return;
            }
            String prefix;
            if (path.startsWith(V1 + "/")) prefix = V1;
            else if (path.startsWith(ROOT + "/")) prefix = ROOT;
            else {
                prefix = "";
            }
            String sub = path.substring(prefix.length());
            Headers h = ex.getRequestHeaders();
            String auth = h.getFirst("Authorization");
            log.add(new Received(ex.getRequestMethod(), prefix, sub, params, auth));

            Object answer;
            if (maintenanceInfo != null) {
                answer = Store.m("status", 503, "info", maintenanceInfo, "response", Store.m("time", maintenanceTime));
            } else if (prefix.isEmpty()) {
                answer = Store.err(404, "not found: " + path);
            } else {
                synchronized (store) {
                    Store.Req r = new Store.Req(ex.getRequestMethod(), sub, params, store.userFor(auth), h.getFirst("imei"));
                    answer = store.answer(r);
                }
            }
            send(ex, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
        } catch (Throwable t) {
            t.printStackTrace();
            byte[] b = ("{\"status\":500,\"info\":\"" + t.toString().replace('"', '\'') + "\"}").getBytes(StandardCharsets.UTF_8);
            send(ex, "application/json; charset=utf-8", b);
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, b.length);
        OutputStream os = ex.getResponseBody();
        os.write(b);
        os.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static final SecureRandom RANDOM = new SecureRandom();

    /** Runs the server alone: prints its URL and serves until killed. */
    public static void main(String[] args) throws InterruptedException {
        ApiServer s = start();
        System.out.println(s.url());
        Thread.sleep(Long.MAX_VALUE);
    }
}
