/*
 * Holds an int status, a msg, a single RouteDataModel and a String list named string, with a
 * toString for logging. status is always printed. data, string and msg are added in that order
 * only when not null. For example, status 0 with msg "x" gives "{ status: 0, msg: x }".
 */
package io.ruto.highwaypoint.network.jsonmodel;

import io.ruto.highwaypoint.Model.RouteDataModel;

import java.util.ArrayList;

public class RouteValidModelJs {

    public int status;
    public String msg;
    public RouteDataModel data;
    public ArrayList<String> string;

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder("{ ");
        result.append("status: ").append(status);

        if(data != null){
            result.append(", data: ").append(data.toString());
        }

        if(string != null){
            result.append(", string: ").append(string.toString());
        }

        if(msg != null){
            result.append(", msg: ").append(msg);
        }

        result.append(" }");
        return result.toString();
    }
}
