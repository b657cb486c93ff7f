package io.ruto.highwaypoint.utils;

/**
 * Callback for a tap on a waypoint row in the navigation lists.
 */
public interface IWayPointListener {

    void onWayPointClick(String name, String categoryId, double latitude, double longitude,
                         String side, int position, int shopId);
}
