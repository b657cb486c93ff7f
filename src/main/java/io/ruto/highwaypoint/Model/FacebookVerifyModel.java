/*
 * Holds a status, a list of user details and a message. toString adds data, printed through each
 * element's own toString, and msg, each only when non-null.
 */
package io.ruto.highwaypoint.Model;

import java.util.ArrayList;

public class FacebookVerifyModel {
    public int status;
    public ArrayList<UserDetailsModel> data;
    public String msg;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{ status: ").append(status);
        if (data != null)
            sb.append(", data: ").append(data);
        if (msg != null)
            sb.append(", msg: ").append(msg);
        sb.append(" }");
        return sb.toString();
    }
}
