package io.ruto.highwaypoint.utils;

import io.ruto.highwaypoint.Model.CustomLineData;
import io.ruto.highwaypoint.Model.WayPointsModel;

/**
 * Great-circle distances in km for the sampled route line (CustomLineData).
 */
public class DistanceUtil {

    public static final double EARTH_RADIUS_KM = 6371.0;

    /**
     * Index of the line sample nearest to the waypoint. The line array may end with unfilled
     * (null) slots, which are skipped.
     */
    public static int getIndex(CustomLineData[] lineData, WayPointsModel wayPoint) {
        return getIndex(lineData, Double.parseDouble(wayPoint.latitude), Double.parseDouble(wayPoint.longitude));
    }

    private static int getIndex(CustomLineData[] lineData, double lat, double lng) {
        double cosLat = Math.cos(Math.toRadians(lat));
        double sinLat = Math.sin(Math.toRadians(lat));
        int index = 0;
        double min = Double.MAX_VALUE;
        for (int i = 0; i < lineData.length; i++) {
            CustomLineData point = lineData[i];
            if (point == null) {
                continue;
            }
            double d = distance(point.getCosLat(), cosLat, point.getSinLat(), sinLat, point.getLng(), lng);
            if (d < min) {
                min = d;
                index = i;
            }
        }
        return index;
    }

    /**
     * Distance in km between two points given in degrees.
     */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double radLat1 = Math.toRadians(lat1);
        double radLat2 = Math.toRadians(lat2);
        return distance(Math.cos(radLat1), Math.cos(radLat2), Math.sin(radLat1), Math.sin(radLat2), lng1, lng2);
    }

    /**
     * Distance in km by the spherical law of cosines, from the precomputed cosine and sine of both
     * latitudes and the two longitudes in degrees.
     */
    public static double distance(double cosLat1, double cosLat2, double sinLat1, double sinLat2,
                                  double lng1, double lng2) {
        double cosAngle = sinLat1 * sinLat2 + cosLat1 * cosLat2 * Math.cos(Math.toRadians(lng2 - lng1));
        // Rounding can push the cosine of a near-zero angle just past 1.
        cosAngle = Math.max(-1.0, Math.min(1.0, cosAngle));
        return EARTH_RADIUS_KM * Math.acos(cosAngle);
    }

    /**
     * How far along the line, in km, the given position is: the cumulative distance of the nearest
     * sample plus the direct distance to it (the same measure the waypoints get).
     */
    public static double calculateDistance(double lat, double lng, CustomLineData[] lineData) {
        CustomLineData nearest = lineData[getIndex(lineData, lat, lng)];
        return nearest.getDistance() + distance(nearest.getLat(), nearest.getLng(), lat, lng);
    }
}
