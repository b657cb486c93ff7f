/*
 * Holds a String status and msg, int loopCount and time, and a list of WayPointsModel entries,
 * with a toString for logging. status, loopCount and time are always printed, even when null or 0.
 * For example, defaults give "{ status: null, loopCount: 0, time: 0 }", and data and msg follow
 * only when set.
 */
package io.ruto.highwaypoint.network.jsonmodel;

import io.ruto.highwaypoint.Model.WayPointsModel;

import java.util.ArrayList;

public class WayPointModelJs {
    public String status, msg;
    public int loopCount, time;
    public ArrayList<WayPointsModel> data;

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder("{ ");
        result.append("status: ").append(status);
        result.append(", loopCount: ").append(loopCount);
        result.append(", time: ").append(time);

        if (data != null) {
            result.append(", data: ").append(data.toString());
        }

        if (msg != null) {
            result.append(", msg: ").append(msg);
        }

        result.append(" }");
        return result.toString();
    }
}
