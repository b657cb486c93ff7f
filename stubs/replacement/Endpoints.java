// Replacement server endpoints (see ReplacementServer): the backend paths the running app calls,
// grouped by job.
package replacement;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class Endpoints {

    public static void register(ReplacementServer s) {
        // launch: version check (1013)
        s.route("POST", "master/user-version", c -> {
            int code = Integer.parseInt(c.param("version_code"));
            return code < s.store.latestVersionCode
                    ? ReplacementServer.answer(0, "A new version of the app is available")
                    : ReplacementServer.answer(1, "App is up to date");
        });
        // terms and privacy (1024)
        s.route("GET", "master/settings", c -> {
            JsonObject o = ReplacementServer.answer(1, "Success");
            o.add("data", s.readData("settings.json"));
            return o;
        });
        // Google reverse geocoding: the nearest city of cities.json (used by Home and the plan screens)
        s.route("GET", "maps/api/geocode/json", c -> {
            // Google's reverse geocoding reads an API key and can give several street-level
            // results anywhere. Here no key is read and there is always exactly one result: the
            // nearest city of cities.json, with the country fixed as India. The geometry repeats
            // the point that was asked for, not a position of the city. A missing latlng
            // parameter, or one without a comma, makes this lambda throw instead of returning a
            // Google status.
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
    /** Launch, log in, register, Facebook, older sign-up screens. */
    static void launchAndAccount(ReplacementServer s) {
        ReplacementServer.Store st = s.store;
        // log in: an OTP for a registered mobile (LoginRequest, and the OTP screen's resend)
        s.route("POST", "user/otp-login", c -> {
            String mobile = mobile(c.param("mobile"));
            if (mobile == null) return ReplacementServer.answer(2, "Please enter a valid 10-digit mobile number");
            // a sign-up waiting for its OTP asks again through this request too (the OTP screen's resend)
            if (st.userByMobile(mobile) == null && !st.pendingSignUps.containsKey(mobile))
                return ReplacementServer.answer(3, "This mobile number is not registered. Please register.");
            return sendOtp(st, mobile);
        });
        // verify the OTP: logs a user in, or (reg_key=register) creates the pending user
        s.route("POST", "user/otp-verify", c -> {
            String mobile = mobile(c.param("mobile"));
            if (!otpMatches(st, mobile, c.param("otp"))) return ReplacementServer.answer(0, "Invalid OTP. Please try again.");
            JsonObject user = st.userByMobile(mobile);
            JsonObject pending = st.pendingSignUps.remove(mobile);
            if (user == null && "register".equals(c.param("reg_key")) && pending != null)
                user = signUp(st, pending, mobile, null, null);
            if (user == null) return ReplacementServer.answer(3, "This mobile number is not registered. Please register.");
            return withUser(ReplacementServer.answer(1, "Welcome " + user.get("first_name").getAsString()), user);
        });
        // register: names for a new mobile, then an OTP
        s.route("POST", "user/otp-register", c -> {
            String mobile = mobile(c.param("mobile"));
            if (mobile == null) return ReplacementServer.answer(2, "Please enter a valid 10-digit mobile number");
            if (blank(c.param("first_name")) || blank(c.param("last_name")))
                return ReplacementServer.answer(2, "Please enter your first and last name");
            if (st.userByMobile(mobile) != null) return ReplacementServer.answer(0, "This mobile number is already registered. Please log in.");
            JsonObject answer = sendOtp(st, mobile);
            if (answer.get("status").getAsInt() == 1) st.pendingSignUps.put(mobile, signUpOf(c, "referral_id", null));
            return answer;
        });
        // Facebook: 1 known account, 3 a mobile user with this email, 6 new, 2 missing fields, 0 disabled, 4 too many tries
        s.route("POST", "user/fb-login", c -> {
            String socialId = c.param("social_id");
            if (blank(socialId) || blank(c.param("first_name")))
                return ReplacementServer.answer(2, "Facebook did not share your id and name. Please allow them and try again.");
            if (attempts(st, "fb:" + socialId) > OTP_LIMIT) return ReplacementServer.answer(4, "Too many attempts. Please try again in a few minutes.");
            for (JsonObject u : st.users.values()) {
                if (!socialId.equals(str(u, "social_id"))) continue;
                if (u.get("status").getAsInt() != 1) return ReplacementServer.answer(0, "Your account is disabled. Please contact support.");
                st.otpSends.remove("fb:" + socialId);
                return withUser(ReplacementServer.answer(1, "Welcome " + u.get("first_name").getAsString()), u);
            }
            String email = c.param("email");
            for (JsonObject u : st.users.values()) {
                if (!blank(email) && email.equalsIgnoreCase(str(u, "email")) && blank(str(u, "social_id"))) {
                    JsonObject o = ReplacementServer.answer(3, "Confirm your mobile number to link Facebook");
                    o.addProperty("mobile", u.get("mobile").getAsString());
                    return o;
                }
            }
            return ReplacementServer.answer(6, "Enter your mobile number to register");
        });
        // Facebook sign-up: an OTP for the mobile the Facebook user gives
        s.route("POST", "user/fb-otp", c -> {
            String mobile = mobile(c.param("mobile"));
            if (mobile == null) return ReplacementServer.answer(2, "Please enter a valid 10-digit mobile number");
            JsonObject user = st.userByMobile(mobile);
            if (user != null && !blank(str(user, "social_id")) && !str(user, "social_id").equals(c.param("social_id")))
                return ReplacementServer.answer(0, "This mobile number is linked to another Facebook account");
            JsonObject answer = sendOtp(st, mobile);
            if (answer.get("status").getAsInt() == 1) st.pendingSignUps.put(mobile, signUpOf(c, "referralId", c.param("social_id")));
            return answer;
        });
        // Facebook verify: links the Facebook id to the mobile's user, or creates the user
        s.route("POST", "user/fb-verify", c -> {
            String mobile = mobile(c.param("mobile"));
            JsonObject pending = st.pendingSignUps.get(mobile == null ? "" : mobile);
            if (pending == null || !str(pending, "social_id").equals(c.param("social_id")))
                return ReplacementServer.answer(0, "Please ask for an OTP first");
            if (!otpMatches(st, mobile, c.param("otp"))) return ReplacementServer.answer(0, "Invalid OTP. Please try again.");
            st.pendingSignUps.remove(mobile);
            st.otpSends.remove("fb:" + c.param("social_id"));
            JsonObject user = st.userByMobile(mobile);
            if (user == null) user = signUp(st, pending, mobile, c.param("email"), c.param("gender"));
            user.addProperty("social_id", c.param("social_id"));
            if (blank(str(user, "email")) && !blank(c.param("email"))) user.addProperty("email", c.param("email"));
            if (blank(str(user, "gender")) && !blank(c.param("gender"))) user.addProperty("gender", c.param("gender"));
            return withUser(ReplacementServer.answer(1, "Welcome " + user.get("first_name").getAsString()), user);
        });
        // Google's token service and userinfo (googleapis base): the account behind a token
        s.route("POST", "oauth2/v4/token", c -> {
            // Google's token endpoint issues an access token only for an authorization code or a
            // refresh token sent with client credentials. Here any non-blank account parameter
            // gets a fresh random token, and scope is echoed back unchecked. A missing account
            // gets this server's status-0 answer instead of an OAuth error object, and there is no
            // expires_in or token_type.
            if (blank(c.param("account"))) return ReplacementServer.answer(0, "account is required");
            String token = java.util.UUID.randomUUID().toString().replace("-", "");
            st.googleTokens.put(token, c.param("account"));
            JsonObject o = new JsonObject();
            o.addProperty("access_token", token);
            o.addProperty("scope", c.param("scope"));
            return o;
        });
        s.route("GET", "oauth2/v1/userinfo", c -> {
            String email = st.googleTokens.get(String.valueOf(c.param("access_token")));
            if (email == null) throw new SecurityException("Invalid Credentials");
            JsonObject o = new JsonObject();
            // Google gives each account its own fixed id. Here the id is the absolute value of the
            // email's hash code, so the same email always gets the same id. The name appears only
            // when a user with that email is stored here, and there is no picture or locale.
            o.addProperty("id", Integer.toString(Math.abs(email.hashCode())));
            o.addProperty("email", email);
            o.addProperty("verified_email", true);
            JsonObject user = userByEmail(st, email);
            if (user != null) o.addProperty("name", (str(user, "first_name") + " " + str(user, "last_name")).trim());
            return o;
        });
        // Google sign-in on the older screen: the user with this email, or a new one
        s.route("POST", "user/social-login", c -> {
            JsonObject errors = new JsonObject();
            if (blank(c.param("name"))) errors.add("name", list("The name field is required."));
            if (blank(c.param("email")) || !c.param("email").contains("@")) errors.add("email", list("The email must be a valid email address."));
            if (blank(c.param("social_id"))) errors.add("social_id", list("The social id field is required."));
            if (errors.size() > 0) return withMsg(2, errors);
            JsonObject user = userByEmail(st, c.param("email"));
            if (user == null) {
                String[] name = c.param("name").trim().split("\\s+", 2);
                user = st.newUser(name[0], name.length > 1 ? name[1] : "", "");
                user.addProperty("email", c.param("email"));
            }
            user.addProperty("social_id", c.param("social_id"));
            st.tokens.put(c.param("imei"), user.get("id").getAsInt());
            JsonObject o = ReplacementServer.answer(1, "Logged in");
            o.addProperty("password_bool", st.passwords.containsKey(user.get("id").getAsInt()));
            o.add("data", legacyUser(user));
            return o;
        });
        // sign-up with email and password (SignupPasswordActivity)
        s.route("POST", "user/register", c -> {
            JsonObject errors = new JsonObject();
            if (blank(c.param("first_name"))) errors.add("first_name", list("The first name field is required."));
            if (blank(c.param("last_name"))) errors.add("last_name", list("The last name field is required."));
            if (blank(c.param("email")) || !c.param("email").contains("@")) errors.add("email", list("The email must be a valid email address."));
            else if (userByEmail(st, c.param("email")) != null) errors.add("email", list("The email has already been taken."));
            if (blank(c.param("password")) || c.param("password").length() < 6) errors.add("password", list("The password must be at least 6 characters."));
            if (errors.size() > 0) return withMsg(2, errors);
            JsonObject user = st.newUser(c.param("first_name").trim(), c.param("last_name").trim(), "");
            user.addProperty("email", c.param("email").trim());
            st.setPassword(user.get("id").getAsInt(), c.param("password"));
            ReplacementServer.log("verification mail to " + c.param("email") + " for user " + user.get("id"));
            JsonObject o = ReplacementServer.answer(1, "We have sent a verification link to " + c.param("email") + ". Please verify your email address and log in.");
            o.add("data", legacyUser(user));
            return o;
        });
        // forgotten password: a reset link to a known email
        s.route("GET", "user/forgot-password/{email}", c -> {
            String email = c.param("email");
            if (blank(email) || !email.contains("@")) return ReplacementServer.answer(2, "The email must be a valid email address.");
            JsonObject user = userByEmail(st, email);
            if (user == null) return ReplacementServer.answer(0, "We can't find a user with that email address.");
            ReplacementServer.log("password reset link to " + email + " for user " + user.get("id"));
            return ReplacementServer.answer(1, "We have e-mailed your password reset link to " + email);
        });
    }

    /** OTPs a mobile may be sent before it verifies one; more are refused with status 4 (busy). */
    static final int OTP_LIMIT = 3;
    private static final java.security.SecureRandom RANDOM = new java.security.SecureRandom();

    /** The 10-digit number of a mobile typed as 10 digits, 0 + 10 digits or +91 + 10 digits, starting 6–9; else null. */
    static String mobile(String typed) {
        if (typed == null) return null;
        String m = typed.trim();
        if (m.length() == 13 && m.startsWith("+91")) m = m.substring(3);
        else if (m.length() == 11 && m.startsWith("0")) m = m.substring(1);
        return m.matches("[6-9][0-9]{9}") ? m : null;
    }

    private static int attempts(ReplacementServer.Store st, String key) {
        return st.otpSends.merge(key, 1, Integer::sum);
    }

    /** A fresh random OTP for the mobile (status 1), or status 4 when it was sent too many already. */
    private static JsonObject sendOtp(ReplacementServer.Store st, String mobile) {
        if (attempts(st, mobile) > OTP_LIMIT) return ReplacementServer.answer(4, "Too many OTP requests. Please try again in a few minutes.");
        String otp = String.format("%04d", RANDOM.nextInt(10000));
        st.otps.put(mobile, otp);
        ReplacementServer.log("OTP for " + mobile + ": " + otp);
        return ReplacementServer.answer(1, "OTP sent to " + mobile);
    }

    private static boolean otpMatches(ReplacementServer.Store st, String mobile, String otp) {
        if (mobile == null || otp == null || !otp.trim().equals(st.otps.get(mobile))) return false;
        st.otps.remove(mobile);
        st.otpSends.remove(mobile);
        return true;
    }

    private static JsonObject signUpOf(ReplacementServer.Call c, String referralParam, String socialId) {
        JsonObject p = new JsonObject();
        p.addProperty("first_name", c.param("first_name").trim());
        p.addProperty("last_name", c.param("last_name").trim());
        if (!blank(c.param(referralParam))) p.addProperty("referred_by", c.param(referralParam).trim());
        if (socialId != null) p.addProperty("social_id", socialId);
        return p;
    }

    private static JsonObject signUp(ReplacementServer.Store st, JsonObject pending, String mobile, String email, String gender) {
        JsonObject user = st.newUser(pending.get("first_name").getAsString(), pending.get("last_name").getAsString(), mobile);
        if (pending.has("referred_by")) user.addProperty("referred_by", pending.get("referred_by").getAsString());
        if (!blank(email)) user.addProperty("email", email);
        if (!blank(gender)) user.addProperty("gender", gender);
        ReplacementServer.log("new user " + user.get("id") + " " + mobile + (user.has("referred_by") ? " referred by " + user.get("referred_by").getAsString() : ""));
        return user;
    }

    private static JsonObject withUser(JsonObject answer, JsonObject user) {
        JsonArray data = new JsonArray();
        data.add(user);
        answer.add("data", data);
        return answer;
    }

    private static JsonObject withMsg(int status, JsonObject msg) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.add("msg", msg);
        return o;
    }

    private static JsonArray list(String message) {
        JsonArray a = new JsonArray();
        a.add(message);
        return a;
    }

    /** The user fields the older screens read (strings). */
    private static JsonObject legacyUser(JsonObject user) {
        JsonObject o = new JsonObject();
        for (String key : new String[]{"id", "first_name", "last_name", "email", "mobile", "city", "state", "status"})
            o.addProperty(key, user.has(key) ? user.get(key).getAsString() : "");
        for (String key : new String[]{"pin_code", "image", "address"}) o.addProperty(key, "");
        o.addProperty("confirmed", "1");
        o.addProperty("role", "user");
        return o;
    }

    private static JsonObject userByEmail(ReplacementServer.Store st, String email) {
        for (JsonObject u : st.users.values())
            if (email != null && email.trim().equalsIgnoreCase(str(u, "email"))) return u;
        return null;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static boolean blank(String v) {
        return v == null || v.trim().isEmpty();
    }

    // ---------------------------------------------------------------------------------------------
    /** Home, weather, geocode, push token, fuel prices. */
    static void homeAndPush(ReplacementServer s) {
        // 1014 welcome screen: Home's flags computed from the app version, the position and the user
        s.route("POST", "master/welcome-screen/{user_id}", c -> {
            JsonObject user = s.store.sessionUser(c);
            if (user == null || !user.get("id").getAsString().equals(c.param("user_id")))
                return ReplacementServer.answer(5, "Your session has expired. Please log in again.");
            if ("InviteFriends".equals(c.param("screen"))) return inviteScreen(s, c, user);
            user.addProperty("home_visits", (user.has("home_visits") ? user.get("home_visits").getAsInt() : 0) + 1);
            JsonObject o = ReplacementServer.answer(1, "Welcome " + user.get("first_name").getAsString());
            o.addProperty("update", number(c.param("version_code"), 0) < s.store.latestVersionCode ? "0" : "1");
            o.addProperty("rate", s.store.ratedApp.contains(user.get("id").getAsInt()) ? 0 : 1);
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
            // OpenWeatherMap knows cities worldwide and reports measured weather. Here only a name
            // from cities.json matches, compared case-blind after trimming. If several entries
            // share the name, the last one wins. Any other query, a missing q included, gets cod
            // "404".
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
            // Here "coast" just means a longitude east of 79.5 or west of 76.5. Such cities get
            // Clouds and 78 % humidity, and all others get Clear and 52 %. None of the wind,
            // pressure, sys or other fields OpenWeatherMap sends are present.
            boolean coast = lng > 79.5 || lng < 76.5;
            weather.addProperty("main", coast ? "Clouds" : "Clear");
            weather.addProperty("description", coast ? "scattered clouds" : "clear sky");
            JsonArray weathers = new JsonArray();
            weathers.add(weather);
            o.add("weather", weathers);
            JsonObject main = new JsonObject();
            // The temperature is made up from latitude alone, in kelvin like OpenWeatherMap's
            // default unit. For example, latitude 20 gives 273.15 + 38 − 20 = 291.15 K, about 18
            // °C. It does not change over time.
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
    /** Directions, places, search-route, saved / past / paused trips. */
    static void planAndTrips(ReplacementServer s) {
        // Google directions: the first route is the straight line from origin to destination, the
        // alternatives bend through a midpoint pushed off to either side; each is split into steps.
        s.route("GET", "maps/api/directions/json", c -> {
            JsonArray cities = s.readData("cities.json").getAsJsonArray();
            cities.addAll(s.readData("towns.json").getAsJsonArray());
            JsonArray places = s.readData("places.json").getAsJsonArray();
            // Google routes along its road network and reads a key, a mode, waypoints and avoid
            // options. Here only origin, destination and alternatives are read, and each end is
            // either a "lat,lng" pair or a name from the city, town or place files. For a name,
            // only the text before any comma is matched, case-blind. For example, "Pune,
            // Maharashtra" is looked up as "Pune".
            double[] from = point(c.param("origin"), cities, places), to = point(c.param("destination"), cities, places);
            JsonObject o = new JsonObject();
            JsonArray routes = new JsonArray();
            o.add("routes", routes);
            if (from == null || to == null) {
                o.addProperty("status", "NOT_FOUND");
                return o;
            }
            double bend = 0.18 * Math.hypot(to[0] - from[0], to[1] - from[1]);
            // Google offers as many alternatives as its roads allow. Here the count is fixed:
            // three routes when alternatives is "true" and the ends lie more than 5 km apart by
            // great circle, otherwise one.
            int count = "true".equals(c.param("alternatives")) && Geo.km(from[0], from[1], to[0], to[1]) > 5 ? 3 : 1;
            List<String> used = new ArrayList<>();
            for (int r = 0; r < count; r++) {
                List<double[]> corners = new ArrayList<>();
                corners.add(from);
                if (r > 0) {
                    // perpendicular offset of the midpoint, to the left for route 1, to the right for route 2
                    double side = r == 1 ? 1 : -1, dLat = to[0] - from[0], dLng = to[1] - from[1], len = Math.hypot(dLat, dLng);
                    // For ends one degree of latitude apart due north, bend is 0.18 and len is 1.
                    // Route 1 puts its midpoint 0.18° to the west, since its longitude has 0.18 ×
                    // 1 / 1 subtracted. Route 2 puts it 0.18° to the east.
                    corners.add(new double[]{(from[0] + to[0]) / 2 + side * bend * dLng / len, (from[1] + to[1]) / 2 - side * bend * dLat / len});
                }
                corners.add(to);
                routes.add(directionsRoute(corners, cities, places, used));
            }
            o.addProperty("status", routes.size() > 0 ? "OK" : "ZERO_RESULTS");
            return o;
        });
        // 1023: the planned route is kept for this user; the answer carries its id and trip tips
        s.route("POST", "routes/search-route", c -> {
            JsonObject user = s.store.sessionUser(c);
            if (user == null) return ReplacementServer.answer(5, "Your session has expired, please log in again");
            if (user.get("status").getAsInt() != 1) return ReplacementServer.answer(0, "Your account is not active, please contact support");
            JsonArray wp;
            double srcLat, srcLng, dstLat, dstLng;
            try {
                wp = JsonParser.parseString(c.param("_WPArr")).getAsJsonArray();
                srcLat = Double.parseDouble(c.param("_srcLT"));
                srcLng = Double.parseDouble(c.param("_srcLG"));
                dstLat = Double.parseDouble(c.param("_dstLT"));
                dstLng = Double.parseDouble(c.param("_dstLG"));
            } catch (Exception e) {
                return ReplacementServer.answer(0, "Route details are missing, please plan the drive again");
            }
            if (wp.size() == 0) return ReplacementServer.answer(0, "Route details are missing, please plan the drive again");
            if (Geo.km(srcLat, srcLng, dstLat, dstLng) < 1)
                return ReplacementServer.answer(3, "You are already at your destination");
            // the shortest of the routes sent is the one the trip is stored with
            JsonObject shortest = null;
            for (JsonElement e : wp)
                if (shortest == null || km(e.getAsJsonObject()) < km(shortest)) shortest = e.getAsJsonObject();
            List<double[]> line = routeLine(shortest);
            JsonArray near = placesNear(s.readData("places.json").getAsJsonArray(), line, 5);
            if (near.size() == 0) return ReplacementServer.answer(4, "Highway Point does not serve this route yet");
            JsonObject route = new JsonObject();
            int id = s.store.nextRouteId.getAndIncrement();
            route.addProperty("id", id);
            route.addProperty("user_id", user.get("id").getAsString());
            route.addProperty("source", c.param("source"));
            route.addProperty("destination", c.param("destination"));
            route.addProperty("src_lat", c.param("_srcLT"));
            route.addProperty("src_lng", c.param("_srcLG"));
            route.addProperty("dst_lat", c.param("_dstLT"));
            route.addProperty("dst_lng", c.param("_dstLG"));
            route.addProperty("altitude", c.param("_ALT"));
            route.addProperty("via", str(shortest, "Via"));
            route.addProperty("distance", str(shortest, "Distance"));
            route.addProperty("duration", str(shortest, "Duration"));
            route.addProperty("is_planned", c.param("is_planned"));
            String now = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).format(new java.util.Date());
            route.addProperty("starting_date", now.substring(0, 10));
            route.addProperty("starting_time", now.substring(11));
            route.addProperty("created_at", now);
            route.addProperty("polyline", Geo.encode(line));
            route.add("routes", wp);
            s.store.routes.put(id, route);
            ReplacementServer.log("route " + id + " for user " + user.get("id") + ": " + c.param("source") + " -> " + c.param("destination"));
            JsonObject o = ReplacementServer.answer(1, "Route found");
            JsonObject data = new JsonObject();
            data.addProperty("id", id);
            o.add("data", data);
            o.add("string", tips(shortest, near));
            return o;
        });
        // a stored trip to drive again or resume: its ends, line, rest points and the places along it
        s.route("GET", "routes/start-planned-trips/{route}/{user}", c -> {
            JsonObject user = s.store.sessionUser(c);
            if (user == null) return ReplacementServer.answer(5, "Your session has expired, please log in again");
            // trip id 0: the trip the user started last (the app sends it when no paused trip id was saved)
            JsonObject route = s.store.route("0".equals(c.param("route")) ? String.valueOf(s.store.driving.get(user.get("id").getAsInt())) : c.param("route"));
            if (route == null || !route.get("user_id").getAsString().equals(c.param("user")) || !route.get("user_id").getAsString().equals(user.get("id").getAsString()))
                return stringStatus(ReplacementServer.answer(2, "This trip is not available any more"));
            JsonArray places = s.readData("places.json").getAsJsonArray();
            List<double[]> line = Geo.decode(route.get("polyline").getAsString());
            JsonObject userData = new JsonObject();
            for (String key : new String[]{"id", "source", "src_lat", "src_lng", "destination", "dst_lat", "dst_lng"})
                userData.addProperty(key, route.get(key).getAsString());
            if (route.has("wLineData")) {
                userData.addProperty("wLineData", route.get("wLineData").getAsString());
            } else {
                JsonArray mapLine = new JsonArray();
                for (double[] p : line) {
                    JsonObject point = new JsonObject();
                    point.addProperty("Lat", String.valueOf(p[0]));
                    point.addProperty("Lng", String.valueOf(p[1]));
                    mapLine.add(point);
                }
                JsonObject wLineData = new JsonObject();
                wLineData.add("MapLineData", mapLine);
                userData.addProperty("wLineData", wLineData.toString());
            }
            JsonArray near = placesNear(places, line, 5);
            for (JsonElement e : near) e.getAsJsonObject().add("average", e.getAsJsonObject().get("ratings"));
            JsonArray restPoints = new JsonArray();
            if (route.has("rest_points"))
                for (JsonElement id : route.getAsJsonArray("rest_points"))
                    for (JsonElement e : near)
                        if (e.getAsJsonObject().get("id").getAsString().equals(id.getAsString())) restPoints.add(e);
            userData.add("rest_points", restPoints);
            JsonObject data = new JsonObject();
            data.add("user_data", userData);
            data.add("highway_data", near);
            JsonObject o = stringStatus(ReplacementServer.answer(1, "Trip details"));
            o.add("data", data);
            return o;
        });
        // trips this user saved for later, and the routes this user drove
        s.route("GET", "routes/saved-trips/{id}", c -> tripList(s, c, true));
        s.route("GET", "routes/past-routes/{id}", c -> tripList(s, c, false));
    }

    /** The cities (cities.json and towns.json) or the places (places.json) the server knows. */
    private static JsonArray placeData(ReplacementServer s, String kind) throws java.io.IOException {
        if (!kind.equals("city")) return s.readData("places.json").getAsJsonArray();
        JsonArray cities = s.readData("cities.json").getAsJsonArray();
        cities.addAll(s.readData("towns.json").getAsJsonArray());
        return cities;
    }

    private static JsonObject stringStatus(JsonObject answer) {
        answer.addProperty("status", answer.get("status").getAsString());
        return answer;
    }

    /** A route counts as saved when it was planned for later or saved for later and not completed; every other route was driven. */
    private static boolean isSaved(JsonObject route) {
        boolean completed = route.has("completed") && route.get("completed").getAsBoolean();
        boolean saved = route.has("saved") && route.get("saved").getAsBoolean();
        return !completed && (saved || "1".equals(str(route, "is_planned")));
    }

    private static JsonObject tripList(ReplacementServer s, ReplacementServer.Call c, boolean saved) {
        JsonObject user = s.store.sessionUser(c);
        if (user == null || !user.get("id").getAsString().equals(c.param("id")))
            return stringStatus(ReplacementServer.answer(5, "Your session has expired, please log in again"));
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject r : s.store.routes.values())
            if (r.get("user_id").getAsString().equals(c.param("id")) && isSaved(r) == saved) mine.add(r);
        mine.sort((a, b) -> b.get("id").getAsInt() - a.get("id").getAsInt());
        if (mine.isEmpty())
            return stringStatus(ReplacementServer.answer(2, saved ? "You have no saved trips" : "You have no past trips"));
        JsonArray data = new JsonArray();
        for (JsonObject r : mine) {
            JsonObject t = new JsonObject();
            t.addProperty("id", r.get("id").getAsInt());
            t.addProperty("route_id", r.get("id").getAsString());
            for (String key : new String[]{"user_id", "source", "destination", "src_lat", "src_lng", "dst_lat", "dst_lng",
                    "starting_date", "starting_time", "finish_date", "finish_time", "via", "altitude", "duration", "distance", "created_at"})
                t.addProperty(key, str(r, key));
            t.addProperty("status", saved ? "0" : r.has("completed") && r.get("completed").getAsBoolean() ? "2" : "1");
            t.addProperty("updated_at", r.has("updated_at") ? str(r, "updated_at") : str(r, "created_at"));
            data.add(t);
        }
        JsonObject o = stringStatus(ReplacementServer.answer(1, data.size() + (saved ? " saved trips" : " past trips")));
        o.add("data", data);
        return o;
    }

    /** "lat,lng", or the name of a city or place of the data files. */
    private static double[] point(String value, JsonArray cities, JsonArray places) {
        if (value == null) return null;
        String[] parts = value.split(",");
        try {
            return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (Exception notNumbers) {
            for (JsonArray items : new JsonArray[]{cities, places})
                for (JsonElement e : items)
                    if (e.getAsJsonObject().get("name").getAsString().equalsIgnoreCase(parts[0].trim()))
                        return new double[]{Geo.latOf(e.getAsJsonObject()), Geo.lngOf(e.getAsJsonObject())};
            return null;
        }
    }

    /** One Google directions route through the given corners, with a step about every 40 km. */
    private static JsonObject directionsRoute(List<double[]> corners, JsonArray cities, JsonArray places, List<String> used) {
        JsonArray steps = new JsonArray();
        List<double[]> all = new ArrayList<>();
        boolean toll = false;
        JsonArray tolls = new JsonArray();
        for (JsonElement e : places)
            if ("12".equals(e.getAsJsonObject().get("category_id").getAsString())) tolls.add(e);
        for (int k = 1; k < corners.size(); k++) {
            double[] a = corners.get(k - 1), b = corners.get(k);
            double km = Geo.km(a[0], a[1], b[0], b[1]);
            // Steps are cut at even intervals of about 40 km along a straight segment, not at
            // turns as Google's steps are. For example, a 100 km segment gives round(2.5) = 3
            // steps of about 33 km each. Any segment shorter than 60 km gives a single step.
            int n = Math.max(1, (int) Math.round(km / 40));
            List<double[]> ends = Geo.line(a[0], a[1], b[0], b[1], n);
            for (int i = 1; i < ends.size(); i++) {
                double[] p = ends.get(i - 1), q = ends.get(i);
                double stepKm = Geo.km(p[0], p[1], q[0], q[1]);
                List<double[]> pts = Geo.line(p[0], p[1], q[0], q[1], Math.max(1, (int) Math.round(stepKm)));
                all.addAll(all.isEmpty() ? pts : pts.subList(1, pts.size()));
                JsonObject step = new JsonObject();
                step.add("distance", textValue(distanceText(stepKm * 1000), Math.round(stepKm * 1000)));
                // Google times each step from road speeds and traffic. Here every kilometre counts
                // 60 seconds. For example, a 33.3 km step takes 2000 s, which durationText shows
                // as "33 mins".
                step.add("duration", textValue(durationText(seconds(stepKm)), seconds(stepKm)));
                step.add("start_location", latLng(p));
                step.add("end_location", latLng(q));
                JsonObject poly = new JsonObject();
                poly.addProperty("points", Geo.encode(pts));
                step.add("polyline", poly);
                String towards = Geo.nearest(cities, q[0], q[1]).get("name").getAsString();
                // Google writes turn instructions with road names. Here each step only says Head
                // (for the first step) or Continue, then one of eight compass points, then the
                // city nearest the step's end. A toll plaza of places.json (category 12) lying
                // within 2 km of the step's points is named in an extra div.
                String html = (steps.size() == 0 ? "Head " : "Continue ") + compass(p, q) + " towards <b>" + towards + "</b>";
                for (JsonElement t : tolls) {
                    double[] at = Geo.project(pts, Geo.latOf(t.getAsJsonObject()), Geo.lngOf(t.getAsJsonObject()));
                    if (at[0] < 2) {
                        html += "<div>Toll road: " + t.getAsJsonObject().get("name").getAsString() + "</div>";
                        toll = true;
                    }
                }
                step.addProperty("html_instructions", html);
                step.addProperty("maneuver", steps.size() == 0 ? "" : "straight");
                step.addProperty("travel_mode", "DRIVING");
                steps.add(step);
            }
        }
        double[] from = corners.get(0), to = corners.get(corners.size() - 1), mid = all.get(all.size() / 2);
        double total = Geo.length(all);
        JsonObject leg = new JsonObject();
        leg.add("distance", textValue(distanceText(total * 1000), Math.round(total * 1000)));
        leg.add("duration", textValue(durationText(seconds(total)), seconds(total)));
        // Google gives street addresses for the two ends of a leg. Here each end is described only
        // as "City, State, India", taken from the city nearest that end.
        leg.addProperty("start_address", address(Geo.nearest(cities, from[0], from[1])));
        leg.addProperty("end_address", address(Geo.nearest(cities, to[0], to[1])));
        leg.add("start_location", latLng(from));
        leg.add("end_location", latLng(to));
        leg.add("steps", steps);
        JsonArray legs = new JsonArray();
        legs.add(leg);
        JsonObject route = new JsonObject();
        // the summary names the town nearest the middle of the route, other than its ends and the other routes' towns
        used.add(Geo.nearest(cities, from[0], from[1]).get("name").getAsString());
        used.add(Geo.nearest(cities, to[0], to[1]).get("name").getAsString());
        JsonArray towns = new JsonArray();
        for (JsonElement e : cities)
            if (!used.contains(e.getAsJsonObject().get("name").getAsString())) towns.add(e);
        // Google's summary names the main road of a route. Here it names the town nearest the
        // middle point of the route's points. Both end towns are skipped, and so is any town an
        // earlier route of the same request used. The three routes can therefore show three
        // different names. When every town has been used, the summary is empty.
        String via = towns.size() > 0 ? Geo.nearest(towns, mid[0], mid[1]).get("name").getAsString() : "";
        used.add(via);
        route.addProperty("summary", via);
        route.add("legs", legs);
        JsonObject overview = new JsonObject();
        overview.addProperty("points", Geo.encode(all));
        route.add("overview_polyline", overview);
        JsonArray warnings = new JsonArray();
        if (toll) warnings.add("This route has tolls.");
        route.add("warnings", warnings);
        return route;
    }

    /** Driving time at 60 km/h, in seconds. */
    private static long seconds(double km) {
        // For example, a total of 345 km becomes 20700 s here, and durationText shows this as "5
        // hours 45 mins".
        return Math.round(km * 60);
    }

    private static String distanceText(double metres) {
        return metres < 1000 ? Math.round(metres) + " m"
                : metres < 100000 ? String.format(java.util.Locale.US, "%.1f km", metres / 1000) : String.format(java.util.Locale.US, "%,d km", Math.round(metres / 1000));
    }

    private static String durationText(long seconds) {
        long mins = Math.round(seconds / 60.0), hours = mins / 60;
        mins %= 60;
        String m = mins + (mins == 1 ? " min" : " mins");
        return hours == 0 ? m : hours + (hours == 1 ? " hour " : " hours ") + m;
    }

    private static String compass(double[] p, double[] q) {
        String[] names = {"north", "northeast", "east", "southeast", "south", "southwest", "west", "northwest"};
        double deg = Math.toDegrees(Math.atan2((q[1] - p[1]) * Math.cos(Math.toRadians(p[0])), q[0] - p[0]));
        return names[(int) Math.round(((deg + 360) % 360) / 45) % 8];
    }

    private static String address(JsonObject city) {
        return city.get("name").getAsString() + ", " + city.get("state").getAsString() + ", India";
    }

    private static JsonObject textValue(String text, long value) {
        JsonObject o = new JsonObject();
        o.addProperty("text", text);
        o.addProperty("value", value);
        return o;
    }

    private static JsonObject latLng(double[] p) {
        JsonObject o = new JsonObject();
        o.addProperty("lat", p[0]);
        o.addProperty("lng", p[1]);
        return o;
    }

    /** A route of _WPArr: its distance text ("345 km", "850 m") in km. */
    private static double km(JsonObject route) {
        String d = str(route, "Distance").replace(",", "").trim();
        try {
            double v = Double.parseDouble(d.split(" ")[0]);
            return d.endsWith(" m") ? v / 1000 : v;
        } catch (Exception e) {
            return Double.MAX_VALUE;
        }
    }

    /** The points of a _WPArr route: each step's start, then the last step's end. */
    static List<double[]> routeLine(JsonObject route) {
        List<double[]> line = new ArrayList<>();
        JsonObject last = null;
        for (JsonElement group : route.getAsJsonArray("WayPoints"))
            for (JsonElement e : group.getAsJsonArray()) {
                last = e.getAsJsonObject();
                line.add(new double[]{last.get("StartLatitude").getAsDouble(), last.get("StartLongitude").getAsDouble()});
            }
        if (last != null) line.add(new double[]{last.get("EndLatitude").getAsDouble(), last.get("EndLongitude").getAsDouble()});
        return line;
    }

    /** Places of places.json within maxKm of the line, in the order met from its start; each gains "distance" (km from the start). */
    static JsonArray placesNear(JsonArray places, List<double[]> line, double maxKm) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : places) {
            JsonObject p = e.getAsJsonObject();
            double[] at = line.size() > 1 ? Geo.project(line, Geo.latOf(p), Geo.lngOf(p)) : new double[]{Double.MAX_VALUE, 0};
            if (at[0] > maxKm) continue;
            JsonObject copy = p.deepCopy();
            copy.addProperty("distance", String.format(java.util.Locale.US, "%.2f", at[1]));
            found.add(copy);
        }
        found.sort((a, b) -> Double.compare(a.get("distance").getAsDouble(), b.get("distance").getAsDouble()));
        JsonArray out = new JsonArray();
        found.forEach(out::add);
        return out;
    }

    /** Loading tips for a route: its length and time, and what lies along it. */
    private static JsonArray tips(JsonObject route, JsonArray near) {
        int tolls = 0, food = 0, fuel = 0;
        String accident = null;
        for (JsonElement e : near) {
            String cat = e.getAsJsonObject().get("category_id").getAsString();
            if (cat.equals("12")) tolls++;
            if (cat.equals("1") || cat.equals("11")) food++;
            if (cat.equals("3")) fuel++;
            if (cat.equals("20") && accident == null) accident = e.getAsJsonObject().get("distance").getAsString();
        }
        JsonArray tips = new JsonArray();
        tips.add("Your drive via " + str(route, "Via") + " is " + str(route, "Distance") + ", about " + str(route, "Duration"));
        tips.add(food + " places to eat and " + fuel + " fuel stations along this route");
        tips.add(tolls == 0 ? "No toll plazas on this route" : tolls + (tolls == 1 ? " toll plaza" : " toll plazas") + " on this route: keep change ready");
        if (accident != null) tips.add("Accident-prone zone " + Math.round(Double.parseDouble(accident)) + " km from the start: drive carefully");
        return tips;
    }

    // ---------------------------------------------------------------------------------------------
    /** Drive mode: waypoints, categories, alerts, location updates, rest points, trip end. */
    static void driveMode(ReplacementServer s) {
        // 1003 (Feature.WAYPOINTS_FOR_LINEDATA): one chunk of the route's line per loop; the waypoints
        // of places.json near that chunk. The chunks are kept with the route for the later calls.
        s.route("POST", "routes/waypoints-for-line-data-all", c -> {
            JsonObject user = s.store.sessionUser(c);
            if (user == null) return waypointAnswer("5", "Your session has expired, please log in again", null, 0);
            JsonObject route = s.store.route(c.param("route_id"));
            if (route == null) return waypointAnswer("2", "This route is not known, please plan the drive again", null, 0);
            if (busy(s, route)) return waypointAnswer("4", "Server is busy, please try again in a few minutes", null, 0);
            int loop = Integer.parseInt(c.param("loop_count"));
            List<double[]> chunk = lineData(c.param("wLineData"));
            s.store.driveLines.computeIfAbsent(route.get("id").getAsInt(), k -> new java.util.concurrent.ConcurrentSkipListMap<>()).put(loop, chunk);
            s.store.driving.put(user.get("id").getAsInt(), route.get("id").getAsInt());
            route.addProperty("wLineData", c.param("wLineData"));
            return waypointAnswer("1", "Success", waypoints(s, chunk), loop);
        });
        // 1002: the whole line at once; the first page of waypoints and how many pages follow
        s.route("POST", "routes/asynchronous", c -> {
            JsonObject user = s.store.sessionUser(c);
            if (user == null) return waypointAnswer("5", "Your session has expired, please log in again", null, 0);
            JsonObject route = s.store.route(c.param("route_id"));
            if (route == null) return waypointAnswer("2", "This route is not known, please plan the drive again", null, 0);
            if (busy(s, route)) return waypointAnswer("4", "Server is busy, please try again in a few minutes", null, 0);
            java.util.NavigableMap<Integer, List<double[]>> lines = new java.util.concurrent.ConcurrentSkipListMap<>();
            lines.put(0, lineData(c.param("wLineData")));
            s.store.driveLines.put(route.get("id").getAsInt(), lines);
            s.store.driving.put(user.get("id").getAsInt(), route.get("id").getAsInt());
            route.addProperty("wLineData", c.param("wLineData"));
            JsonArray all = waypoints(s, line(s, route));
            return waypointAnswer("1", "Success", page(all, 0), (all.size() - 1) / WAYPOINT_PAGE);
        });
        // 1003 (flag off): the further pages of the line sent with 1002
        s.route("GET", "routes/non-blocking/{route}/{user}/{loop}", c -> {
            if (s.store.sessionUser(c) == null) return waypointAnswer("5", "Your session has expired, please log in again", null, 0);
            JsonObject route = s.store.route(c.param("route"));
            if (route == null) return waypointAnswer("2", "This route is not known, please plan the drive again", null, 0);
            int loop = Integer.parseInt(c.param("loop"));
            return waypointAnswer("1", "Success", page(waypoints(s, line(s, route)), loop), loop);
        });
        // 1001: toll plazas (by the ids the app holds, or along the route) and accident zones along the route
        s.route("GET", "routes/alerts-for-waypoints/{user}/{tolls}", c -> {
            JsonObject user = s.store.sessionUser(c);
            if (user == null) return ReplacementServer.answer(5, "Your session has expired, please log in again");
            Integer routeId = s.store.driving.get(user.get("id").getAsInt());
            java.util.Set<String> tolls = new java.util.HashSet<>(java.util.Arrays.asList(c.param("tolls").split(",")));
            return alerts(s, routeId == null ? null : s.store.routes.get(routeId), tolls);
        });
        s.route("GET", "routes/alerts/{route}", c -> {
            if (s.store.sessionUser(c) == null) return ReplacementServer.answer(5, "Your session has expired, please log in again");
            return alerts(s, s.store.route(c.param("route")), null);
        });
        // categories for FilterActivity (groups with their categories) and the quick filter (flat, then "all filters")
        s.route("GET", "master/categories/{id}", c -> {
            if (s.store.sessionUser(c) == null) return ReplacementServer.answer(5, "Your session has expired, please log in again");
            JsonArray data = new JsonArray();
            for (JsonElement e : s.readData("categories.json").getAsJsonObject().get("categories").getAsJsonArray()) {
                JsonObject cat = e.getAsJsonObject().deepCopy();
                cat.addProperty("position", data.size());
                JsonArray subs = cat.remove("categories").getAsJsonArray();
                cat.addProperty("categories", subs.size() == 0 ? "" : subs.toString());
                data.add(cat);
            }
            JsonObject o = ReplacementServer.answer(1, "Success");
            o.add("data", data);
            return o;
        });
        s.route("GET", "master/quick-filter/{id}", c -> {
            if (s.store.sessionUser(c) == null) return ReplacementServer.answer(5, "Your session has expired, please log in again");
            JsonArray data = new JsonArray();
            JsonObject file = s.readData("categories.json").getAsJsonObject();
            for (JsonElement e : file.get("categories").getAsJsonArray()) {
                List<JsonElement> all = new ArrayList<>();
                all.add(e);
                e.getAsJsonObject().get("categories").getAsJsonArray().forEach(all::add);
                for (JsonElement x : all) {
                    JsonObject cat = x.getAsJsonObject().deepCopy();
                    if (!"1".equals(cat.get("quick").getAsString())) continue;
                    cat.addProperty("position", data.size());
                    cat.addProperty("categories", "");
                    data.add(cat);
                }
            }
            // the grid's last cell opens all the filters
            JsonObject more = file.get("all_filters").getAsJsonObject().deepCopy();
            more.addProperty("position", data.size());
            more.addProperty("categories", "");
            data.add(more);
            JsonObject o = ReplacementServer.answer(1, "Success");
            o.add("data", data);
            return o;
        });
        // 1007: how far along the route a position lies; status 0 when it is off the route
        s.route("GET", "routes/distance/{route}/{lat}/{lng}", c -> {
            if (s.store.sessionUser(c) == null) return ReplacementServer.answer(5, "Your session has expired, please log in again");
            JsonObject route = s.store.route(c.param("route"));
            if (route == null) return ReplacementServer.answer(2, "This route is not known");
            double[] at = Geo.project(line(s, route), Double.parseDouble(c.param("lat")), Double.parseDouble(c.param("lng")));
            if (at[0] > OFF_ROUTE_KM) return ReplacementServer.answer(0, "You are off the route");
            JsonObject o = ReplacementServer.answer(1, "Success");
            o.addProperty("distance", String.format(java.util.Locale.US, "%.3f", at[1]));
            return o;
        });
        // 1004: the car's position (and its recent history); the offers of the shops ahead within reach
        s.route("POST", "routes/location-update/{route}/{user}", c -> {
            JsonObject o = new JsonObject();
            o.addProperty("time", String.valueOf(s.store.promoPeriodMs));
            if (s.store.sessionUser(c) == null) {
                o.addProperty("status", "5");
                o.addProperty("msg", "Your session has expired, please log in again");
                return o;
            }
            JsonObject route = s.store.route(c.param("route"));
            double lat = Double.parseDouble(c.param("latitude")), lng = Double.parseDouble(c.param("longitude"));
            JsonArray data = new JsonArray();
            if (route != null) {
                route.addProperty("last_lat", lat);
                route.addProperty("last_lng", lng);
                List<double[]> line = line(s, route);
                double along = Geo.project(line, lat, lng)[1];
                for (JsonElement e : placesNear(s.readData("places.json").getAsJsonArray(), line, OFF_ROUTE_KM)) {
                    JsonObject wp = e.getAsJsonObject();
                    String promo = wp.has("promo") ? wp.get("promo").getAsString() : null;
                    double ahead = wp.get("distance").getAsDouble() - along;
                    if (promo == null || promo.isEmpty() || ahead < -0.5 || ahead > OFFER_REACH_KM) continue;
                    JsonObject info = new JsonObject();
                    info.addProperty("shop_id", wp.get("id").getAsInt());
                    info.addProperty("promo", promo);
                    data.add(info);
                }
            }
            o.addProperty("status", "1");
            o.addProperty("msg", data.size() + " offers ahead");
            o.add("data", data);
            return o;
        });
        // 1005 / 1006: rest points of the trip
        s.route("GET", "routes/save-rest-point/{route}/{user}/{shop}", c -> {
            if (s.store.sessionUser(c) == null) return ReplacementServer.answer(5, "Your session has expired, please log in again");
            JsonObject route = s.store.route(c.param("route"));
            if (route == null) return ReplacementServer.answer(0, "This route is not known");
            if (place(s, c.param("shop")) == null) return ReplacementServer.answer(0, "This place is not known");
            JsonArray rest = restPoints(route);
            for (JsonElement e : rest)
                if (e.getAsString().equals(c.param("shop"))) return ReplacementServer.answer(0, "Already added as a rest point");
            rest.add(c.param("shop"));
            return ReplacementServer.answer(1, "Rest point added");
        });
        s.route("GET", "routes/remove-rest-point/{route}/{shop}", c -> {
            if (s.store.sessionUser(c) == null) return ReplacementServer.answer(5, "Your session has expired, please log in again");
            JsonObject route = s.store.route(c.param("route"));
            if (route == null) return ReplacementServer.answer(0, "This route is not known");
            JsonArray rest = restPoints(route);
            for (int i = 0; i < rest.size(); i++)
                if (rest.get(i).getAsString().equals(c.param("shop"))) {
                    rest.remove(i);
                    return ReplacementServer.answer(1, "Rest point removed");
                }
            return ReplacementServer.answer(0, "This place is not a rest point of the trip");
        });
        // 1012: the driver saw a toll plaza's charges
        s.route("GET", "review/toll/{toll}/{user}", c -> {
            JsonObject user = s.store.sessionUser(c);
            if (user == null) return ReplacementServer.answer(5, "Your session has expired, please log in again");
            JsonObject toll = place(s, c.param("toll"));
            if (toll == null || !"12".equals(toll.get("category_id").getAsString())) return ReplacementServer.answer(0, "This toll plaza is not known");
            s.store.tollReviews.computeIfAbsent(user.get("id").getAsInt(), k -> new java.util.concurrent.CopyOnWriteArrayList<>()).add(toll.get("id").getAsInt());
            return ReplacementServer.answer(1, "Thank you");
        });
        // 1022: trip end
        s.route("GET", "routes/complete/{route}/{user}", c -> {
            JsonObject user = s.store.sessionUser(c);
            if (user == null) return ReplacementServer.answer(5, "Your session has expired, please log in again");
            JsonObject route = s.store.route(c.param("route"));
            if (route == null || !route.get("user_id").getAsString().equals(user.get("id").getAsString()))
                return ReplacementServer.answer(0, "This trip is not known");
            if (route.has("completed")) return ReplacementServer.answer(3, "This trip is already completed");
            String now = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).format(new java.util.Date());
            route.addProperty("completed", true);
            route.addProperty("finish_date", now.substring(0, 10));
            route.addProperty("finish_time", now.substring(11));
            s.store.driving.remove(user.get("id").getAsInt());
            return ReplacementServer.answer(1, "Trip completed, thank you for driving with Highway Point");
        });
        // keep a planned trip for later
        s.route("GET", "routes/save-for-later/{route}/{user}", c -> {
            JsonObject user = s.store.sessionUser(c);
            if (user == null) return ReplacementServer.answer(5, "Your session has expired, please log in again");
            JsonObject route = s.store.route(c.param("route"));
            if (route == null || !route.get("user_id").getAsString().equals(user.get("id").getAsString()))
                return ReplacementServer.answer(2, "This trip is not known, please plan it again");
            if (route.has("saved")) return ReplacementServer.answer(0, "Trip has been already saved");
            route.addProperty("saved", true);
            return ReplacementServer.answer(1, "Trip has been saved for later");
        });
    }

    /** Places farther from the route line than this are not on it. */
    static final double OFF_ROUTE_KM = 3;
    /** Offers are sent for shops up to this far ahead of the car. */
    static final double OFFER_REACH_KM = 10;
    /** Waypoints per page of routes/asynchronous and routes/non-blocking. */
    static final int WAYPOINT_PAGE = 8;

    private static JsonObject waypointAnswer(String status, String msg, JsonArray data, int loopCount) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("msg", msg);
        o.addProperty("loopCount", loopCount);
        o.addProperty("time", 0);
        o.add("data", data == null ? new JsonArray() : data);
        return o;
    }

    /** More drives under way than the server takes (routes with line data, not completed, other than this one). */
    private static boolean busy(ReplacementServer s, JsonObject route) {
        int active = 0;
        for (Integer id : s.store.driving.values())
            if (id != route.get("id").getAsInt()) active++;
        return active >= s.store.maxDrives;
    }

    /** The points of a wLineData string {"MapLineData":[{"Lat":..,"Lng":..}..]}. */
    private static List<double[]> lineData(String wLineData) {
        List<double[]> points = new ArrayList<>();
        for (JsonElement e : JsonParser.parseString(wLineData).getAsJsonObject().get("MapLineData").getAsJsonArray()) {
            JsonObject p = e.getAsJsonObject();
            points.add(new double[]{p.get("Lat").getAsDouble(), p.get("Lng").getAsDouble()});
        }
        return points;
    }

    /** The route's line as the app sent it in its chunks, else the line search-route stored. */
    private static List<double[]> line(ReplacementServer s, JsonObject route) {
        java.util.NavigableMap<Integer, List<double[]>> chunks = s.store.driveLines.get(route.get("id").getAsInt());
        if (chunks == null || chunks.isEmpty()) return Geo.decode(route.get("polyline").getAsString());
        List<double[]> all = new ArrayList<>();
        chunks.values().forEach(all::addAll);
        return all;
    }

    /** The waypoints near a line, nearest the line's start first; offers come later with location updates. */
    private static JsonArray waypoints(ReplacementServer s, List<double[]> line) throws java.io.IOException {
        JsonArray near = placesNear(s.readData("places.json").getAsJsonArray(), line, OFF_ROUTE_KM);
        for (JsonElement e : near) {
            JsonObject wp = e.getAsJsonObject();
            wp.addProperty("promo", "");
            wp.addProperty("Lat", wp.get("latitude").getAsString());
            wp.addProperty("Lng", wp.get("longitude").getAsString());
            wp.addProperty("average", wp.get("ratings").getAsString());
            wp.addProperty("g_rating", wp.get("ratings").getAsString());
        }
        return near;
    }

    private static JsonArray page(JsonArray all, int loop) {
        JsonArray out = new JsonArray();
        for (int i = loop * WAYPOINT_PAGE; i < Math.min(all.size(), (loop + 1) * WAYPOINT_PAGE); i++) out.add(all.get(i));
        return out;
    }

    private static JsonObject place(ReplacementServer s, String id) throws java.io.IOException {
        for (JsonElement e : s.readData("places.json").getAsJsonArray())
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        return null;
    }

    private static JsonArray restPoints(JsonObject route) {
        if (!route.has("rest_points")) route.add("rest_points", new JsonArray());
        return route.get("rest_points").getAsJsonArray();
    }

    /** AlertDataModelJs: toll plazas (type 1, charges) and accident zones (type 2) along the route. */
    private static JsonObject alerts(ReplacementServer s, JsonObject route, java.util.Set<String> tollIds) throws java.io.IOException {
        JsonArray data = new JsonArray();
        if (route != null) {
            for (JsonElement e : placesNear(s.readData("places.json").getAsJsonArray(), line(s, route), OFF_ROUTE_KM)) {
                JsonObject p = e.getAsJsonObject();
                String cat = p.get("category_id").getAsString();
                boolean toll = cat.equals("12") && (tollIds == null || tollIds.contains(p.get("id").getAsString()));
                if (!toll && !cat.equals("20")) continue;
                JsonObject a = new JsonObject();
                a.addProperty("id", p.get("id").getAsInt());
                a.addProperty("lat", p.get("latitude").getAsString());
                a.addProperty("lng", p.get("longitude").getAsString());
                a.addProperty("type", toll ? "1" : "2");
                a.addProperty("label_1", toll ? p.get("label_1").getAsString() : "");
                a.addProperty("label_2", toll ? p.get("label_2").getAsString() : "");
                a.addProperty("name", p.get("name").getAsString());
                a.addProperty("area", p.get("address").getAsString());
                data.add(a);
            }
        }
        JsonObject o = ReplacementServer.answer(1, data.size() + " alerts on the route");
        JsonObject settings = s.readData("aroundyou.json").getAsJsonObject();
        o.addProperty("fRating", settings.get("fRating").getAsString());
        o.addProperty("rTime", settings.get("rTime").getAsString());
        o.addProperty("time", s.store.promoPeriodMs);
        o.addProperty("promoTc", settings.get("promoTc").getAsString());
        o.addProperty("cashBackTc", settings.get("cashBackTc").getAsString());
        o.add("data", data);
        return o;
    }

    // ---------------------------------------------------------------------------------------------
    /** Search around you. */
    static void aroundYou(ReplacementServer s) {
        // The around-you list (NearByCustomPlacesListRequest): the open places of places.json within
        // radius metres (5000 when not sent) of lat/lng, nearest first; category_id ("1" or "1|3")
        // narrows them. Thresholds and terms come from aroundyou.json.
        s.route("GET", "search/around-you", c -> {
            if (s.store.sessionUser(c) == null) return ReplacementServer.answer(5, "Your session has expired. Please log in again");
            double[] at = latLng(c.param("lat"), c.param("lng"));
            if (at == null) return ReplacementServer.answer(0, "Your location is not known yet");
            double radiusKm = number(c.param("radius"), 5000) / 1000;
            java.util.Set<String> categories = new java.util.HashSet<>();
            if (c.param("category_id") != null && !c.param("category_id").isEmpty())
                categories.addAll(java.util.Arrays.asList(c.param("category_id").split("\\|")));
            JsonArray places = new JsonArray();
            for (JsonObject place : placesAround(s, at, radiusKm)) {
                if (!categories.isEmpty() && !categories.contains(place.get("category_id").getAsString())) continue;
                JsonObject p = place.deepCopy();
                p.add("images", new JsonArray());
                places.add(p);
            }
            JsonObject settings = s.readData("aroundyou.json").getAsJsonObject();
            JsonObject o = ReplacementServer.answer(1, places.size() + " places around you");
            o.addProperty("fRating", settings.get("fRating").getAsString());
            o.addProperty("promoTc", settings.get("promoTc").getAsString());
            o.addProperty("cashBackTc", settings.get("cashBackTc").getAsString());
            JsonObject data = new JsonObject();
            data.add("data", places);
            o.add("data", data);
            return o;
        });
        // Google Places autocomplete (AroundYouSearch): the places and cities whose name holds the
        // input, nearest to location first, at most five.
        s.route("GET", "maps/api/place/autocomplete/json", c -> {
            // Google's autocomplete searches its own place database and reads a key, types and a
            // radius. Here the candidates are only the open places of places.json plus every city
            // and town, kept when the lower-cased input occurs anywhere in the name. For example,
            // "pun" matches "Pune". Without a usable location, the order is the order of the data
            // files.
            String input = c.param("input") == null ? "" : c.param("input").trim().toLowerCase();
            JsonObject o = new JsonObject();
            JsonArray predictions = new JsonArray();
            o.add("predictions", predictions);
            if (input.isEmpty()) {
                o.addProperty("status", "INVALID_REQUEST");
                return o;
            }
            String[] loc = c.param("location") == null ? new String[0] : c.param("location").split(",", -1);
            double[] at = loc.length == 2 ? latLng(loc[0], loc[1]) : null;
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject place : googlePlaces(s))
                if (place.get("name").getAsString().toLowerCase().contains(input)) found.add(place);
            if (at != null) found.sort(Comparator.comparingDouble(p -> Geo.km(at[0], at[1], Geo.latOf(p), Geo.lngOf(p))));
            for (JsonObject place : found.subList(0, Math.min(5, found.size()))) {
                JsonObject prediction = new JsonObject();
                String name = place.get("name").getAsString(), vicinity = place.get("vicinity").getAsString();
                prediction.addProperty("description", vicinity.startsWith(name) ? vicinity : name + ", " + vicinity);
                prediction.addProperty("place_id", place.get("place_id").getAsString());
                JsonObject formatting = new JsonObject();
                formatting.addProperty("main_text", name);
                formatting.addProperty("secondary_text", vicinity);
                prediction.add("structured_formatting", formatting);
                prediction.add("types", place.get("types"));
                predictions.add(prediction);
            }
            o.addProperty("status", predictions.size() > 0 ? "OK" : "ZERO_RESULTS");
            return o;
        });
        // Google Place details of a place_id that autocomplete or nearby search handed out.
        s.route("GET", "maps/api/place/details/json", c -> {
            JsonObject o = new JsonObject();
            for (JsonObject place : googlePlaces(s)) {
                if (!place.get("place_id").getAsString().equals(c.param("placeid"))) continue;
                JsonObject result = googleResult(place);
                // Google gives a full street address here. This server gives the vicinity plus ",
                // India". For a place that is its address field, and for a city it is its state,
                // such as "Maharashtra, India".
                result.addProperty("formatted_address", place.get("vicinity").getAsString() + ", India");
                o.add("result", result);
                o.addProperty("status", "OK");
                return o;
            }
            o.addProperty("status", c.param("placeid") == null ? "INVALID_REQUEST" : "NOT_FOUND");
            return o;
        });
        // Google Places nearby search (NearByPlacesListRequest): places within radius metres of
        // location, nearest first, of a Google type when one is asked for.
        s.route("GET", "maps/api/place/nearbysearch/json", c -> {
            JsonObject o = new JsonObject();
            JsonArray results = new JsonArray();
            o.add("results", results);
            String[] loc = c.param("location") == null ? new String[0] : c.param("location").split(",", -1);
            double[] at = loc.length == 2 ? latLng(loc[0], loc[1]) : null;
            if (at == null) {
                o.addProperty("status", "INVALID_REQUEST");
                return o;
            }
            String type = c.param("type");
            // Google returns at most twenty results per page and a next_page_token for more. Here
            // every match comes in one answer with no token. The radius defaults to 5000 m when
            // missing or unreadable, and only open places of places.json are searched, never
            // cities.
            for (JsonObject place : placesAround(s, at, number(c.param("radius"), 5000) / 1000)) {
                JsonObject g = googlePlace(place);
                // The type can match only the one Google type mapped from the place's category_id,
                // or "establishment". A category outside 1–21 maps to "store".
                if (type != null && !type.isEmpty() && !g.get("types").getAsJsonArray().contains(new com.google.gson.JsonPrimitive(type))) continue;
                JsonObject result = googleResult(g);
                result.add("vicinity", g.get("vicinity"));
                results.add(result);
            }
            o.addProperty("status", results.size() > 0 ? "OK" : "ZERO_RESULTS");
            return o;
        });
        // Google Place photo: a PNG of maxwidth x maxheight in the colour of the place's category.
        s.route("GET", "maps/api/place/photo", c -> {
            // Google returns a photo of the place and needs maxwidth or maxheight, capping both at
            // 1600 px. Here neither is required or capped. maxwidth defaults to 400, and maxheight
            // defaults to the width. A solid PNG is drawn instead of a photo.
            int w = (int) number(c.param("maxwidth"), 400), h = (int) number(c.param("maxheight"), w);
            String category = "0";
            for (JsonObject place : googlePlaces(s))
                if (place.get("place_id").getAsString().equals(c.param("photo_reference")))
                    category = place.has("category_id") ? place.get("category_id").getAsString() : "0";
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(Math.max(1, w), Math.max(1, h), java.awt.image.BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = image.createGraphics();
            // The hue is category × 37 mod 360 degrees. For example, category 3 gives 111°, a
            // green. Cities and unknown photo references use category 0, which gives hue 0, a red.
            g.setColor(java.awt.Color.getHSBColor((Integer.parseInt(category) * 37 % 360) / 360f, 0.5f, 0.9f));
            g.fillRect(0, 0, image.getWidth(), image.getHeight());
            g.dispose();
            java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(image, "png", png);
            return png.toByteArray();
        });
    }

    private static double[] latLng(String lat, String lng) {
        try {
            return new double[]{Double.parseDouble(lat.trim()), Double.parseDouble(lng.trim())};
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The open places of places.json within km of a point, nearest first. */
    private static List<JsonObject> placesAround(ReplacementServer s, double[] at, double km) throws java.io.IOException {
        List<JsonObject> near = new ArrayList<>();
        for (com.google.gson.JsonElement e : s.readData("places.json").getAsJsonArray()) {
            JsonObject place = e.getAsJsonObject();
            if ("1".equals(place.get("status").getAsString()) && Geo.km(at[0], at[1], Geo.latOf(place), Geo.lngOf(place)) <= km)
                near.add(place);
        }
        near.sort(Comparator.comparingDouble(p -> Geo.km(at[0], at[1], Geo.latOf(p), Geo.lngOf(p))));
        return near;
    }

    /** Google type of each category id of places.json (1 Restaurant … 21 State permit). */
    private static final String[] GOOGLE_TYPES = {"point_of_interest", "restaurant", "atm", "gas_station", "car_repair",
            "police", "hospital", "lodging", "pharmacy", "car_repair", "rest_stop", "cafe", "toll", "tourist_attraction",
            "car_repair", "electrician", "park", "bar", "car_repair", "car_dealer", "accident_zone", "local_government_office"};

    /** places.json and cities.json as Google places: place_id, name, vicinity, lat/lng, types (and the place's own fields). */
    private static List<JsonObject> googlePlaces(ReplacementServer s) throws java.io.IOException {
        List<JsonObject> all = new ArrayList<>();
        for (com.google.gson.JsonElement e : s.readData("places.json").getAsJsonArray())
            if ("1".equals(e.getAsJsonObject().get("status").getAsString())) all.add(googlePlace(e.getAsJsonObject()));
        for (com.google.gson.JsonElement e : placeData(s, "city")) {
            JsonObject city = e.getAsJsonObject(), g = new JsonObject();
            g.addProperty("place_id", "city-" + city.get("name").getAsString());
            g.add("name", city.get("name"));
            g.addProperty("vicinity", city.get("state").getAsString());
            g.add("lat", city.get("lat"));
            g.add("lng", city.get("lng"));
            JsonArray types = new JsonArray();
            types.add("locality");
            types.add("political");
            g.add("types", types);
            all.add(g);
        }
        return all;
    }

    private static JsonObject googlePlace(JsonObject place) {
        JsonObject g = place.deepCopy();
        g.addProperty("place_id", "place-" + place.get("id").getAsString());
        g.addProperty("vicinity", place.get("address").getAsString());
        int category = (int) number(place.get("category_id").getAsString(), 0);
        JsonArray types = new JsonArray();
        types.add(category > 0 && category < GOOGLE_TYPES.length ? GOOGLE_TYPES[category] : "store");
        types.add("establishment");
        g.add("types", types);
        return g;
    }

    /** The Google result fields of a place: name, geometry, types, place_id, and for a shop its rating, photo and opening hours. */
    private static JsonObject googleResult(JsonObject g) {
        JsonObject result = new JsonObject();
        result.add("name", g.get("name"));
        JsonObject location = new JsonObject();
        location.addProperty("lat", Geo.latOf(g));
        location.addProperty("lng", Geo.lngOf(g));
        JsonObject geometry = new JsonObject();
        geometry.add("location", location);
        result.add("geometry", geometry);
        result.add("place_id", g.get("place_id"));
        result.add("types", g.get("types"));
        if (g.has("ratings") && !g.get("ratings").getAsString().isEmpty())
            result.addProperty("rating", g.get("ratings").getAsDouble());
        if (g.has("category_id")) {
            JsonArray photos = new JsonArray();
            JsonObject photo = new JsonObject();
            photo.add("photo_reference", g.get("place_id"));
            photo.addProperty("width", 400);
            photo.addProperty("height", 400);
            photos.add(photo);
            result.add("photos", photos);
            JsonObject hours = new JsonObject();
            hours.addProperty("open_now", openNow(g.get("fulltime").getAsString(), g.get("timings").getAsString()));
            result.add("opening_hours", hours);
        }
        return result;
    }

    /** Whether a shop is open now in India: always when fulltime, else within its "07:00 AM - 11:00 PM" timings. */
    private static boolean openNow(String fulltime, String timings) {
        if ("true".equals(fulltime)) return true;
        String[] span = timings.split(" - ");
        if (span.length != 2) return false;
        java.time.format.DateTimeFormatter f = java.time.format.DateTimeFormatter.ofPattern("hh:mm a", java.util.Locale.ENGLISH);
        java.time.LocalTime now = java.time.LocalTime.now(java.time.ZoneId.of("Asia/Kolkata"));
        java.time.LocalTime from = java.time.LocalTime.parse(span[0].trim(), f), to = java.time.LocalTime.parse(span[1].trim(), f);
        return from.isBefore(to) ? !now.isBefore(from) && now.isBefore(to) : !now.isBefore(from) || now.isBefore(to);
    }

    // ---------------------------------------------------------------------------------------------
    /** Reviews, drafts, quick rating, QR discount, offers, rewards, rate the app. */
    static void reviewsAndOffers(ReplacementServer s) {
        // full review (1019): stars, text, offer used, visit type, bill photo (Base64 JPEG)
        s.route("POST", "review/review-submit/{shop}/{user}", c -> {
            JsonObject user = sessionOf(s, c, c.param("user"));
            if (user == null) return ReplacementServer.answer(5, SESSION_EXPIRED);
            JsonObject shop = place(s, c.param("shop"));
            if (shop == null) return ReplacementServer.answer(0, "Shop not found");
            int rating = (int) number(c.param("rating"), 0);
            if (rating < 1 || rating > 5) return ReplacementServer.answer(0, "Please rate " + shop.get("name").getAsString() + " with 1 to 5 stars");
            int billBytes = 0;
            String bill = c.param("bill_image");
            if (bill != null && !bill.trim().isEmpty()) {
                byte[] jpeg;
                try {
                    jpeg = java.util.Base64.getMimeDecoder().decode(bill);
                } catch (IllegalArgumentException e) {
                    jpeg = new byte[0];
                }
                if (jpeg.length < 3 || (jpeg[0] & 0xff) != 0xFF || (jpeg[1] & 0xff) != 0xD8)
                    return ReplacementServer.answer(0, "The bill photo could not be read. Please attach it again");
                billBytes = jpeg.length;
            }
            JsonObject review = action(user, shop, "review");
            review.addProperty("rating", rating);
            review.addProperty("review", String.valueOf(c.param("review")));
            review.addProperty("offer", "true".equals(c.param("offer")));
            review.addProperty("visit_type", String.valueOf(c.param("visit_type")));
            review.addProperty("bill_bytes", billBytes);
            JsonObject points = offersData(s).getAsJsonObject("points");
            boolean cashback = !shop.get("ruto_offer").getAsString().isEmpty(), promo = !shop.get("promo").getAsString().isEmpty();
            review.addProperty("points", points.get("review").getAsInt()
                    + (billBytes > 0 && cashback ? points.get("bill_photo").getAsInt() : 0)
                    + (review.get("offer").getAsBoolean() && promo ? points.get("offer_used").getAsInt() : 0));
            boolean updated = replaceAction(s, review);
            return updated
                    ? ReplacementServer.answer(3, "Your review of " + shop.get("name").getAsString() + " has been updated")
                    : ReplacementServer.answer(1, "Thank you for reviewing " + shop.get("name").getAsString() + ". You earned " + review.get("points").getAsInt() + " points");
        });
        // quick rating of a shop: user_id, rating (and from the stop dialog feedback, money)
        s.route("POST", "review/shop/{shop}", c -> {
            JsonObject user = s.store.sessionUser(c);
            if (user == null) return ReplacementServer.answer(5, SESSION_EXPIRED);
            JsonObject errors = new JsonObject();
            String userId = c.param("user_id");
            if (userId == null || userId.isEmpty()) errors.add("user_id", list("The user id field is required."));
            else if (!userId.equals(user.get("id").getAsString())) errors.add("user_id", list("The selected user id is invalid."));
            double rating = number(c.param("rating"), 0);
            if (rating < 1) errors.add("rating", list("The rating field is required."));
            else if (rating > 5) errors.add("rating", list("The rating may not be greater than 5."));
            if (errors.size() > 0) return withMsg(2, errors);
            JsonObject shop = place(s, c.param("shop"));
            if (shop == null) return ReplacementServer.answer(0, "Shop not found");
            JsonObject quick = action(user, shop, "quick_rating");
            quick.addProperty("rating", rating);
            quick.addProperty("feedback", c.param("feedback") == null ? "" : c.param("feedback"));
            quick.addProperty("money", "true".equals(c.param("money")));
            quick.addProperty("points", offersData(s).getAsJsonObject("points").get("quick_rating").getAsInt());
            boolean updated = replaceAction(s, quick);
            String name = shop.get("name").getAsString();
            return ReplacementServer.answer(1, updated ? "Your rating of " + name + " has been updated"
                    : "Thanks for rating " + name + ". You earned " + quick.get("points").getAsInt() + " points");
        });
        // discount at a shop whose QR code the user scanned: once a day per shop
        s.route("GET", "routes/discount/{shop}/{user}", c -> {
            JsonObject user = sessionOf(s, c, c.param("user"));
            if (user == null) return ReplacementServer.answer(5, SESSION_EXPIRED);
            JsonObject shop = place(s, c.param("shop"));
            if (shop == null) return ReplacementServer.answer(0, "Shop not found");
            String name = shop.get("name").getAsString(), promo = shop.get("promo").getAsString();
            if (!"1".equals(shop.get("qr").getAsString()) || promo.isEmpty())
                return ReplacementServer.answer(0, "No discount is available at " + name);
            String today = java.time.LocalDate.now().toString();
            for (JsonObject a : s.store.shopActions)
                if (a.get("kind").getAsString().equals("discount") && a.get("user_id").getAsInt() == user.get("id").getAsInt()
                        && a.get("shop_id").getAsInt() == shop.get("id").getAsInt() && a.get("date").getAsString().startsWith(today))
                    return ReplacementServer.answer(0, "You have already used the discount at " + name + " today");
            JsonObject discount = action(user, shop, "discount");
            discount.addProperty("offer", promo);
            discount.addProperty("points", offersData(s).getAsJsonObject("points").get("discount").getAsInt());
            s.store.shopActions.add(discount);
            return ReplacementServer.answer(1, "Discount unlocked at " + name + ": " + promo + ". Show this at the counter");
        });
        // offers of a state (1008), grouped by route
        s.route("POST", "master/offer/{user_id}", c -> {
            // the app reads an answer only when it has data, so refusals carry an empty list
            if (sessionOf(s, c, c.param("user_id")) == null) return withData(stringStatus(ReplacementServer.answer(5, SESSION_EXPIRED)), new JsonArray());
            JsonObject data = offersData(s);
            String state = String.valueOf(c.param("state"));
            if (!data.getAsJsonObject("states").has(state)) return withData(stringStatus(ReplacementServer.answer(0, "No offers for this state")), new JsonArray());
            JsonArray cities = s.readData("cities.json").getAsJsonArray();
            String today = java.time.LocalDate.now().toString();
            JsonArray offers = new JsonArray();
            java.util.LinkedHashSet<String> routes = new java.util.LinkedHashSet<>();
            for (com.google.gson.JsonElement e : data.getAsJsonObject("states").getAsJsonArray(state)) {
                JsonObject offer = e.getAsJsonObject().deepCopy();
                if (offer.get("start_date").getAsString().compareTo(today) > 0 || offer.get("end_date").getAsString().compareTo(today) < 0) continue;
                JsonObject shop = place(s, offer.get("shop_id").getAsString());
                offer.addProperty("shop_name", shop.get("name").getAsString());
                offer.addProperty("address", shop.get("address").getAsString());
                offer.addProperty("latitude", shop.get("latitude").getAsString());
                offer.addProperty("longitude", shop.get("longitude").getAsString());
                offer.addProperty("status", "1");
                // distance from the city the route starts at
                String route = offer.get("route").getAsString();
                for (com.google.gson.JsonElement ce : cities) {
                    JsonObject city = ce.getAsJsonObject();
                    if (route.startsWith(city.get("name").getAsString())) {
                        double km = Geo.km(city.get("lat").getAsDouble(), city.get("lng").getAsDouble(), Geo.latOf(shop), Geo.lngOf(shop));
                        offer.addProperty("distance", String.format(java.util.Locale.US, "%.1f km from %s", km, city.get("name").getAsString()));
                        break;
                    }
                }
                routes.add(route);
                offers.add(offer);
            }
            JsonObject o = stringStatus(ReplacementServer.answer(1, offers.size() + " offers"));
            o.addProperty("routes", String.join(", ", routes));
            o.addProperty("terms", data.get("terms").getAsString());
            o.add("data", offers);
            return o;
        });
        // details of a shop (1009); its rating counts the users' ratings
        s.route("GET", "master/shop/{shop}/{user}", c -> {
            if (sessionOf(s, c, c.param("user")) == null) return withData(stringStatus(ReplacementServer.answer(5, SESSION_EXPIRED)), new JsonObject());
            JsonObject shop = place(s, c.param("shop"));
            if (shop == null) return withData(stringStatus(ReplacementServer.answer(0, "Shop not found")), new JsonObject());
            JsonObject d = shop.deepCopy();
            d.addProperty("id", shop.get("id").getAsInt());
            d.addProperty("category_id", Integer.parseInt(shop.get("category_id").getAsString()));
            double sum = shop.get("ratings").getAsString().isEmpty() ? 0 : Double.parseDouble(shop.get("ratings").getAsString());
            int n = sum > 0 ? 1 : 0;
            for (JsonObject a : s.store.shopActions)
                if (a.get("shop_id").getAsInt() == shop.get("id").getAsInt() && a.has("rating")) {
                    sum += a.get("rating").getAsDouble();
                    n++;
                }
            d.addProperty("ratings", n == 0 ? "" : String.format(java.util.Locale.US, "%.1f", sum / n));
            java.util.List<String> amenities = new java.util.ArrayList<>();
            for (String code : shop.get("amenities").getAsString().split("\\|"))
                if (code.matches("[1-8]")) amenities.add(AMENITIES[Integer.parseInt(code)]);
            d.addProperty("amenities", String.join(", ", amenities));
            JsonObject o = stringStatus(ReplacementServer.answer(1, "Success"));
            o.add("data", d);
            return o;
        });
        // "use & earn" terms (1010): how points are earned and what the user holds
        s.route("GET", "review/use-terms/{user_id}", c -> {
            JsonObject user = sessionOf(s, c, c.param("user_id"));
            if (user == null) return ReplacementServer.answer(5, SESSION_EXPIRED);
            JsonObject p = offersData(s).getAsJsonObject("points");
            JsonObject o = ReplacementServer.answer(1, "Success");
            o.addProperty("data", "<h3>Use &amp; Earn</h3><ul>"
                    + "<li>Review a shop on your route: " + p.get("review").getAsInt() + " points</li>"
                    + "<li>Attach the bill at a cashback shop: " + p.get("bill_photo").getAsInt() + " more points</li>"
                    + "<li>Use the shop's offer: " + p.get("offer_used").getAsInt() + " more points</li>"
                    + "<li>Scan a shop's QR code for its discount: " + p.get("discount").getAsInt() + " points</li>"
                    + "<li>Rate a shop after a stop: " + p.get("quick_rating").getAsInt() + " points</li></ul>"
                    + "<p>Your points: " + pointsOf(s, user) + "</p>");
            return o;
        });
        // the user rated the app in the store (1018)
        s.route("POST", "master/rated/{user_id}", c -> {
            JsonObject user = sessionOf(s, c, c.param("user_id"));
            if (user == null) return ReplacementServer.answer(5, SESSION_EXPIRED);
            if (!"1".equals(c.param("user_rated"))) return ReplacementServer.answer(0, "Nothing to record");
            s.store.ratedApp.add(user.get("id").getAsInt());
            return ReplacementServer.answer(1, "Thank you for rating Highway Point");
        });
        // feedback about the app
        s.route("POST", "review/feedback/{user_id}", c -> {
            JsonObject user = sessionOf(s, c, c.param("user_id"));
            if (user == null) return ReplacementServer.answer(5, SESSION_EXPIRED);
            if (!user.get("id").getAsString().equals(c.param("user_id"))) return fieldErrors("user_id", "The selected user id is invalid.");
            String text = c.param("feedback") == null ? "" : c.param("feedback").trim();
            if (text.isEmpty()) return ReplacementServer.answer(0, "Please write your feedback");
            JsonObject f = new JsonObject();
            f.addProperty("user_id", user.get("id").getAsInt());
            f.addProperty("feedback", text);
            s.store.appFeedback.add(f);
            return ReplacementServer.answer(1, "Thank you for your feedback, " + user.get("first_name").getAsString());
        });
        // points and rewards (1017): the points the user's actions earned
        s.route("POST", "user/rewards/{user_id}", c -> {
            JsonObject user = sessionOf(s, c, c.param("user_id"));
            if (user == null) return ReplacementServer.answer(5, SESSION_EXPIRED);
            StringBuilder html = new StringBuilder("<h3>Points &amp; Rewards</h3><p>Total points: <b>" + pointsOf(s, user) + "</b></p>");
            StringBuilder rows = new StringBuilder();
            for (JsonObject a : s.store.shopActions)
                if (a.get("user_id").getAsInt() == user.get("id").getAsInt())
                    rows.append("<tr><td>").append(a.get("date").getAsString(), 0, 10).append("</td><td>")
                            .append(a.get("kind").getAsString().equals("review") ? "Review" : a.get("kind").getAsString().equals("discount") ? "Discount" : "Rating").append(": ").append(a.get("shop_name").getAsString())
                            .append("</td><td>+").append(a.get("points").getAsInt()).append("</td></tr>");
            html.append(rows.length() == 0 ? "<p>No points yet. Review a shop on your route to earn your first points.</p>" : "<table>" + rows + "</table>");
            JsonObject o = ReplacementServer.answer(1, "Success");
            o.addProperty("data", html.toString());
            return o;
        });
    }

    static final String SESSION_EXPIRED = "Your session has expired. Please log in again";
    /** Amenity codes of places.json by number, as the app's AmenityUtil names them. */
    static final String[] AMENITIES = {"", "Restroom", "Parking", "Drinking Water", "ATM", "Wi-Fi", "Air Conditioned", "Card Payment", "Baby Care"};

    /** The session's user if the path names that user, else null (status 5). */
    private static JsonObject sessionOf(ReplacementServer s, ReplacementServer.Call c, String pathUser) {
        JsonObject user = s.store.sessionUser(c);
        return user != null && user.get("id").getAsString().equals(pathUser) ? user : null;
    }

    private static JsonObject offersData(ReplacementServer s) throws java.io.IOException {
        return s.readData("offers.json").getAsJsonObject();
    }

    private static JsonObject action(JsonObject user, JsonObject shop, String kind) {
        JsonObject a = new JsonObject();
        a.addProperty("user_id", user.get("id").getAsInt());
        a.addProperty("shop_id", shop.get("id").getAsInt());
        a.addProperty("shop_name", shop.get("name").getAsString());
        a.addProperty("kind", kind);
        a.addProperty("date", java.time.LocalDateTime.now().withNano(0).toString());
        return a;
    }

    /** Adds the action, replacing the same user's earlier one of its kind at that shop; true if it replaced one. */
    private static boolean replaceAction(ReplacementServer s, JsonObject action) {
        boolean replaced = false;
        for (JsonObject a : s.store.shopActions)
            if (a.get("kind").equals(action.get("kind")) && a.get("user_id").equals(action.get("user_id")) && a.get("shop_id").equals(action.get("shop_id")))
                replaced |= s.store.shopActions.remove(a);
        s.store.shopActions.add(action);
        return replaced;
    }

    private static int pointsOf(ReplacementServer s, JsonObject user) {
        int total = 0;
        for (JsonObject a : s.store.shopActions)
            if (a.get("user_id").getAsInt() == user.get("id").getAsInt()) total += a.get("points").getAsInt();
        return total;
    }

    private static JsonObject withData(JsonObject answer, com.google.gson.JsonElement data) {
        answer.add("data", data);
        return answer;
    }

    // ---------------------------------------------------------------------------------------------
    /** Profile edits, change password, invite friends. */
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
        JsonObject msg = new JsonObject();
        msg.add(field, list(text));
        return withMsg(2, msg);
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
