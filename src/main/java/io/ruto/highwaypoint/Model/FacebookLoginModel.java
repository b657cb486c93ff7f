/*
 * Holds a status, a list of user details, a message and a mobile value. toString prints data and
 * msg only when non-null but always prints mobile, as "null" when unset.
 */
package io.ruto.highwaypoint.Model;

import java.util.ArrayList;

public class FacebookLoginModel {
    public int status;
    public ArrayList<UserDetailsModel> data;
    public String msg;
    public String mobile;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{ status: ").append(status);
        if (data != null)
            sb.append(", data: ").append(data);
        if (msg != null)
            sb.append(", msg: ").append(msg);
        sb.append(", mobile: ").append(mobile).append(" }");
        return sb.toString();
    }
}
