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
        ReplacementServer.Store st = s.store;
        // J2 log in: an OTP for a registered mobile (LoginRequest, and the OTP screen's resend)
        s.route("POST", "user/otp-login", c -> {
            String mobile = mobile(c.param("mobile"));
            if (mobile == null) return ReplacementServer.answer(2, "Please enter a valid 10-digit mobile number");
            // a sign-up waiting for its OTP asks again through this request too (the OTP screen's resend)
            if (st.userByMobile(mobile) == null && !st.pendingSignUps.containsKey(mobile))
                return ReplacementServer.answer(3, "This mobile number is not registered. Please register.");
            return sendOtp(st, mobile);
        });
        // J2/J3 verify the OTP: logs a user in, or (reg_key=register) creates the pending user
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
        // J3 register: names for a new mobile, then an OTP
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
        // J4 Facebook: 1 known account, 3 a mobile user with this email, 6 new, 2 missing fields, 0 disabled, 4 too many tries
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
        // J4 Facebook sign-up: an OTP for the mobile the Facebook user gives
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
        // J4 Facebook verify: links the Facebook id to the mobile's user, or creates the user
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
        // J25 Google's token service and userinfo (googleapis base): the account behind a token
        s.route("POST", "oauth2/v4/token", c -> {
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
            o.addProperty("id", Integer.toString(Math.abs(email.hashCode())));
            o.addProperty("email", email);
            o.addProperty("verified_email", true);
            return o;
        });
        // J25 Google sign-in on the older screen: the user with this email, or a new one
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
            JsonObject o = ReplacementServer.answer(1, "Logged in");
            o.addProperty("password_bool", st.passwords.containsKey(user.get("id").getAsInt()));
            o.add("data", legacyUser(user));
            return o;
        });
        // J25 sign-up with email and password (SignupPasswordActivity)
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
            st.passwords.put(user.get("id").getAsInt(), c.param("password"));
            ReplacementServer.log("verification mail to " + c.param("email") + " for user " + user.get("id"));
            JsonObject o = ReplacementServer.answer(1, "We have sent a verification link to " + c.param("email") + ". Please verify your email address and log in.");
            o.add("data", legacyUser(user));
            return o;
        });
        // J25 forgotten password: a reset link to a known email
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
    /** J6–J8, J17, J23: home, weather, geocode, push token, fuel prices. */
    static void homeAndPush(ReplacementServer s) {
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
