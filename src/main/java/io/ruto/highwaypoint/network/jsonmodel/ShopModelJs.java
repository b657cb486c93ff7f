/*
 * Holds a String status and msg and one ShopModel, with a toString for logging. The opening "{
 * status: ..." is written only when status is not null, but the closing " }" is always added. So
 * status null with msg "x" prints ", msg: x }", and an empty instance prints " }".
 */
package io.ruto.highwaypoint.network.jsonmodel;

import io.ruto.highwaypoint.Model.ShopModel;

public class ShopModelJs {

    public String status, msg;
    public ShopModel data;

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder("");
        if (status != null) {
            result.append("{ ");
            result.append("status: ").append(status);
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
