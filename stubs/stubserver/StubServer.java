package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in backend, not the product's server: a small working server for the app's HTTP API
 * (the Retrofit ApiService interfaces and the hand-built URLs), listening on 127.0.0.1. It keeps
 * accounts, sessions, mailboxes, contacts, teams, calendars, files, notes and the other data in
 * memory and answers with the envelope {"code","message","var"}. Start it with
 * {@link #start(int)} or {@link #main(String[])}; point the app at {@link #url()} with the JVM
 * property mail.api.base.
 */
public final class StubServer {

    /** Answers a request: a JsonObject envelope (see {@link #ok(Object)}) or {@link Raw} bytes. */
    interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** An error answer: the envelope {code, message[, var]}. */
    static final class Fail extends RuntimeException {
        final String code;
        final Object var;

        Fail(String code, String message, Object var) {
            super(message);
            this.code = code;
            this.var = var;
        }
    }

    /** Bytes answered as they are (downloads). */
    static final class Raw {
        final byte[] data;
        final String type;
        final String name;

        Raw(byte[] data, String type, String name) {
            this.data = data;
            this.type = type == null ? "application/octet-stream" : type;
            this.name = name;
        }
    }

    private static final class Route {
        final String method;
        final String[] segments;
        final boolean open;
        final Handler handler;

        Route(String method, String pattern, boolean open, Handler handler) {
            this.method = method;
            this.segments = pattern.split("/");
            this.open = open;
            this.handler = handler;
        }

        Map<String, String> match(String method, String[] path) {
            boolean rest = segments[segments.length - 1].endsWith("*}");
            if (!this.method.equals(method) || (rest ? path.length < segments.length : path.length != segments.length)) {
                return null;
            }
            Map<String, String> params = new HashMap<>();
            for (int i = 0; i < segments.length; i++) {
                if (rest && i == segments.length - 1) {
                    String name = segments[i].substring(1, segments[i].length() - 2);
                    params.put(name, String.join("/", java.util.Arrays.copyOfRange(path, i, path.length)));
                } else if (segments[i].startsWith("{")) {
                    params.put(segments[i].substring(1, segments[i].length() - 1), path[i]);
                } else if (!segments[i].equals(path[i])) {
                    return null;
                }
            }
            return params;
        }
    }

    final State state = new State();
    JsonObject latestVersion;
    /** The ads placed at each location (x/operational/{location}). */
    final Map<String, com.google.gson.JsonArray> advertisements = new HashMap<>();
    private final Map<String, Handler> funcs = new HashMap<>();
    private final Map<String, Boolean> openFuncs = new HashMap<>();
    private final List<Route> routes = new ArrayList<>();
    private final HttpServer http;
    private final ExecutorService pool;
    /** The push SDK's and the crash SDK's servers, on the same port. */
    public final PushSdk pushSdk = new PushSdk(this);
    public final CrashSdk crashSdk = new CrashSdk(this);

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        Accounts.register(this);
        Mail.register(this);
        Contacts.register(this);
        Files.register(this);
        Office.register(this);
    }

    /** Starts a server on the port of 127.0.0.1 (0 = any free port) and returns it running. */
    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer(port);
        server.http.start();
        return server;
    }

    /** The base URL the app is pointed at, e.g. "http://127.0.0.1:8080/". */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /**
     * Test fixture: creates an account as a finished registration would (mailbox with its system
     * folders). Returns the uid. The app's own path is uc:user.registerV2 after an SMS code.
     */
    public int addUser(String email, String password, String mobile) {
        synchronized (state) {
            return state.createUser(email, password, mobile).uid;
        }
    }

    /** Test fixture: the user's sessions time out (as after SESSION_IDLE_MS without a call). */
    public void expireSessions(String email) {
        synchronized (state) {
            state.endSessions(state.user(email));
        }
    }

    /** Test fixture: an account whose only mailbox is its phone-number address (no custom-name address yet). */
    public int addPhoneUser(String mobile, String domain, String password) {
        synchronized (state) {
            State.User u = state.createUser(mobile + "@" + domain, password, mobile);
            u.mobileEmail = u.email;
            return u.uid;
        }
    }

    /** Test fixture: the phone's carrier delivers no codes to it, so its checks ask it to text up. */
    public void requireUpSms(String mobile) {
        synchronized (state) {
            state.upOnly.add(mobile);
        }
    }

    /** Test fixture: the user turns on the second login check (an SMS code to the bound phone). */
    public void requireSecondaryVerification(String email) {
        synchronized (state) {
            state.user(email).secondaryVerification = true;
        }
    }

    /**
     * Publishes a release that x/app/checkVersionV2 then offers to older clients (the release
     * step of a deployment; tests use it as a fixture). force makes it a required update.
     */
    public void publishVersion(String versionName, int versionCode, String updateContent, boolean force, byte[] apk) {
        synchronized (state) {
            latestVersion = Json.o("versionName", versionName, "versionCode", versionCode, "updateContent", updateContent,
                    "updateType", force ? 2 : 1, "apk", java.util.Base64.getEncoder().encodeToString(apk));
        }
    }

    /**
     * Places an ad at a location (2: full window over the message list, 3: floating button...), to
     * run from now for a day; x/operational/{location} then lists it (the operations console's
     * step; tests use it as a fixture).
     */
    public void publishAdvertisement(int location, String adName, String bannerPic, String h5PageUrl) {
        synchronized (state) {
            long now = System.currentTimeMillis();
            advertisements.computeIfAbsent(String.valueOf(location), k -> new com.google.gson.JsonArray())
                    .add(Json.o("adName", adName, "code", "ad" + state.nextId(), "bannerPic", bannerPic, "h5PageUrl", h5PageUrl,
                            "beginTime", now - 60_000, "endTime", now + 86_400_000L, "range", 0));
        }
    }

    /** What the app registered for a device with x/push/device (a copy), or null when none is bound. */
    public JsonObject pushDevice(String deviceId) {
        synchronized (state) {
            JsonObject device = state.devices.get(deviceId);
            return device == null ? null : Json.copy(device);
        }
    }

    /** When the session last sent a heartbeat (ms), 0 for none or an ended session. */
    public long lastHeartbeat(String sid) {
        synchronized (state) {
            State.Session session = state.sessions.get(sid);
            return session == null ? 0 : session.heartbeat;
        }
    }

    /** The subjects of the mails in the mailbox's inbox, as its owner would list them. */
    public List<String> inbox(String email) {
        synchronized (state) {
            List<String> subjects = new ArrayList<>();
            for (State.Msg m : state.user(email).msgs.values()) {
                if (m.fid == State.INBOX) {
                    subjects.add(m.subject);
                }
            }
            return subjects;
        }
    }

    /** Starts the server on the port given as first argument (default 8080) and prints its URL. */
    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(server.url());
    }

    // ---- routing -------------------------------------------------------------------------

    /** A route that needs a session: "mbox:listMessages" (func) or "POST api/x/note/{id}". */
    void on(String spec, Handler handler) {
        add(spec, false, handler);
    }

    /** A route that answers without a session (login, registration, downloads by key...). */
    void pub(String spec, Handler handler) {
        add(spec, true, handler);
    }

    private void add(String spec, boolean open, Handler handler) {
        int space = spec.indexOf(' ');
        if (space < 0) {
            funcs.put(spec, handler);
            openFuncs.put(spec, open);
        } else {
            routes.add(new Route(spec.substring(0, space), spec.substring(space + 1), open, handler));
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        Object out;
        Req r = null;
        try {
            r = new Req(ex);
            out = dispatch(r);
        } catch (Fail f) {
            out = fail(f);
        } catch (Exception e) {
            e.printStackTrace();
            out = envelope("FS_UNKNOWN", String.valueOf(e.getMessage()));
        }
        if (r != null) {
            for (String cookie : r.setCookies) {
                ex.getResponseHeaders().add("Set-Cookie", cookie);
            }
        }
        byte[] data;
        if (out instanceof Raw) {
            Raw raw = (Raw) out;
            data = raw.data;
            ex.getResponseHeaders().set("Content-Type", raw.type);
            if (raw.name != null) {
                ex.getResponseHeaders().set("Content-Disposition", "attachment; filename*=UTF-8''"
                        + URLEncoder.encode(raw.name, "UTF-8").replace("+", "%20"));
            }
        } else {
            data = Json.GSON.toJson((JsonElement) out).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        }
        // an ended session answers 202, the status the older mail store re-logs in on
        boolean ended = out instanceof JsonObject && "FA_INVALID_SESSION".equals(Json.s((JsonObject) out, "code"));
        ex.sendResponseHeaders(ended ? 202 : 200, data.length == 0 ? -1 : data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }

    private Object dispatch(Req r) throws Exception {
        Handler handler;
        boolean open;
        String func = r.q("func");
        if (func != null && (r.path.equals("api") || r.path.equals("api/uc"))) {
            handler = funcs.get(func);
            if (handler == null) {
                throw new Fail("FA_UNKNOWN_FUNC", "unknown func " + func, null);
            }
            open = openFuncs.get(func);
        } else {
            handler = null;
            open = false;
            String[] path = r.path.split("/");
            Map<String, String> best = null;
            for (Route route : routes) {
                Map<String, String> params = route.match(r.method, path);
                if (params != null && (best == null || params.size() < best.size())) {
                    best = params;
                    handler = route.handler;
                    open = route.open;
                }
            }
            if (best != null) {
                r.params.putAll(best);
            }
            if (handler == null) {
                throw new Fail("FA_NOT_FOUND", r.method + " " + r.path + " is not served", null);
            }
        }
        synchronized (state) {
            r.session = state.findSession(r.sids());
            if (!open && r.session == null) {
                throw new Fail("FA_INVALID_SESSION", "session expired or invalid", null);
            }
            r.user = r.session == null ? null : r.session.user;
            Object out = handler.handle(r);
            return out == null ? ok(null) : out;
        }
    }

    // ---- envelope ------------------------------------------------------------------------

    static JsonObject envelope(String code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        return o;
    }

    /** {"code":"S_OK","message":"","var":var}; var null leaves "var" out. */
    static JsonObject ok(Object var) {
        JsonObject o = envelope("S_OK", "");
        if (var != null) {
            o.add("var", Json.tree(var));
        }
        return o;
    }

    private static JsonObject fail(Fail f) {
        JsonObject o = envelope(f.code, f.getMessage());
        if (f.var != null) {
            o.add("var", Json.tree(f.var));
        }
        return o;
    }

    static Fail error(String code, String message) {
        return new Fail(code, message, null);
    }

    // ---- request -------------------------------------------------------------------------

    /** One multipart part. */
    static final class Part {
        String name;
        String filename;
        String contentType;
        byte[] data;
    }

    /** A parsed request. */
    static final class Req {
        final String method;
        final String path;
        final Map<String, List<String>> query = new LinkedHashMap<>();
        final Map<String, String> params = new HashMap<>();
        final Map<String, String> cookies = new HashMap<>();
        final Map<String, String> headers = new HashMap<>();
        final byte[] body;
        final List<Part> parts = new ArrayList<>();
        final List<String> setCookies = new ArrayList<>();
        JsonObject json = new JsonObject();
        JsonElement jsonBody;
        State.Session session;
        State.User user;

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod().toUpperCase();
            String p = ex.getRequestURI().getRawPath();
            while (p.contains("//")) {
                p = p.replace("//", "/");
            }
            path = p.replaceAll("^/+|/+$", "");
            parseForm(ex.getRequestURI().getRawQuery(), query);
            ex.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.get(0)));
            List<String> cookieHeaders = ex.getRequestHeaders().get("Cookie");
            if (cookieHeaders != null) {
                for (String line : cookieHeaders) {
                    for (String c : line.split(";")) {
                        int eq = c.indexOf('=');
                        if (eq > 0) {
                            cookies.put(c.substring(0, eq).trim(), c.substring(eq + 1).trim());
                        }
                    }
                }
            }
            try (InputStream in = ex.getRequestBody()) {
                body = in.readAllBytes();
            }
            String type = headers.getOrDefault("content-type", "").toLowerCase();
            if (type.startsWith("multipart/")) {
                Multipart.parse(body, headers.get("content-type"), parts);
            } else if (type.contains("x-www-form-urlencoded")) {
                Map<String, List<String>> form = new LinkedHashMap<>();
                parseForm(new String(body, StandardCharsets.UTF_8), form);
                form.forEach((k, v) -> json.addProperty(k, v.get(0)));
            } else if (body.length > 0) {
                try {
                    jsonBody = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                    if (jsonBody.isJsonObject()) {
                        json = jsonBody.getAsJsonObject();
                    }
                } catch (RuntimeException notJson) {
                    jsonBody = null;
                }
            }
        }

        private static void parseForm(String raw, Map<String, List<String>> into) {
            if (raw == null || raw.isEmpty()) {
                return;
            }
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = decode(eq < 0 ? pair : pair.substring(0, eq));
                String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
                into.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
            }
        }

        private static String decode(String s) {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        }

        /** The session ids the request carries: sid query values, then the session cookies. */
        List<String> sids() {
            List<String> out = new ArrayList<>(query.getOrDefault("sid", new ArrayList<>()));
            out.add(cookies.get("Coremail.sid"));
            out.add(cookies.get("sid"));
            return out;
        }

        /** First query value, or null. */
        String q(String name) {
            List<String> v = query.get(name);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        /** A body field as text, falling back to the query. */
        String s(String key) {
            String v = Json.s(json, key);
            return v != null ? v : q(key);
        }

        long l(String key, long def) {
            String v = s(key);
            try {
                return v == null || v.isEmpty() ? def : (long) Double.parseDouble(v);
            } catch (NumberFormatException e) {
                return def;
            }
        }

        boolean b(String key) {
            return "true".equalsIgnoreCase(s(key)) || "1".equals(s(key));
        }

        /** A required body/query text field. */
        String need(String key) {
            String v = s(key);
            if (v == null || v.isEmpty()) {
                throw error("FA_INVALID_PARAMETER", "missing " + key);
            }
            return v;
        }

        Part part() {
            if (parts.isEmpty()) {
                throw error("FA_INVALID_PARAMETER", "no file part");
            }
            return parts.get(0);
        }

        void setCookie(String name, String value) {
            setCookies.add(name + "=" + value + "; Path=/");
        }
    }
}
