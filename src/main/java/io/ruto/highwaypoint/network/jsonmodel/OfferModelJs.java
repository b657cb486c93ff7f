/*
 * Holds a String status, a list of OfferModel entries and optional routes, terms and msg fields,
 * with a toString for logging. Because status is a String and printed without a check, a missing
 * status shows as "status: null". The other fields are printed only when not null, in the order
 * routes, terms, msg.
 */
package io.ruto.highwaypoint.network.jsonmodel;

import io.ruto.highwaypoint.Model.OfferModel;

import java.util.ArrayList;

public class OfferModelJs {
    public String status;
    public ArrayList<OfferModel> data;
    public String msg, routes, terms;

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder("{ ");
        result.append("status: ").append(status);

        if(data  != null){
            result.append(", data: ").append(data.toString());
        }

        if(routes  != null){
            result.append(", routes: ").append(routes.toString());
        }

        if(terms  != null){
            result.append(", terms: ").append(terms);
        }

        if(msg  != null){
            result.append(", msg: ").append(msg);
        }

        result.append(" }");
        return result.toString();
    }
}
