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
        // J13 full review (1019): stars, text, offer used, visit type, bill photo (Base64 JPEG)
        s.route("POST", "review/review-submit/{shop}/{user}", c -> {
            JsonObject user = sessionOf(s, c, c.param("user"));
            if (user == null) return ReplacementServer.answer(5, SESSION_EXPIRED);
            JsonObject shop = shopById(s, c.param("shop"));
            if (shop == null) return ReplacementServer.answer(0, "Shop not found");
            int rating = parseInt(c.param("rating"));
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
        // J14, J15 quick rating of a shop: user_id, rating (and from the stop dialog feedback, money)
        s.route("POST", "review/shop/{shop}", c -> {
            JsonObject user = s.store.sessionUser(c);
            if (user == null) return ReplacementServer.answer(5, SESSION_EXPIRED);
            JsonObject errors = new JsonObject();
            String userId = c.param("user_id");
            if (userId == null || userId.isEmpty()) errors.add("user_id", list("The user id field is required."));
            else if (!userId.equals(user.get("id").getAsString())) errors.add("user_id", list("The selected user id is invalid."));
            double rating = parseDouble(c.param("rating"));
            if (rating < 1) errors.add("rating", list("The rating field is required."));
            else if (rating > 5) errors.add("rating", list("The rating may not be greater than 5."));
            if (errors.size() > 0) {
                JsonObject o = new JsonObject();
                o.addProperty("status", 2);
                o.add("msg", errors);
                return o;
            }
            JsonObject shop = shopById(s, c.param("shop"));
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
        // J15 discount at a shop whose QR code the user scanned: once a day per shop
        s.route("GET", "routes/discount/{shop}/{user}", c -> {
            JsonObject user = sessionOf(s, c, c.param("user"));
            if (user == null) return ReplacementServer.answer(5, SESSION_EXPIRED);
            JsonObject shop = shopById(s, c.param("shop"));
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
        // J18 offers of a state (1008), grouped by route
        s.route("POST", "master/offer/{user_id}", c -> {
            // the app reads an answer only when it has data, so refusals carry an empty list
            if (sessionOf(s, c, c.param("user_id")) == null) return withData(stringStatus(5, SESSION_EXPIRED), new JsonArray());
            JsonObject data = offersData(s);
            String state = String.valueOf(c.param("state"));
            if (!data.getAsJsonObject("states").has(state)) return withData(stringStatus(0, "No offers for this state"), new JsonArray());
            JsonArray cities = s.readData("cities.json").getAsJsonArray();
            String today = java.time.LocalDate.now().toString();
            JsonArray offers = new JsonArray();
            java.util.LinkedHashSet<String> routes = new java.util.LinkedHashSet<>();
            for (com.google.gson.JsonElement e : data.getAsJsonObject("states").getAsJsonArray(state)) {
                JsonObject offer = e.getAsJsonObject().deepCopy();
                if (offer.get("start_date").getAsString().compareTo(today) > 0 || offer.get("end_date").getAsString().compareTo(today) < 0) continue;
                JsonObject shop = shopById(s, offer.get("shop_id").getAsString());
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
            JsonObject o = stringStatus(1, offers.size() + " offers");
            o.addProperty("routes", String.join(", ", routes));
            o.addProperty("terms", data.get("terms").getAsString());
            o.add("data", offers);
            return o;
        });
        // J18 details of a shop (1009); its rating counts the users' ratings
        s.route("GET", "master/shop/{shop}/{user}", c -> {
            if (sessionOf(s, c, c.param("user")) == null) return withData(stringStatus(5, SESSION_EXPIRED), new JsonObject());
            JsonObject shop = shopById(s, c.param("shop"));
            if (shop == null) return withData(stringStatus(0, "Shop not found"), new JsonObject());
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
            JsonObject o = stringStatus(1, "Success");
            o.add("data", d);
            return o;
        });
        // J18 "use & earn" terms (1010): how points are earned and what the user holds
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
        // J21 the user rated the app in the store (1018)
        s.route("POST", "master/rated/{user_id}", c -> {
            JsonObject user = sessionOf(s, c, c.param("user_id"));
            if (user == null) return ReplacementServer.answer(5, SESSION_EXPIRED);
            if (!"1".equals(c.param("user_rated"))) return ReplacementServer.answer(0, "Nothing to record");
            s.store.ratedApp.add(user.get("id").getAsInt());
            return ReplacementServer.answer(1, "Thank you for rating Highway Point");
        });
        // J21 feedback about the app
        s.route("POST", "review/feedback/{user_id}", c -> {
            JsonObject user = sessionOf(s, c, c.param("user_id"));
            if (user == null) return ReplacementServer.answer(5, SESSION_EXPIRED);
            if (!user.get("id").getAsString().equals(c.param("user_id"))) {
                JsonObject o = new JsonObject();
                o.addProperty("status", 2);
                JsonObject errors = new JsonObject();
                errors.add("user_id", list("The selected user id is invalid."));
                o.add("msg", errors);
                return o;
            }
            String text = c.param("feedback") == null ? "" : c.param("feedback").trim();
            if (text.isEmpty()) return ReplacementServer.answer(0, "Please write your feedback");
            JsonObject f = new JsonObject();
            f.addProperty("user_id", user.get("id").getAsInt());
            f.addProperty("feedback", text);
            s.store.appFeedback.add(f);
            return ReplacementServer.answer(1, "Thank you for your feedback, " + user.get("first_name").getAsString());
        });
        // J22 points and rewards (1017): the points the user's actions earned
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

    private static JsonObject shopById(ReplacementServer s, String id) throws java.io.IOException {
        for (com.google.gson.JsonElement e : s.readData("places.json").getAsJsonArray())
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        return null;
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

    /** An answer whose status is a string, as OfferModelJs and ShopModelJs read it. */
    private static JsonObject stringStatus(int status, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("status", String.valueOf(status));
        o.addProperty("msg", msg);
        return o;
    }

    private static JsonObject withData(JsonObject answer, com.google.gson.JsonElement data) {
        answer.add("data", data);
        return answer;
    }

    private static JsonArray list(String message) {
        JsonArray a = new JsonArray();
        a.add(message);
        return a;
    }

    private static int parseInt(String v) {
        try {
            return Integer.parseInt(v.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static double parseDouble(String v) {
        try {
            return Double.parseDouble(v.trim());
        } catch (Exception e) {
            return 0;
        }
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
