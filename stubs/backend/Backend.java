// Stand-in for the app's three backends (ApiFactoryV3's "api/...", ApiFactory's older endpoints and
// ApiFactoryNET's merchant ones): one HTTP server on 127.0.0.1 with an in-memory store, written from the
// app's calls (api/WApi.java) and the screens that read the answers. Operator data comes from seed.json.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.ToNumberPolicy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public class Backend {

    interface H { Object on(Req r) throws Exception; }

    static final class Route {
        final String method; final Pattern path; final boolean auth; final H h;
        Route(String method, String path, boolean auth, H h) {
            this.method = method; this.auth = auth; this.h = h;
            this.path = Pattern.compile(path.replaceAll("\\{\\w+\\}", "([^/]+)"));
        }
    }

    static final class Res {
        final int code; final Object body; final Map<String, String> headers = new LinkedHashMap<>();
        byte[] raw; String type = "application/json";
        Res(int code, Object body) { this.code = code; this.body = body; }
        Res header(String k, String v) { headers.put(k, v); return this; }
    }

    static final class Fail extends RuntimeException {
        final int code; final Map<String, Object> body;
        Fail(int code, String msg, Map<String, Object> body) { super(msg); this.code = code; this.body = body; }
    }

    static final class Part { String name, filename, type; byte[] data; }

    /** A record of the store: a JSON-shaped map with typed reads. */
    static class Rec extends LinkedHashMap<String, Object> {
        String s(String k) { Object v = get(k); return v == null ? "" : String.valueOf(v); }
        int i(String k) { return num(get(k)).intValue(); }
        double d(String k) { return num(get(k)).doubleValue(); }
        boolean b(String k) { Object v = get(k); return v instanceof Boolean ? (Boolean) v : "true".equals(String.valueOf(v)); }
        @SuppressWarnings("unchecked") <T> T o(String k) { return (T) get(k); }
    }

    final class Req {
        String method, path, token; Rec me; int uid;
        final List<String> g = new ArrayList<>();
        final Map<String, String> q = new HashMap<>(), f = new LinkedHashMap<>();
        final List<Part> files = new ArrayList<>();
        JsonElement json;
        String p(String k) { String v = f.get(k); return v != null ? v : q.get(k); }
        String p(String k, String d) { String v = p(k); return v == null || v.trim().isEmpty() ? d : v.trim(); }
        int i(String k, int d) { try { return (int) Double.parseDouble(p(k).trim()); } catch (Exception e) { return d; } }
        String g(int n) { return g.get(n); }
        int gi(int n) { try { return Integer.parseInt(g.get(n)); } catch (NumberFormatException e) { throw fail(404, "Not Found"); } }
        Object j(String k) { return json != null && json.isJsonObject() && json.getAsJsonObject().has(k) ? toObj(json.getAsJsonObject().get(k)) : null; }
        Part file(String name) { for (Part p : files) if (p.name.equals(name)) return p; return null; }
        String need(String k, String msg) { String v = p(k, null); if (v == null) throw invalid(k, msg); return v; }
    }

    private static Backend running;
    private final HttpServer server;
    private final ServerSocket front;
    private final Gson gson = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    private final List<Route> routes = new ArrayList<>();
    private final Random random = new SecureRandom();

    // the store
    Rec seed;
    int seq;
    Map<Integer, Rec> users, posts, comments, reports;
    Map<String, Integer> tokens;
    Map<String, String> sms, captchas;
    String lastCaptcha;
    Map<Integer, LinkedHashSet<Integer>> follows, blacks;
    Map<Integer, LinkedHashMap<Integer, String>> friends;
    Map<String, Rec> stages, orders;
    Map<String, Part> files;
    Set<String> temporary;
    Map<Integer, Rec> cancels;
    List<Rec> favorites, imFavorites, pointBills, moneyBills, notices, feedback, talks, shares, reds;
    Map<Integer, List<String>> signs;
    Set<String> done;

    // ------------------------------------------------------------------ start, hooks

    public static synchronized Backend start() {
        if (running == null) running = new Backend();
        return running;
    }

    public static Backend get() { return running; }

    public String baseUrl() { return "http://127.0.0.1:" + front.getLocalPort() + "/"; }

    /** The ws:// address of the push channel (coupon and payment codes used at the shop): the same port, any path. */
    public String wsUrl() { return "ws://127.0.0.1:" + front.getLocalPort() + "/ws"; }

    public synchronized void stop() {
        server.stop(0);
        try { front.close(); } catch (Exception ignored) { }
        if (running == this) running = null;
    }

    /** Empties the store and reloads the seed (for tests). */
    public synchronized void reset() {
        seq = 1000;
        users = new LinkedHashMap<>(); posts = new LinkedHashMap<>(); comments = new LinkedHashMap<>(); reports = new LinkedHashMap<>();
        tokens = new HashMap<>(); sms = new HashMap<>(); captchas = new HashMap<>(); lastCaptcha = null;
        follows = new HashMap<>(); blacks = new HashMap<>(); friends = new HashMap<>();
        stages = new HashMap<>(); orders = new LinkedHashMap<>(); files = new HashMap<>();
        temporary = new HashSet<>(); cancels = new HashMap<>();
        favorites = new ArrayList<>(); imFavorites = new ArrayList<>(); pointBills = new ArrayList<>(); moneyBills = new ArrayList<>();
        notices = new ArrayList<>(); feedback = new ArrayList<>(); talks = new ArrayList<>(); shares = new ArrayList<>(); reds = new ArrayList<>();
        signs = new HashMap<>(); done = new HashSet<>();
        seed = loadSeed();
        resetShops();
    }

    /** The last SMS code "sent" to a phone number, or null. */
    public synchronized String lastSmsCode(String phone) { return sms.get(phone); }

    /** The text shown in the captcha image with this key, or null. */
    public synchronized String captchaCode(String key) { return captchas.get(key); }

    /** The text shown in the newest captcha image, or null. */
    public synchronized String lastCaptchaCode() { return lastCaptcha; }

    /** Registers a user (as the SMS sign-up would, plus a password); returns its user id. */
    public synchronized int seedUser(String phone, String password, String username) {
        Rec u = byMobile(phone) != null ? byMobile(phone) : newUser(phone, "86");
        u.put("password", password);
        if (username != null) u.put("username", username);
        ChatRoutes.nimUser(u);
        return u.i("user_id");
    }

    /** Logs a registered user in and returns "Bearer <token>", as the app sends it. */
    public synchronized String tokenFor(String phone) { return "Bearer " + issue(Objects.requireNonNull(byMobile(phone), phone)); }

    /** Forgets every token of the user: its next call gets 401. */
    public synchronized void expireTokens(String phone) { Rec u = byMobile(phone); if (u != null) tokens.values().removeIf(id -> id == u.i("user_id")); }

    public synchronized void setLevel(String phone, int level) { byMobile(phone).put("level", level); }

    public synchronized String neteaseToken(int userId) { return users.get(userId).s("netease_token"); }

    /** Operator's verdict on a report: status wait|understand|fail|ban, with a remark. */
    public synchronized void judgeReport(int reportId, String status, String mark) { Rec r = reports.get(reportId); r.put("status", status); r.put("ban_mark", mark); }

    private Backend() {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            front = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        server.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend"); t.setDaemon(true); return t; }));
        server.createContext("/", this::serve);
        reset();
        routesLogin(); routesPosts(); routesPeople(); routesMe(); routesMisc(); routesShops();
        MineRoutes.install(this);
        OtherVersionsRoutes.install(this);
        FriendsRoutes.install(this);
        ChatRoutes.install(this);
        server.start();
        daemon("backend-front", () -> { while (!front.isClosed()) try { Socket s = front.accept(); daemon("backend-conn", () -> frontConn(s)); } catch (Exception ignored) { } });
    }

    static void daemon(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    /**
     * The public port: a WebSocket upgrade is answered here (the app's push channel shares the base address),
     * any other request goes through to the HttpServer, one request per connection.
     */
    private void frontConn(Socket s) {
        try (Socket c = s) {
            InputStream in = c.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            while (!head.toString(StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n")) { int b = in.read(); if (b < 0) return; head.write(b); }
            String h = head.toString(StandardCharsets.ISO_8859_1);
            if (Pattern.compile("(?im)^upgrade:\\s*websocket").matcher(h).find()) { wsOpen(c, h); return; }
            try (Socket back = new Socket(InetAddress.getByName("127.0.0.1"), server.getAddress().getPort())) {
                back.getOutputStream().write((h.replaceAll("(?im)^connection:.*\r\n", "").replaceFirst("\r\n\r\n$", "\r\nConnection: close\r\n\r\n"))
                        .getBytes(StandardCharsets.ISO_8859_1));
                daemon("backend-pipe", () -> { try { in.transferTo(back.getOutputStream()); } catch (Exception ignored) { } });
                back.getInputStream().transferTo(c.getOutputStream());
            }
        } catch (Exception ignored) {
        }
    }

    /** seed.json, beside this class on the class path. */
    private Rec loadSeed() {
        try {
            InputStream in = Backend.class.getResourceAsStream("seed.json");
            try (InputStream is = in) { return gson.fromJson(new String(is.readAllBytes(), StandardCharsets.UTF_8), Rec.class); }
        } catch (Exception e) {
            throw new IllegalStateException("backend seed.json not found", e);
        }
    }

    // ------------------------------------------------------------------ HTTP plumbing

    void on(String method, String path, H h) { routes.add(new Route(method, path, true, h)); }

    void pub(String method, String path, H h) { routes.add(new Route(method, path, false, h)); }

    private void serve(HttpExchange x) {
        Res res;
        try {
            Req r = parse(x);
            synchronized (this) { res = dispatch(r); }
        } catch (Fail e) {
            res = new Res(e.code, e.body);
        } catch (Exception e) {
            e.printStackTrace();
            res = new Res(500, err(500, String.valueOf(e)));
        }
        try {
            byte[] b = res.raw != null ? res.raw : res.body == null || res.code == 204 ? new byte[0] : gson.toJson(res.body).getBytes(StandardCharsets.UTF_8);
            x.getResponseHeaders().set("Content-Type", res.type);
            x.getResponseHeaders().set("Connection", "close");
            res.headers.forEach((k, v) -> x.getResponseHeaders().set(k, v));
            x.sendResponseHeaders(res.code, b.length == 0 ? -1 : b.length);
            if (b.length > 0) x.getResponseBody().write(b);
        } catch (Exception ignored) {
        } finally {
            x.close();
        }
    }

    private Res dispatch(Req r) throws Exception {
        boolean pathKnown = false;
        for (Route rt : routes) {
            Matcher m = rt.path.matcher(r.path);
            if (!m.matches()) continue;
            pathKnown = true;
            if (!rt.method.equals(r.method)) continue;
            for (int i = 1; i <= m.groupCount(); i++) r.g.add(URLDecoder.decode(m.group(i), StandardCharsets.UTF_8));
            Integer id = r.token == null ? null : tokens.get(r.token);
            if (id != null && users.containsKey(id)) { r.uid = id; r.me = users.get(id); }
            if (rt.auth && r.me == null) throw fail(401, "Unauthenticated.");
            Object o = rt.h.on(r);
            return o instanceof Res ? (Res) o : new Res(200, o);
        }
        throw pathKnown ? fail(405, "Method Not Allowed") : fail(404, "Not Found");
    }

    private Req parse(HttpExchange x) throws Exception {
        Req r = new Req();
        r.method = x.getRequestMethod();
        r.path = x.getRequestURI().getRawPath().replaceAll("^/+|/+$", "");
        urlencoded(x.getRequestURI().getRawQuery(), r.q);
        String auth = x.getRequestHeaders().getFirst("Authorization");
        String tok = auth != null && !auth.isEmpty() && !"null".equals(auth) ? auth : r.q.get("token");
        if (tok != null) r.token = tok.replaceFirst("(?i)^bearer\\s+", "").trim();
        byte[] body = x.getRequestBody().readAllBytes();
        String type = String.valueOf(x.getRequestHeaders().getFirst("Content-Type")).toLowerCase(Locale.ROOT);
        if (type.startsWith("multipart/")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(x.getRequestHeaders().getFirst("Content-Type"));
            if (m.find()) multipart(body, m.group(1), r);
        } else if (type.contains("json") && body.length > 0) {
            r.json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            if (r.json.isJsonObject()) r.json.getAsJsonObject().entrySet().forEach(e -> {
                if (e.getValue().isJsonPrimitive()) r.f.put(e.getKey(), e.getValue().getAsString());
            });
        } else if (body.length > 0) {
            urlencoded(new String(body, StandardCharsets.UTF_8), r.f);
        }
        return r;
    }

    private static void urlencoded(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int e = kv.indexOf('=');
            String k = URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), StandardCharsets.UTF_8);
            into.put(k, e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), StandardCharsets.UTF_8));
        }
    }

    private static void multipart(byte[] b, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1), crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(b, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 >= b.length || (b[start] == '-' && b[start + 1] == '-')) break;
            start += 2;
            int next = indexOf(b, delim, start), headEnd = indexOf(b, crlf2, start);
            if (next < 0 || headEnd < 0) break;
            String head = new String(b, start, headEnd - start, StandardCharsets.UTF_8);
            Part p = new Part();
            p.name = attr(head, "name");
            p.filename = attr(head, "filename");
            Matcher ct = Pattern.compile("(?i)content-type:\\s*(\\S+)").matcher(head);
            p.type = ct.find() ? ct.group(1) : null;
            p.data = Arrays.copyOfRange(b, headEnd + 4, Math.max(headEnd + 4, next - 2));
            if (p.filename != null) r.files.add(p); else if (p.name != null) r.f.put(p.name, new String(p.data, StandardCharsets.UTF_8));
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        Matcher m = Pattern.compile("(?i)[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] b, byte[] n, int from) {
        outer:
        for (int i = Math.max(0, from); i <= b.length - n.length; i++) {
            for (int j = 0; j < n.length; j++) if (b[i + j] != n[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ------------------------------------------------------------------ small helpers

    static Rec m(Object... kv) {
        Rec r = new Rec();
        for (int i = 0; i + 1 < kv.length; i += 2) r.put(String.valueOf(kv[i]), kv[i + 1]);
        return r;
    }

    static Number num(Object v) {
        if (v instanceof Number) return (Number) v;
        try { return Double.parseDouble(String.valueOf(v).trim()); } catch (Exception e) { return 0; }
    }

    static Rec err(int code, String msg) { return m("message", msg, "status_code", code); }

    static Fail fail(int code, String msg) { return new Fail(code, msg, err(code, msg)); }

    static Fail invalid(String field, String msg) {
        Rec body = err(422, msg);
        body.put("errors", m(field, List.of(msg)));
        return new Fail(422, msg, body);
    }

    static Res created(Object body) { return new Res(201, body); }

    static Res none() { return new Res(204, null); }

    Object toObj(JsonElement e) { return gson.fromJson(e, Object.class); }

    static String now() { return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")); }

    static String today() { return LocalDate.now().toString(); }

    int next() { return ++seq; }

    String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    static List<Integer> ints(Object v) {
        List<Integer> out = new ArrayList<>();
        if (v instanceof Collection) for (Object o : (Collection<?>) v) out.add(num(o).intValue());
        else if (v != null) for (String s : String.valueOf(v).split("[,\\s\\[\\]]+")) if (!s.isEmpty()) out.add(num(s).intValue());
        return out;
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object v) { return v instanceof List ? (List<Object>) v : new ArrayList<>(); }

    static Rec rec(Object v) {
        Rec r = new Rec();
        if (v instanceof Map) ((Map<?, ?>) v).forEach((k, x) -> r.put(String.valueOf(k), x));
        return r;
    }

    Rec seedRec(String k) { return rec(seed.get(k)); }

    List<Rec> seedList(String k) { return list(seed.get(k)).stream().map(Backend::rec).collect(Collectors.toList()); }

    /** Seed image paths starting with "/" are served here. */
    String url(String path) { return path == null || !path.startsWith("/") ? path : baseUrl() + path.substring(1); }

    Object page(Req r, List<?> all, boolean emptyIs404) {
        int page = Math.max(1, r.i("page", 1)), limit = Math.max(1, r.i("limit", r.i("per_page", 20)));
        int from = Math.min(all.size(), (page - 1) * limit), to = Math.min(all.size(), from + limit);
        if (from >= to && emptyIs404) throw fail(404, "没有更多数据了");
        return m("data", new ArrayList<>(all.subList(from, to)), "meta", m("page", page, "pagination", m("total", all.size(),
                "count", to - from, "per_page", limit, "current_page", page, "total_pages", Math.max(1, (all.size() + limit - 1) / limit))));
    }

    String saveFile(Part p) {
        if (p == null || p.data.length == 0) throw invalid("file", "请选择文件");
        if (p.data.length > 10 * 1024 * 1024) throw fail(413, "文件太大了");
        String name = next() + (p.filename != null && p.filename.contains(".") ? p.filename.substring(p.filename.lastIndexOf('.')) : ".jpg");
        files.put(name, p);
        return baseUrl() + "files/" + name;
    }

    /** A PNG drawn from the text: digits in a 3x5 pixel font, anything else as a coloured tile. */
    byte[] png(String text, int w, int h) throws Exception {
        String[] font = {"111101101101111", "010110010010111", "111001111100111", "111001111001111", "101101111001001",
                "111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111"};
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int bg = text.matches("\\d+") ? 0xF0F0F0 : 0x404040 | (text.hashCode() & 0x7F7F7F);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, bg);
        if (text.matches("\\d+")) {
            int s = Math.max(1, Math.min(h / 7, w / (text.length() * 4 + 1)));
            for (int c = 0; c < text.length(); c++) {
                String glyph = font[text.charAt(c) - '0'];
                for (int i = 0; i < 15; i++) if (glyph.charAt(i) == '1')
                    for (int dy = 0; dy < s; dy++) for (int dx = 0; dx < s; dx++)
                        img.setRGB(s + (c * 4 + i % 3) * s + dx, s + (i / 3) * s + dy, 0x2050A0);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ users, tokens, relations

    Rec byMobile(String mobile) {
        for (Rec u : users.values()) if (u.s("mobile").equals(mobile)) return u;
        return null;
    }

    Rec newUser(String mobile, String area) {
        int id = next();
        Rec u = m("user_id", id, "mobile", mobile, "area_code", area, "password", null,
                "username", "用户" + mobile.substring(Math.max(0, mobile.length() - 4)), "avatar", "", "level", seedRec("levels").i("new_user"),
                "sex", "", "industry", 0, "location", 0, "desc", "", "age", 0, "need_industry", "", "bg", 0,
                "moment_view", "all", "points", 0, "money", 0.0, "wx_id", null, "ali_id", null, "netease_token", hex(16), "created_at", now());
        users.put(id, u);
        ChatRoutes.nimUser(u);
        return u;
    }

    String issue(Rec u) {
        String t = hex(20);
        tokens.put(t, u.i("user_id"));
        return t;
    }

    Object tokenBody(Rec u) { return m("access_token", issue(u), "token_type", "Bearer", "expires_in", 7 * 24 * 3600); }

    void checkSms(String mobile, String code) {
        if (code == null || code.trim().isEmpty()) throw invalid("sms", "请输入验证码");
        if (!code.trim().equals(sms.get(mobile))) throw invalid("sms", "验证码错误");
        sms.remove(mobile);
    }

    /** A logged-in user's own number as the screens show it ("139****0011") stands for that number. */
    static String unmask(Req r, String mobile) {
        String own = r.me == null ? "" : r.me.s("mobile");
        return mobile.contains("*") && own.length() == mobile.length() && own.matches(mobile.replace("*", "\\d")) ? own : mobile;
    }

    Rec user(int id) {
        Rec u = users.get(id);
        if (u == null) throw fail(404, "用户不存在");
        return u;
    }

    Rec uv(int id) {
        Rec u = users.get(id);
        if (u == null) return m("user_id", id, "username", "已注销用户", "avatar", "", "level", 0, "sex", "", "desc", "", "industry", 0, "location", 0, "age", 0);
        return m("user_id", id, "username", u.s("username"), "avatar", u.s("avatar"), "level", u.i("level"), "sex", u.s("sex"),
                "industry", u.i("industry"), "location", u.i("location"), "desc", u.s("desc"), "age", u.i("age"),
                "need_industry", u.s("need_industry"), "setting", m("data", m("moment_view", u.s("moment_view"))));
    }

    Rec wu(int id) { return m("data", uv(id)); }

    LinkedHashSet<Integer> follows(int a) { return follows.computeIfAbsent(a, k -> new LinkedHashSet<>()); }

    LinkedHashSet<Integer> blacks(int a) { return blacks.computeIfAbsent(a, k -> new LinkedHashSet<>()); }

    LinkedHashMap<Integer, String> friends(int a) { return friends.computeIfAbsent(a, k -> new LinkedHashMap<>()); }

    boolean fo(int a, int b) { return follows(a).contains(b); }

    List<Integer> fans(int a) { return follows.entrySet().stream().filter(e -> e.getValue().contains(a)).map(Map.Entry::getKey).collect(Collectors.toList()); }

    Rec details(int viewer, int id) {
        Rec u = user(id);
        int hot = 0;
        for (Rec p : posts.values()) if (p.i("user_id") == id && !p.b("deleted")) hot += likes(p).size();
        return m("data", uv(id), "meta", m("fansCount", fans(id).size(), "focusCount", follows(id).size(),
                "url", baseUrl() + "share/user/" + id, "bg", u.i("bg"), "hot", hot,
                "relationship", m("alias", friends(viewer).get(id), "oneself", viewer == id, "friend", friends(viewer).containsKey(id),
                        "fans", fo(id, viewer), "focus", fo(viewer, id))));
    }

    void addLevel(int uid, int n) { Rec u = users.get(uid); if (u != null) u.put("level", u.i("level") + n); }

    void notice(int to, int from, int postId, String type, String message) {
        if (to != from) notices.add(0, m("id", next(), "to", to, "from", from, "post_id", String.valueOf(postId), "type", type, "message", message, "created_at", now()));
    }

    // ------------------------------------------------------------------ login, register, password

    private void routesLogin() {
        pub("GET", "api/captcha", r -> {
            String code = String.format("%04d", random.nextInt(10000)), key = hex(8);
            captchas.put(key, code);
            lastCaptcha = code;
            System.out.println("[backend] captcha " + key + ": " + code);
            return m("key", key, "img", "data:image/png;base64," + Base64.getEncoder().encodeToString(png(code, 120, 40)));
        });
        pub("POST", "api/sms", r -> {
            String mobile = unmask(r, r.need("mobile", "手机号不能为空")), captchaKey = r.p("captcha_key", "");
            if (!mobile.matches("\\d{6,15}")) throw invalid("mobile", "手机号格式不正确");
            // a captcha that was shown is checked; a request that names none (registration) sends an empty key
            if (!captchaKey.isEmpty() && !r.p("captcha", "").trim().equalsIgnoreCase(captchas.get(captchaKey))) throw invalid("captcha", "图形验证码错误");
            sms.put(mobile, String.format("%06d", random.nextInt(1000000)));
            System.out.println("[backend] SMS to " + mobile + ": " + sms.get(mobile));
            return created(null);
        });
        pub("POST", "api/mobile_login_store", r -> {
            String mobile = r.need("mobile", "手机号不能为空");
            checkSms(mobile, r.p("sms"));
            Rec u = byMobile(mobile);
            return tokenBody(u != null ? u : newUser(mobile, r.p("area_code", "86")));
        });
        pub("POST", "api/users", r -> {
            String mobile = r.need("mobile", "手机号不能为空"), password = r.need("password", "请输入密码");
            if (byMobile(mobile) != null) throw invalid("mobile", "该手机号已注册");
            checkSms(mobile, r.p("sms"));
            newUser(mobile, r.p("area_code", "86")).put("password", password);
            return created(null);
        });
        pub("POST", "api/login", r -> {
            String mobile = r.need("mobile", "请输入手机号"), password = r.need("password", "请输入密码");
            Rec u = byMobile(mobile);
            if (u == null || u.get("password") == null || !u.s("password").equals(password)) throw fail(401, "手机号或密码错误");
            return tokenBody(u);
        });
        on("GET", "api/login/netease", r -> m("data", m("user_id", r.uid, "netease_token", r.me.s("netease_token"))));
        pub("PATCH", "api/users/password", r -> {
            String mobile = r.p("mobile", r.me != null ? r.me.s("mobile") : null);
            if (mobile == null) throw invalid("mobile", "请输入手机号");
            mobile = unmask(r, mobile);
            String password = r.need("password", "请输入密码");
            if (password.length() < 6) throw invalid("password", "密码最少六位");
            Rec u = byMobile(mobile);
            if (u == null) throw invalid("mobile", "该手机号未注册");
            checkSms(mobile, r.p("sms"));
            u.put("password", password);
            return none();
        });
        on("GET", "api/users/search", r -> {
            String key = r.p("mobile", null);
            int sex = r.i("sex", -1), age = r.i("age", 0), industry = r.i("industry", 0), location = r.i("location", 0);  // sex: 0 男, 1 女 (AdvancedSearchActivity)
            List<Rec> out = new ArrayList<>();
            for (Rec u : users.values()) {
                int id = u.i("user_id");
                if (id == r.uid || blacks(id).contains(r.uid)) continue;
                boolean ok = key != null ? u.s("mobile").equals(key) || String.valueOf(id).equals(key) || u.s("username").contains(key)
                        : (sex < 0 || u.s("sex").equals(sex == 0 ? "man" : "woman"))
                        // age: one age (AdvancedSearchActivity's seek bar); a user's age is the top of a bracket (PersonInfoActivity: 19, 29, 39, 55, 60)
                        && (age == 0 || u.i("age") == 0 || u.i("age") == (age < 20 ? 19 : age <= 29 ? 29 : age <= 39 ? 39 : age <= 55 ? 55 : 60))
                        && (industry == 0 || u.i("industry") == 0 || u.i("industry") == industry)
                        && (location == 0 || u.i("location") == location);
                if (ok) out.add(uv(id));
            }
            return m("data", out);
        });
        on("GET", "api/users/recommend", r -> {
            List<Rec> out = new ArrayList<>();
            Rec reason = new Rec();
            users.values().stream().filter(u -> u.i("user_id") != r.uid && !friends(r.uid).containsKey(u.i("user_id")) && !blacks(r.uid).contains(u.i("user_id")))
                    .sorted(Comparator.comparingInt((Rec u) -> -u.i("level"))).limit(10).forEach(u -> {
                        out.add(uv(u.i("user_id")));
                        reason.put(u.s("user_id"), u.i("industry") != 0 && u.i("industry") == r.me.i("industry") ? "同行业" : fo(u.i("user_id"), r.uid) ? "关注了你" : "Token " + u.i("level"));
                    });
            return m("data", out, "meta", m("reason", reason));
        });
        on("GET", "api/users/{id}/post", r -> {
            int id = r.gi(0);
            user(id);
            String cls = r.p("class_id", "all");
            return page(r, feed(r.uid, p -> p.i("user_id") == id && ("diary".equals(cls) ? isNote(p) : !isNote(p) && inClass(p, cls)), null), true);
        });
        on("GET", "api/users/{id}", r -> details(r.uid, r.gi(0)));
        on("PATCH", "api/users", r -> {
            if (r.p("username") != null && r.p("username").trim().isEmpty()) throw invalid("username", "昵称不能为空");
            if (r.p("sex") != null && !List.of("man", "woman").contains(r.p("sex"))) throw invalid("sex", "性别不正确");
            for (String k : List.of("username", "desc", "sex", "avatar", "need_industry")) if (r.p(k) != null) r.me.put(k, r.p(k).trim());
            for (String k : List.of("age", "location", "industry", "bg")) if (r.p(k) != null) r.me.put(k, r.i(k, 0));
            ChatRoutes.nimUser(r.me);
            return none();
        });
    }

    // ------------------------------------------------------------------ feeds, posts, comments, notes

    Set<Integer> likes(Rec p) { return p.o("likes"); }

    static boolean isNote(Rec p) { return p.s("class_id").equals("moment_diary"); }

    static boolean isMoment(Rec p) { return List.of("moment", "moment_share", "diary").contains(p.s("class_id")); }

    static boolean isBiz(Rec p) { return p.s("class_id").equals("moment_bisynes"); }

    static boolean isOrder(Rec p) { return p.s("class_id").startsWith("order"); }

    static boolean inClass(Rec p, String cls) {
        switch (cls) {
            case "order": return isOrder(p);
            case "business": case "bisynes": case "moment_bisynes": return isBiz(p);
            case "moment": return isMoment(p);
            default: return true;
        }
    }

    boolean canSee(Rec p, int v) {
        if (p.b("deleted")) return false;
        int a = p.i("user_id");
        if (a == v) return true;
        if (blacks(a).contains(v) || blacks(v).contains(a) || isNote(p)) return false;
        if (!isMoment(p)) return true;
        List<Integer> white = ints(p.get("whitelist"));
        if (!white.isEmpty()) return white.contains(v);
        if (ints(p.get("blacklist")).contains(v)) return false;
        if (friends(a).containsKey(v)) return true;
        switch (users.containsKey(a) ? users.get(a).s("moment_view") : "all") {
            case "friend": return false;
            case "fansAndFocus": return fo(v, a) && fo(a, v);
            case "fans": return fo(v, a);
            default: return true;
        }
    }

    int score(Rec p) { return likes(p).size() * 2 + commentCount(p) * 3 + p.i("pv"); }

    List<Rec> feed(int viewer, Predicate<Rec> which, Comparator<Rec> order) {
        List<Rec> l = posts.values().stream().filter(p -> canSee(p, viewer) && which.test(p)).collect(Collectors.toList());
        l.sort(order != null ? order : Comparator.comparingInt((Rec p) -> -p.i("id")));
        return l.stream().map(p -> item(p, viewer)).collect(Collectors.toList());
    }

    long commentCountOf(int postId) { return comments.values().stream().filter(c -> c.i("post_id") == postId).count(); }

    int commentCount(Rec p) { return (int) commentCountOf(p.i("id")); }

    boolean faved(int uid, int postId) { return favorites.stream().anyMatch(f -> f.i("user_id") == uid && f.i("post_id") == postId); }

    String description(Rec p) {
        if (!p.s("description").isEmpty()) return p.s("description");
        StringBuilder s = new StringBuilder();
        for (Object o : list(p.get("body"))) if ("text".equals(rec(o).s("type"))) s.append(rec(o).s("text"));
        return s.length() > 100 ? s.substring(0, 100) : s.toString();
    }

    List<Object> images(Rec p) {
        if (!list(p.get("imgs")).isEmpty()) return list(p.get("imgs"));
        return list(p.get("body")).stream().filter(o -> List.of("img", "cover").contains(rec(o).s("type"))).collect(Collectors.toList());
    }

    Rec item(Rec p, int viewer) {
        int id = p.i("id"), author = p.i("user_id");
        return m("id", String.valueOf(id), "type", p.s("type"), "class_id", p.s("class_id"), "title", p.s("title"),
                "description", description(p), "imgs", images(p), "created_at", p.s("created_at"),
                "hot", score(p) >= seedRec("levels").i("hot_score"), "user_info", wu(author),
                "attached", m("data", m("comment", commentCount(p), "like", likes(p).size(), "pv", p.i("pv"))),
                "tags", m("ext", m("favorite", faved(viewer, id), "focus", fo(viewer, author), "like", likes(p).contains(viewer), "oneself", viewer == author)));
    }

    Rec post(Req r, int n) {
        Rec p = posts.get(r.gi(n));
        if (p == null) throw fail(404, "文章不存在");
        if (p.b("deleted")) throw fail(403, "该文章已删除");
        if (!canSee(p, r.uid)) throw fail(403, "没有权限查看");
        return p;
    }

    Rec own(Req r, int n) {
        Rec p = post(r, n);
        if (p.i("user_id") != r.uid) throw fail(403, "只能操作自己的文章");
        return p;
    }

    /** Body items as published; images keep their path, the edit view adds "uri". */
    List<Object> body(Object v) {
        List<Object> out = new ArrayList<>();
        for (Object o : list(v)) {
            Rec c = rec(o);
            if (c.get("path") == null && c.get("uri") != null) c.put("path", c.get("uri"));
            c.remove("uri");
            out.add(c);
        }
        return out;
    }

    Rec publish(Req r, String cls) {
        List<Object> body = body(r.j("body"));
        boolean hasText = body.stream().anyMatch(o -> !rec(o).s("text").trim().isEmpty() || !rec(o).s("path").isEmpty());
        if (!hasText && r.p("title", "").isEmpty()) throw invalid("body", "内容不能为空");
        if (cls.startsWith("order") && r.me.i("level") < seedRec("levels").i("order")) throw fail(403, "Token值达到" + seedRec("levels").i("order") + "分才能发送公链");
        int id = next();
        Rec p = m("id", id, "user_id", r.uid, "class_id", cls, "type", r.p("type", "article"), "title", r.p("title", ""),
                "description", "", "body", body, "imgs", body(r.j("imgs")), "whitelist", ints(r.j("whitelist")), "blacklist", ints(r.j("blacklist")),
                "at", ints(r.j("at")), "bisynes", null, "created_at", now(), "pv", 0, "likes", new LinkedHashSet<Integer>(), "deleted", false);
        posts.put(id, p);
        if (!cls.equals("moment_diary")) addLevel(r.uid, seedRec("levels").i("per_post"));
        for (int at : ints(p.get("at"))) notice(at, r.uid, id, "at", "在动态中提到了你");
        return p;
    }

    Res createdPost(Rec p) { return created(null).header("Location", baseUrl() + "api/post/" + p.i("id")); }

    Rec bisynes(Req r) {
        Rec b = rec(r.j("bisynes"));
        for (String k : List.of("datetime", "time", "province", "city", "name", "phone")) if (b.get(k) == null && r.p(k) != null) b.put(k, r.p(k));
        if (b.s("name").isEmpty() || b.s("phone").isEmpty()) throw invalid("bisynes", "请填写联系人和电话");
        b.putIfAbsent("locality", m("lat", num(r.p("lat", "0")), "lng", num(r.p("lng", "0"))));
        return b;
    }

    Rec comment(Rec c) {
        int id = c.i("id");
        long replies = comments.values().stream().filter(x -> x.i("parent") == id).count();
        return m("id", String.valueOf(id), "post_id", c.s("post_id"), "content", c.s("content"), "created_at", c.s("created_at"),
                "comment_count", replies, "from_user", wu(c.i("user_id")), "to_user", c.i("to_uid") > 0 ? wu(c.i("to_uid")) : null);
    }

    Rec addComment(Req r, int postId, int parent) {
        String text = r.p("body", r.p("content", ""));
        if (text.isEmpty()) throw invalid("body", "请输入回复内容");
        int id = next();
        Rec c = m("id", id, "post_id", postId, "parent", parent, "user_id", r.uid, "to_uid", r.i("to_uid", 0), "content", text, "created_at", now());
        comments.put(id, c);
        Rec p = posts.get(postId);
        addLevel(p.i("user_id"), seedRec("levels").i("per_comment"));
        notice(p.i("user_id"), r.uid, postId, "comment", "评论了你的文章：" + text);
        if (parent > 0) notice(comments.get(parent).i("user_id"), r.uid, postId, "reply", "回复了你的评论：" + text);
        return c;
    }

    private void routesPosts() {
        on("GET", "api/post/hot", r -> page(r, feed(r.uid, p -> !isNote(p),
                Comparator.comparingInt((Rec p) -> -score(p)).thenComparingInt(p -> -p.i("id"))), true));
        on("GET", "api/post/order", r -> page(r, feed(r.uid, Backend::isOrder, null), true));
        on("GET", "api/post/bisynes", r -> page(r, feed(r.uid, Backend::isBiz, null), true));
        on("GET", "api/post/moment", r -> page(r, feed(r.uid, p -> inClass(p, r.p("type", "moment")) && !isNote(p), null), true));
        on("POST", "api/post/bisynes", r -> {
            Rec b = bisynes(r);
            Rec p = publish(r, "moment_bisynes");
            p.put("bisynes", b);
            return createdPost(p);
        });
        on("POST", "api/post", r -> createdPost(publish(r, r.p("class_id", "moment_share"))));
        on("POST", "api/post/diary2post/{id}", r -> {
            Rec note = own(r, 0);
            if (!isNote(note)) throw invalid("post_id", "只能同步日记");
            int id = next();
            Rec p = rec(note);
            p.putAll(m("id", id, "class_id", "order".equals(r.p("to")) ? "order_diary" : "diary", "created_at", now(), "pv", 0,
                    "likes", new LinkedHashSet<Integer>(), "whitelist", ints(r.j("whitelist")), "blacklist", ints(r.j("blacklist"))));
            posts.put(id, p);
            if (!r.p("delete", "").isEmpty()) note.put("deleted", true);
            return createdPost(p);
        });
        on("GET", "api/post/{id}/edit", r -> {
            Rec p = own(r, 0);
            List<Object> content = new ArrayList<>();
            for (Object o : list(p.get("body"))) { Rec c = rec(o); c.put("uri", c.get("path")); content.add(c); }
            List<Object> imgs = new ArrayList<>();
            for (Object o : list(p.get("imgs"))) { Rec c = rec(o); c.put("uri", c.get("path")); imgs.add(c); }
            return m("data", m("id", p.s("id"), "title", p.s("title"), "class_id", p.s("class_id"), "imgs", imgs,
                    "content", m("data", m("content", content)), "bisynes", p.get("bisynes") == null ? null : m("data", p.get("bisynes"))));
        });
        on("PUT", "api/post/{id}", r -> {
            Rec p = own(r, 0);
            if (r.j("body") != null) {
                List<Object> body = body(r.j("body"));
                if (body.isEmpty() && r.p("title", "").isEmpty()) throw invalid("body", "内容不能为空");
                p.put("body", body);
            }
            if (r.p("title") != null) p.put("title", r.p("title"));
            if (r.j("imgs") != null) p.put("imgs", body(r.j("imgs")));
            if (isBiz(p) && (r.j("bisynes") != null || r.p("name") != null)) p.put("bisynes", bisynes(r));
            p.put("updated_at", now());
            return none();
        });
        on("DELETE", "api/post/{id}", r -> { own(r, 0).put("deleted", true); return none(); });
        on("PUT", "api/post/{id}/like", r -> {
            Rec p = post(r, 0);
            if (likes(p).add(r.uid)) {
                addLevel(p.i("user_id"), seedRec("levels").i("per_like"));
                notice(p.i("user_id"), r.uid, p.i("id"), "like", "赞了你的文章");
                progress(r.uid, "like", p.i("id"));
            }
            return none();
        });
        on("PUT", "api/post/{id}/unlike", r -> { likes(post(r, 0)).remove(r.uid); return none(); });
        on("GET", "api/post/{id}/comment", r -> {
            int id = post(r, 0).i("id");
            List<Rec> l = comments.values().stream().filter(c -> c.i("post_id") == id && c.i("parent") == 0)
                    .sorted(Comparator.comparingInt((Rec c) -> -c.i("id"))).limit(3).map(this::comment).collect(Collectors.toList());
            if (l.isEmpty()) throw fail(404, "暂无评论");
            return m("data", l, "meta", m("page", 1));
        });
        on("GET", "api/post/{id}/comments", r -> {
            int id = post(r, 0).i("id");
            return page(r, comments.values().stream().filter(c -> c.i("post_id") == id && c.i("parent") == 0)
                    .sorted(Comparator.comparingInt((Rec c) -> -c.i("id"))).map(this::comment).collect(Collectors.toList()), true);
        });
        on("POST", "api/post/{id}/comments", r -> {
            Rec p = post(r, 0);
            addComment(r, p.i("id"), 0);
            progress(r.uid, "comment", p.i("id"));
            return created(null);
        });
        on("GET", "api/post/{id}", r -> {
            Rec p = post(r, 0);
            p.put("pv", p.i("pv") + 1);
            progress(r.uid, "view", p.i("id"));
            Rec data = item(p, r.uid);
            data.put("content", m("data", m("content", list(p.get("body")))));
            data.put("imgs", list(p.get("imgs")));
            data.put("bisynes", p.get("bisynes") == null ? null : m("data", p.get("bisynes")));
            return m("data", data, "meta", m("url", baseUrl() + "share/post/" + p.i("id")));
        });
        on("GET", "api/comments/{id}/replies", r -> {
            Rec c = comments.get(r.gi(0));
            if (c == null) throw fail(404, "评论不存在");
            return page(r, comments.values().stream().filter(x -> x.i("parent") == c.i("id")).map(this::comment).collect(Collectors.toList()), true);
        });
        on("POST", "api/comments/{id}/replies", r -> {
            Rec c = comments.get(r.gi(0));
            if (c == null || posts.get(c.i("post_id")).b("deleted")) throw fail(404, "评论不存在");
            addComment(r, c.i("post_id"), c.i("id"));
            return created(null);
        });
        on("GET", "api/notice", r -> page(r, notices.stream().filter(n -> n.i("to") == r.uid && (r.p("type") == null || r.p("type").equals(n.s("type"))))
                .map(n -> m("id", n.get("id"), "type", n.get("type"), "post_id", n.get("post_id"), "message", n.get("message"),
                        "created_at", n.get("created_at"), "user_info", wu(n.i("from")))).collect(Collectors.toList()), true));
        on("POST", "api/upload/img", r -> {
            Part f = r.file("file") != null ? r.file("file") : r.files.isEmpty() ? null : r.files.get(0);
            return m("img", saveFile(f), "chk_id", r.i("chk_id", 0));
        });
        pub("GET", "files/{name}", r -> {
            Part p = files.get(r.g(0));
            if (p == null && !r.g(0).startsWith("seed-")) throw fail(404, "Not Found");
            Res res = new Res(200, null);
            res.raw = p != null ? p.data : png(r.g(0), 64, 64);
            res.type = p != null && p.type != null ? p.type : "image/png";
            return res;
        });
        pub("GET", "share/{kind}/{id}", r -> {
            String html;
            if ("page".equals(r.g(0)) && seedRec("pages").get(r.g(1)) != null) html = seedRec("pages").s(r.g(1));
            else if ("post".equals(r.g(0)) && posts.containsKey(r.gi(1)) && !posts.get(r.gi(1)).b("deleted") && !isNote(posts.get(r.gi(1))))
                html = "<h1>" + posts.get(r.gi(1)).s("title") + "</h1><p>" + description(posts.get(r.gi(1))) + "</p>";
            else if ("user".equals(r.g(0)) && users.containsKey(r.gi(1))) html = "<h1>" + users.get(r.gi(1)).s("username") + "</h1><p>" + users.get(r.gi(1)).s("desc") + "</p>";
            else throw fail(404, "Not Found");
            Res res = new Res(200, null);
            res.raw = ("<html><body>" + html + "</body></html>").getBytes(StandardCharsets.UTF_8);
            res.type = "text/html; charset=utf-8";
            return res;
        });
        on("POST", "api/share/post", r -> {
            String cls = r.p("class_id", "moment_share"), uuid = r.p("uuid", "");
            if (cls.startsWith("order") && shares.stream().anyMatch(s -> s.s("uuid").equals(uuid) && s.s("day").equals(today()) && !uuid.isEmpty()))
                throw fail(429, "每台设备每天只能分享一条快讯");
            if (r.p("url", "").isEmpty()) throw invalid("url", "分享的链接不能为空");
            if (cls.startsWith("order") && r.me.i("level") < seedRec("levels").i("order")) throw fail(403, "Token值达到" + seedRec("levels").i("order") + "分才能发送公链");
            Part img = r.file("img");
            String path = img == null ? "" : saveFile(img);
            int id = next();
            posts.put(id, m("id", id, "user_id", r.uid, "class_id", cls, "type", "url", "title", r.p("title", r.p("description", "")),
                    "description", r.p("description", ""), "imgs", path.isEmpty() ? List.of() : List.of(m("path", path)),
                    "body", List.of(m("type", "url", "url", r.p("url"), "text", r.p("description", ""), "path", path)),
                    "whitelist", ints(r.p("whitelist")), "blacklist", ints(r.p("blacklist")), "at", ints(r.p("at")), "bisynes", null,
                    "created_at", now(), "pv", 0, "likes", new LinkedHashSet<Integer>(), "deleted", false));
            for (int at : ints(r.p("at"))) notice(at, r.uid, id, "at", "在动态中提到了你");
            shares.add(m("uuid", uuid, "day", today(), "post_id", id));
            return created(null).header("Location", baseUrl() + "api/post/" + id);
        });
        on("POST", "api/favorites/im", r -> {
            Part f = r.file("file") != null ? r.file("file") : r.files.isEmpty() ? null : r.files.get(0);
            String type = f != null || List.of("img", "image").contains(r.p("type", "text")) ? "img" : "text";
            String text = r.p("body", r.p("content", r.p("url", "")));
            if (f == null && text.isEmpty()) throw invalid("body", "收藏内容不能为空");
            Object body = "text".equals(type) ? text : m("url", f != null ? saveFile(f) : text);
            imFavorites.add(0, m("id", next(), "user_id", r.uid, "from", r.i("from_user_id", r.i("user_id", r.uid)), "type", type, "body", body, "created_at", now()));
            return created(null);
        });
        on("GET", "api/favorites/im", r -> page(r, imFavorites.stream().filter(f -> f.i("user_id") == r.uid && (r.p("type") == null || r.p("type").equals(f.s("type"))))
                .map(f -> m("id", f.s("id"), "data", m("type", f.s("type"), "body", f.get("body")), "user_info", wu(f.i("from")),
                        "created_at_p", f.s("created_at"))).collect(Collectors.toList()), true));
        on("DELETE", "api/favorites/im/{id}", r -> {
            if (!imFavorites.removeIf(f -> f.i("user_id") == r.uid && f.s("id").equals(r.g(0)))) throw fail(404, "收藏不存在");
            return none();
        });
        on("POST", "api/favorites/{id}", r -> {
            Rec p = post(r, 0);
            if (faved(r.uid, p.i("id"))) throw invalid("post_id", "已经收藏过了");
            favorites.add(0, m("user_id", r.uid, "post_id", p.i("id"), "time", System.currentTimeMillis() / 1000));
            return created(null);
        });
        on("DELETE", "api/favorites/{id}", r -> {
            int id = r.gi(0);
            if (!favorites.removeIf(f -> f.i("user_id") == r.uid && f.i("post_id") == id)) throw fail(404, "没有收藏");
            return none();
        });
        on("GET", "api/favorites", r -> {
            String cls = r.p("class_id", "all");
            List<Rec> favs = favorites.stream().filter(f -> f.i("user_id") == r.uid && posts.containsKey(f.i("post_id"))
                    && canSee(posts.get(f.i("post_id")), r.uid) && inClass(posts.get(f.i("post_id")), cls)).collect(Collectors.toList());
            Rec out = (Rec) page(r, favs.stream().map(f -> item(posts.get(f.i("post_id")), r.uid)).collect(Collectors.toList()), true);
            Rec times = new Rec();
            favs.forEach(f -> times.put(f.s("post_id"), f.i("time")));
            ((Rec) out.get("meta")).put("favorite_time", times);
            return out;
        });
    }

    // ------------------------------------------------------------------ friends, follows, blacklist, people

    Rec person(int id) {
        Rec v = uv(id);
        v.remove("setting");
        return v;
    }

    Rec friendList(Req r, List<Integer> ids) {
        Rec out = (Rec) page(r, ids.stream().map(id -> { Rec v = uv(id); v.put("alias", friends(r.uid).get(id)); return v; }).collect(Collectors.toList()), true);
        Rec share = new Rec();
        for (Object o : list(out.get("data"))) share.put(rec(o).s("user_id"), baseUrl() + "share/user/" + rec(o).s("user_id"));
        ((Rec) out.get("meta")).put("share", share);
        return out;
    }

    private void routesPeople() {
        on("GET", "api/friends", r -> friendList(r, new ArrayList<>(friends(r.uid).keySet())));
        on("GET", "api/friends/contacts", r -> {
            List<Rec> out = new ArrayList<>();
            for (String phone : r.p("phone", "").split("[,，\\s]+")) {
                Rec u = byMobile(phone.replaceAll("^\\+?86", ""));
                if (u == null || u.i("user_id") == r.uid) continue;
                out.add(m("id", u.i("user_id"), "mobile", u.s("mobile"), "name", "", "initial", "",
                        "is_friend", friends(r.uid).containsKey(u.i("user_id")), "user_info", m("avatar", u.s("avatar"), "username", u.s("username"))));
            }
            return m("data", out);
        });
        on("POST", "api/friends/{id}", r -> {
            int id = r.gi(0);
            user(id);
            if (id == r.uid) throw invalid("friend_id", "不能添加自己为好友");
            friends(r.uid).putIfAbsent(id, null);
            friends(id).putIfAbsent(r.uid, null);
            return created(null);
        });
        on("DELETE", "api/friends/{id}", r -> {
            int id = r.gi(0);
            if (friends(r.uid).remove(id) == null && !friends(id).containsKey(r.uid)) throw fail(404, "不是好友");
            friends(id).remove(r.uid);
            return none();
        });
        on("PATCH", "api/friends/{id}", r -> {
            int id = r.gi(0);
            if (!friends(r.uid).containsKey(id)) throw fail(404, "不是好友");
            String alias = r.p("alias", "");
            friends(r.uid).put(id, alias.isEmpty() ? null : alias);
            return none();
        });
        on("GET", "api/focus/last", r -> {
            List<Integer> l = new ArrayList<>(follows(r.uid));
            Collections.reverse(l);
            return m("data", l.stream().limit(Math.max(1, r.i("limit", 10))).map(this::uv).collect(Collectors.toList()), "meta", m("page", 1, "share", new Rec()));
        });
        on("GET", "api/focus", r -> {
            List<Integer> l = new ArrayList<>(follows(r.uid));
            Collections.reverse(l);
            return page(r, l.stream().map(this::person).collect(Collectors.toList()), true);
        });
        on("POST", "api/focus/{id}", r -> {
            int id = r.gi(0);
            user(id);
            if (id == r.uid) throw invalid("user_id", "不能关注自己");
            if (blacks(id).contains(r.uid)) throw fail(403, "对方已将你拉黑");
            follows(r.uid).add(id);
            progress(r.uid, "focus", id);
            return created(null).header("Location", baseUrl() + "api/users/" + id);
        });
        on("DELETE", "api/focus/{id}", r -> {
            if (!follows(r.uid).remove(r.gi(0))) throw fail(404, "没有关注");
            return none();
        });
        on("GET", "api/fans", r -> {
            List<Integer> l = fans(r.uid);
            Collections.reverse(l);
            return page(r, l.stream().map(this::person).collect(Collectors.toList()), true);
        });
        on("GET", "api/blacklist", r -> {
            List<Integer> l = new ArrayList<>(blacks(r.uid));
            Collections.reverse(l);
            return page(r, l.stream().map(this::person).collect(Collectors.toList()), true);
        });
        on("POST", "api/blacklist/{id}", r -> {
            int id = r.gi(0);
            user(id);
            if (id == r.uid) throw invalid("user_id", "不能拉黑自己");
            blacks(r.uid).add(id);
            follows(id).remove(r.uid);
            FriendsRoutes.nimBlack(this, r.uid, id, true);
            return created(null);
        });
        on("DELETE", "api/blacklist/{id}", r -> {
            if (!blacks(r.uid).remove(r.gi(0))) throw fail(404, "不在黑名单中");
            FriendsRoutes.nimBlack(this, r.uid, r.gi(0), false);
            return none();
        });
        on("GET", "api/nearby", r -> {
            double lon = num(r.p("lon", "0")).doubleValue(), lat = num(r.p("lat", "0")).doubleValue();
            r.me.put("lon", lon);
            r.me.put("lat", lat);
            List<Rec> out = new ArrayList<>();
            for (Rec u : users.values()) {
                if (u.i("user_id") == r.uid || u.get("lat") == null || blacks(u.i("user_id")).contains(r.uid)) continue;
                double dx = (u.d("lon") - lon) * 111320 * Math.cos(Math.toRadians(lat)), dy = (u.d("lat") - lat) * 110540;
                int meters = (int) Math.sqrt(dx * dx + dy * dy);
                if (meters <= 50000) { Rec v = uv(u.i("user_id")); v.put("distance", meters); out.add(v); }
            }
            out.sort(Comparator.comparingInt(v -> v.i("distance")));
            return m("data", out);
        });
        on("GET", "api/message/{id}", r -> {
            int id = r.gi(0);
            boolean temp = temporary.contains(r.uid + ":" + id) || temporary.contains(id + ":" + r.uid);
            return m("temporaryTalk", temp ? 1 : 0, "friend", friends(r.uid).containsKey(id) ? 1 : 0);
        });
        on("GET", "api/chatroom", r -> m("data", seedList("chatrooms").stream().map(c -> m("roomid", c.s("roomid"), "name", c.s("name"),
                "img", url(c.s("img")), "token", c.i("token"))).collect(Collectors.toList())));
        on("GET", "api/chatroom/batch", r -> m("data", Arrays.stream(r.p("roomids", "").split("[,\\s]+")).filter(s -> !s.isEmpty())
                .map(id -> m("roomid", id, "onlineusercount", String.valueOf(ChatRoutes.roomMembers(id).size()))).collect(Collectors.toList())));
        on("GET", "api/chatroom/{room}/userOnline/{uid}", r -> m("data", m("onlineStat", ChatRoutes.roomMembers(r.g(0)).contains(String.valueOf(r.gi(1))))));
        on("POST", "api/chatroom/{room}/temporary/{uid}", r -> {
            int id = r.gi(1);
            user(id);
            if (seedList("chatrooms").stream().noneMatch(c -> c.s("roomid").equals(r.g(0)))) throw fail(404, "聊天室不存在");
            temporary.add(r.uid + ":" + id);
            return created(null);
        });
        on("DELETE", "api/temporary/{uid}", r -> {
            if (!temporary.remove(r.uid + ":" + r.gi(0)) & !temporary.remove(r.gi(0) + ":" + r.uid)) throw fail(404, "没有临时会话");
            return none();
        });
    }

    // ------------------------------------------------------------------ points, tasks, lottery, wallet

    void points(int uid, int n, String mark, boolean toMoney) {
        Rec u = users.get(uid);
        u.put("points", u.i("points") + n);
        pointBills.add(0, m("user_id", uid, "pm", n >= 0 ? "take" : "expenditure", "point", Math.abs(n), "mark", mark, "title", mark,
                "to_money", toMoney, "created_at", now()));
    }

    void money(int uid, double amount, String title, String mark) {
        Rec u = users.get(uid);
        u.put("money", Math.round((u.d("money") + amount) * 100) / 100.0);
        moneyBills.add(0, m("user_id", uid, "pm", amount >= 0 ? "take" : "expenditure", "number", String.format("%.2f", Math.abs(amount)),
                "title", title, "mark", mark, "created_at", now()));
    }

    Rec stage(String kind, int id) {
        for (Rec s : seedList("stages")) if (s.i("id") == id && (kind == null || s.s("kind").equals(kind))) return s;
        throw fail(404, "任务不存在");
    }

    /** A user's progress on a stage; daily stages start over each day. */
    Rec state(int uid, Rec s) {
        String key = uid + ":" + s.i("id") + ("daily".equals(s.s("kind")) ? ":" + today() : "");
        return stages.computeIfAbsent(key, k -> m("get", false, "count", 0, "award", false, "target", 0));
    }

    /** Records an action on a stage's target; the app's callback (api/stages/callback) then counts the stage once all its steps are done. */
    void progress(int uid, String action, int target) {
        for (Rec s : seedList("stages")) {
            Rec st = state(uid, s);
            if (st.b("get") && list(s.get("task")).contains(action) && st.i("target") == target) {
                Set<Object> steps = new LinkedHashSet<>(list(st.get("done")));
                steps.add(action);
                st.put("done", new ArrayList<>(steps));
            }
        }
    }

    Rec taskView(int uid, Rec s) {
        Rec st = state(uid, s);
        Object award = "long".equals(s.s("kind")) ? (Object) (st.b("award") ? 0 : 1) : st.b("award");
        return m("id", s.i("id"), "title", s.s("title"), "text", s.s("text"), "point", s.i("point"),
                "status", m("get", st.b("get"), "count", st.i("count"), "total", s.i("total"), "award", award));
    }

    /** Days signed in a row before today, within the cycle of the seeded sign-in rewards. */
    int streak(int uid) {
        List<String> days = signs.computeIfAbsent(uid, k -> new ArrayList<>());
        int n = 0;
        for (LocalDate d = LocalDate.now().minusDays(1); days.contains(d.toString()); d = d.minusDays(1)) n++;
        return n % list(seed.get("sign_points")).size();
    }

    private void routesMe() {
        on("GET", "api/sign", r -> {
            List<String> days = signs.computeIfAbsent(r.uid, k -> new ArrayList<>());
            boolean signed = days.contains(today());
            return m("data", m("point", list(seed.get("sign_points")), "sign_today", signed, "sign_count_lately", streak(r.uid) + (signed ? 1 : 0)));
        });
        on("POST", "api/sign", r -> {
            List<String> days = signs.computeIfAbsent(r.uid, k -> new ArrayList<>());
            if (days.contains(today())) throw fail(422, "今天已经签到过了");
            List<Object> pts = list(seed.get("sign_points"));
            int day = streak(r.uid);
            days.add(today());
            points(r.uid, num(pts.get(day)).intValue(), "签到", false);
            addLevel(r.uid, seedRec("levels").i("per_sign"));
            return created(null);
        });
        on("GET", "api/stages", r -> m("data", seedList("stages").stream().filter(s -> "daily".equals(s.s("kind"))).map(s -> taskView(r.uid, s)).collect(Collectors.toList())));
        on("GET", "api/stages/long", r -> m("data", seedList("stages").stream().filter(s -> "long".equals(s.s("kind"))).map(s -> taskView(r.uid, s)).collect(Collectors.toList())));
        on("GET", "api/stages/progress/{id}", r -> {
            Rec s = stage(r.p("type"), r.gi(0)), st = state(r.uid, s);
            List<Object> task = list(s.get("task"));
            String target;
            if (task.contains("focus")) {
                target = users.values().stream().map(u -> u.i("user_id")).filter(id -> id != r.uid && !fo(r.uid, id)).findFirst().map(String::valueOf).orElse("0");
            } else if (task.contains("created")) {
                target = "0";
            } else {
                Predicate<Rec> kind = "bisynes".equals(s.s("type")) ? Backend::isBiz : p -> !isBiz(p) && !isNote(p);
                target = posts.values().stream().filter(p -> p.i("user_id") != r.uid && canSee(p, r.uid) && kind.test(p))
                        .map(p -> p.s("id")).reduce((a, b) -> b).orElseThrow(() -> fail(404, "暂时没有可以完成任务的文章"));
            }
            st.put("target", num(target).intValue());
            return m("data", m("id", target, "stage_id", s.i("id"), "task", task, "type", s.s("type"),
                    "detail", m("created", m("class_id", s.s("class_id")))));
        });
        on("GET", "api/stages/callback", r -> {
            Rec s = stage(null, r.i("stage_id", 0)), st = state(r.uid, s);
            if (!st.b("get")) throw fail(422, "请先领取任务");
            Matcher m = Pattern.compile("(\\d+)$").matcher(r.p("topic", ""));
            int target = m.find() ? Integer.parseInt(m.group(1)) : 0;
            List<Object> task = list(s.get("task")), used = list(st.get("topics"));
            if (task.contains("created")) {
                Rec p = posts.get(target);
                if (p == null || p.i("user_id") != r.uid || p.i("id") < st.i("since") || used.contains(target)
                        || !("diary".equals(s.s("class_id")) ? isNote(p) : inClass(p, s.s("class_id")))) throw fail(422, "任务未完成");
            } else if (target != st.i("target") || !(task.contains("focus") ? fo(r.uid, target) : list(st.get("done")).containsAll(task))) {
                throw fail(422, "任务未完成");
            }
            used.add(target);
            st.putAll(m("topics", used, "done", new ArrayList<>(), "count", Math.min(s.i("total"), st.i("count") + 1)));
            return none();
        });
        on("GET", "api/stages/award/{kind}/{id}", r -> {
            Rec s = stage(r.g(0), r.gi(1)), st = state(r.uid, s);
            if (st.b("award")) throw fail(422, "奖励已领取");
            if (!st.b("get") || st.i("count") < s.i("total")) throw fail(422, "任务还没有完成");
            st.put("award", true);
            points(r.uid, s.i("point"), s.s("title"), false);
            return new Res(200, null);
        });
        on("GET", "api/stages/token", r -> m("data", m("token", r.me.i("level"), "award", seedList("token_awards").stream()
                .map(a -> m("token", a.i("token"), "award", a.i("award"), "get", done.contains(r.uid + ":token:" + a.i("token")))).collect(Collectors.toList()))));
        on("GET", "api/stages/token/{token}", r -> {
            Rec a = seedList("token_awards").stream().filter(x -> x.i("token") == r.gi(0)).findFirst().orElseThrow(() -> fail(404, "奖励不存在"));
            if (r.me.i("level") < a.i("token")) throw fail(422, "Token值还没有达到" + a.i("token"));
            if (!done.add(r.uid + ":token:" + a.i("token"))) throw fail(422, "奖励已领取");
            points(r.uid, a.i("award"), "Token达到" + a.i("token"), false);
            return m("data", m("award_id", a.i("token"), "text", "获得" + a.i("award") + "积分"));
        });
        on("GET", "api/stages/{kind}/{id}", r -> {
            Rec st = state(r.uid, stage(r.g(0), r.gi(1)));
            if (st.b("get")) throw fail(422, "任务已领取");
            st.putAll(m("get", true, "since", seq + 1));
            return none();
        });
        on("GET", "api/point/bill", r -> page(r, pointBills.stream().filter(b -> b.i("user_id") == r.uid && (r.p("to_money") == null || b.b("to_money")))
                .collect(Collectors.toList()), false));
        on("GET", "api/point/lucky_draw_index", r -> {
            Rec l = seedRec("lottery");
            int used = num(done.stream().filter(d -> d.startsWith(r.uid + ":draw:" + today())).count()).intValue();
            return m("data", m("luckyDraw", l.b("open"), "leftover", Math.max(0, l.i("per_day") - used), "cost", l.i("cost"),
                    "list", list(l.get("prizes")).stream().map(o -> m("award_id", rec(o).i("award_id"), "text", rec(o).s("text"), "uri", url(rec(o).s("uri")))).collect(Collectors.toList())));
        });
        on("GET", "api/point/lucky_draw", r -> {
            Rec l = seedRec("lottery");
            if (!l.b("open")) throw fail(422, "抽奖活动暂未开启");
            long used = done.stream().filter(d -> d.startsWith(r.uid + ":draw:" + today())).count();
            if (used >= l.i("per_day")) throw fail(422, "您剩余的抽奖次数不足");
            if (r.me.i("points") < l.i("cost")) throw fail(422, "积分不足");
            done.add(r.uid + ":draw:" + today() + ":" + used);
            points(r.uid, -l.i("cost"), "抽奖", false);
            List<Rec> prizes = list(l.get("prizes")).stream().map(Backend::rec).collect(Collectors.toList());
            int total = prizes.stream().mapToInt(p -> p.i("weight")).sum(), pick = random.nextInt(Math.max(1, total));
            Rec won = prizes.get(0);
            for (Rec p : prizes) { if (pick < p.i("weight")) { won = p; break; } pick -= p.i("weight"); }
            if (won.i("point") > 0) points(r.uid, won.i("point"), "抽奖获得" + won.s("text"), false);
            return m("data", m("award_id", won.i("award_id"), "text", won.s("text")));
        });
        on("GET", "api/point/to_money/{point}", r -> {
            Rec t = seedRec("to_money");
            boolean first = pointBills.stream().noneMatch(b -> b.i("user_id") == r.uid && b.b("to_money"));
            List<Object> options = new ArrayList<>(list(t.get("later")));
            if (first) options.addAll(list(t.get("first")));
            Rec o = options.stream().map(Backend::rec).filter(x -> x.s("point").equals(r.g(0))).findFirst().orElseThrow(() -> invalid("point", "兑换额度不存在"));
            long todayCount = pointBills.stream().filter(b -> b.i("user_id") == r.uid && b.b("to_money") && b.s("created_at").startsWith(today())).count();
            if (todayCount >= t.i("per_day")) throw fail(422, "今天的兑换次数已用完");
            if (r.me.i("points") < o.i("point_num")) throw fail(422, "积分不足");
            points(r.uid, -o.i("point_num"), "兑换" + o.s("rmb"), true);
            money(r.uid, o.d("rmb_num"), "积分兑换", o.s("point") + "积分");
            return m("data", m("award_id", 0, "text", "兑换成功"));
        });
        on("GET", "api/point", r -> {
            Rec t = seedRec("to_money");
            boolean first = pointBills.stream().noneMatch(b -> b.i("user_id") == r.uid && b.b("to_money"));
            long todayCount = pointBills.stream().filter(b -> b.i("user_id") == r.uid && b.b("to_money") && b.s("created_at").startsWith(today())).count();
            return m("data", m("point", r.me.i("points"), "tomoney", m("to_money_first", first, "to_money_leftover", Math.max(0, t.i("per_day") - todayCount),
                    "to_money_setiing", m("first", t.get("first"), "later", t.get("later")))));
        });
        on("GET", "api/money/show", r -> m("data", m("amount", String.format("%.2f", r.me.d("money")), "ali_id", r.me.get("ali_id") != null, "wx_id", r.me.get("wx_id") != null)));
        on("GET", "api/money/bills", r -> page(r, moneyBills.stream().filter(b -> b.i("user_id") == r.uid && (r.p("pm") == null || r.p("pm").equals(b.s("pm"))))
                .collect(Collectors.toList()), false));
        on("GET", "api/wechatInfo", r -> {
            r.me.put("wx_id", r.need("openid", "openid不能为空"));
            return none();
        });
        on("PUT", "api/withdraw", r -> {
            double amount = num(r.need("amount", "请输入提现金额")).doubleValue();
            String type = r.p("type", "wechat");
            if (amount <= 0) throw invalid("amount", "提现金额不正确");
            if (r.me.get("alipay".equals(type) ? "ali_id" : "wx_id") == null) throw invalid("type", "请先绑定账号");
            if (amount > r.me.d("money")) throw invalid("amount", "余额不足");
            money(r.uid, -amount, "提现", "alipay".equals(type) ? "提现到支付宝" : "提现到微信");
            return none();
        });
        on("GET", "api/ads/post", r -> m("data", seedList("ads_post").stream().map(a -> m("img", url(a.s("img")), "link", url(a.s("link")))).collect(Collectors.toList())));
        on("GET", "api/ads/me", r -> m("data", seedList("ads_me").stream().map(a -> m("img", url(a.s("img")), "link", url(a.s("link")))).collect(Collectors.toList())));
        on("GET", "api/ads/link", r -> m("data", seedList("links").stream().map(a -> m("logo", url(a.s("logo")), "name", a.s("name"), "url", url(a.s("url")))).collect(Collectors.toList())));
        on("GET", "api/settings", r -> m("order", m("level", seedRec("levels").i("order")), "data", m("moment_view", r.me.s("moment_view"))));
        on("GET", "api/user/setting", r -> m("data", m("moment_view", r.me.s("moment_view"))));
        on("PATCH", "api/user/setting", r -> {
            String v = r.need("moment_view", "请选择");
            if (!List.of("all", "friend", "fansAndFocus", "fans").contains(v)) throw invalid("moment_view", "设置不正确");
            r.me.put("moment_view", v);
            return none();
        });
    }

    // ------------------------------------------------------------------ reports, feedback, account deletion (red envelopes: ChatRoutes)

    private void routesMisc() {
        on("POST", "api/report", r -> {
            String mark = r.p("mark", "");
            if (mark.isEmpty()) throw invalid("mark", "请填写举报原因");
            int illegal = r.i("illegal_user_id", 0);
            if (illegal == 0 && posts.containsKey(r.i("topic_id", 0))) illegal = posts.get(r.i("topic_id", 0)).i("user_id");
            int id = next();
            reports.put(id, m("id", id, "user_id", r.uid, "type", r.p("type", "undefined"), "topic_id", r.p("topic_id", ""), "mark", mark,
                    "imgs", r.j("imgs"), "illegal_user_id", illegal, "status", "wait", "ban_mark", "", "created_at", now()));
            return created(null);
        });
        on("GET", "api/report/{id}", r -> {
            Rec rp = reports.get(r.gi(0));
            if (rp == null || rp.i("user_id") != r.uid) throw fail(404, "举报不存在");
            return m("data", m("id", rp.i("id"), "type", rp.s("type"), "status", rp.s("status"), "mark", rp.s("mark"), "created_at", rp.s("created_at"),
                    "illegal_username", uv(rp.i("illegal_user_id")).s("username"), "ban", m("data", m("mark", rp.s("ban_mark")))));
        });
        on("GET", "api/report", r -> page(r, reports.values().stream().filter(x -> x.i("user_id") == r.uid).sorted(Comparator.comparingInt((Rec x) -> -x.i("id")))
                .map(x -> m("id", x.i("id"), "type", x.s("type"), "status", x.s("status"), "created_at", x.s("created_at"))).collect(Collectors.toList()), false));
        on("POST", "api/feedback", r -> {
            feedback.add(m("user_id", r.uid, "body", r.need("body", "请输入反馈内容"), "created_at", now()));
            return created(null);
        });
        on("POST", "api/talk", r -> {
            talks.add(m("user_id", r.uid, "body", r.need("body", "请输入洽谈内容"), "created_at", now()));
            return created(null);
        });
        on("POST", "api/cancel", r -> {
            checkSms(r.me.s("mobile"), r.p("sms"));
            if (cancels.containsKey(r.uid)) throw fail(422, "已经提交过注销申请");
            cancels.put(r.uid, m("status", "wait", "clean_time", LocalDateTime.now().plusDays(seedRec("levels").i("cancel_days"))
                    .format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")), "created_at", now()));
            return created(null);
        });
        on("GET", "api/cancel", r -> {
            Rec c = cancels.get(r.uid);
            return c == null ? none() : m("data", c);
        });
        on("DELETE", "api/cancel", r -> {
            if (cancels.remove(r.uid) == null) throw fail(404, "没有注销申请");
            return none();
        });
    }

    // ------------------------------------------------------------------ the merchant backend

    Map<String, Rec> shops, cards, settles;
    Map<String, Set<Integer>> shopFans, dishLikes;
    Map<Integer, Rec> shopComments, userCoupons;
    List<Rec> cardBills, payCodes;
    private final Map<Integer, List<Socket>> wsClients = new HashMap<>();

    private void resetShops() {
        shops = new LinkedHashMap<>(); cards = new LinkedHashMap<>(); settles = new HashMap<>();
        shopFans = new HashMap<>(); dishLikes = new HashMap<>(); shopComments = new LinkedHashMap<>(); userCoupons = new LinkedHashMap<>();
        cardBills = new ArrayList<>(); payCodes = new ArrayList<>();
        for (Rec s : seedList("shops")) shops.put(s.s("merchant_id"), s);
    }

    /** The shop's side: scanning a coupon or pay code uses it (a pay code with the amount paid) and tells the app. */
    public synchronized void scanCode(String qr, double amount) {
        for (Rec c : userCoupons.values()) if (c.s("qr").equals(qr)) {
            if (c.b("used")) throw new IllegalStateException("coupon already used");
            c.put("used", true);
            push(c.i("user_id"), m("type", "coupon", "id", c.s("id"), "status", "used", "message", "优惠券已使用"));
            return;
        }
        for (Rec p : payCodes) if (p.s("qr").equals(qr)) {
            if (p.b("used")) throw new IllegalStateException("pay code already used");
            p.put("used", true);
            Rec card = cards.values().stream().filter(c -> c.i("user_id") == p.i("user_id") && c.s("merchant_id").equals(p.s("merchant_id"))).findFirst().orElse(null);
            if (card != null) cardBill(card, "credit", (int) amount, "消费" + String.format("%.2f", amount) + "元");
            push(p.i("user_id"), m("type", "pay", "id", p.s("id"), "amount", String.format("%.2f", amount), "status", "paid", "message", "支付成功：￥" + String.format("%.2f", amount)));
            return;
        }
        throw new IllegalArgumentException("unknown code " + qr);
    }

    /** Operator's review of a shop application: status 0 wait, 1 reviewing, 2 open, 4 banned, 6 closed. */
    public synchronized void reviewShop(String phone, int status) {
        Rec a = settles.get(byMobile(phone).s("user_id"));
        a.put("status", status);
        if (status == 2 && !shops.containsKey(a.s("merchant_id"))) shops.put(a.s("merchant_id"), m("merchant_id", a.s("merchant_id"), "owner", a.i("user_id"),
                "name", a.s("shop_name"), "address", a.s("address"), "tel", a.s("mobile"), "token", 0, "lat", a.d("latitude"), "lon", a.d("longitude"),
                "logo", first(a.s("shop_logo")), "business_hour", "", "cuisines", "", "interior_imgs", triples(a.s("interior_imgs")).stream()
                        .map(t -> t[0]).collect(Collectors.toList()), "service", List.of(), "ads", new ArrayList<>(),
                "news", new ArrayList<>(), "dishes", List.of(), "coupons", List.of(), "pay", null,
                "vip", m("img", "", "bg", "", "level", "普通会员", "gift_credit", 0)));
    }

    /** A WebSocket on an upgraded connection: the user's pushes go out on it; the client's frames are read and dropped. */
    private void wsOpen(Socket s, String h) throws Exception {
        InputStream in = s.getInputStream();
        Matcher key = Pattern.compile("(?im)^sec-websocket-key:\\s*(\\S+)").matcher(h), auth = Pattern.compile("(?im)^authorization:\\s*(?:bearer\\s+)?(\\S+)").matcher(h);
        Integer uid;
        synchronized (this) { uid = auth.find() ? tokens.get(auth.group(1)) : null; }
        if (!key.find() || uid == null) { s.getOutputStream().write("HTTP/1.1 401 Unauthorized\r\nContent-Length: 0\r\n\r\n".getBytes()); s.close(); return; }
        String accept = Base64.getEncoder().encodeToString(java.security.MessageDigest.getInstance("SHA-1")
                .digest((key.group(1) + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.ISO_8859_1)));
        s.getOutputStream().write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes());
        synchronized (wsClients) { wsClients.computeIfAbsent(uid, k -> new ArrayList<>()).add(s); }
        try {   // read the client's frames; answer pings, stop on close
            while (true) {
                int b0 = in.read(), b1 = in.read();
                if (b0 < 0 || b1 < 0) break;
                long len = b1 & 0x7F;
                if (len == 126) len = (in.read() << 8) | in.read();
                else if (len == 127) { len = 0; for (int i = 0; i < 8; i++) len = (len << 8) | in.read(); }
                byte[] mask = (b1 & 0x80) != 0 ? in.readNBytes(4) : null, data = in.readNBytes((int) len);
                if (mask != null) for (int i = 0; i < data.length; i++) data[i] ^= mask[i % 4];
                if ((b0 & 0x0F) == 9) frame(s, 0x8A, data);
                if ((b0 & 0x0F) == 8) { frame(s, 0x88, data); break; }
            }
        } catch (Exception ignored) {
        }
        synchronized (wsClients) { wsClients.getOrDefault(uid, new ArrayList<>()).remove(s); }
        s.close();
    }

    private static void frame(Socket s, int op, byte[] p) throws Exception {
        ByteArrayOutputStream f = new ByteArrayOutputStream();
        f.write(op);
        if (p.length < 126) f.write(p.length);
        else if (p.length < 65536) { f.write(126); f.write(p.length >> 8); f.write(p.length & 0xFF); }
        else { f.write(127); for (int i = 7; i >= 0; i--) f.write((int) ((long) p.length >> (8 * i)) & 0xFF); }
        f.write(p);
        synchronized (s) { s.getOutputStream().write(f.toByteArray()); s.getOutputStream().flush(); }
    }

    private void push(int uid, Object msg) {
        List<Socket> to;
        synchronized (wsClients) { to = new ArrayList<>(wsClients.getOrDefault(uid, List.of())); }
        for (Socket s : to) try { frame(s, 0x81, gson.toJson(msg).getBytes(StandardCharsets.UTF_8)); } catch (Exception ignored) { }
    }

    String first(String csv) { return url(csv.split(",")[0]); }

    /** Image lists the merchant screens send: "url,width,height" triples joined by "," or "|". */
    static List<String[]> triples(String v) {
        String[] a = v.trim().isEmpty() ? new String[0] : v.split("[,|;]", -1);
        List<String[]> out = new ArrayList<>();
        for (int i = 0; i < a.length; i += 3) if (!a[i].isEmpty()) out.add(new String[]{a[i], i + 1 < a.length ? a[i + 1] : "", i + 2 < a.length ? a[i + 2] : ""});
        return out;
    }

    Rec shop(String id) {
        Rec s = shops.get(id);
        if (s == null) for (Rec x : shops.values()) if (x.s("uuid").equals(id)) s = x;
        if (s == null) throw fail(404, "商家不存在");
        return s;
    }

    Rec shopMini(Rec s) { return m("merchant_id", s.s("merchant_id"), "shop_name", s.s("name"), "shop_logo", m("url", url(s.s("logo")))); }

    /** Cursor paging of the merchant API: cursor is an offset, meta.next the following one (null at the end). */
    Rec cursor(Req r, List<?> all, int defLimit) {
        int from = Math.min(all.size(), Math.max(0, r.i("cursor", 0))), to = Math.min(all.size(), from + Math.max(1, r.i("limit", defLimit)));
        return m("data", new ArrayList<>(all.subList(from, to)), "meta", m("count", String.valueOf(all.size()), "next", to < all.size() ? String.valueOf(to) : null));
    }

    Rec coupon(Rec s, Rec c, int uid) {
        Rec mine = userCoupons.values().stream().filter(u -> u.i("user_id") == uid && u.s("coupon_id").equals(c.s("id")) && !u.b("used")).findFirst().orElse(null);
        return m("id", c.s("id"), "name", c.s("name"), "soule", c.get("soule"), "max", c.s("max"), "amount", c.i("credit") > 0 ? String.valueOf(c.i("credit")) : c.s("amount"), "credit", c.i("credit"),
                "end_time", c.s("end_time"), "merchant", shopMini(s), "user_coupon", m("id", mine == null ? "" : mine.s("id")));
    }

    List<Rec> coupons(Rec s, int uid, Predicate<Rec> which) {
        return list(s.get("coupons")).stream().map(Backend::rec).filter(which).map(c -> coupon(s, c, uid)).collect(Collectors.toList());
    }

    Rec card(Req r, String no) {
        Rec c = cards.get(no);
        if (c == null || c.i("user_id") != r.uid) throw fail(404, "会员卡不存在");
        return c;
    }

    Rec cardView(Rec c) {
        Rec s = shop(c.s("merchant_id"));
        return m("card_no", c.s("card_no"), "credit", String.valueOf(c.i("credit")), "balance", String.format("%.2f", c.d("balance")), "level", c.s("level"),
                "name", c.s("name"), "mobile", c.s("mobile"), "card", m("img", url(rec(s.get("vip")).s("img")), "merchant", shopMini(s)));
    }

    void cardBill(Rec c, String kind, double amount, String action) {
        c.put(kind, "credit".equals(kind) ? c.i("credit") + (int) amount : Math.round((c.d("balance") + amount) * 100) / 100.0);
        cardBills.add(0, m("card_no", c.s("card_no"), "kind", kind, "amount", (amount >= 0 ? "+" : "") + ("credit".equals(kind) ? String.valueOf((int) amount) : String.format("%.2f", amount)),
                "action", action, "time", System.currentTimeMillis() / 1000));
    }

    Rec shopComment(Rec c) {
        Rec u = uv(c.i("user_id"));
        return m("id", c.i("id"), "text", c.s("text"), "created_at", c.s("created_at"), "score", c.s("score"), "is_merchant", c.b("is_merchant"),
                "imgs", triples(c.s("imgs")).stream().map(t -> m("url", url(t[0]), "width", t[1], "height", t[2])).collect(Collectors.toList()),
                "user", m("user_id", u.s("user_id"), "username", u.s("username"), "avatar", u.s("avatar")),
                "reply_user", c.i("reply_user") > 0 ? m("user_id", String.valueOf(c.i("reply_user")), "username", uv(c.i("reply_user")).s("username")) : m("user_id", "0", "username", ""));
    }

    List<Rec> ads(Rec s, boolean current) {
        return list(s.get("ads")).stream().map(Backend::rec).filter(a -> !current || a.s("expire").isEmpty() || a.s("expire").compareTo(today()) >= 0)
                .map(a -> m("id", a.s("id"), "text", a.s("text"), "created_at", a.s("created_at"), "img", m("url", url(a.s("img"))))).collect(Collectors.toList());
    }

    Rec ownShop(Req r) {
        return shops.values().stream().filter(s -> s.i("owner") == r.uid).findFirst().orElseThrow(() -> fail(403, "您还没有开通店铺"));
    }

    private void routesShops() {
        on("PATCH", "merchant", r -> {
            double lat = num(r.p("lat", "0")).doubleValue(), lng = num(r.p("lng", "0")).doubleValue();
            List<Rec> l = shops.values().stream().map(s -> {
                double dx = (s.d("lon") - lng) * 111320 * Math.cos(Math.toRadians(lat)), dy = (s.d("lat") - lat) * 110540;
                Rec v = shopMini(s);
                v.putAll(m("name", s.s("name"), "token", s.s("token"), "distance", (int) Math.sqrt(dx * dx + dy * dy)));
                return v;
            }).sorted(Comparator.comparingInt(v -> "token".equals(r.p("order")) ? -v.i("token") : v.i("distance"))).collect(Collectors.toList());
            return cursor(r, l, 10);
        });
        on("GET", "merchant", r -> {
            Rec s = shop(r.p("merchant_id", r.p("uuid", "")));
            return m("data", m("merchant_id", s.s("merchant_id"), "name", s.s("name"), "address", s.s("address"), "tel", s.s("tel"), "token", s.s("token"),
                    "location", m("lat", s.s("lat"), "lon", s.s("lon")), "shop_logo", m("url", url(s.s("logo"))),
                    "is_focus", shopFans.getOrDefault(s.s("merchant_id"), Set.of()).contains(r.uid),
                    "ext", m("data", m("business_hour", s.s("business_hour"), "cuisines", s.s("cuisines"), "service", list(s.get("service")),
                            "interior_imgs", list(s.get("interior_imgs")).stream().map(x -> m("url", url(String.valueOf(x)))).collect(Collectors.toList()))),
                    "ads", m("data", ads(s, true)),
                    "news", m("data", list(s.get("news")))));
        });
        on("POST", "fan", r -> {
            Rec s = shop(r.need("merchant_id", "商家不存在"));
            if (!shopFans.computeIfAbsent(s.s("merchant_id"), k -> new LinkedHashSet<>()).add(r.uid)) throw fail(422, "已经关注过了");
            return created(m("message", "关注成功"));
        });
        on("PUT", "fan", r -> {
            if (!shopFans.getOrDefault(shop(r.p("merchant_id", "")).s("merchant_id"), new HashSet<>()).remove(r.uid)) throw fail(422, "还没有关注");
            return m("message", "已取消关注");
        });
        on("PATCH", "post", r -> {
            Rec s = shop(r.p("merchant_id", ""));
            List<Rec> l = list(s.get("dishes")).stream().map(Backend::rec).map(d -> {
                Set<Integer> likes = dishLikes.getOrDefault(d.s("id"), Set.of());
                return m("id", d.s("id"), "title", d.s("title"), "description", d.s("description"), "img", url(d.s("img")),
                        "good_count", d.i("good_count") + likes.size(), "is_vote", likes.contains(r.uid));
            }).collect(Collectors.toList());
            return m("data", l, "meta", m("count", String.valueOf(l.size())));
        });
        on("GET", "post", r -> {
            for (Rec s : shops.values()) for (Object o : list(s.get("dishes"))) if (rec(o).s("id").equals(r.p("id"))) {
                Rec d = rec(o);
                Set<Integer> likes = dishLikes.getOrDefault(d.s("id"), Set.of());
                d.putAll(m("img", url(d.s("img")), "good_count", d.i("good_count") + likes.size(), "is_vote", likes.contains(r.uid), "merchant", shopMini(s)));
                return m("data", d);
            }
            throw fail(404, "菜品不存在");
        });
        on("PUT", "post", r -> {
            String id = r.need("id", "菜品不存在");
            if (shops.values().stream().flatMap(s -> list(s.get("dishes")).stream()).noneMatch(o -> rec(o).s("id").equals(id))) throw fail(404, "菜品不存在");
            Set<Integer> likes = dishLikes.computeIfAbsent(id, k -> new HashSet<>());
            if (!likes.remove(r.uid)) likes.add(r.uid);
            return none();
        });
        on("PATCH", "comment", r -> {
            String mid = shop(r.p("merchant_id", "")).s("merchant_id");
            return cursor(r, shopComments.values().stream().filter(c -> c.s("merchant_id").equals(mid) && c.i("reply_id") == 0)
                    .sorted(Comparator.comparingInt((Rec c) -> -c.i("id"))).map(this::shopComment).collect(Collectors.toList()), 20);
        });
        on("PATCH", "comment/reply", r -> {
            Rec c = shopComments.get(r.i("comment_id", 0));
            if (c == null) throw fail(404, "评论不存在");
            Rec out = cursor(r, shopComments.values().stream().filter(x -> x.i("reply_id") == c.i("id")).map(this::shopComment).collect(Collectors.toList()), 20);
            Rec head = shopComment(c);
            ((Rec) out.get("meta")).put("reply_comment", m("text", head.get("text"), "created_at", head.get("created_at"), "user", head.get("user")));
            return out;
        });
        on("POST", "comment", r -> {
            Rec s = shop(r.need("merchant_id", "商家不存在"));
            String text = r.need("text", "请输入评论内容");
            int reply = r.i("reply_id", 0);
            if (reply != 0 && !shopComments.containsKey(reply)) throw fail(404, "评论不存在");
            int id = next();
            shopComments.put(id, m("id", id, "merchant_id", s.s("merchant_id"), "user_id", r.uid, "text", text, "score", r.p("score", ""),
                    "imgs", r.p("imgs", ""), "reply_id", reply,
                    "reply_user", r.i("reply_user", 0), "is_merchant", s.i("owner") == r.uid, "created_at", now()));
            return created(m("message", reply == 0 ? "评论成功" : "回复成功"));
        });
        on("POST", "ads", r -> {
            Rec s = ownShop(r);
            String text = r.need("text", "请输入广告内容");
            list(s.get("ads")).add(0, m("id", String.valueOf(next()), "text", text, "img", first(r.p("imgs", "")), "expire", r.p("expire", ""), "created_at", now()));
            return created(m("message", "发布成功"));
        });
        on("PATCH", "ads", r -> m("data", ads(shop(r.p("merchant_id", "")), false)));
        on("DELETE", "ads", r -> {
            if (!list(ownShop(r).get("ads")).removeIf(a -> rec(a).s("id").equals(r.p("ads_id")))) throw fail(404, "广告不存在");
            return m("message", "删除成功");
        });
        on("POST", "merchant/news", r -> {
            Rec s = ownShop(r);
            list(s.get("news")).add(0, m("text", r.need("text", "请输入内容"), "created_at", now(),
                    "imgs", triples(r.p("imgs", "")).stream().map(t -> m("url", url(t[0]))).collect(Collectors.toList())));
            return created(m("message", "发布成功"));
        });
        on("PATCH", "merchant/news", r -> cursor(r, list(shop(r.p("merchant_id", "")).get("news")), 10));
        on("GET", "settle", r -> {
            Rec a = settles.get(String.valueOf(r.uid));
            return m("data", a == null ? null : m("merchant_id", a.s("merchant_id"), "status", a.i("status"), "name", a.s("shop_name"), "logo", m("url", first(a.s("shop_logo")))));
        });
        on("GET", "merchant/settle", r -> {
            Rec a = settles.get(String.valueOf(r.uid));
            if (a == null) throw fail(404, "没有入驻申请");
            Rec out = new Rec();
            out.putAll(a);
            for (String k : List.of("shop_logo", "house_img", "business_license", "business_permit")) {
                String[] v = (a.s(k) + ",,").split(",", -1);
                out.put(k, m("url", v[0], "width", v[1], "height", v[2]));
                out.put(k + "_url", v[0]);
            }
            List<String[]> inside = triples(a.s("interior_imgs"));
            out.put("interior_imgs_url", inside.stream().map(t -> t[0]).collect(Collectors.toList()));
            out.put("interior_imgs", inside.stream().map(t -> m("path", t[0], "ex", m("width", t[1], "height", t[2]), "extra", "")).collect(Collectors.toList()));
            return m("data", out);
        });
        on("POST", "merchant/settle", r -> {
            for (String k : List.of("shop_name", "shop_logo", "address", "house_img", "business_license", "name", "mobile"))
                if (r.p(k, null) == null) throw invalid(k, "请填写完整的入驻信息");
            Rec old = settles.get(String.valueOf(r.uid));
            if (old != null && !"put".equalsIgnoreCase(r.p("_method", ""))) throw fail(422, "已经提交过入驻申请");
            Rec a = m("user_id", r.uid, "merchant_id", old != null ? old.s("merchant_id") : "M" + next(), "status", 0);
            for (String k : List.of("type", "shop_name", "shop_logo", "address", "longitude", "latitude", "house_number", "house_img", "house_name",
                    "interior_imgs", "business_license", "business_permit", "referrer", "name", "mobile")) a.put(k, r.p(k, ""));
            settles.put(String.valueOf(r.uid), a);
            return created(m("message", "提交成功，请等待审核"));
        });
        pub("POST", "upload", r -> {
            Part f = r.file("img") != null ? r.file("img") : r.file("file") != null ? r.file("file") : r.files.isEmpty() ? null : r.files.get(0);
            String path = saveFile(f);
            int w = 0, h = 0;
            try { BufferedImage img = ImageIO.read(new java.io.ByteArrayInputStream(f.data)); if (img != null) { w = img.getWidth(); h = img.getHeight(); } } catch (Exception ignored) { }
            return m("message", "上传成功", "data", m("path", path, "ex", m("width", String.valueOf(w), "height", String.valueOf(h)), "extra", r.i("extra", 0)));
        });
        on("PATCH", "vip", r -> m("data", cards.values().stream().filter(c -> c.i("user_id") == r.uid).map(this::cardView).collect(Collectors.toList())));
        on("GET", "vip/card", r -> {
            Rec s = shop(r.p("merchant_id", ""));
            if (s.get("vip") == null) throw fail(404, "该商家没有会员卡");
            return m("data", m("img", url(rec(s.get("vip")).s("img")), "merchant", shopMini(s)));
        });
        on("POST", "vip/get", r -> {
            Rec s = shop(r.need("merchant_id", "商家不存在"));
            if (s.get("vip") == null) throw fail(404, "该商家没有会员卡");
            if (cards.values().stream().anyMatch(c -> c.i("user_id") == r.uid && c.s("merchant_id").equals(s.s("merchant_id")))) throw fail(422, "已经领取过会员卡");
            String no = String.valueOf(8800000000L + next());
            Rec c = m("card_no", no, "user_id", r.uid, "merchant_id", s.s("merchant_id"), "credit", 0, "balance", 0.0, "level", rec(s.get("vip")).s("level"),
                    "name", r.need("name", "请填写姓名"), "mobile", r.need("mobile", "请填写手机号"), "sex", r.p("sex", ""), "birthday", r.p("birthday", ""));
            cards.put(no, c);
            int gift = rec(s.get("vip")).i("gift_credit");
            if (gift > 0) cardBill(c, "credit", gift, "开卡赠送");
            return created(m("message", "领取成功", "data", cardView(c)));
        });
        on("GET", "vip", r -> m("data", cardView(card(r, r.p("card_no", "")))));
        on("PATCH", "vip/credit", r -> {
            String no = card(r, r.p("card_no", "")).s("card_no");
            return page(r, cardBills.stream().filter(b -> b.s("card_no").equals(no) && "credit".equals(b.s("kind"))).collect(Collectors.toList()), false);
        });
        on("PATCH", "vip/balance", r -> {
            String no = card(r, r.p("card_no", "")).s("card_no");
            return page(r, cardBills.stream().filter(b -> b.s("card_no").equals(no) && "balance".equals(b.s("kind"))).collect(Collectors.toList()), false);
        });
        on("PATCH", "vip/redeem", r -> {
            Rec s = shop(r.p("merchant_id", ""));
            Rec c = cards.values().stream().filter(x -> x.i("user_id") == r.uid && x.s("merchant_id").equals(s.s("merchant_id"))).findFirst().orElse(null);
            Rec out = cursor(r, coupons(s, r.uid, x -> x.i("credit") > 0), 20);
            ((Rec) out.get("meta")).put("amount", c == null ? "0" : String.valueOf(c.i("credit")));
            return out;
        });
        on("GET", "coupon/get", r -> {
            Rec s = shop(r.p("merchant_id", ""));
            Rec c = list(s.get("coupons")).stream().map(Backend::rec).filter(x -> x.s("id").equals(r.p("id"))).findFirst().orElseThrow(() -> fail(404, "优惠券不存在"));
            if (!c.s("end_time").isEmpty() && c.s("end_time").compareTo(today()) < 0) throw fail(422, "优惠券已过期");
            if (userCoupons.values().stream().anyMatch(u -> u.i("user_id") == r.uid && u.s("coupon_id").equals(c.s("id")) && !u.b("used"))) throw fail(422, "已经领取过了");
            if (c.i("credit") > 0) {
                Rec card = cards.values().stream().filter(x -> x.i("user_id") == r.uid && x.s("merchant_id").equals(s.s("merchant_id"))).findFirst()
                        .orElseThrow(() -> fail(422, "请先领取会员卡"));
                if (card.i("credit") < c.i("credit")) throw fail(422, "积分不足");
                cardBill(card, "credit", -c.i("credit"), "兑换" + c.s("name"));
            }
            int id = next();
            userCoupons.put(id, m("id", String.valueOf(id), "user_id", r.uid, "coupon_id", c.s("id"), "merchant_id", s.s("merchant_id"), "used", false,
                    "qr", "bsuw:coupon:" + id + ":" + hex(6)));
            return m("message", c.i("credit") > 0 ? "兑换成功" : "领取成功", "data", m("coupon_id", String.valueOf(id)));
        });
        on("PATCH", "coupon/merchant", r -> {
            Rec s = shop(r.p("merchant_id", ""));
            Rec out = cursor(r, coupons(s, r.uid, x -> x.i("credit") == 0), 20);
            Rec vip = rec(s.get("vip")), pay = rec(s.get("pay"));
            ((Rec) out.get("meta")).putAll(m("vip", s.get("vip") == null ? null : m("bg", url(vip.s("bg")), "own",
                    cards.values().stream().anyMatch(c -> c.i("user_id") == r.uid && c.s("merchant_id").equals(s.s("merchant_id")))),
                    "pay", s.get("pay") == null ? null : m("id", s.s("merchant_id"), "soule", pay.get("soule"))));
            return out;
        });
        on("PATCH", "coupon/merchant/user", r -> cursor(r, userCoupons.values().stream().filter(u -> u.i("user_id") == r.uid && !u.b("used")).map(u -> {
            Rec s = shop(u.s("merchant_id"));
            Rec v = coupon(s, list(s.get("coupons")).stream().map(Backend::rec).filter(c -> c.s("id").equals(u.s("coupon_id"))).findFirst().orElse(new Rec()), r.uid);
            v.put("id", u.s("id"));
            v.put("user_coupon", m("id", u.s("id")));
            v.put("token", s.s("token"));
            return v;
        }).collect(Collectors.toList()), 10));
        on("PATCH", "get/coupon", r -> cursor(r, shops.values().stream().flatMap(s -> coupons(s, r.uid, c -> c.i("credit") == 0
                && (c.s("end_time").isEmpty() || c.s("end_time").compareTo(today()) >= 0)).stream()).collect(Collectors.toList()), 20));
        on("PATCH", "get/merchant", r -> cursor(r, shops.values().stream().filter(s -> !list(s.get("coupons")).isEmpty()).map(s -> {
            Rec v = shopMini(s);
            v.putAll(m("name", s.s("name"), "token", s.s("token"), "distance", 0));
            return v;
        }).collect(Collectors.toList()), 20));
        on("GET", "coupon/show", r -> {
            Rec u = userCoupons.get(r.i("id", 0));
            if (u == null || u.i("user_id") != r.uid) throw fail(404, "优惠券不存在");
            if (u.b("used")) throw fail(422, "优惠券已使用");
            return m("data", m("qr_code", u.s("qr"), "merchant", shopMini(shop(u.s("merchant_id")))));
        });
        on("GET", "coupon/pay", r -> {
            Rec s = shop(r.p("id", ""));
            if (s.get("pay") == null) throw fail(404, "该商家不支持买单");
            Rec p = m("id", String.valueOf(next()), "user_id", r.uid, "merchant_id", s.s("merchant_id"), "used", false, "qr", "bsuw:pay:" + s.s("merchant_id") + ":" + hex(6));
            payCodes.add(p);
            return m("data", m("qr_code", p.s("qr"), "merchant", shopMini(s)));
        });
        on("POST", "user/blacklist", r -> {
            int id = r.i("uid", r.i("user_id", 0));
            user(id);
            blacks(r.uid).add(id);
            FriendsRoutes.nimBlack(this, r.uid, id, true);
            return created(m("message", "已加入黑名单"));
        });
        on("DELETE", "user/blacklist", r -> {
            if (!blacks(r.uid).remove(r.i("uid", 0))) throw fail(404, "不在黑名单中");
            FriendsRoutes.nimBlack(this, r.uid, r.i("uid", 0), false);
            return m("message", "已移出黑名单");
        });
    }

}
