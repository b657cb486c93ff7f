// Replacement server endpoints (see ReplacementServer): the backend paths the running app calls,
// grouped by job.
package replacement;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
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
        // Google directions: the first route is the straight line from origin to destination, the
        // alternatives bend through a midpoint pushed off to either side; each is split into steps.
        s.route("GET", "maps/api/directions/json", c -> {
            JsonArray cities = s.readData("cities.json").getAsJsonArray();
            cities.addAll(s.readData("towns.json").getAsJsonArray());
            JsonArray places = s.readData("places.json").getAsJsonArray();
            double[] from = point(c.param("origin"), cities, places), to = point(c.param("destination"), cities, places);
            JsonObject o = new JsonObject();
            JsonArray routes = new JsonArray();
            o.add("routes", routes);
            if (from == null || to == null) {
                o.addProperty("status", "NOT_FOUND");
                return o;
            }
            double bend = 0.18 * Math.hypot(to[0] - from[0], to[1] - from[1]);
            int count = "true".equals(c.param("alternatives")) && Geo.km(from[0], from[1], to[0], to[1]) > 5 ? 3 : 1;
            List<String> used = new ArrayList<>();
            for (int r = 0; r < count; r++) {
                List<double[]> corners = new ArrayList<>();
                corners.add(from);
                if (r > 0) {
                    // perpendicular offset of the midpoint, to the left for route 1, to the right for route 2
                    double side = r == 1 ? 1 : -1, dLat = to[0] - from[0], dLng = to[1] - from[1], len = Math.hypot(dLat, dLng);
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
        // Google place autocomplete: cities and places of the data files whose name has a word starting with the input
        s.route("GET", "maps/api/place/autocomplete/json", c -> {
            String input = String.valueOf(c.param("input")).trim().toLowerCase();
            JsonArray predictions = new JsonArray();
            if (!input.isEmpty()) {
                for (String kind : new String[]{"city", "place"})
                    for (JsonElement e : placeData(s, kind)) {
                        JsonObject item = e.getAsJsonObject();
                        String name = item.get("name").getAsString();
                        int at = (" " + name.toLowerCase()).indexOf(" " + input);
                        if (at < 0 || predictions.size() >= 5) continue;
                        JsonObject p = new JsonObject();
                        p.addProperty("place_id", kind + ":" + (kind.equals("city") ? name : item.get("id").getAsString()));
                        p.addProperty("description", name + ", " + item.get("state").getAsString() + ", India");
                        JsonObject formatting = new JsonObject();
                        formatting.addProperty("main_text", name);
                        formatting.addProperty("secondary_text", item.get("state").getAsString() + ", India");
                        JsonObject match = new JsonObject();
                        match.addProperty("offset", at);
                        match.addProperty("length", input.length());
                        JsonArray matches = new JsonArray();
                        matches.add(match);
                        formatting.add("main_text_matched_substrings", matches);
                        p.add("structured_formatting", formatting);
                        predictions.add(p);
                    }
            }
            JsonObject o = new JsonObject();
            o.add("predictions", predictions);
            o.addProperty("status", predictions.size() > 0 ? "OK" : "ZERO_RESULTS");
            return o;
        });
        // Google place details for a place_id of the autocomplete answer
        s.route("GET", "maps/api/place/details/json", c -> {
            String[] id = String.valueOf(c.param("placeid") != null ? c.param("placeid") : c.param("place_id")).split(":", 2);
            JsonObject found = null;
            if (id.length == 2)
                for (JsonElement e : placeData(s, id[0])) {
                    JsonObject item = e.getAsJsonObject();
                    if ((id[0].equals("city") ? item.get("name") : item.get("id")).getAsString().equals(id[1])) found = item;
                }
            JsonObject o = new JsonObject();
            if (found == null) {
                o.addProperty("status", "NOT_FOUND");
                return o;
            }
            JsonObject result = new JsonObject();
            result.addProperty("place_id", id[0] + ":" + id[1]);
            result.addProperty("name", found.get("name").getAsString());
            result.addProperty("formatted_address", (found.has("address") ? found.get("address").getAsString() : found.get("name").getAsString())
                    + ", " + found.get("state").getAsString() + ", India");
            if (found.has("ratings")) result.addProperty("rating", found.get("ratings").getAsString());
            JsonObject geometry = new JsonObject();
            geometry.add("location", latLng(new double[]{Geo.latOf(found), Geo.lngOf(found)}));
            result.add("geometry", geometry);
            o.add("result", result);
            o.addProperty("status", "OK");
            return o;
        });
        // a stored trip to drive again or resume: its ends, line, rest points and the places along it
        s.route("GET", "routes/start-planned-trips/{route}/{user}", c -> {
            JsonObject user = s.store.sessionUser(c);
            if (user == null) return ReplacementServer.answer(5, "Your session has expired, please log in again");
            JsonObject route = s.store.route(c.param("route"));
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

    /** The cities (cities.json and towns.json) or the places (places.json) the place search knows. */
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
            int n = Math.max(1, (int) Math.round(km / 40));
            List<double[]> ends = Geo.line(a[0], a[1], b[0], b[1], n);
            for (int i = 1; i < ends.size(); i++) {
                double[] p = ends.get(i - 1), q = ends.get(i);
                double stepKm = Geo.km(p[0], p[1], q[0], q[1]);
                List<double[]> pts = Geo.line(p[0], p[1], q[0], q[1], Math.max(1, (int) Math.round(stepKm)));
                all.addAll(all.isEmpty() ? pts : pts.subList(1, pts.size()));
                JsonObject step = new JsonObject();
                step.add("distance", textValue(distanceText(stepKm * 1000), Math.round(stepKm * 1000)));
                step.add("duration", textValue(durationText(seconds(stepKm)), seconds(stepKm)));
                step.add("start_location", latLng(p));
                step.add("end_location", latLng(q));
                JsonObject poly = new JsonObject();
                poly.addProperty("points", Geo.encode(pts));
                step.add("polyline", poly);
                String towards = Geo.nearest(cities, q[0], q[1]).get("name").getAsString();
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

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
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
