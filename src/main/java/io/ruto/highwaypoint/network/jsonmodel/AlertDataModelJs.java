/*
 * Holds a status code, a list of AlertDataModel entries and several optional text fields, with a
 * toString for logging. toString always prints status and skips every text field that is null. It
 * prints the entries through each element's own toString. For example, status 1 and msg "ok" give
 * "{ status: 1, msg: ok }".
 */
package io.ruto.highwaypoint.network.jsonmodel;

import io.ruto.highwaypoint.Model.AlertDataModel;

import java.util.ArrayList;

public class AlertDataModelJs {

    public int status;
    public ArrayList<AlertDataModel> data;
    public String msg, date, fRating, rTime, distance, disclaimer;

    public String promoTc, cashBackTc;
    public int time;

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder("{ ");
        result.append("status: ").append(status);

        if(data  != null){
            result.append(", data: ").append(data.toString());
        }

        if(msg  != null){
            result.append(", msg: ").append(msg);
        }

        // The output order differs from the field order. promoTc and cashBackTc come before rTime,
        // distance and disclaimer.
        if(date  != null){
            result.append(", date: ").append(date);
        }

        if(fRating  != null){
            result.append(", fRating: ").append(fRating);
        }

        if(promoTc  != null){
            result.append(", promoTc: ").append(promoTc);
        }

        if(cashBackTc  != null){
            result.append(", cashBackTc: ").append(cashBackTc);
        }

        if(rTime  != null){
            result.append(", rTime: ").append(rTime);
        }

        if(distance  != null){
            result.append(", distance: ").append(distance);
        }

        if(disclaimer  != null){
            result.append(", disclaimer: ").append(disclaimer);
        }

        // Zero and negative values of time are left out, so a real time of 0 never shows.
        if(time > 0){
            result.append(", time: ").append(time);
        }

        result.append(" }");
        return result.toString();
    }
}
