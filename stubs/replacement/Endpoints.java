// Replacement server endpoints (see ReplacementServer): the backend paths the running app calls,
// grouped by job.
package replacement;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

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
        // Categories of the filter screen (CategoryListRequest, FilterActivity): the main categories of
        // categories.json, each with its sub-categories as a JSON array in a string, as the app parses them.
        s.route("GET", "master/categories/{user_id}", c -> {
            if (s.store.sessionUser(c) == null) return ReplacementServer.answer(5, "Your session has expired. Please log in again");
            JsonArray mains = new JsonArray();
            for (com.google.gson.JsonElement e : s.readData("categories.json").getAsJsonArray()) {
                JsonObject main = e.getAsJsonObject().deepCopy();
                main.addProperty("categories", main.get("categories").toString());
                mains.add(main);
            }
            JsonObject o = ReplacementServer.answer(1, "Categories");
            o.add("data", mains);
            return o;
        });
        // Google Places autocomplete (AroundYouSearch): the places and cities whose name holds the
        // input, nearest to location first, at most five.
        s.route("GET", "maps/api/place/autocomplete/json", c -> {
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
            for (JsonObject place : placesAround(s, at, number(c.param("radius"), 5000) / 1000)) {
                JsonObject g = googlePlace(place);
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
            int w = (int) number(c.param("maxwidth"), 400), h = (int) number(c.param("maxheight"), w);
            String category = "0";
            for (JsonObject place : googlePlaces(s))
                if (place.get("place_id").getAsString().equals(c.param("photo_reference")))
                    category = place.has("category_id") ? place.get("category_id").getAsString() : "0";
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(Math.max(1, w), Math.max(1, h), java.awt.image.BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = image.createGraphics();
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

    private static double number(String value, double otherwise) {
        try {
            return Double.parseDouble(value.trim());
        } catch (RuntimeException e) {
            return otherwise;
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
        for (com.google.gson.JsonElement e : s.readData("cities.json").getAsJsonArray()) {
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
