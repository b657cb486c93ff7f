package io.ruto.highwaypoint.utils;

/**
 * Build-time feature flags.
 */
public class Feature {

    /**
     * Waypoints are fetched for the sampled route line (routes/waypoints-for-line-data-all), their
     * distances are worked out on the device in km (DistanceUtil) and alerts come from
     * routes/alerts-for-waypoints. It is on: the line-data path is the one the code completes
     * (CustomLineData, DistanceUtil and getCurrentDistanceForWaypoints exist only for it, and the
     * loop-count and per-position distance paths return early when it is on).
     */
    public static final int WAYPOINTS_FOR_LINEDATA = 1;

    public static boolean isEnabled(int feature) {
        switch (feature) {
            case WAYPOINTS_FOR_LINEDATA:
                return true;
            default:
                return false;
        }
    }
}
