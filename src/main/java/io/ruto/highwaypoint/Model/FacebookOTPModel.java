/*
 * Holds a status code and message. toString always prints status and adds msg only when it is
 * non-null.
 */
package io.ruto.highwaypoint.Model;

public class FacebookOTPModel {
    public int status;
    public String msg;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{ status: ").append(status);
        if (msg != null)
            sb.append(", msg: ").append(msg);
        sb.append(" }");
        return sb.toString();
    }
}
