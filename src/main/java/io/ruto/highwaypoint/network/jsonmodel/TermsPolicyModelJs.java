/*
 * Holds an int status, a msg and a single TermsPolicyModel, with a toString for logging. status is
 * always printed, and data and msg are added only when not null, using the model's own toString.
 */
package io.ruto.highwaypoint.network.jsonmodel;

import io.ruto.highwaypoint.Model.TermsPolicyModel;

public class TermsPolicyModelJs {

    public int status;
    public String msg;
    public TermsPolicyModel data;

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder("{ ");
        result.append("status: ").append(status);

        if(data != null){
            result.append(", data: ").append(data.toString());
        }

        if(msg != null){
            result.append(", msg: ").append(msg);
        }

        result.append(" }");
        return result.toString();
    }
}
