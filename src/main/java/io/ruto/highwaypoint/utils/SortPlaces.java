/*
 * Orders waypoints by great-circle distance from a fixed origin, nearest first, for any sorting
 * call that takes a Comparator.
 */
package io.ruto.highwaypoint.utils;

import com.google.android.gms.maps.model.LatLng;

import io.ruto.highwaypoint.Model.WayPointsModel;

import java.util.Comparator;

public class SortPlaces implements Comparator<WayPointsModel> {


    public LatLng origin;

    public SortPlaces(LatLng origin){
        this.origin =  origin;
    }

    @Override
    public int compare(WayPointsModel lhs, WayPointsModel rhs) {

        // Coordinates are stored as strings and parsed again on every comparison; a null throws
        // NullPointerException and non-numeric text throws NumberFormatException, which aborts the
        // sort.
        double lhsLat = Double.parseDouble(lhs.latitude);
        double lhsLong = Double.parseDouble(lhs.longitude);
        double rhsLat = Double.parseDouble(rhs.latitude);
        double rhsLong = Double.parseDouble(rhs.longitude);

        double d1 = distance(origin.latitude, origin.longitude, lhsLat, lhsLong);
        double d2 = distance(origin.latitude, origin.longitude, rhsLat, rhsLong);

        // Negative when lhs is closer, so an ascending sort puts the nearest waypoint first.
        return Double.compare(d1, d2);
    }

    // Haversine distance on a sphere with the earth's equatorial radius in meters
    public double distance(double lat1, double lon1, double lat2, double lon2) {
        double latTerm = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2.0), 2.0);
        double cosLat1 = Math.cos(Math.toRadians(lat1));
        double cosProduct = Math.cos(Math.toRadians(lat2)) * cosLat1;
        // Example: from 0,0 to 0,1 the latitude term is 0 and the longitude term is
        // sin²(0.5°)≈7.615e-5. Then 2·6378137·asin(0.0087265) gives about 111,319 meters.
        return Math.asin(Math.sqrt(Math.pow(Math.sin(Math.toRadians(lon2 - lon1) / 2.0), 2.0) * cosProduct + latTerm)) * 2.0 * 6378137.0;
    }
}
