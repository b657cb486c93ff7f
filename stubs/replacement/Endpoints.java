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
        // 1020 name
        s.route("POST", "user/edit-profile/{user_id}", c -> profileEdit(s, c, u -> {
            String first = c.param("first_name"), last = c.param("last_name");
            if (!isName(first)) return ReplacementServer.answer(2, "The first name may only contain letters.");
            if (!isName(last)) return ReplacementServer.answer(2, "The last name may only contain letters.");
            u.addProperty("first_name", first.trim());
            u.addProperty("last_name", last.trim());
            return ReplacementServer.answer(1, "Name updated");
        }));
        // 1021 email
        s.route("GET", "user/otp-update-email/{user_id}/{email}/{imei_id}", c -> profileEdit(s, c, u -> {
            String email = c.param("email").trim();
            if (!email.matches("[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}"))
                return ReplacementServer.answer(2, "The email must be a valid email address.");
            for (JsonObject other : s.store.users.values())
                if (other != u && other.has("email") && email.equalsIgnoreCase(other.get("email").getAsString()))
                    return ReplacementServer.answer(2, "The email has already been taken.");
            u.addProperty("email", email);
            return ReplacementServer.answer(1, "Email updated");
        }));
        // 1015 date of birth, as the picker writes it (d/M/yyyy), a past date
        s.route("POST", "user/edit-dob/{user_id}", c -> profileEdit(s, c, u -> {
            String dob = String.valueOf(c.param("dob")).trim();
            try {
                java.time.LocalDate date = java.time.LocalDate.parse(dob, java.time.format.DateTimeFormatter.ofPattern("d/M/uuuu")
                        .withResolverStyle(java.time.format.ResolverStyle.STRICT));
                if (!date.isBefore(java.time.LocalDate.now())) return ReplacementServer.answer(2, "The date of birth must be a date before today.");
            } catch (java.time.format.DateTimeParseException e) {
                return ReplacementServer.answer(2, "The date of birth is not a valid date.");
            }
            u.addProperty("dob", dob);
            return ReplacementServer.answer(1, "Date of birth updated");
        }));
        // 1016 gender
        s.route("POST", "user/edit-gender/{user_id}", c -> profileEdit(s, c, u -> {
            String gender = c.param("gender");
            if (!"Male".equals(gender) && !"Female".equals(gender)) return ReplacementServer.answer(2, "The gender must be Male or Female.");
            u.addProperty("gender", gender);
            return ReplacementServer.answer(1, "Gender updated");
        }));
        // 1011 Paytm number
        s.route("GET", "user/edit-paytm/{user_id}/{number}", c -> profileEdit(s, c, u -> {
            String number = c.param("number");
            if (!number.matches("[6-9][0-9]{9}")) return ReplacementServer.answer(2, "The Paytm number must be a 10 digit mobile number.");
            u.addProperty("paytm", number);
            return ReplacementServer.answer(1, "Paytm number updated");
        }));
        // ProfileEditMobile: 1 with the user's data, 2 with msg.mobile[]
        s.route("GET", "user/otp-add-number/{user_id}/{mobile}", c -> profileEdit(s, c, u -> {
            String mobile = c.param("mobile").trim();
            if (mobile.startsWith("+91")) mobile = mobile.substring(3);
            if (!mobile.matches("[6-9][0-9]{9}")) return fieldErrors("mobile", "The mobile must be a valid mobile number.");
            JsonObject holder = s.store.userByMobile(mobile);
            if (holder != null && holder != u) return fieldErrors("mobile", "The mobile has already been taken.");
            u.addProperty("mobile", mobile);
            JsonObject o = ReplacementServer.answer(1, "Mobile number updated");
            o.add("data", userData(u));
            return o;
        }));
        // ProfileChangePwd: 1 changed / 3 first password set, with the user's data; 2 with msg.{field}[]
        s.route("POST", "user/change-password/{user_id}", c -> profileEdit(s, c, u -> {
            int id = u.get("id").getAsInt();
            String old = String.valueOf(c.param("old_password")), pwd = String.valueOf(c.param("new_password"));
            boolean held = s.store.passwords.containsKey(id);
            if (held && !s.store.passwordIs(id, old)) return fieldErrors("old_password", "The old password is incorrect.");
            if (pwd.length() < 6) return fieldErrors("new_password", "The new password must be at least 6 characters.");
            if (!pwd.equals(c.param("confirm_new_password")))
                return fieldErrors("confirm_new_password", "The confirm new password and new password must match.");
            if (held && s.store.passwordIs(id, pwd)) return fieldErrors("new_password", "The new password must differ from the old password.");
            s.store.setPassword(id, pwd);
            JsonObject o = held ? ReplacementServer.answer(1, "Password changed") : ReplacementServer.answer(3, "Password set");
            o.add("data", userData(u));
            return o;
        }));
    }

    /** One profile edit: status 5 without a session, 0 for another user's id, else the edit on the session's user. */
    private static Object profileEdit(ReplacementServer s, ReplacementServer.Call c, java.util.function.Function<JsonObject, JsonObject> edit) {
        JsonObject user = s.store.sessionUser(c);
        if (user == null) return ReplacementServer.answer(5, "Session expired! Please login again.");
        if (!user.get("id").getAsString().equals(c.param("user_id"))) return ReplacementServer.answer(0, "You can only edit your own profile.");
        synchronized (s.store) {
            JsonObject o = edit.apply(user);
            ReplacementServer.log("user " + user.get("id") + " " + c.path.split("/")[1] + ": " + o.get("status"));
            return o;
        }
    }

    private static boolean isName(String name) {
        return name != null && name.trim().matches("[\\p{L} .'-]{1,50}");
    }

    /** Status 2 with msg = {field: [text]}, as the older screens read their validation errors. */
    private static JsonObject fieldErrors(String field, String text) {
        JsonObject o = new JsonObject();
        o.addProperty("status", 2);
        JsonObject msg = new JsonObject();
        JsonArray texts = new JsonArray();
        texts.add(text);
        msg.add(field, texts);
        o.add("msg", msg);
        return o;
    }

    /** The user fields ProfileEditMobile and ProfileChangePwd read from `data`. */
    private static JsonObject userData(JsonObject u) {
        JsonObject d = new JsonObject();
        for (String key : new String[]{"id", "first_name", "last_name", "email", "mobile", "city", "state", "pin_code", "image", "address", "status", "confirmed", "role"})
            d.addProperty(key, u.has(key) && !u.get(key).isJsonNull() ? u.get(key).getAsString() : "");
        return d;
    }

    /**
     * The InviteFriends part of master/welcome-screen (screen=InviteFriends) for this user: texts from
     * invite.json, the users registered with this user's referral id (property referred_by) as the
     * table, each with the per-referral amount and a bonus on every bonus_every-th referral.
     * Status 1 with the table, 3 while nobody has joined.
     */
    static JsonObject inviteScreen(ReplacementServer s, ReplacementServer.Call c, JsonObject user) throws java.io.IOException {
        JsonObject texts = s.readData("invite.json").getAsJsonObject();
        String id = user.get("id").getAsString();
        java.util.List<JsonObject> joined = new java.util.ArrayList<>();
        for (JsonObject u : s.store.users.values())
            if (u.has("referred_by") && id.equals(u.get("referred_by").getAsString())) joined.add(u);
        joined.sort(java.util.Comparator.comparingInt(u -> u.get("id").getAsInt()));
        int amount = texts.get("amount_per_referral").getAsInt(), bonus = texts.get("bonus").getAsInt(), every = texts.get("bonus_every").getAsInt();
        JsonArray referrals = new JsonArray(), amounts = new JsonArray(), bonuses = new JsonArray();
        for (int i = 0; i < joined.size(); i++) {
            JsonObject u = joined.get(i);
            String last = u.get("last_name").getAsString();
            referrals.add(u.get("first_name").getAsString() + (last.isEmpty() ? "" : " " + last.charAt(0) + "."));
            amounts.add("Rs. " + amount);
            bonuses.add((i + 1) % every == 0 ? "Rs. " + bonus : "-");
        }
        int earned = joined.size() * amount + joined.size() / every * bonus;
        JsonObject o = joined.isEmpty() ? ReplacementServer.answer(3, "No referrals yet") : ReplacementServer.answer(1, "Success");
        o.addProperty("title", texts.get("title").getAsString());
        o.addProperty("terms", texts.get("terms").getAsString());
        o.addProperty("refer_text", texts.get("refer_text").getAsString());
        o.addProperty("content", texts.get("content").getAsString().replace("{amount}", String.valueOf(amount))
                .replace("{bonus}", String.valueOf(bonus)).replace("{bonus_every}", String.valueOf(every)));
        o.addProperty("rCount", joined.size() + (joined.size() == 1 ? " friend" : " friends") + " joined, Rs. " + earned + " earned");
        o.add("referrals", referrals);
        o.add("amount", amounts);
        o.add("bonus", bonuses);
        return o;
    }
}
