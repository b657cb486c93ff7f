/*
 * Decides what the app shows at launch. When the launcher reopens a task that already has
 * activities, it only finishes itself. Otherwise it creates the notification channel once, may
 * send a version report, and routes the user. loadDataFromPref reads the stored logged-in flag:
 * logged-in users reach HomeActionBarActivity after SPLASH_TIME. Other users are logged out of
 * Facebook, have any Firebase dynamic link resolved and its referralId stored, and then reach
 * IntroScreenActivity after the same delay. The version request's listener callbacks are empty, so
 * its outcome never affects navigation.
 */
package io.ruto.highwaypoint.activities;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.facebook.login.LoginManager;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

import io.ruto.highwaypoint.R;
import io.ruto.highwaypoint.network.core.RutoControllerListener;
import io.ruto.highwaypoint.network.core.RutoNetworkController;
import io.ruto.highwaypoint.utils.Connectivity;
import io.ruto.highwaypoint.utils.LogUtil;
import io.ruto.highwaypoint.utils.SettingsUtils;

/**
 * SplashActivity sets up the notification channel, sends the app's version code and
 * version name to the backend at most every two days and then opens the home or intro screen.
 */

public class SplashActivity extends AppCompatActivity implements RutoControllerListener {

    public static final String TAG = "SplashActivity";
    /**
     * Delay in milliseconds before either next screen opens.
     */
    public static final long SPLASH_TIME = 3000;
    public Handler mHandler;
    public Runnable splashRunnable;
    /**
     * Only the exact string "true" counts as logged in; a missing key reads as empty and takes the
     * intro path.
     */
    public String loggedInFlag = "false";
    public long lastCheckTime;
    public static int newMapVersionDetected;
    public static final int MY_PERMISSIONS_REQUEST_READPHONESTATE = 1;
    public boolean debugKitEnabled;

    /**
     * Posts the intro navigation on a Handler created on the calling main thread and keeps both in
     * fields; it is called from both the success and failure listeners, so the intro opens whether
     * or not the link lookup works.
     */
    private void launchIntroScreen() {
        splashRunnable = new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(SplashActivity.this, IntroScreenActivity.class));
                finish();
            }
        };
        mHandler = new Handler();
        mHandler.postDelayed(splashRunnable, SPLASH_TIME);
    }

    private void loadDataFromPref() {
        SettingsUtils.init(this);
        loggedInFlag = SettingsUtils.getInstance().getValue("key_logged_in", "");
        // The use_earn_terms value is cleared on every launch, before the route is chosen.
        SettingsUtils.getInstance().putValue("use_earn_terms", "");
        if (loggedInFlag.equals("true")) {
            splashRunnable = new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(SplashActivity.this, HomeActionBarActivity. class));
                    finish();
                }
            };
            mHandler = new Handler();
            mHandler.postDelayed(splashRunnable, SPLASH_TIME);
        } else {
            // On this path the delay starts only after Firebase answers, because launchIntroScreen
            // runs from its callbacks.
            updateDynamicLinkData();
            // Logout runs right away, while the link lookup is still pending.
            LoginManager.getInstance().logOut();
        }
    }

    // True when the last version check is at least two days old or unknown
    private boolean timeCheck() {
        try {
            long lastUpdateTime = Long.parseLong(SettingsUtils.getInstance().getValue("KEY_VERSION_UPDATE", ""));
            LogUtil.d(TAG, "timeCheck:: timeCheck" + lastUpdateTime);
            // Example: a stored value of 1000000000000 makes this true once the clock reaches
            // 1000172800000, since 172800000 ms is 48 hours.
            if (System.currentTimeMillis() >= lastUpdateTime + 172800000) {
                LogUtil.d(TAG, "timeCheck:: timeCheck true" + lastUpdateTime);
                return true;
            } else {
                LogUtil.d(TAG, "timeCheck:: timeCheck false" + lastUpdateTime);
                return false;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return true;
    }

    private void updateDynamicLinkData() {
        LogUtil.d(TAG, "updateDynamicLinkData");
        FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent()).addOnSuccessListener(new OnSuccessListener<PendingDynamicLinkData>() {
            @Override
            public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                // Get deep link from result (may be null if no link is found)
                Uri deepLink = null;
                if (pendingDynamicLinkData != null) {
                    deepLink = pendingDynamicLinkData.getLink();
                    // getQueryParameter returns null when the link has no referralId, and that
                    // value is passed to putValue as is.
                    String referralId = deepLink.getQueryParameter("referralId");
                    LogUtil.d(TAG, "updateDynamicLinkData Referral id " + referralId);
                    SettingsUtils.getInstance().putValue("referral_id", referralId);
                } else {
                    LogUtil.d(TAG, "updateDynamicLinkData unavailable");
                }
                launchIntroScreen();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                LogUtil.w(TAG, "updateDynamicLinkData getDynamicLink:onFailure", e);
                launchIntroScreen();
            }
        });
    }

    private void versionCheck() {
        // The time is stored before the request is sent, so the two-day window starts at the
        // attempt whether or not the request succeeds.
        lastCheckTime = System.currentTimeMillis();
        LogUtil.d(TAG, "versionCheck:: timeCheck" + lastCheckTime);
        SettingsUtils.getInstance().putServiceValues("KEY_VERSION_UPDATE", String.valueOf(lastCheckTime));
        Bundle bundle = new Bundle();
        bundle.putString("version_code", String.valueOf(88));
        bundle.putString("version_name", "1.0.47");
        LogUtil.d(TAG, "Version Code:: " + 88);
        new RutoNetworkController(this).request(RutoNetworkController.API_VERSION_CHECK, this, bundle, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        FirebaseApp.getInstance();

        // Create the default notification channel once
        if(!SettingsUtils.getInstance().getValue("key_notification_channel",false)){
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                NotificationChannel channel = new NotificationChannel("default", "Notifications", NotificationManager.IMPORTANCE_HIGH);
                channel.enableLights(true);
                channel.enableVibration(true);
                channel.setShowBadge(true);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                channel.setLightColor(ContextCompat.getColor(SplashActivity.this,R.color.colorPrimary));
                notificationManager.createNotificationChannel(channel);
            }

            SettingsUtils.getInstance().putValue("key_notification_channel",true);
        }

        // A launcher start while the task already holds other activities only finishes this one,
        // so the existing task resumes instead of a second splash running.
        if (!isTaskRoot() && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER) && getIntent().getAction() != null && getIntent().getAction().equals("android.intent.action.MAIN")) {
            finish();
            return;
        }
        // The version report needs both a connection and an expired window; routing through
        // loadDataFromPref happens in every case.
        boolean isTimeUp = timeCheck();
        LogUtil.d(TAG, "timeCheck:: timeCheck" + isTimeUp);
        if (Connectivity.isConnected(this)) {
            if (isTimeUp) {
                versionCheck();
            }
        }
        loadDataFromPref();
    }

    @Override
    protected void onDestroy() {
        if (mHandler != null && splashRunnable != null) {
            mHandler.removeCallbacks(splashRunnable);
        }
        super.onDestroy();
    }

    @Override
    public void onControlSuccess(int requestCode, Bundle bundle, Object o) {
    }

    @Override
    public void onControlFail(int i, Bundle bundle, String s, String s1, boolean b) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READPHONESTATE: {
                runOnUiThread(new Runnable() {
                    @SuppressLint("WrongConstant")
                    @Override
                    public void run() {
                        LogUtil.d(TAG, (grantResults.length == 1
                                && grantResults[0] == PackageManager.PERMISSION_GRANTED) ? "read ph state::Permission Granted, Now you can access read ph data." : "read ph state::Permission Denied, You cannot access read ph data.");
                    }
                });
            }
            break;
            default:
                break;
        }
    }

}
