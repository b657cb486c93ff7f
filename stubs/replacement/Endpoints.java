// Replacement server endpoints (see ReplacementServer): the backend paths the running app calls,
// grouped by job.
package replacement;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class Endpoints {

    public static void register(ReplacementServer s) {
        // J1 launch: version check (1013)
        s.route("POST", "master/user-version", c -> {
            int code = Integer.parseInt(c.param("version_code"));
            return code < ReplacementServer.LATEST_VERSION_CODE
                    ? ReplacementServer.answer(0, "A new version of the app is available")
                    : ReplacementServer.answer(1, "App is up to date");
        });
        // J5 terms and privacy (1024)
        s.route("GET", "master/settings", c -> {
            JsonObject o = ReplacementServer.answer(1, "Success");
            o.add("data", s.readData("settings.json"));
            return o;
        });
        // Google reverse geocoding: the nearest city of cities.json (used by Home and the plan screens)
        s.route("GET", "maps/api/geocode/json", c -> {
            String[] latlng = c.param("latlng").split(",");
            double lat = Double.parseDouble(latlng[0].trim()), lng = Double.parseDouble(latlng[1].trim());
            JsonObject city = Geo.nearest(s.readData("cities.json").getAsJsonArray(), lat, lng);
            JsonObject result = new JsonObject();
            result.addProperty("formatted_address", city.get("name").getAsString() + ", " + city.get("state").getAsString() + ", India");
            JsonArray components = new JsonArray();
            components.add(component(city.get("name").getAsString(), "locality"));
            components.add(component(city.get("state").getAsString(), "administrative_area_level_1"));
            components.add(component("India", "country"));
            result.add("address_components", components);
            JsonObject location = new JsonObject();
            location.addProperty("lat", lat);
            location.addProperty("lng", lng);
            JsonObject geometry = new JsonObject();
            geometry.add("location", location);
            result.add("geometry", geometry);
            JsonArray types = new JsonArray();
            types.add("locality");
            result.add("types", types);
            JsonObject o = new JsonObject();
            JsonArray results = new JsonArray();
            results.add(result);
            o.add("results", results);
            o.addProperty("status", "OK");
            return o;
        });
        launchAndAccount(s);
        homeAndPush(s);
        planAndTrips(s);
        driveMode(s);
        aroundYou(s);
        reviewsAndOffers(s);
        profileAndInvite(s);
    }

    private static JsonObject component(String name, String type) {
        JsonObject o = new JsonObject();
        o.addProperty("long_name", name);
        o.addProperty("short_name", name);
        JsonArray types = new JsonArray();
        types.add(type);
        types.add("political");
        o.add("types", types);
        return o;
    }

    // ---------------------------------------------------------------------------------------------
    /** J1–J5, J24, J25: launch, log in, register, Facebook, older sign-up screens. */
    static void launchAndAccount(ReplacementServer s) {
    }

    // ---------------------------------------------------------------------------------------------
    /** J6–J8, J17, J23: home, weather, geocode, push token, fuel prices. */
    static void homeAndPush(ReplacementServer s) {
        // 1014 welcome screen: Home's flags computed from the app version, the position and the user
        s.route("POST", "master/welcome-screen/{user_id}", c -> {
            JsonObject user = s.store.sessionUser(c);
            if (user == null || !user.get("id").getAsString().equals(c.param("user_id")))
                return ReplacementServer.answer(5, "Your session has expired. Please log in again.");
            if ("InviteFriends".equals(c.param("screen"))) return inviteScreen(s, c, user);
            user.addProperty("home_visits", (user.has("home_visits") ? user.get("home_visits").getAsInt() : 0) + 1);
            JsonObject o = ReplacementServer.answer(1, "Welcome " + user.get("first_name").getAsString());
            o.addProperty("update", number(c.param("version_code"), 0) < ReplacementServer.LATEST_VERSION_CODE ? "0" : "1");
            o.addProperty("rate", user.has("user_rated") && user.get("user_rated").getAsInt() == 1 ? 0 : 1);
            o.addProperty("wb", user.has("wallet") ? user.get("wallet").getAsString() : "0");
            double lat = number(c.param("latitude"), Double.NaN), lng = number(c.param("longitude"), Double.NaN);
            if (!Double.isNaN(lat) && !Double.isNaN(lng)) {
                user.addProperty("latitude", lat);
                user.addProperty("longitude", lng);
                user.addProperty("is_rooted", c.param("is_rooted"));
                JsonObject city = Geo.nearest(s.readData("cities.json").getAsJsonArray(), lat, lng);
                int stops = 0;
                for (com.google.gson.JsonElement p : s.readData("places.json").getAsJsonArray())
                    if (Geo.km(lat, lng, Geo.latOf(p.getAsJsonObject()), Geo.lngOf(p.getAsJsonObject())) <= SERVE_KM) stops++;
                o.addProperty("serve_area", stops > 0
                        ? stops + " highway stops within " + (int) SERVE_KM + " km of " + city.get("name").getAsString()
                        : "No highway stops yet within " + (int) SERVE_KM + " km of " + city.get("name").getAsString());
                o.addProperty("fuel_update", changed(city, "pet") || changed(city, "die") ? "1" : "0");
            }
            return o;
        });
        // FCM token of a user (UpdateFcmTokenRequest); the user id is optional
        s.route("POST", "master/token-register", c -> {
            String userId = c.param("user_id");
            JsonObject user = s.store.sessionUser(c);
            if (userId != null && (user == null || !user.get("id").getAsString().equals(userId)))
                return ReplacementServer.answer(5, "Your session has expired. Please log in again.");
            String token = c.param("token");
            if (token == null || token.isEmpty()) return ReplacementServer.answer(2, "Token missing");
            s.store.fcmTokens.put(userId != null ? userId : token, token);
            return ReplacementServer.answer(1, "Token registered");
        });
        // 1025 fuel prices of the cities within FUEL_KM of the position, nearest first
        s.route("POST", "master/fuel-price", c -> {
            if (s.store.sessionUser(c) == null) return ReplacementServer.answer(5, "Your session has expired. Please log in again.");
            double lat = number(c.param("lat"), Double.NaN), lng = number(c.param("lng"), Double.NaN);
            if (Double.isNaN(lat) || Double.isNaN(lng)) return ReplacementServer.answer(2, "Your location is not known yet. Please turn on location and try again.");
            java.util.List<JsonObject> near = new java.util.ArrayList<>();
            for (com.google.gson.JsonElement e : s.readData("cities.json").getAsJsonArray()) {
                JsonObject city = e.getAsJsonObject();
                if (Geo.km(lat, lng, Geo.latOf(city), Geo.lngOf(city)) <= FUEL_KM) near.add(city);
            }
            near.sort(java.util.Comparator.comparingDouble(city -> Geo.km(lat, lng, Geo.latOf(city), Geo.lngOf(city))));
            JsonArray data = new JsonArray();
            for (JsonObject city : near) {
                JsonObject row = new JsonObject();
                row.addProperty("lat", city.get("lat").getAsString());
                row.addProperty("lng", city.get("lng").getAsString());
                row.addProperty("cities", city.get("name").getAsString());
                for (String fuel : new String[]{"pet", "die"}) {
                    double now = city.get(fuel + "_price").getAsDouble(), before = city.get(fuel + "_prev").getAsDouble();
                    row.addProperty(fuel + "_price", money(now));
                    row.addProperty(fuel + "_inc", money(Math.max(0, now - before)));
                    row.addProperty(fuel + "_dec", money(Math.max(0, before - now)));
                }
                data.add(row);
            }
            if (data.size() == 0) return ReplacementServer.answer(0, "No fuel prices within " + (int) FUEL_KM + " km of you");
            JsonObject o = ReplacementServer.answer(1, "Success");
            o.addProperty("date", java.time.LocalDate.now().format(java.time.format.DateTimeFormatter.ofPattern("dd MMM yyyy", java.util.Locale.ENGLISH)));
            o.addProperty("disclaimer", "Prices of " + data.size() + " cities within " + (int) FUEL_KM + " km; they may differ at the pump.");
            o.add("data", data);
            return o;
        });
        // OpenWeatherMap current weather of a city of cities.json: warmer nearer the equator, cloudy near the coast
        s.route("GET", "data/2.5/weather", c -> {
            JsonObject city = null;
            for (com.google.gson.JsonElement e : s.readData("cities.json").getAsJsonArray())
                if (e.getAsJsonObject().get("name").getAsString().equalsIgnoreCase(String.valueOf(c.param("q")).trim())) city = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            if (city == null) {
                o.addProperty("cod", "404");
                o.addProperty("message", "city not found");
                return o;
            }
            double lat = Geo.latOf(city), lng = Geo.lngOf(city);
            JsonObject coord = new JsonObject();
            coord.addProperty("lon", lng);
            coord.addProperty("lat", lat);
            o.add("coord", coord);
            JsonObject weather = new JsonObject();
            boolean coast = lng > 79.5 || lng < 76.5;
            weather.addProperty("main", coast ? "Clouds" : "Clear");
            weather.addProperty("description", coast ? "scattered clouds" : "clear sky");
            JsonArray weathers = new JsonArray();
            weathers.add(weather);
            o.add("weather", weathers);
            JsonObject main = new JsonObject();
            main.addProperty("temp", Math.round((273.15 + 38 - lat) * 100) / 100.0);
            main.addProperty("humidity", coast ? 78 : 52);
            o.add("main", main);
            o.addProperty("name", city.get("name").getAsString());
            o.addProperty("cod", 200);
            return o;
        });
    }

    static final double SERVE_KM = 50, FUEL_KM = 300;

    private static double number(String s, double otherwise) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return otherwise;
        }
    }

    private static boolean changed(JsonObject city, String fuel) {
        return city.get(fuel + "_price").getAsDouble() != city.get(fuel + "_prev").getAsDouble();
    }

    private static String money(double v) {
        return String.format(java.util.Locale.ENGLISH, "%.2f", v);
    }

    // ---------------------------------------------------------------------------------------------
    /** J9, J12: directions, places, search-route, saved / past / paused trips. */
    static void planAndTrips(ReplacementServer s) {
    }

    // ---------------------------------------------------------------------------------------------
    /** J10, J11: drive mode: waypoints, categories, alerts, location updates, rest points, trip end. */
    static void driveMode(ReplacementServer s) {
    }

    // ---------------------------------------------------------------------------------------------
    /** J16: search around you. */
    static void aroundYou(ReplacementServer s) {
    }

    // ---------------------------------------------------------------------------------------------
    /** J13–J15, J18, J21, J22: reviews, drafts, quick rating, QR discount, offers, rewards, rate the app. */
    static void reviewsAndOffers(ReplacementServer s) {
    }

    // ---------------------------------------------------------------------------------------------
    /** J19, J20: profile edits, change password, invite friends. */
    static void profileAndInvite(ReplacementServer s) {
    }

    /** The InviteFriends part of master/welcome-screen (screen=InviteFriends) for this user. */
    static JsonObject inviteScreen(ReplacementServer s, ReplacementServer.Call c, JsonObject user) {
        return ReplacementServer.answer(3, "No referrals yet");
    }
}
