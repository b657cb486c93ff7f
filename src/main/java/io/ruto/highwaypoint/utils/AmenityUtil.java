package io.ruto.highwaypoint.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Names for the amenity codes of a waypoint. WayPointsModel.amenities holds the codes separated by
 * '|', e.g. "1|4|5"; each code is the numeric id of one amenity, like the numeric category ids.
 */
public class AmenityUtil {

    private static final Map<String, String> AMENITIES = new HashMap<>();

    static {
        AMENITIES.put("1", "Restroom");
        AMENITIES.put("2", "Parking");
        AMENITIES.put("3", "Drinking Water");
        AMENITIES.put("4", "ATM");
        AMENITIES.put("5", "Wi-Fi");
        AMENITIES.put("6", "Air Conditioned");
        AMENITIES.put("7", "Card Payment");
        AMENITIES.put("8", "Baby Care");
    }

    /**
     * The name for a code, or "" for an unknown one.
     */
    public static String getAmenityName(String code) {
        if (code == null) {
            return "";
        }
        String name = AMENITIES.get(code.trim());
        return name != null ? name : "";
    }
}
