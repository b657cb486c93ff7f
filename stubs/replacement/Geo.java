// Replacement server: geometry the endpoints compute with (distances on the earth, Google's encoded
// polyline format, distance of a point from a line of points, nearest city).
package replacement;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class Geo {

    /** Great-circle distance in km. */
    public static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Points evenly spaced from a to b, both ends included ({lat, lng} pairs). */
    public static List<double[]> line(double lat1, double lng1, double lat2, double lng2, int segments) {
        List<double[]> points = new ArrayList<>();
        for (int i = 0; i <= segments; i++) {
            double f = (double) i / segments;
            points.add(new double[]{lat1 + (lat2 - lat1) * f, lng1 + (lng2 - lng1) * f});
        }
        return points;
    }

    /** Length of a line of points in km. */
    public static double length(List<double[]> points) {
        double total = 0;
        for (int i = 1; i < points.size(); i++)
            total += km(points.get(i - 1)[0], points.get(i - 1)[1], points.get(i)[0], points.get(i)[1]);
        return total;
    }

    /**
     * Where a point lies against a line: {distance from the line in km, distance along the line from
     * its start to the nearest spot in km}.
     */
    public static double[] project(List<double[]> line, double lat, double lng) {
        double best = Double.MAX_VALUE, along = 0, walked = 0;
        for (int i = 1; i < line.size(); i++) {
            double[] a = line.get(i - 1), b = line.get(i);
            double seg = km(a[0], a[1], b[0], b[1]);
            // flat projection within a segment; segments are short
            double cos = Math.cos(Math.toRadians(a[0]));
            double bx = (b[1] - a[1]) * cos, by = b[0] - a[0], px = (lng - a[1]) * cos, py = lat - a[0];
            double len2 = bx * bx + by * by;
            double t = len2 == 0 ? 0 : Math.max(0, Math.min(1, (px * bx + py * by) / len2));
            double d = km(lat, lng, a[0] + (b[0] - a[0]) * t, a[1] + (b[1] - a[1]) * t);
            if (d < best) {
                best = d;
                along = walked + seg * t;
            }
            walked += seg;
        }
        return new double[]{best, along};
    }

    /** Google's encoded polyline format. */
    public static String encode(List<double[]> points) {
        StringBuilder sb = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            encodeValue(lat - lastLat, sb);
            encodeValue(lng - lastLng, sb);
            lastLat = lat;
            lastLng = lng;
        }
        return sb.toString();
    }

    private static void encodeValue(long v, StringBuilder sb) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            sb.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        sb.append((char) (v + 63));
    }

    public static List<double[]> decode(String encoded) {
        List<double[]> points = new ArrayList<>();
        int index = 0;
        long lat = 0, lng = 0;
        while (index < encoded.length()) {
            long[] r = decodeValue(encoded, index);
            lat += r[0];
            r = decodeValue(encoded, (int) r[1]);
            lng += r[0];
            index = (int) r[1];
            points.add(new double[]{lat / 1e5, lng / 1e5});
        }
        return points;
    }

    private static long[] decodeValue(String s, int index) {
        long result = 0;
        int shift = 0, b;
        do {
            b = s.charAt(index++) - 63;
            result |= (long) (b & 0x1f) << shift;
            shift += 5;
        } while (b >= 0x20);
        return new long[]{(result & 1) != 0 ? ~(result >> 1) : result >> 1, index};
    }

    /** The item of a JSON array of objects with "lat"/"lng" (or "latitude"/"longitude") nearest a point. */
    public static JsonObject nearest(JsonArray items, double lat, double lng) {
        JsonObject best = null;
        double bestKm = Double.MAX_VALUE;
        for (JsonElement e : items) {
            JsonObject o = e.getAsJsonObject();
            double d = km(lat, lng, latOf(o), lngOf(o));
            if (d < bestKm) {
                bestKm = d;
                best = o;
            }
        }
        return best;
    }

    public static double latOf(JsonObject o) {
        return (o.has("lat") ? o.get("lat") : o.get("latitude")).getAsDouble();
    }

    public static double lngOf(JsonObject o) {
        return (o.has("lng") ? o.get("lng") : o.get("longitude")).getAsDouble();
    }
}
