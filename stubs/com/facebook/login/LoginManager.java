// Stand-in for the Facebook SDK's LoginManager (sign-in service, not rebuilt here: it signs in the account a run sets).
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class LoginManager {
    public static final int REQUEST_CODE = 64206;

    private static LoginManager instance;
    private static Profile accountProfile;

    private final Set<String> pendingPermissions = new HashSet<>();

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /** The Facebook account that signs in when asked (null: every sign-in is cancelled). */
    public static synchronized void setAccountProfile(Profile profile) {
        accountProfile = profile;
    }

    public static synchronized Profile getAccountProfile() {
        return accountProfile;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    /**
     * Only records the permissions; unlike the SDK it opens no sign-in screen, so a result comes
     * only when something calls the callback manager with REQUEST_CODE.
     */
    public void logInWithReadPermissions(Collection<String> permissions) {
        pendingPermissions.clear();
        pendingPermissions.addAll(permissions);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                Profile profile = getAccountProfile();
                // Every failure ends in onCancel; onError is never called here.
                if (resultCode != Activity.RESULT_OK || profile == null) {
                    callback.onCancel();
                    return true;
                }
                AccessToken token = new AccessToken(UUID.randomUUID().toString(), profile.getId(), new HashSet<>(pendingPermissions));
                AccessToken.setCurrentAccessToken(token);
                Profile.setCurrentProfile(profile);
                callback.onSuccess(new LoginResult(token));
                return true;
            }
        });
    }
}
