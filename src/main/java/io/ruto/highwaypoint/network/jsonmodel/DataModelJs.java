/*
 * Holds a status and rate, three String lists and many optional String fields, with a toString for
 * logging. The lists start out empty rather than null, so toString prints them unless they are
 * replaced with null. Fields that are null are skipped, and wb is never printed. An untouched
 * instance prints "{ status: 0, referrals: [], amount: [], bonus: [], rate: 0 }".
 */
package io.ruto.highwaypoint.network.jsonmodel;

import java.util.ArrayList;

public class DataModelJs {
    public int status, rate;
    /**
     * These lists start empty so that reading them never meets null unless a null is assigned.
     */
    public ArrayList<String> referrals = new ArrayList<>();
    public ArrayList<String> amount = new ArrayList<>();
    public ArrayList<String> bonus = new ArrayList<>();
    public String msg, data, update, wb, terms, serve_area, fuel_update, rCount, title, content, refer_text;

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder("{ ");
        result.append("status: ").append(status);

        if(msg != null){
            result.append(", msg: ").append(msg);
        }

        if(data != null){
            result.append(", data: ").append(data.toString());
        }

        if(serve_area != null){
            result.append(", serve_area: ").append(serve_area.toString());
        }

        if(fuel_update != null){
            result.append(", fuel_update: ").append(fuel_update.toString());
        }

        if(rCount != null){
            result.append(", rCount: ").append(rCount.toString());
        }

        if(referrals != null){
            result.append(", referrals: ").append(referrals.toString());
        }

        if(amount != null){
            result.append(", amount: ").append(amount.toString());
        }

        if(bonus != null){
            result.append(", bonus: ").append(bonus.toString());
        }

        // rate is printed only when it is below 2, so 0, 1 and negative values appear and 2 or
        // more do not.
        if(rate < 2){
            result.append(", rate: ").append(rate);
        }

        if(title != null){
            result.append(", title: ").append(title.toString());
        }

        if(content != null){
            result.append(", content: ").append(content.toString());
        }

        if(terms != null){
            result.append(", terms: ").append(terms.toString());
        }

        if(update != null){
            result.append(", update: ").append(update.toString());
        }

        if(refer_text != null){
            result.append(", refer_text: ").append(refer_text.toString());
        }


        result.append(" }");
        return result.toString();
    }
}
