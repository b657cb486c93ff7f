package io.ruto.highwaypoint.utils;

/**
 * Called by a request when the server answers that the session has expired (status "5").
 */
public interface ISessionExp {

    void onSessionExp(String tag, String msg);
}
