/*
 * Hosts the app's main screen: a four-page ViewPager with a custom bottom tab bar, a navigation
 * drawer header, and an action-bar notification badge. onCreate runs the setup steps in order: it
 * opens the database helper, handles a notification tap, fills the drawer header, builds the tabs,
 * and registers for settings changes. It then sends the FCM token and schedules a delayed
 * usage-stats call. Server replies come back through the token and controller callbacks. Stored
 * coordinate changes start a background reverse-geocode that records the current city and start
 * place. One-off dialogs (exit, app update, info pop-up) share the isPopUpShown flag, so only one
 * pop-up is raised at a time.
 */
package io.ruto.highwaypoint.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.navigation.NavigationView;

import io.ruto.highwaypoint.Model.PlacesModel;
import io.ruto.highwaypoint.Model.PushNotificationModel;
import io.ruto.highwaypoint.R;
import io.ruto.highwaypoint.fragments.AroundyouFragment;
import io.ruto.highwaypoint.fragments.DriveFragment;
import io.ruto.highwaypoint.fragments.HomeFragment;
import io.ruto.highwaypoint.fragments.OnHomeScreenInteractionListener;
import io.ruto.highwaypoint.fragments.ProfileFragment;
import io.ruto.highwaypoint.login.LoginActivity;
import io.ruto.highwaypoint.network.core.RutoControllerListener;
import io.ruto.highwaypoint.network.core.RutoNetworkController;
import io.ruto.highwaypoint.network.jsonmodel.DataModelJs;
import io.ruto.highwaypoint.networkmanager.RutoManager;
import io.ruto.highwaypoint.networkmanager.request.BaseRutoRequest;
import io.ruto.highwaypoint.networkmanager.request.UpdateFcmTokenRequest;
import io.ruto.highwaypoint.networkmanager.response.BaseRutoResponse;
import io.ruto.highwaypoint.utils.ActivityIndicator;
import io.ruto.highwaypoint.utils.Connectivity;
import io.ruto.highwaypoint.utils.DBHandler;
import io.ruto.highwaypoint.utils.DateExpiry;
import io.ruto.highwaypoint.utils.LogUtil;
import io.ruto.highwaypoint.utils.MockLocation;
import io.ruto.highwaypoint.utils.MyApplication;
import io.ruto.highwaypoint.utils.RateUs;
import io.ruto.highwaypoint.utils.RootDevice;
import io.ruto.highwaypoint.utils.SessionExpired;
import io.ruto.highwaypoint.utils.SettingsUtils;
import io.ruto.highwaypoint.utils.Singleton;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The class is its own click listener for the tab layouts and the notification action view. It is
 * also the settings-change listener, the FCM token success listener and the network controller
 * listener, so every reply and event is routed back into this activity.
 */
public class HomeActionBarActivity extends AppCompatActivity implements View.OnClickListener,
        OnHomeScreenInteractionListener,
        UpdateFcmTokenRequest.OnSuccessListener, SharedPreferences.OnSharedPreferenceChangeListener, RutoControllerListener {
    public static final String TAG = HomeActionBarActivity.class.getSimpleName();
    public ViewPager mViewPager;

    // number of pages kept alive on each side of the current page
    public static final int OFFSCREEN_LIMIT = 2;
    /**
     * Holds the pending FCM token request returned by RutoManager; it is only assigned when a
     * token actually needs sending.
     */
    public BaseRutoRequest mUpdateFcmTokenRequest;
    /**
     * Kept as the text "true" or "false" rather than a boolean because it mirrors the stored
     * "key_update_app" value. While it is "true", infoPopUpCheck refuses to show the info pop-up.
     */
    public String mAppUpdate = "false";

    public ImageView mHomeTabImage;

    public ImageView mDriveTabImage;

    public ImageView mAroundYouTabImage;


    public ImageView mProfileTabImage;

    public TextView mAccountTv;
    public TextView mNearTv;

    public TextView mHomeTv;

    public TextView mBlogTv;

    /**
     * Opened on the same "Roto" preferences file that initializeViews reads the pause flag from;
     * mode 0 is MODE_PRIVATE.
     */
    public SharedPreferences mSharedPreferences;
    public static final int push_reqCode = 123;
    public static final int push_reqCode1 = 1234;
    /**
     * Refers only to the most recently started geocode task; earlier tasks keep running on the
     * serial executor.
     */
    public FetchCityNameUsingGoogleMap mFetchCityNameTask;
    public RelativeLayout mTabHolder;
    public boolean isSession;
    /**
     * Last "pop_up" value read by infoPopUpCheck; "0" means there is no pop-up to show.
     */
    public String mInfoPopUp = "0";

    /**
     * The database helper for push notifications. It is opened in onCreate before
     * checkNotification needs it and closed in onDestroy.
     */
    public DBHandler handler;
    /**
     * Created while the activity is being constructed on the main thread, so the delayed stats
     * runnable posted to it runs on the UI thread and can open dialogs.
     */
    private final Handler mStatsHandler = new Handler();
    /**
     * Badge text view inside the notification action view; it is re-bound on every
     * onPrepareOptionsMenu because the action view is re-inflated each time.
     */
    public TextView pushIcon;
    public int pushCount;
    /**
     * Set from the stats reply field wb, just before the menu is invalidated.
     */
    public String mAccountMoney;
    /**
     * Request code used when PointsAndRewards is opened from the info pop-up. Its return is what
     * triggers the rate-us check in onActivityResult.
     */
    public final static int FLAG_RATEUS_ACT = 1001;
    // boolean variable to check if pop shown already
    public boolean isPopUpShown = false;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only two request codes are handled; any other code only reaches the superclass.
        switch (requestCode) {
            case MyApplication.REQUEST_LOCATION_SETTINGS:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // All required changes were successfully made
                        LogUtil.d(TAG, "LocationSettingsResult received all request");
                        // Reconnects the location client once the user accepts the location
                        // settings change; a cancel only logs.
                        MyApplication.mInstance.connectGoogleClient();
                        break;
                    case Activity.RESULT_CANCELED:
                        // The user was asked to change settings, but chose not to
                        LogUtil.d(TAG, "LocationSettingsResult unable to get all the settings request");
                        break;
                    default:
                        break;
                }
                break;
            case FLAG_RATEUS_ACT:
                // Rate us Dialog
                if (SettingsUtils.RATE_US) {
                    new RateUs(this).getAppRateFeedback();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_action_bar);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Must come before checkNotification, which writes the click into this database.
        handler = DBHandler.getHelper(this);
        checkNotification();

        // Once a day has passed since the stored fuel time (or none is stored), the fuel-update
        // flag is raised for other screens to act on.
        if(fuelTimeCheck()){
            SettingsUtils.getInstance().putServiceValues("key_fuel_update","true");
        }
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        View view = navigationView.getHeaderView(0);

        mSharedPreferences = getSharedPreferences("Roto", 0);
        final TextView userName = view.findViewById(R.id.user_name);
        String fName = SettingsUtils.getInstance().getValue("first_name", "Welcome");
        // Upper-cases only the first character and keeps the rest as stored, e.g. "driver" becomes
        // "Driver" and the default "Welcome" stays unchanged.
        String capitalizedString = Character.toString(fName.charAt(0)).toUpperCase() + fName.substring(1);
        userName.setText(capitalizedString);

        final String mobile = SettingsUtils.getInstance().getValue("mobile", null);
        // The number row keeps its layout text when no mobile value is stored.
        if (mobile != null && !mobile.isEmpty()) {
            final TextView userMobile = view.findViewById(R.id.user_number);
            userMobile.setText(mobile);
        }
        MyApplication.mIsInitialized = true;
        initializeViews();

        // Paired with the unregister call in onDestroy. From here on, writes to the coordinate
        // keys or "pop_up" call back into onSharedPreferenceChanged.
        SettingsUtils.getInstance().registerOnSharedPreferenceChangeListener(this);

        // check if user token update required
        updateFcmToken();

        // Root status is computed now on the UI thread and captured by the delayed runnable, so
        // the check is not repeated when the stats are sent.
        final boolean isRooted = new RootDevice().isDeviceRooted();
        // The stats call waits 3000 ms. If a fake location is flagged by then, the mock-location
        // dialog is shown and no stats are sent. It is removed in onDestroy if it has not run yet.
        mStatsHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (SettingsUtils.isLocationFake) {
                    new MockLocation(HomeActionBarActivity.this).getFakeLocationDialog(HomeActionBarActivity.this);
                } else {
                    updateStats(isRooted);
                }
            }
        }, 3000);

        // Read before infoPopUpCheck so that a pending update suppresses the info pop-up. The
        // update dialog is shown further down instead.
        mAppUpdate = SettingsUtils.getInstance().getValue("key_update_app", "");
        // Show pop up
        infoPopUpCheck();

        // Trace: with "key_update_app" = "true", infoPopUpCheck returns early, then the flag is
        // stored as "false" so the update dialog appears once. versionDialog sets isPopUpShown, so
        // the infoPopUpCheck in onResume also stays quiet until that dialog is closed.
        if (!isFinishing() && mAppUpdate.equals("true")) {
            mAppUpdate = "false";
            SettingsUtils.getInstance().putServiceValues("key_update_app", "false");
            // Update dialog
            versionDialog();
        }
    }

    /**
     * The four positions must match the case order in ViewPagerAdapter.getItem, and PAGE_COUNT of
     * 4 is the bound onPageSelected checks against.
     */
    public static final int AROUND_YOU_TAB_POSITION = 1;

    public static final int DRIVE_TAB_POSITION = 2;

    public static final int PROFILE_TAB_POSITION = 3;

    public static final int HOME_TAB_POSITION = 0;

    /**
     * Binds the tab bar, highlights home, and attaches the pager. Its adapter and page listener
     * drive the tab styling from then on.
     */
    private void initializeViews() {
        SettingsUtils.init(this);
        // The pause mode is restored from the "isPauseTrip" pref the drive map writes. Every tab
        // except home clears it when selected.
        Singleton.getInstance().isPauseMode = getSharedPreferences("Roto", MODE_PRIVATE).getBoolean("isPauseTrip", false);
        // Built and configured here but held only in a local variable.
        ActivityIndicator mActivityIndicator = new ActivityIndicator(this);
        mActivityIndicator.setCancelable(false);
        mActivityIndicator.setLoadingText("Loading....");
        // Tabs
        mHomeTabImage = (ImageView) findViewById(R.id.home_img);
        mDriveTabImage = (ImageView) findViewById(R.id.drive_img);
        mAroundYouTabImage = (ImageView) findViewById(R.id.aroundyou_img);
        mProfileTabImage = (ImageView) findViewById(R.id.profile_img);

        mHomeTv = (TextView) findViewById(R.id.home_text);
        mNearTv = (TextView) findViewById(R.id.nearby_text);
        mBlogTv = (TextView) findViewById(R.id.blog_text);
        mAccountTv = (TextView) findViewById(R.id.account_text);

        LinearLayout mHomeScreenTabLayout = (LinearLayout) findViewById(R.id.home_screen_tab);
        LinearLayout mDriveScreenTabLayout = (LinearLayout) findViewById(R.id.drive_screen_tab);
        LinearLayout mAroundYouScreenTabLayout = (LinearLayout) findViewById(R.id.aroundyou_screen_tab);
        LinearLayout mProfileScreenTabLayout = (LinearLayout) findViewById(R.id.profile_screen_tab);

        mTabHolder = (RelativeLayout) findViewById(R.id.tab_above_holder);
        // Set OnClickListener for the home screen tabs
        mHomeScreenTabLayout.setOnClickListener(this);
        mDriveScreenTabLayout.setOnClickListener(this);
        mAroundYouScreenTabLayout.setOnClickListener(this);
        mProfileScreenTabLayout.setOnClickListener(this);
        TextView mMoneyValue = findViewById(R.id.money_value);

        //highlight the home tab as default when app loads
        mHomeTabImage.setBackgroundResource(R.drawable.home_select);
        // Sets the same selected look that mPageChangeListener applies for the home position,
        // because that listener is not called for the initial page.
        mHomeTv.setTextColor(Color.parseColor("#050593"));

        // set up view pager
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        // The support fragment manager owns the page fragments, so FragmentPagerAdapter only asks
        // getItem for a page that is not already held there.
        mViewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));
        // With four pages and a limit of 2, pages up to two positions away from the current one
        // keep their views built. From home, pages 1 and 2 are kept and page 3 may have its view
        // torn down.
        mViewPager.setOffscreenPageLimit(OFFSCREEN_LIMIT);
        // Registered after setAdapter; from now on every page change, by swipe or by tab click,
        // restyles the tab bar through this listener.
        mViewPager.addOnPageChangeListener(mPageChangeListener);
    }

    @Override
    public void onBackPressed() {
        // Back never pops this screen directly; it always goes through the confirmation dialog.
        showExitConfirmationDialog();
    }

    /**
     * To update fcm token on server
     */
    private void updateFcmToken(){
        final String userId = SettingsUtils.getInstance().getValue("id", "");
        // Without a stored user id there is nothing to attach the token to, so no request is made.
        if (userId == null || userId.isEmpty()) {
            LogUtil.d(TAG, "updateFcmToken invalid user id and so returning");
            return;
        }

        // get fcm token
        final String token = SettingsUtils.getInstance().getValue("fcm_token", null);
        // check for updated token
        if (token != null && !token.equals("UPDATED")) {
            LogUtil.d(TAG, "updateFcmToken Token: " + token);

            mUpdateFcmTokenRequest = RutoManager.updateFcmToken(userId, token, this, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LogUtil.d(TAG, "updateFcmToken failed" + error.getMessage());
                }
            });
        }
    }

    /**
     * OnclickListener for tabs and the notification action item
     *
     * @param v on whose click the call back will trigger
     */
    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        // Only the notification action view carries a MenuItem tag, set in onPrepareOptionsMenu;
        // tab layouts have no tag and fall through to the id switch below.
        if (tag != null && tag instanceof MenuItem) {
            MenuItem menuItem = (MenuItem) tag;
            switch (menuItem.getItemId()) {
                case R.id.action_notification:
                    LogUtil.d(TAG, "Menu action_layout_notification ");
                    Intent intent = new Intent(this, PushNotification.class);
                    startActivity(intent);
                    break;
            }
        }

        switch (v.getId()) {
            case R.id.home_screen_tab:
                mViewPager.setCurrentItem(HOME_TAB_POSITION);
                break;
            case R.id.drive_screen_tab:
                // The drive page is only opened while connected; otherwise the no-connection
                // dialog is shown and the current page stays as it is.
                if (Connectivity.isConnected(HomeActionBarActivity.this)) {
                    Singleton.getInstance().isPauseMode = false;
                    mViewPager.setCurrentItem(DRIVE_TAB_POSITION);
                } else {
                    Connectivity.showNoConnectionDialog(HomeActionBarActivity.this);
                }
                break;

            case R.id.aroundyou_screen_tab:
                Singleton.getInstance().isPauseMode = false;
                mViewPager.setCurrentItem(AROUND_YOU_TAB_POSITION);
                break;

            case R.id.profile_screen_tab:
                Singleton.getInstance().isPauseMode = false;
                mViewPager.setCurrentItem(PROFILE_TAB_POSITION);
                break;
            default:
                break;
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home_action_bar, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Every item goes to the superclass; the notification item is handled through its action
        // view click instead.
        return super.onOptionsItemSelected(item);
    }
    private void showExitConfirmationDialog() {
        // Avoids opening a dialog on an activity that is already closing.
        if (isFinishing()) {
            return;
        }
        AlertDialog.Builder alertDialog =
                new AlertDialog.Builder(HomeActionBarActivity.this);
        alertDialog.setMessage("Are you sure want to Exit?")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Closes this activity and every activity below it with the same affinity,
                        // so the app leaves the screen rather than returning to an earlier one.
                        finishAffinity();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false).show();

    }

    /**
     * Same dialog pattern as the exit confirmation, but the positive button tears down the session
     * and starts LoginActivity.
     */
    private void showLogoutConfirmationDialog() {
        if (isFinishing()) {
            return;
        }
        AlertDialog.Builder alertDialog =
                new AlertDialog.Builder(HomeActionBarActivity.this);
        alertDialog.setMessage("Are you sure want to Logout?")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Dropping the singleton instance discards shared state such as the pause
                        // mode and start place. The settings are then cleared and only the
                        // logged-out marker is written back.
                        Singleton.instance = null;
                        SettingsUtils.getInstance().clear();
                        SettingsUtils.getInstance().putValue("key_logged_in", "false");
                        Intent intent = new Intent(HomeActionBarActivity.this, LoginActivity.class);
                        // CLEAR_TASK together with NEW_TASK empties the task, so Back from the
                        // login screen cannot return to this activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false).show();

    }

    @Override
    public void onTokenUpdateResponse(BaseRutoResponse response) {
        LogUtil.d(TAG, "onTokenUpdateResponse " + response.getMsg() + " status " + response.getStatus());

        final int status = response.getStatus();
        final String message = response.getMsg();
        // Only status 5 is acted on and shows the session-expired dialog with the server message;
        // other statuses are only logged.
        switch (status) {
            case 5:
                new SessionExpired().showSessionDialog(message, this);
        }
    }


    @Override
    public void onPageSelected(int position) {
        // Positions outside 0..3 are ignored, matching the adapter's page count of 4.
        if (4 <= position || 0 > position)
            return;
        // Any page other than home clears pause mode and hides the action bar, which only the home
        // page shows.
        if (position != 0) {
            Singleton.getInstance().isPauseMode = false;
            getSupportActionBar().hide();

        } else {
            getSupportActionBar().show();

        }
        // Moving the pager here lets mPageChangeListener restyle the tab bar, the same as a tab
        // click would.
        mViewPager.setCurrentItem(position);
    }

    /**
     * OnPageChangeListener for the view pager
     */
    public ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int i, float v, int i2) {

        }

        @Override
        public void onPageSelected(int position) {
            // Each case gives its own tab the select drawable and the dark text colour, and gives
            // the other three the deselect drawables and the light colour. Only the drive page
            // shows mTabHolder, and only home shows the action bar. For example, position 2
            // highlights the drive image and the label in mBlogTv.
            switch (position) {
                case HOME_TAB_POSITION:
                    mHomeTabImage.setBackgroundResource(R.drawable.home_select);
                    mDriveTabImage.setBackgroundResource(R.drawable.drive_deselect);
                    mAroundYouTabImage.setBackgroundResource(R.drawable.aroundyou_deselect);
                    mProfileTabImage.setBackgroundResource(R.drawable.profile_deselect);
                    mHomeTv.setTextColor(Color.parseColor("#050593"));
                    mNearTv.setTextColor(Color.parseColor("#FFB4B4F9"));
                    mBlogTv.setTextColor(Color.parseColor("#FFB4B4F9"));
                    mAccountTv.setTextColor(Color.parseColor("#FFB4B4F9"));
                    getSupportActionBar().show();
                    mTabHolder.setVisibility(View.GONE);
                    break;

                case AROUND_YOU_TAB_POSITION:
                    mAroundYouTabImage.setBackgroundResource(R.drawable.aroundyou_select);
                    mHomeTabImage.setBackgroundResource(R.drawable.home_deselect);
                    mDriveTabImage.setBackgroundResource(R.drawable.drive_deselect);
                    mProfileTabImage.setBackgroundResource(R.drawable.profile_deselect);
                    mHomeTv.setTextColor(Color.parseColor("#FFB4B4F9"));
                    mNearTv.setTextColor(Color.parseColor("#050593"));
                    mBlogTv.setTextColor(Color.parseColor("#FFB4B4F9"));
                    mAccountTv.setTextColor(Color.parseColor("#FFB4B4F9"));
                    getSupportActionBar().hide();
                    mTabHolder.setVisibility(View.GONE);
                    break;

                case DRIVE_TAB_POSITION:
                    mDriveTabImage.setBackgroundResource(R.drawable.drive_select);
                    mHomeTabImage.setBackgroundResource(R.drawable.home_deselect);
                    mAroundYouTabImage.setBackgroundResource(R.drawable.aroundyou_deselect);
                    mProfileTabImage.setBackgroundResource(R.drawable.profile_deselect);
                    mHomeTv.setTextColor(Color.parseColor("#FFB4B4F9"));
                    mNearTv.setTextColor(Color.parseColor("#FFB4B4F9"));
                    mBlogTv.setTextColor(Color.parseColor("#050593"));
                    mAccountTv.setTextColor(Color.parseColor("#FFB4B4F9"));
                    getSupportActionBar().hide();
                    mTabHolder.setVisibility(View.VISIBLE);
                    break;

                case PROFILE_TAB_POSITION:
                    mProfileTabImage.setBackgroundResource(R.drawable.profile_select);
                    mHomeTabImage.setBackgroundResource(R.drawable.home_deselect);
                    mDriveTabImage.setBackgroundResource(R.drawable.drive_deselect);
                    mAroundYouTabImage.setBackgroundResource(R.drawable.aroundyou_deselect);
                    mHomeTv.setTextColor(Color.parseColor("#FFB4B4F9"));
                    mNearTv.setTextColor(Color.parseColor("#FFB4B4F9"));
                    mBlogTv.setTextColor(Color.parseColor("#FFB4B4F9"));
                    mAccountTv.setTextColor(Color.parseColor("#050593"));
                    getSupportActionBar().hide();
                    mTabHolder.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            LogUtil.d("Location::", "Permission Granted, Now you can access ext data.");
                            MyApplication.mInstance.connectGoogleClient();
                        } else {
                            LogUtil.d("Location::", "Permission Denied, You cannot access ext data.");
                        }
                    }
                });
                break;

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the options menu so onPrepareOptionsMenu recounts unseen notifications each
        // time the screen comes back.
        invalidateOptionsMenu();

        // Show pop up
        infoPopUpCheck();
    }

    /**
     * Deletes every stored push whose expiry date and time have passed according to DateExpiry. It
     * runs before the unseen count is read, so expired pushes never add to the badge.
     */
    private void removeExpiredPush() {
        List<PushNotificationModel> pushAllList = new ArrayList<>();
        pushAllList = handler.getAllPushNotifications();

        DateExpiry dateExpiry = new DateExpiry();

        for (PushNotificationModel model : pushAllList) {


            if (dateExpiry.isPushExpired(model.getDate_expiry(), model.getmExpiryTime())) {
                handler.deletePushNotification(model.getId());
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Assumes the notification entry is the first item of the inflated home_action_bar menu.
        final MenuItem menuItem = menu.getItem(0);
        // Setting the layout inflates a fresh action view each time, so the badge starts from the
        // layout's default visibility.
        menuItem.setActionView(R.layout.action_layout_notification);
        View actionView = menuItem.getActionView();
        pushIcon = (TextView) menuItem.getActionView().findViewById(R.id.notification_count);
        removeExpiredPush();

        pushCount = handler.getNotSeenPushCount();
        // Trace: a count of 0 hides the badge, 3 shows "3", and 12 shows "9+" so the text never
        // grows past two characters.
        if (pushCount == 0) {
            pushIcon.setVisibility(View.GONE);
        } else {
            if (pushCount > 9) {
                pushIcon.setText("9+");
            } else {
                pushIcon.setText("" + pushCount);
            }
        }
        // The tag lets onClick tell this view apart from the tab layouts and read the item id.
        actionView.setTag(menuItem);
        actionView.setOnClickListener(this);
        menuItem.setVisible(true);
        return true;
    }

    /**
     * AsyncTask to fetch the city name and address of the current location.
     */
    private class FetchCityNameUsingGoogleMap extends AsyncTask<Bundle, String, String> {
        @Override
        public String doInBackground(Bundle... bundle) {
            LogUtil.d(TAG, "fetching address from present lat and long");
            String addr = null, xmlOutput, latDouble = null, lngDouble = null;
            try {
                // Read the last known location
                latDouble = String.valueOf(SettingsUtils.getInstance().getValue("ct_latitude", ""));
                lngDouble = String.valueOf(SettingsUtils.getInstance().getValue("ct_longitude", ""));
                // checking if latitude and longitude is blank or not
                if (!latDouble.isEmpty() && !lngDouble.isEmpty()) {
                    // URL of Google Geocoding API
                    String url = System.getProperty("highwaypoint.google.base", "https://maps.googleapis.com") + "/maps/api/geocode/json?latlng=" + latDouble + "," + lngDouble + "&language=en&key=YOUR_GOOGLE_MAPS_API_KEY";
                    StringBuilder stringBuilder = new StringBuilder();
                    URL urlBuilder = new URL(url);
                    HttpURLConnection httpUrlConnection = (HttpURLConnection) urlBuilder.openConnection();
                    try {
                        // Reads the whole response into one string. The nested finally blocks
                        // close the reader and disconnect even when reading fails.
                        InputStream in = new BufferedInputStream(httpUrlConnection.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        try {
                            String line;
                            while ((line = reader.readLine()) != null) {
                                stringBuilder.append(line);
                            }
                        } finally {
                            reader.close();
                        }
                    } finally {
                        httpUrlConnection.disconnect();
                    }
                    // Assign strings builder
                    xmlOutput = stringBuilder.toString();
                    JSONObject jsonResults = new JSONObject(xmlOutput);
                    // Status received from google maps api
                    String status = jsonResults.getString("status");
                    // Receving all details in the form of json array
                    JSONArray jsonArray = (JSONArray) jsonResults.get("results");
                    String cityNameFromJson = null;

                    // Any status other than "OK" leaves the city unset and returns null.
                    if (status.equalsIgnoreCase("OK")) {
                        // Taking first index
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        String fullAdd = jsonObject.getString("formatted_address");
                        JSONArray component = jsonObject.getJSONArray("address_components");
                        for (int i = 0; i < component.length(); i++) {
                            JSONObject cities = component.getJSONObject(i);
                            // This test is on the outer result object, so when that object has no
                            // "types" key no component is examined at all.
                            if (jsonObject.has("types")) {

                                // Only the first entry of each component's types array is
                                // compared, so a component is taken as the city only when
                                // "locality" comes first.
                                if ("locality".equals(cities.getJSONArray("types").getString(0))) {
                                    // long_name is preferred over short_name. The first component
                                    // that yields a name ends the scan and stores the result
                                    // through getAddress.
                                    if (cities.has("long_name")) {
                                        cityNameFromJson = cities.getString("long_name");
                                    } else if (cities.has("short_name")) {
                                        cityNameFromJson = cities.getString("short_name");
                                    } else {
                                        cityNameFromJson = null;
                                    }
                                    if (cityNameFromJson != null) {
                                        LogUtil.d(TAG, "CityName::" + cityNameFromJson + ", " + fullAdd);
                                        return getAddress(cityNameFromJson, fullAdd, latDouble, lngDouble);
                                    }

                                }

                            }
                        }

                    }
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "Exception while fetching address from lat and long " + e.getMessage());
            }
            return addr;
        }

        @Override
        public void onPostExecute(String address) {
            if (address != null) {
                LogUtil.d(TAG, "fullAdd:::" + address);
            } else {
                LogUtil.d(TAG, "Address is null");
            }
        }
    }

    /*** Store the current location model and return its address **/
    private String getAddress(String cityName, String fullAdd, String latDouble, String lngDouble) {
        LogUtil.d(TAG, "updateAddress Current lat::" + latDouble);
        LogUtil.d(TAG, "updateAddressCurrent lng::" + lngDouble);
        String fullAddress = null;
        PlacesModel currentLocationModel = new PlacesModel();
        // parseDouble throws on a non-numeric stored value; the exception reaches the catch in
        // doInBackground.
        currentLocationModel.mLatitude = Double.parseDouble(latDouble);
        currentLocationModel.mLongitude = Double.parseDouble(lngDouble);
        if (fullAdd != null) {
            // The full formatted address serves as both the place name and the address of the
            // start place.
            currentLocationModel.mPlaceName = fullAdd;
            currentLocationModel.mAddress = fullAdd;
            Singleton.getInstance().mStartPlacesModel = currentLocationModel;
            SettingsUtils.getInstance().putValue("city", cityName);
            fullAddress = fullAdd;
        } else {
            currentLocationModel.mPlaceName = cityName;
            currentLocationModel.mAddress = cityName;
            Singleton.getInstance().mStartPlacesModel = currentLocationModel;
            fullAddress = cityName;
        }
        // Stores the city even on the branch without a full address. The "city" key does not match
        // the coordinate keys, so this write does not start another lookup.
        if (cityName != null) {
            SettingsUtils.getInstance().putValue("city", cityName);

        }
        return fullAddress;
    }


    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        LogUtil.d(TAG, "onSharedPreferenceChanged::");
        // Any change to the stored coordinates starts a new reverse-geocode task. The tasks run one
        // after another, so the lookup of the last stored pair writes the city last. A clear()
        // reports a null key.
        if ("ct_latitude".equals(key) || "ct_longitude".equals(key)) {

            mFetchCityNameTask = new FetchCityNameUsingGoogleMap();
            mFetchCityNameTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }

        // A new non-zero "pop_up" value raises the info pop-up at once, without waiting for
        // onResume. A value of "0" or empty only logs.
        if("pop_up".equals(key)){
            // Show pop up
            LogUtil.d(TAG, "onSharedPreferenceChanged:: infoPopUpCheck");
            String value = SettingsUtils.getInstance().getValue("pop_up", "0");
            if(value.equals("0") || value.isEmpty()) {
                LogUtil.d(TAG, "onSharedPreferenceChanged:: infoPopUpCheck " + value);
            } else {
                infoPopUpCheck();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the pending stats runnable so it cannot show a dialog or send stats for a
        // destroyed activity.
        mStatsHandler.removeCallbacksAndMessages(null);
        SettingsUtils.getInstance().unregisterOnSharedPreferenceChangeListener(this);
        // Closed last, after the listener that could reach the database through a geocode or a
        // menu refresh is removed.
        handler.close();
    }

    private void checkNotification() {
        // All three extras must be present; an intent carrying only some of them is treated as a
        // normal launch.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("mUrl") && getIntent().getExtras().containsKey("pushID") && getIntent().getExtras().containsKey("mFuel")) {
            String mUrl = getIntent().getExtras().getString("mUrl");

            String pushId = getIntent().getExtras().getString("pushID");
            String mFuel = getIntent().getExtras().getString("mFuel");

            // Update count in database
            handler.updatePushClick(pushId);

            // To open fuel activity from notification
            if (mFuel.equals("1")) {
                Intent savedIntent = new Intent(this, FuelRateList.class);
                startActivity(savedIntent);
            } else {
                Intent pushIntent = new Intent(this, DisplayPushNotification.class);
                pushIntent.putExtra("url", mUrl);
                startActivity(pushIntent);
            }
        }


    }
    /**
     * Returns true when at least a day has passed since the stored fuel timestamp in milliseconds,
     * or when none can be parsed.
     */
    private boolean fuelTimeCheck() {
        String timeStamp = SettingsUtils.getInstance().getValue("key_fuel_time", "");
        try {
            long timeCheck = Long.parseLong(timeStamp);
            LogUtil.d(TAG,"fuelTimeCheck:: timeCheck"+timeCheck);
            // 24 × 60 × 60 × 1000 = 86,400,000 ms. A stored 1,000,000 returns true once the clock
            // reaches 87,400,000.
            long oneDayMillis = (24*60*60*1000);
            if(System.currentTimeMillis() >= timeCheck+oneDayMillis){
                LogUtil.d(TAG,"fuelTimeCheck:: timeCheck true"+timeCheck);
                return true;

            }
            else {
                LogUtil.d(TAG,"fuelTimeCheck:: timeCheck false"+timeCheck);
                return false;
            }

        } catch (NumberFormatException e) {
            e.printStackTrace();
            return true;
        }


    }

    /**
     * To update app stats on backend
     */
    private void updateStats(Boolean isRooted) {

        LogUtil.d(TAG, "updateStats");
        // The backend receives root status as the text "1" or "0".
        String isDeviceRooted = "0";
        if (isRooted) {
            isDeviceRooted = "1";
        }
        // get My current location
        String lat = SettingsUtils.getInstance().getValue("ct_latitude", "");
        String lng = SettingsUtils.getInstance().getValue("ct_longitude", "");

        Bundle bundle = new Bundle();
        bundle.putString("version_code", String.valueOf(88));
        bundle.putString("version_name", "1.0.47");
        bundle.putString("latitude", lat);
        bundle.putString("longitude", lng);
        bundle.putString("is_rooted", isDeviceRooted);
        bundle.putString("screen", "HomeActivity");

        // The reply comes back to onControlSuccess or onControlFail on this activity, tagged with
        // API_USAGE_STATS.
        new RutoNetworkController(this).request(RutoNetworkController.API_USAGE_STATS, this, bundle, false);

    }

    @Override
    public void onControlSuccess(int requestId, Bundle bundle, Object dataObject) {
        LogUtil.d(TAG, "onControlSuccess");
        if (requestId == RutoNetworkController.API_USAGE_STATS) {
            // The cast relies on the controller returning a DataModelJs for the stats request id.
            DataModelJs model = (DataModelJs) dataObject;

            int status = model.status;
            String updateApp = model.update;

            // "0" stores "true" and "1" stores "false" for UPDATE_APP_ABOUT. Any other or missing
            // value leaves the stored flag untouched.
            if (updateApp != null) {
                if (updateApp.equals("0")) {
                    SettingsUtils.getInstance().putServiceValues("UPDATE_APP_ABOUT", "true");
                } else if (updateApp.equals("1")) {
                    SettingsUtils.getInstance().putServiceValues("UPDATE_APP_ABOUT", "false");
                }
            }

            String message = model.msg;
            int rateUs = model.rate;
            String fuelUpdate = model.fuel_update;
            Singleton.getInstance().mServeArea = model.serve_area;
            mAccountMoney = model.wb;
            // Refreshes the menu so the badge is recounted after the reply.
            invalidateOptionsMenu();
            // Status 1 sets the RATE_US flag that onActivityResult checks, with a rate of 0
            // turning it off and any other value turning it on. Status 5 shows the session dialog;
            // other statuses change nothing beyond the fields above.
            if (status == 1) {

                if (rateUs == 0) {
                    SettingsUtils.RATE_US = false;

                } else {

                    SettingsUtils.RATE_US = true;

                }
            } else if (status == 5) {
                // show session expire alert
                new SessionExpired().showSessionDialog(message, this);
            }

        }
    }

    @Override
    public void onControlFail(int requestId, Bundle bundle, String status, String message, boolean networkEr) {

    }

    /**
     * Supplies one fragment per tab position; its count of 4 bounds the positions used throughout
     * the activity.
     */
    private static class ViewPagerAdapter extends FragmentPagerAdapter {

        public static final int PAGE_COUNT = 4;

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        @Override
        public Fragment getItem(int position) {
            // Selected Fragment
            Fragment fragment = new HomeFragment();
            switch (position) {
                case HOME_TAB_POSITION:
                    fragment = new HomeFragment();
                    break;
                case AROUND_YOU_TAB_POSITION:
                    fragment = new AroundyouFragment();
                    break;

                case DRIVE_TAB_POSITION:
                    fragment = new DriveFragment();
                    break;

                case PROFILE_TAB_POSITION:
                    fragment = new ProfileFragment();
                    break;

            }

            return fragment;
        }

    }

    /**
     * Shows the server-provided info pop-up only when "pop_up" is non-zero, no app update is
     * pending, and no other pop-up is open. Title, message and action text must all be non-empty.
     */
    private void infoPopUpCheck() {
        mInfoPopUp = SettingsUtils.getInstance().getValue("pop_up", "0");

        if (isFinishing() || mInfoPopUp.equals("0")) {
            return;
        } else if (mAppUpdate.equals("true")) {
            return;
        } else if (isPopUpShown) {
            return;
        }
        LogUtil.d(TAG,"info pop up:: show pop up");
        String title = SettingsUtils.getInstance().getValue("pop_up_title", "");
        String msg = SettingsUtils.getInstance().getValue("pop_up_msg", "");
        String action = SettingsUtils.getInstance().getValue("pop_up_action", "");
        // Re-read here so the dialog receives the action code itself, while mInfoPopUp stays the
        // value used for the gate above.
        String value = SettingsUtils.getInstance().getValue("pop_up", "0");
        LogUtil.d(TAG,"info pop up:: show pop up "+title+msg+action);
        if(title.equals("") || msg.equals("") || action.equals("")) {
            return;
        } else {
            LogUtil.d(TAG,"info pop up:: show pop up data present");
            showInfoDialog(title, msg, action, value);
        }


    }

    /**
     * The value passed in is the action code that infoPopUpAction runs when the button is pressed;
     * btn is only the button label.
     */
    private void showInfoDialog(final String title, final String msg, String btn, final String value) {
        // Set before anything else, so a check that arrives while the dialog is being built
        // already sees a pop-up in progress.
        isPopUpShown = true;
        LogUtil.d(TAG,"showInfoDialog:: show pop up "+isPopUpShown);
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_single_action);
        TextView tvTitle = dialog.findViewById(R.id.title);
        TextView tvMsg = dialog.findViewById(R.id.msg);
        Button action = dialog.findViewById(R.id.action);

        tvTitle.setText(title);
        tvMsg.setText(msg);
        action.setText(btn);

        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Call pop up action
                infoPopUpAction(value);
                // Cleared after the action has started so the next stored pop-up can be shown.
                isPopUpShown = false;
                dialog.dismiss();


            }
        });

        // Back or an outside tap also clears the flag; without this, no later pop-up could appear.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Reset value to false
                isPopUpShown = false;
            }
        });

        // Blanks the stored pop-up before showing it, so the same pop-up is not raised again by
        // onResume or a settings change.
        SettingsUtils.getInstance().putServiceValues("pop_up_title", "");
        SettingsUtils.getInstance().putServiceValues("pop_up_msg", "");
        SettingsUtils.getInstance().putServiceValues("pop_up_action", "");
        SettingsUtils.getInstance().putServiceValues("pop_up", "0");

        dialog.show();

    }

    /**
     * Maps the numeric pop-up action to a destination. A non-numeric value stays 0 and does
     * nothing, as do values outside 1..8. For example, "2" opens InviteFriends when connected and
     * otherwise shows the no-connection dialog.
     */
    private void infoPopUpAction(String action) {
        Intent intent;
        int popUpAction = 0;

        try {
            popUpAction = Integer.parseInt(action);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        switch (popUpAction) {
            case 1:
                intent = new Intent(this,FuelRateList.class);
                startActivity(intent);
                break;
            case 2:
                if (Connectivity.isConnected(this)) {
                    intent = new Intent(this, InviteFriends.class);
                    startActivity(intent);
                }else {
                    Connectivity.showNoConnectionDialog(this);
                }
                break;

            case 3:
                if (Connectivity.isConnected(this)) {
                    intent = new Intent(this, PointsAndRewards.class);
                    intent.putExtra("webview", "rewards");
                    // Started for a result so that, on return, onActivityResult can offer the
                    // rate-us feedback.
                    startActivityForResult(intent, FLAG_RATEUS_ACT);
                }else {
                    Connectivity.showNoConnectionDialog(this);
                }
                break;

            case 4:
                intent = new Intent(this, ProfileEditPaytm.class);
                startActivity(intent);
                break;

            case 5:
                // Matches a tap on the around-you tab: pause mode is cleared and the pager moves,
                // which restyles the tab bar.
                Singleton.getInstance().isPauseMode = false;
                mViewPager.setCurrentItem(AROUND_YOU_TAB_POSITION);
                break;

            case 6:
                final String appPackageName = getPackageName();
                try {
                    // Opens the store app page first and falls back to the web page when no
                    // activity handles the market scheme.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                break;

            case 7:
                intent = new Intent(this, PushNotification.class);
                startActivity(intent);
                break;

            case 8:
                intent = new Intent(this, ProfileEditEmail.class);
                startActivity(intent);
                break;

            case 0:
                break;

        }

    }

    /**
     * Shows the app-update dialog with the stored "key_update_msg" text. It holds isPopUpShown
     * while open, so infoPopUpCheck stays quiet until the dialog is closed.
     */
    private void versionDialog() {
        isPopUpShown = true;
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.offerdialogbox);
        final TextView conn_house = (TextView) dialog.findViewById(R.id.offer_msg);
        final TextView conn_title = (TextView) dialog.findViewById(R.id.no_conn_title);

        String msg = SettingsUtils.getInstance().getValue("key_update_msg", "");

        conn_title.setText("Update Available");
        conn_house.setText(msg);

        Button conn_proceed = (Button) dialog.findViewById(R.id.ok);
        conn_proceed.setText("Update");
        conn_proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final String appPackageName = getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                // Reset value to false
                isPopUpShown = false;
                dialog.dismiss();

            }
        });

        // Cancelling the update dialog also releases the pop-up flag.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Reset value to false
                isPopUpShown = false;
            }
        });

        dialog.show();
    }

}
