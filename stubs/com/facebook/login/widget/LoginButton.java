// Stand-in for the Facebook SDK's LoginButton (sign-in button; the sign-in service is not rebuilt here, see LoginManager).
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LoginButton extends Button {
    private List<String> permissions = new ArrayList<>();
    private Fragment fragment;
    private CallbackManager callbackManager;

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A later setOnClickListener replaces sign-in here; the SDK's button keeps signing in and
        // also calls that listener.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                logIn();
            }
        });
    }

    public void setReadPermissions(List<String> permissions) {
        this.permissions = new ArrayList<>(permissions);
    }

    public void setReadPermissions(String... permissions) {
        setReadPermissions(Arrays.asList(permissions));
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callbackManager = callbackManager;
        LoginManager.getInstance().registerCallback(callbackManager, callback);
    }

    /** Signs in the account LoginManager holds; the result comes back as the sign-in screen's would. */
    private void logIn() {
        LoginManager.getInstance().logInWithReadPermissions(permissions);
        // The result arrives inside the click with null data, not later from a sign-in screen as
        // in the SDK.
        int resultCode = LoginManager.getAccountProfile() != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
        if (fragment != null) {
            fragment.onActivityResult(LoginManager.REQUEST_CODE, resultCode, null);
        } else if (callbackManager != null) {
            callbackManager.onActivityResult(LoginManager.REQUEST_CODE, resultCode, null);
        }
    }
}
