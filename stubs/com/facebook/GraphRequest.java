// Stand-in for the Facebook SDK's GraphRequest (the Graph API is not rebuilt here: "me" is answered from the signed-in Profile).
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Returns nothing, where the SDK's executeAsync returns the running task, and sends no network
     * request.
     */
    public void executeAsync() {
        final JSONObject me = me();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(me, new GraphResponse(me));
            }
        });
    }

    /** The fields asked for ("fields", default id,name) of the profile the token belongs to; null without one. */
    private JSONObject me() {
        Profile profile = Profile.getCurrentProfile();
        if (accessToken == null || profile == null || !profile.id.equals(accessToken.userId)) {
            // With no matching profile the callback gets a null object and a response holding no
            // error, where the SDK would report an error.
            return null;
        }
        JSONObject me = new JSONObject();
        try {
            for (String field : parameters.getString("fields", "id,name").split(",")) {
                field = field.trim();
                if (field.equals("id")) {
                    me.put(field, profile.id);
                } else if (field.equals("name")) {
                    me.put(field, profile.getName());
                } else if (field.equals("first_name")) {
                    me.put(field, profile.firstName);
                } else if (field.equals("last_name")) {
                    me.put(field, profile.lastName);
                } else if (field.equals("email")) {
                    me.putOpt(field, profile.email);
                } else if (field.equals("gender")) {
                    me.putOpt(field, profile.gender);
                }
            }
        } catch (JSONException e) {
            return null;
        }
        return me;
    }
}
