// Replacement server: stands in for the app's backend (the three base URLs of CommonNetworkUtil,
// RutoManager and SettingsUtils, all ending in /server/) and for the Google and weather web APIs the
// app calls. One JDK HttpServer on a loopback port; state is kept in memory, fixed data comes from
// the files in stubs/replacement/data/. Each job adds its endpoints with route(...).
package replacement;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class ReplacementServer {


    public interface Handler {
        Object handle(Call call) throws Exception;
    }

    /** One request: path variables, query and form parameters, headers. */
    public static class Call {
        public String method, path;
        public final Map<String, String> vars = new HashMap<>();
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, String> headers = new HashMap<>();

        public String param(String name) {
            String v = vars.get(name);
            return v != null ? v : params.get(name);
        }
    }

    /** In-memory state shared by the endpoints. */
    public static class Store {
        /** Latest app version the server knows; an older version_code gets status 0 (update available). */
        public volatile int latestVersionCode = 88;
        public final AtomicInteger nextId = new AtomicInteger(1);
        public final Map<Integer, JsonObject> users = new ConcurrentHashMap<>();
        public final Map<String, String> otps = new ConcurrentHashMap<>();
        public final Map<String, Integer> tokens = new ConcurrentHashMap<>();
        public final Map<String, String> fcmTokens = new ConcurrentHashMap<>();

        /** A new user (UserDetailsModel fields) with a fresh random token. */
        public JsonObject newUser(String firstName, String lastName, String mobile) {
            JsonObject u = new JsonObject();
            int id = nextId.getAndIncrement();
            u.addProperty("id", id);
            u.addProperty("first_name", firstName);
            u.addProperty("last_name", lastName);
            u.addProperty("mobile", mobile);
            u.addProperty("email", "");
            u.addProperty("paytm", "");
            u.addProperty("dob", "");
            u.addProperty("gender", "");
            u.addProperty("city", "");
            u.addProperty("state", "");
            u.addProperty("status", 1);
            String token = java.util.UUID.randomUUID().toString().replace("-", "");
            u.addProperty("token", token);
            users.put(id, u);
            tokens.put(token, id);
            return u;
        }

        public JsonObject userByMobile(String mobile) {
            for (JsonObject u : users.values())
                if (mobile != null && mobile.equals(u.get("mobile").getAsString())) return u;
            return null;
        }

        /** The user whose token the call carries in its authToken header, or null (the app then hears status 5). */
        public JsonObject sessionUser(Call call) {
            Integer id = tokens.get(String.valueOf(call.headers.get("authtoken")));
            return id == null ? null : users.get(id);
        }

        /** Password hashes by user id (change password); a user without an entry has none yet. */
        public final Map<Integer, String> passwords = new ConcurrentHashMap<>();

        public void setPassword(int id, String password) {
            passwords.put(id, passwordHash(id, password));
        }

        /** Whether this is the user's password; false for a user without one. */
        public boolean passwordIs(int id, String password) {
            return passwordHash(id, password).equals(passwords.get(id));
        }

        private static String passwordHash(int id, String password) {
            try {
                byte[] digest = java.security.MessageDigest.getInstance("SHA-256").digest((id + ":" + password).getBytes(StandardCharsets.UTF_8));
                return java.util.Base64.getEncoder().encodeToString(digest);
            } catch (java.security.NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
        // what users did with shops and the app, in the order it happened. Each
        // entry has user_id, shop_id, kind (review | quick_rating | discount) and its own fields.
        public final List<JsonObject> shopActions = new java.util.concurrent.CopyOnWriteArrayList<>();
        /** App feedback (user_id, feedback) and the users who rated the app in the store. */
        public final List<JsonObject> appFeedback = new java.util.concurrent.CopyOnWriteArrayList<>();
        public final java.util.Set<Integer> ratedApp = ConcurrentHashMap.newKeySet();
        // launchAndAccount
        /** Sign-ups waiting for their OTP, by mobile: names, referral id, Facebook id. */
        public final Map<String, JsonObject> pendingSignUps = new ConcurrentHashMap<>();
        /** OTPs sent to a mobile since its last verified OTP; Facebook logins ("fb:" + id) since the last one that passed. */
        public final Map<String, Integer> otpSends = new ConcurrentHashMap<>();
        /** Google access tokens issued by oauth2/v4/token, with the account (email) each belongs to. */
        public final Map<String, String> googleTokens = new ConcurrentHashMap<>();
        /**
         * Routes planned with routes/search-route, by id. Each holds id, user_id, source, destination,
         * src_lat/src_lng/dst_lat/dst_lng, altitude, via, distance, duration, is_planned ("0" drive now,
         * "1" later), starting_date/starting_time, created_at, polyline (Google-encoded line of the
         * shortest route sent) and routes (the _WPArr the app sent). Trip state that drive mode adds:
         * saved (true after save-for-later), rest_points (array of place ids), completed (true) with
         * finish_date/finish_time, wLineData (the line data string the app sent).
         */
        public final Map<Integer, JsonObject> routes = new ConcurrentHashMap<>();
        public final AtomicInteger nextRouteId = new AtomicInteger(1);

        /** The stored route with this id (a path variable or parameter), or null. */
        public JsonObject route(String id) {
            try {
                return routes.get(Integer.parseInt(id.trim()));
            } catch (Exception e) {
                return null;
            }
        }

        /** Drive mode: the line chunks of each route (route id → loop → points) as the app sent them. */
        public final Map<Integer, java.util.NavigableMap<Integer, List<double[]>>> driveLines = new ConcurrentHashMap<>();
        /** Drive mode: the route each user is driving now (user id → route id), until routes/complete. */
        public final Map<Integer, Integer> driving = new ConcurrentHashMap<>();
        /** Drive mode: the toll plazas whose charges each user looked at (user id → place ids). */
        public final Map<Integer, List<Integer>> tollReviews = new ConcurrentHashMap<>();
        /** Drive mode: how many drives the server serves at once; more → status 4 (server busy). */
        public volatile int maxDrives = 100;
        /** Drive mode: how often the app sends its position for offers (ms), told with the alerts. */
        public volatile int promoPeriodMs = 5000;
    }

    private static class Route {
        String method;
        String[] parts;
        Handler handler;
    }

    public final Store store = new Store();
    public final File dataDir;
    private final List<Route> routes = new ArrayList<>();
    private final HttpServer http;

    public ReplacementServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        Endpoints.register(this);
    }

    public static ReplacementServer start(int port) throws IOException {
        ReplacementServer server = new ReplacementServer(port,
                new File(System.getProperty("highwaypoint.server.data", "stubs/replacement/data")));
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Base of this server, e.g. http://127.0.0.1:8080 (no trailing slash). */
    public String base() {
        return "http://127.0.0.1:" + port();
    }

    /** Points every base URL the app reads from system properties at this server. */
    public void pointAppHere() {
        System.setProperty("highwaypoint.api.base", base() + "/server/");
        System.setProperty("highwaypoint.google.base", base());
        System.setProperty("highwaypoint.googleapis.base", base());
        System.setProperty("highwaypoint.weather.base", base());
    }

    /** Adds a route; pattern segments in braces are path variables, e.g. "master/offer/{user_id}". */
    public void route(String method, String pattern, Handler handler) {
        Route r = new Route();
        r.method = method;
        r.parts = pattern.split("/");
        r.handler = handler;
        routes.add(r);
    }

    public static JsonObject answer(int status, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("msg", msg);
        return o;
    }

    public JsonElement readData(String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8));
    }

    public static void log(String line) {
        System.out.println("[server] " + line);
    }

    private void serve(HttpExchange ex) throws IOException {
        int code = 200;
        String body;
        byte[] image = null;
        try {
            Call call = new Call();
            call.method = ex.getRequestMethod();
            String path = ex.getRequestURI().getRawPath();
            if (path.startsWith("/server/")) path = path.substring("/server/".length());
            call.path = path.replaceAll("^/+|/+$", "");
            for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet())
                call.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
            parseForm(ex.getRequestURI().getRawQuery(), call.params);
            if ("POST".equals(call.method)) parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), call.params);
            Route route = match(call);
            log(call.method + " /" + call.path + " " + call.params.keySet());
            if (route == null) {
                code = 404;
                body = answer(0, "No such endpoint").toString();
            } else {
                Object result = route.handler.handle(call);
                if (result instanceof byte[]) image = (byte[]) result;
                body = String.valueOf(result);
            }
        } catch (Exception e) {
            code = 500;
            body = answer(0, String.valueOf(e)).toString();
            log("error: " + e);
        }
        byte[] bytes = image != null ? image : body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", image != null ? "image/png" : "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private Route match(Call call) {
        String[] parts = call.path.split("/");
        for (Route r : routes) {
            if (!r.method.equals(call.method) || r.parts.length != parts.length) continue;
            Map<String, String> vars = new HashMap<>();
            boolean ok = true;
            for (int i = 0; i < parts.length && ok; i++) {
                if (r.parts[i].startsWith("{")) vars.put(r.parts[i].substring(1, r.parts[i].length() - 1), decode(parts[i]));
                else ok = r.parts[i].equals(parts[i]);
            }
            if (ok) {
                call.vars.putAll(vars);
                return r;
            }
        }
        return null;
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) into.put(decode(pair), "");
            else into.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Runs the server on its own: java replacement.ReplacementServer [port] */
    public static void main(String[] args) throws IOException {
        ReplacementServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        log("listening on " + server.base());
    }
}
