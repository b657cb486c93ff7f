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
        // TEMPORARY (remove at merge): homeAndPush registers master/welcome-screen and calls inviteScreen
        s.route("POST", "master/welcome-screen/{user_id}", c -> {
            JsonObject user = s.store.sessionUser(c);
            if (user == null) return ReplacementServer.answer(5, "Session expired! Please login again.");
            return "InviteFriends".equals(c.param("screen")) ? inviteScreen(s, c, user) : ReplacementServer.answer(1, "Success");
        });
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
