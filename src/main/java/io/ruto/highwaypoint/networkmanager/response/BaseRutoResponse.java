package io.ruto.highwaypoint.networkmanager.response;

/**
 * This is the Base Class for all Network Responses
 * 
 * @see Status
 */
public class BaseRutoResponse extends Status {
    /**
     * Passes the status code and message straight to Status, so subclasses share its FAILURE,
     * SUCCESS and STATUS_SERVER_BUSY codes.
     */
    public BaseRutoResponse(int status, String msg) {
        super(status, msg);
    }
}
