/*
 * Login verification reply: the status and message from the base response plus the user details
 * array, with two more codes for an unregistered user and a busy server.
 */
package io.ruto.highwaypoint.networkmanager.response;

import io.ruto.highwaypoint.Model.UserDetailsModel;

public class LoginVerificationResponse extends BaseRutoResponse {

    public UserDetailsModel[] mUserDetail;

    public static final int STATUS_NOT_REGISTERED = 3;
    /**
     * Same value as the constant of this name in Status, so either name matches a status of 4.
     */
    public static final int STATUS_SERVER_BUSY = 4;


    public UserDetailsModel[] getUserDetailArray() {
        return mUserDetail;
    }

    public void setUserDetailArray(UserDetailsModel[] userDetailArray) {
        this.mUserDetail = userDetailArray;
    }


    public LoginVerificationResponse(int status, String msg) {
        super(status, msg);
    }

}
