/*
 * Base status for network replies: an integer code and a message, constants for failure, success
 * and a busy server, and a toString for logging.
 */
package io.ruto.highwaypoint.networkmanager.response;

/**
 * Class for Status codes used for all the network responses.
 *
 */
public class Status {


    public static final int FAILURE = 0;
    public static final int SUCCESS = 1;
    public static final int STATUS_SERVER_BUSY = 4;

    public int status;
    public String msg;

    public Status(int status, String msg) {
        this.status = status;
        this.msg = msg;
    }

    /**
     * Leaves status at 0, equal to FAILURE, and msg null.
     */
    public Status() {

    }

    public String getMsg() {
        return msg;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public String toString() {
        // Gives text such as Status{status=1, msg='ok'}; a null message prints as null inside the
        // quotes.
        final StringBuilder sb = new StringBuilder("Status{");
        sb.append("status=").append(status);
        sb.append(", msg='").append(msg).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
