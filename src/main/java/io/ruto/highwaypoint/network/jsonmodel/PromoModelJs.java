/*
 * Holds a String status, msg and time and a list of PromoInfo entries, with a toString for
 * logging. status is always printed, even as "null". time, data and msg follow in that order, each
 * only when not null, and the list is printed through each element's toString.
 */
package io.ruto.highwaypoint.network.jsonmodel;

import io.ruto.highwaypoint.Model.PromoInfo;

import java.util.ArrayList;

public class PromoModelJs {

    public String status, msg, time;
    public ArrayList<PromoInfo> data;

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder("{ ");
        result.append("status: ").append(status);

        if(time  != null){
            result.append(", time: ").append(time);
        }

        if(data  != null){
            result.append(", data: ").append(data.toString());
        }

        if(msg  != null){
            result.append(", msg: ").append(msg);
        }

        result.append(" }");
        return result.toString();
    }
}
