package io.ruto.highwaypoint.Model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One stored location-history entry; getJSONObject gives the form the loc_data upload carries.
 */
public class LocHistoryModel {
    public double latitude;
    public double longitude;
    public String time;

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * {"latitude":..,"longitude":..,"time":".."}, the same names the other location uploads use.
     */
    public JSONObject getJSONObject() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("latitude", latitude);
            obj.put("longitude", longitude);
            obj.put("time", time);
        } catch (JSONException e) {
            // Only non-finite numbers are refused; the entry then goes without them.
            e.printStackTrace();
        }
        return obj;
    }
}
