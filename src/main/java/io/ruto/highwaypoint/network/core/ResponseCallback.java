/*
 * Receives a request id, its ResultInfo and a payload object. OK holds the string "0".
 */
package io.ruto.highwaypoint.network.core;

public interface ResponseCallback {
    public static final String OK = "0";
    void onResponse(int request, ResultInfo result, Object object);


}
