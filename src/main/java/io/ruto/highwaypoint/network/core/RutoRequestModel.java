/*
 * Carries the parameters of a single API call: its code, the listener to notify, an id, a Bundle
 * of request data, whether an error dialog is wanted, and a retry count. Apart from the public
 * fields, only the id has a setter, so the other values are normally fixed at construction.
 */
package io.ruto.highwaypoint.network.core;

import android.os.Bundle;

public class RutoRequestModel {
    public int apiCode;
    public RutoControllerListener listener;
    public String id;
    public Bundle requestData;
    public boolean needErrorDialog;
    public int maxNumRetries;

    /**
     * Arguments are stored as given. The Bundle and the listener are the caller's own objects, so
     * changing them later is seen through this model.
     */
    public RutoRequestModel(int aApiCode, RutoControllerListener aListener, String aId, Bundle aRequestData, boolean aNeedErrorDialog, int aMaxNumRetries) {
        this.apiCode = aApiCode;
        this.listener = aListener;
        this.id = aId;
        this.requestData = aRequestData;
        this.needErrorDialog = aNeedErrorDialog;
        this.maxNumRetries = aMaxNumRetries;
    }

    public int getApiCode() {
        return this.apiCode;
    }

    public String getId() {
        return this.id;
    }

    public RutoControllerListener getListener() {
        return this.listener;
    }

    public int getMaxNumRetries() {
        return this.maxNumRetries;
    }

    public boolean getNeedErrorDialog() {
        return this.needErrorDialog;
    }

    public Bundle getRequestData() {
        return this.requestData;
    }

    public void setId(String aId) {
        this.id = aId;
    }
}
