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
        // J11: keep a planned trip for later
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
        o.addProperty("fRating", "4.0");
        o.addProperty("rTime", "600000");
        o.addProperty("time", s.store.promoPeriodMs);
        o.addProperty("promoTc", "Offers are given by the shops and valid on the day of the trip.");
        o.addProperty("cashBackTc", "Cash back is credited within 7 days of the rated visit.");
        o.add("data", data);
        return o;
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
