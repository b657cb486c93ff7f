package io.ruto.highwaypoint.MapJSONParser;

import io.ruto.highwaypoint.Model.PathModel;
import io.ruto.highwaypoint.Model.PathSegmentModel;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a Google Directions response (with alternatives) into one PathModel per route.
 */
public class DataParser {

    /**
     * For each route: the summary ("via"), the distance and duration texts (e.g. "345 km",
     * "5 hours 10 mins"; the request has no waypoints, so a route has one leg), the start and end
     * address and position, and isTollRoad when a warning or a step instruction mentions a toll.
     * mPath holds every point of the decoded step polylines as "lat"/"lng" strings. mPathSegments
     * holds one PathSegmentModel per step, keyed by the step number (0, 1, 2 ...): its start and
     * end position,
     * the initial bearing in degrees, the distance in metres and duration in seconds, and the
     * html instructions and maneuver.
     */
    public ArrayList<PathModel> parse(JSONObject jObject) throws JSONException {
        ArrayList<PathModel> routes = new ArrayList<>();
        JSONArray jRoutes = jObject.getJSONArray("routes");
        for (int i = 0; i < jRoutes.length(); i++) {
            JSONObject jRoute = jRoutes.getJSONObject(i);
            PathModel pathModel = new PathModel();
            pathModel.mPath = new ArrayList<>();
            pathModel.mSummary = jRoute.optString("summary", "");

            JSONArray jWarnings = jRoute.optJSONArray("warnings");
            if (jWarnings != null) {
                for (int w = 0; w < jWarnings.length(); w++) {
                    if (jWarnings.optString(w).toLowerCase().contains("toll")) {
                        pathModel.isTollRoad = true;
                    }
                }
            }

            JSONObject leg = jRoute.getJSONArray("legs").getJSONObject(0);
            pathModel.mStartAddress = leg.optString("start_address", "");
            pathModel.mEndAddress = leg.optString("end_address", "");
            pathModel.mStartLat = leg.getJSONObject("start_location").getDouble("lat");
            pathModel.mStartLng = leg.getJSONObject("start_location").getDouble("lng");
            pathModel.mEndLat = leg.getJSONObject("end_location").getDouble("lat");
            pathModel.mEndLng = leg.getJSONObject("end_location").getDouble("lng");
            pathModel.mDistance = leg.getJSONObject("distance").getString("text");
            pathModel.mDuration = leg.getJSONObject("duration").getString("text");

            JSONArray jSteps = leg.getJSONArray("steps");
            for (int k = 0; k < jSteps.length(); k++) {
                JSONObject jStep = jSteps.getJSONObject(k);
                for (double[] point : decodePoly(jStep.getJSONObject("polyline").getString("points"))) {
                    HashMap<String, String> hm = new HashMap<>();
                    hm.put("lat", Double.toString(point[0]));
                    hm.put("lng", Double.toString(point[1]));
                    pathModel.mPath.add(hm);
                }

                PathSegmentModel segment = new PathSegmentModel();
                JSONObject start = jStep.getJSONObject("start_location");
                JSONObject end = jStep.getJSONObject("end_location");
                segment.mStartLatitude = Double.toString(start.getDouble("lat"));
                segment.mStartLongitude = Double.toString(start.getDouble("lng"));
                segment.mEndLatitude = Double.toString(end.getDouble("lat"));
                segment.mEndLongitude = Double.toString(end.getDouble("lng"));
                segment.mBearing = Double.toString(bearing(start.getDouble("lat"), start.getDouble("lng"),
                        end.getDouble("lat"), end.getDouble("lng")));
                segment.mDistance = Long.toString(jStep.getJSONObject("distance").getLong("value"));
                segment.mDuration = Long.toString(jStep.getJSONObject("duration").getLong("value"));
                segment.mHtmlInstructions = jStep.optString("html_instructions", "");
                segment.mManeuver = jStep.optString("maneuver", "");
                if (segment.mHtmlInstructions.toLowerCase().contains("toll")) {
                    pathModel.isTollRoad = true;
                }
                ArrayList<PathSegmentModel> segments = new ArrayList<>();
                segments.add(segment);
                pathModel.mPathSegments.put(k, segments);
            }
            routes.add(pathModel);
        }
        return routes;
    }

    /**
     * Decodes an encoded polyline (Google's polyline algorithm) into {lat, lng} pairs.
     */
    private static ArrayList<double[]> decodePoly(String encoded) {
        ArrayList<double[]> poly = new ArrayList<>();
        int index = 0, len = encoded.length();
        int lat = 0, lng = 0;
        while (index < len) {
            int b, shift = 0, result = 0;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            lat += ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));

            shift = 0;
            result = 0;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            lng += ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));

            poly.add(new double[]{lat / 1E5, lng / 1E5});
        }
        return poly;
    }

    /**
     * Initial bearing from the first point to the second, in degrees 0 to 360.
     */
    private static double bearing(double lat1, double lng1, double lat2, double lng2) {
        double phi1 = Math.toRadians(lat1);
        double phi2 = Math.toRadians(lat2);
        double dLng = Math.toRadians(lng2 - lng1);
        double y = Math.sin(dLng) * Math.cos(phi2);
        double x = Math.cos(phi1) * Math.sin(phi2) - Math.sin(phi1) * Math.cos(phi2) * Math.cos(dLng);
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }
}
