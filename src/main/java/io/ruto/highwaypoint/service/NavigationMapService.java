/*
 * Runs the navigation session as a foreground service that watches location fixes and raises
 * proximity alerts. The start-foreground action builds a fused-location client and can add a
 * floating overlay button. It also loads rest points through DBHandler and takes the destination
 * from Singleton. Each real (non-mock) fix updates the saved travel progress, sets rest-point and
 * waypoint flags, and raises toll, offer and destination alerts. Alerts replace the ongoing
 * notification with id 101 and, when the overlay is on, show on it for 30 seconds. The
 * stop-foreground action either resets the saved progress and stops the service, or saves it and
 * detaches the overlay and location updates.
 */
package io.ruto.highwaypoint.service;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.location.Location;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;

import io.ruto.highwaypoint.Model.AlertDataModel;
import io.ruto.highwaypoint.Model.WayPointsModel;
import io.ruto.highwaypoint.R;
import io.ruto.highwaypoint.activities.NavigationMap;
import io.ruto.highwaypoint.utils.DBHandler;
import io.ruto.highwaypoint.utils.LogUtil;
import io.ruto.highwaypoint.utils.MockLocation;
import io.ruto.highwaypoint.utils.Singleton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the connection and location callbacks so the service itself can be passed to
 * GoogleApiClient and FusedLocationApi as the listener.
 */
public class NavigationMapService extends Service implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener{
    public static final String TAG = "NavigationMapService";
    /**
     * Assigned in onStartCommand and updateNavEta; getEstimatedData, updateNav and updateRetePref
     * read it, so they need one of those to have run first.
     */
    public SharedPreferences mSharedPreferences;
    public LocationRequest locationRequest;


    /**
     * Keys read as floats, defaulting to 0, by getEstimatedData when a session starts.
     */
    public static final String TOTAL_TRAVELED_DIST = "TotalTravelDist";
    public static final String REMAINING_DISTANCE = "RemainingDist";
    public static final String TOTAL_DIST = "TotalDist";
    /**
     * Metres added by estimatedTime for each accepted step, saved as ServiceTotTravelDist.
     */
    public double mTotalTravelledDist;
    public GestureDetector mGestureDetector;
    /**
     * Set by getRateShop; while true, a tap on the overlay cancels the pending rate check before
     * opening the map.
     */
    public boolean mRateFlag = false;
    /**
     * Previous fix that estimatedTime measures each step from; it starts as the location held in
     * Singleton.
     */
    public Location mSrcLoc;
    /**
     * Remaining distance, lowered by every accepted step; while it is 0, estimatedTime does
     * nothing.
     */
    public double mTotalDist;
    public double mRemainingDist;
    /**
     * Coordinates of the last accepted fix, saved as ServiceLat and ServiceLng.
     */
    public double mServiceLat,mServiceLng;
    public WindowManager.LayoutParams layoutParams;
    public View mView;
    public boolean isFilterAct;
    public boolean isReferAct;
    /**
     * Position taken from the rating bundle's "pos" extra and saved as rate_pos.
     */
    public int mPosition;
    public DBHandler dbHandler;

    /**
     * Replaced by the database list on every start; its isAlerted, isReached and isCrossed flags
     * are set in place and also written back through dbHandler.
     */
    public static ArrayList<WayPointsModel> restPoints = new ArrayList<>();

    public GoogleApiClient googleApiClient;
    public boolean mRateShopFlag;
    public WindowManager mWm;
    /**
     * Stays null unless the destination has both coordinates non-zero, and checkDestination does
     * nothing while it is null.
     */
    public LatLng mDestLoc;
    /**
     * Shared by the rate check and the overlay auto-dismiss; each new timer replaces the
     * reference, so cancel() only reaches the most recent one.
     */
    public CountDownTimer mCountDownTimer;
    public TextView NavigationAlert;
    /**
     * Set only through updateWaypoint; read by a background thread in updateWaypointIsCrossed and
     * by get500mtsOfferAlert.
     */
    public static ArrayList<WayPointsModel> mWayPoints;
    /**
     * Task and timer for the periodic location log; onDestroy cancels both.
     */
    public TimerTask mLocTimer;
    private Timer mLocUpdateTimer;
    /**
     * Latest non-mock fix, used by the rate check and the offer alert.
     */
    public Location mCurrentLocation = null;
    /**
     * Alert radius in metres, read from the start intent.
     */
    public int mAlertDistance;
    /**
     * From the "overlay_per" extra; the overlay is used only when this is true and isFilterAct is
     * false.
     */
    public boolean isOverlay;

    @Override
    public void onCreate() {
        super.onCreate();

    }

    /**
     * Restores the saved progress; onStartCommand sets mSharedPreferences just before calling
     * this.
     */
    private void getEstimatedData(){
        mSrcLoc = Singleton.getInstance().mCurrentLocation;
        mTotalTravelledDist = mSharedPreferences.getFloat(TOTAL_TRAVELED_DIST, 0);
        mRemainingDist = mSharedPreferences.getFloat(REMAINING_DISTANCE, 0);
        mTotalDist = mSharedPreferences.getFloat(TOTAL_DIST, 0);
    }

    /**
     * Sets backButtonservice in Singleton and then opens NavigationMap at once through a
     * PendingIntent. FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service context.
     * If the intent was cancelled, the exception is only printed; the method returns true either
     * way.
     */
    private boolean getNavigationMap() {
        Singleton.getInstance().backButtonservice=true;
            Intent navigationMapIntent = new Intent(NavigationMapService.this, NavigationMap.class);
            navigationMapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(NavigationMapService.this, 0, navigationMapIntent, 0);
            try {
                pendingIntent.send();


            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
            return true;

    }
    /**
     * Returning true from onSingleTapUp makes GestureDetector.onTouchEvent return true for a tap
     * only, which the overlay's touch listener treats as "open the map"; drags return false and
     * just move the button.
     */
    private class SingleTapConfirm extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            return true;
        }
    }
    /**
     * Flags in preferences that the destination was reached; apply() writes in the background.
     */
    private void updateNav() {
        LogUtil.d(TAG, "updateNav()");
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean("DestinationUpdate", true);
        editor.apply();
    }
    /**
     * Treats any fix closer than 200 m to mDestLoc as arrival, for example 150 m. It stops
     * location updates, then shows and stores the message, so the arrival fires once per
     * connection.
     */
    public void checkDestination(Location location) {
        LogUtil.d(TAG, "checkDestination()");
        if (location != null && mDestLoc != null) {
            float[] mTmpDistance = new float[1];
            Location.distanceBetween(mDestLoc.latitude, mDestLoc.longitude, location.getLatitude(), location.getLongitude(), mTmpDistance);
            if (mTmpDistance[0] < 200) {
                // Stopping updates first keeps later fixes from repeating the arrival alert.
                disConnectGoogleApiClient();
                LogUtil.d(TAG, "checkDestination() Dest Reached");

                getOverLayNotification("Reached Destination.", DISABLE_POP_UP);
                updateNotification("Reached Destination.");
                updateNav();

            }
        }
    }

    /**
     * Starts a new thread for each fix so the database writes stay off the calling thread; because
     * updateWaypointIsCrossed is synchronized, overlapping threads run one after another.
     */
    public void getCurrent200mtsWaypoints(final Location location) {
        if (location != null) {
            LogUtil.d(TAG, "getCurrent200mtsWaypoints() "+location.getLatitude() + "," + location.getLongitude());

            Thread th = new Thread(new Runnable() {
                @Override
                public void run() {
                    updateWaypointIsCrossed(location);

                }
            });

            th.start();
        }
    }

    /**
     * For each rest point this measures two distances: mRemDist to its latitude/longitude and
     * mCrossedValue to its Lat/Lng. The "ahead" and "reached" alerts use mRemDist; the crossed
     * flag uses mCrossedValue. Each flag flips at most once and is saved through dbHandler. This
     * runs on the caller's thread.
     */
    public void getCurrent200mtsRestpoints(Location location) {
        if (location != null) {
            LogUtil.d(TAG, "getCurrent200mtsRestpoints() "+location.getLatitude() + "," + location.getLongitude());
            for (int i = 0; i < restPoints.size(); i++) {
                String mPlaceName;
                Double mLocLat, mLocLng,mAlartLat,mAlarmLng;
                float mRemDist[] = new float[1];
                float mCrossedValue[] = new float[1];
                mPlaceName = restPoints.get(i).name;
                mLocLat = Double.valueOf(restPoints.get(i).latitude);
                mLocLng = Double.valueOf(restPoints.get(i).longitude);
                Location.distanceBetween(mLocLat, mLocLng, location.getLatitude(), location.getLongitude(), mRemDist);

                    mAlartLat = Double.valueOf(restPoints.get(i).Lat);
                    mAlarmLng = Double.valueOf(restPoints.get(i).Lng);
                Location.distanceBetween(mAlartLat, mAlarmLng, location.getLatitude(), location.getLongitude(), mCrossedValue);

                // The alert fires once the rest point is within mAlertDistance minus 100 m. With
                // the default of 1100 that is 1000 m. The km figure in the message uses integer
                // division: 1000 / 1000 shows 1, and 2100 - 100 = 2000 shows 2.
                if (mRemDist[0] < (mAlertDistance-100)) {
                // A point that is already reached never gets an "ahead" alert, even when it is
                // still inside the alert radius.
                if (!restPoints.get(i).isAlerted && !restPoints.get(i).isReached) {
                    final String[] Tempname = new String[1];
                    Tempname[0] = restPoints.get(i).name;
                    restPoints.get(i).isAlerted = true;
                    final String message = Tempname[0] + " is " + (mAlertDistance-100) / 1000 + " Km ahead";
                    // The flag is saved before the alert is shown.
                    dbHandler.updateRestpointAlerted(restPoints.get(i));
                    getOverLayNotification(message, DISABLE_POP_UP);
                    updateNotification(message);
                } else {
                    LogUtil.d(TAG, "getAboutToReachRestpoints() no notification");
                }
            }
        // Reached means within 200 m. With the default 1100, a first fix at 150 m from a point
        // with no flags set passes both checks: the "1 Km ahead" alert is shown and is then
        // replaced by "Reached".
        if (mRemDist[0] < 200) {

            if (!restPoints.get(i).isReached) {
                final String[] Tempname = new String[1];
                restPoints.get(i).isReached = true;
                Tempname[0] = restPoints.get(i).name;
                dbHandler.updateRestpointReached(restPoints.get(i));
                final String message = "Reached " + Tempname[0] + ". ";

                getOverLayNotification(message, DISABLE_POP_UP);
                updateNotification(message);

            } else {
                LogUtil.d(TAG, "getCurrent200mtsRestpoints() no notification");
            }
        } else {
            // The crossed flag is set only when the point itself is 200 m or more away while its
            // Lat/Lng position is under 200 m.
            if (mCrossedValue[0] < 200 && (!restPoints.get(i).isCrossed)) {

                restPoints.get(i).isCrossed = true;
                dbHandler.updateRestpointCrosssed(restPoints.get(i));

            }

        }
    }}}

    /**
     * Checks each entry of Singleton's alert-settings list against the same alert radius. The
     * visited list stops an entry being handled twice; it is matched with contains(), so
     * AlertDataModel equality applies. Entries that are not toll plazas, or that come in while
     * GetTollDetails is false, are still marked visited without a message. With mAlertDistance
     * 1500 the radius is 1400 m and integer division shows "1 Km".
     */
    private void getTollAlert(Location location) {
        LogUtil.d(TAG, "getTollAlert");
        for (int i = 0; i < Singleton.getInstance().mAlertSettingsArray.size(); i++) {
            float[] res = new float[1];
            Location.distanceBetween(Double.valueOf(Singleton.getInstance().mAlertSettingsArray.get(i).lat),Double.valueOf(Singleton.getInstance().mAlertSettingsArray.get(i).lng),
                    location.getLatitude(), location.getLongitude(), res);
            if (res[0] < (mAlertDistance-100)) {

                if (!Singleton.getInstance().mVisitedAlertSettingsArray.contains(Singleton.getInstance().mAlertSettingsArray.get(i))) {
                    Singleton.getInstance().mVisitedAlertSettingsArray.add(Singleton.getInstance().mAlertSettingsArray.get(i));
                    if (Singleton.getInstance().mAlertSettingsArray.get(i).isTollPlaza && Singleton.getInstance().GetTollDetails) {
                        AlertDataModel model=Singleton.getInstance().mAlertSettingsArray.get(i);
                        updateNotification("Toll Booth " +(mAlertDistance-100) / 1000 + " Km Ahead," +" Single Trip Charge Rs."+ model.SingleTripAmount + ", Round Trip Charge Rs."+model.RoundTripAmount);
                        getOverLayNotification("Toll Booth " +(mAlertDistance-100) / 1000 + " Km Ahead, \n" +"Single Trip Charge Rs."+ model.SingleTripAmount + "\n"+"Round Trip Charge Rs."+model.RoundTripAmount, DISABLE_POP_UP);
                    }
                }

                if (i == (Singleton.getInstance().mAlertSettingsArray.size() - 1)) {
                    break;
                }
            }
        }

    }


    /**
     * Builds the notification for id 101, opening NavigationMap when tapped. The title is "start -
     * destination" only when both place names are non-null; otherwise it is empty. On Android O
     * and later the text is always "Tap here to go to Map" on channel "default", so the data
     * argument shows only on older releases.
     */
    private Notification getNotification(String data) {
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Intent notificationIntent = new Intent(this, NavigationMap.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent intent =
                PendingIntent.getActivity(this, 0, notificationIntent, 0);
        String title="";
        if(Singleton.getInstance().mStartPlacesModel.mPlaceName!=null && Singleton.getInstance().mToPlacesModel.mPlaceName!=null){
            title = Singleton.getInstance().mStartPlacesModel.mPlaceName + " - " + Singleton.getInstance().mToPlacesModel.mPlaceName;
        }


        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            Notification notification;
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "default")
                    .setOngoing(true)
                    .setContentTitle(title)
                    .setContentText("Tap here to go to Map")
                    .setSmallIcon(R.drawable.ruto_logo)
                    .setContentIntent(intent)
                    .setSound(soundUri)
                    .setPriority(importance)
                    .setCategory(Notification.CATEGORY_SERVICE);

            notification = builder.build();


            return notification;

        } else {
            return new Notification.Builder(this)
                    .setContentTitle(title)
                    .setContentText(data)
                    .setSmallIcon(R.drawable.ruto_logo)
                    .setContentIntent(intent)
                    .setSound(soundUri)
                    .build();
        }


    }

    /**
     * Uses id 101, the same id passed to startForeground, so each alert replaces the ongoing
     * service notification instead of adding a new one.
     */
    private void updateNotification(String data) {
        Notification updateNotification = getNotification(data);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(101, updateNotification);
    }

    /**
     * Acts only on a connected client, and removes location updates before disconnecting while the
     * client can still handle the removal.
     */
    private void disConnectGoogleApiClient() {
        if (googleApiClient != null && googleApiClient.isConnected()) {

            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
            googleApiClient.disconnect();
            LogUtil.d(TAG, "onDestroy()  Disconnected from google services");
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Removes the overlay window, cancels the log timer and its task, and stops location updates,
     * so nothing keeps running after the service ends.
     */
    @Override
    public void onDestroy() {
        LogUtil.d(TAG, "onDestroy() " + restPoints.size());
        super.onDestroy();
        if (mView != null) {
            mWm.removeView(mView);
            mView = null;
        }
        if (mLocTimer != null) {
            mLocTimer.cancel();
        }
        if (mLocUpdateTimer != null) {
            mLocUpdateTimer.cancel();
        }
        disConnectGoogleApiClient();
    }

    /**
     * Counts only steps under 300 m. With mTotalDist 5000 and a 120 m step, travelled grows by
     * 120, remaining becomes 4880, mTotalDist becomes 4880, and the result is saved. With no
     * previous fix the step is 0 but is still saved.
     */
    private void estimatedTime(Location latLng) {
        LogUtil.d(TAG, "estimatedTime() mSrcLoc:" + mSrcLoc);
        if (latLng != null) {

            if (mTotalDist != 0) {

                float[] results = new float[1];
                if (mSrcLoc != null)

                    results[0] = mSrcLoc.distanceTo(latLng);

                // Moved ahead of the jump check so that a rejected jump, for example 450 m,
                // becomes the baseline for the next step.
                mSrcLoc = latLng;


                // larger jumps between two fixes are not counted as travelled distance
                if (results[0] < 300) {
                    mTotalTravelledDist = mTotalTravelledDist + (double) results[0];
                    mRemainingDist = (mTotalDist - (double) results[0]);
                    mTotalDist = mRemainingDist;
                    mServiceLat=latLng.getLatitude();
                    mServiceLng = latLng.getLongitude();
                    updateNavEta();
                }
            }

        }
    }


    /**
     * Stores the caller's list object itself, so the caller's later changes to that list are seen
     * here.
     */
    public static void updateWaypoint(ArrayList<WayPointsModel> wayPoints) {
        LogUtil.d(TAG, "updateWaypoint");
        mWayPoints = wayPoints;
    }

    /**
     * Handles three actions. Any intent with an action returns START_STICKY; a null intent or
     * action returns START_NOT_STICKY.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        if (intent != null && intent.getAction() != null) {
                if (intent.getAction().equals("io.ruto.action.startforeground")) {
                    LogUtil.i(TAG, "Received Start Foreground Intent ");

                    // disConnectGoogleApiClient acts only on a connected client; the extra
                    // disconnect also covers a client that is still connecting.
                    disConnectGoogleApiClient();
                    if (googleApiClient != null) {
                        googleApiClient.disconnect();
                    }
                    // Removing the old overlay first stops a restart from adding a second window.
                    if (mView != null) {
                        mWm.removeView(mView);
                        mView = null;
                    }
                    buildGoogleApiClient();
                    mSharedPreferences = getSharedPreferences("Roto", Context.MODE_PRIVATE);
                    isFilterAct = intent.getBooleanExtra("is_filter_activity", false);
                    isOverlay = intent.getBooleanExtra("overlay_per", false);
                    Bundle bundle = intent.getBundleExtra("rating");
                    // The alert distance is in metres and defaults to 1100 (the map's 1 km minimum
                    // plus 100) when the extra is missing.
                    mAlertDistance = intent.getIntExtra("alert_distance", 1100);
                    if(isOverlay && !isFilterAct) {
                        startOverlay();
                    }
                    getEstimatedData();
                    // A rating request arms getRateShop with the shop coordinates, which default
                    // to 0 when the extras are missing.
                    if (bundle != null && !bundle.isEmpty()) {
                        boolean isRating = bundle.getBoolean("rate_shop", false);
                        if (isRating) {
                            mPosition = bundle.getInt("pos", 0);
                            getRateShop(bundle.getString("shop_name"), bundle.getDouble("latitude",
                                    0), bundle.getDouble("longitude", 0), mPosition);
                        }
                    }
                    // Connecting is asynchronous; location updates start later in onConnected.
                    if (!googleApiClient.isConnected()) {
                        googleApiClient.connect();
                    }
                    startForeground(101, getNotification("Tap here to go to Map"));
                    dbHandler = DBHandler.getHelper(this);
                    // Reloads the rest points from the database, so the in-memory flags match what
                    // was saved earlier.
                    restPoints = dbHandler.getAllRestPoints();
                    if (Singleton.getInstance().mToPlacesModel.mLatitude != 0 && Singleton.getInstance().mToPlacesModel.mLongitude != 0) {
                        mDestLoc = new LatLng(Singleton.getInstance().mToPlacesModel.mLatitude, Singleton.getInstance().mToPlacesModel.mLongitude);

                    }
                } else if (intent.getAction().equals(
                        "io.ruto.action.close")) {
                    LogUtil.i(TAG, "Clicked CLOSE_ACTION");
                } else if (intent.getAction().equals(
                        "io.ruto.action.stopforeground")) {
                    // With map_service_end true, the saved progress is reset to zero, the
                    // notification is removed and the service stops. Otherwise the progress is
                    // saved and the overlay and location updates are detached, but the service
                    // keeps running and stopForeground(false) leaves the notification in place.
                    boolean isService = intent.getBooleanExtra("map_service_end", false);
                    LogUtil.i(TAG, "Received Stop Foreground Intent isServiceEnd: " + isService);

                    if (isService) {
                        mSharedPreferences = getSharedPreferences("Roto", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = mSharedPreferences.edit();
                        editor.putFloat("ServiceTotTravelDist",0);
                        editor.putFloat("ServiceRemainDist",0);
                        editor.putFloat("ServiceLat",0);
                        editor.putFloat("ServiceLng",0);
                        editor.putBoolean("StartNavFlag",false);
                        editor.apply();
                        stopForeground(true);
                        stopSelf();
                    } else {
                        updateNavEta();
                        stopForeground(false);
                        disConnectGoogleApiClient();
                        if (mView != null) {
                            mWm.removeView(mView);
                            mView = null;
                        }
                    }
                } else {
                    LogUtil.i(TAG, "onStartCommand : non of the actions are matching...");
                }
        } else {
            LogUtil.i(TAG, "onStartCommand : Intent / action is null ");

            return START_NOT_STICKY;

        }
        return START_STICKY;
    }

    /**
     * Saves progress for other screens to read. The remaining distance written is mRemainingDist,
     * or mTotalDist while mRemainingDist is 0 or less, for example before the first accepted step.
     * Doubles are stored as floats.
     */
    private void updateNavEta() {
        LogUtil.d(TAG, "updateNavEta() ");

        // Fetched here so the stop path works even when mSharedPreferences was never set.
        mSharedPreferences = getSharedPreferences("Roto", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putFloat("ServiceTotTravelDist",(float) mTotalTravelledDist);

        editor.putFloat("ServiceRemainDist", (float) (mRemainingDist > 0 ? mRemainingDist : mTotalDist));
        editor.putFloat("ServiceLat",(float)mServiceLat);
        editor.putFloat("ServiceLng",(float)mServiceLng);
        editor.putBoolean("StartNavFlag",true);
        editor.apply();
    }

    /**
     * Copies the static reference once so a concurrent updateWaypoint cannot swap the list
     * mid-loop. Any waypoint whose Lat/Lng lies within 200 m is marked crossed once and saved
     * through dbHandler.
     */
    public synchronized void updateWaypointIsCrossed(Location location) {
        ArrayList<WayPointsModel> wayPoints = mWayPoints;
        if (wayPoints != null) {
            if (wayPoints.size() > 0) {
                for (int i = 0; i < wayPoints.size(); i++) {
                    float mRemDist[] = new float[1];
                    Location.distanceBetween(Double.valueOf(wayPoints.get(i).Lat), Double.valueOf(wayPoints.get(i).Lng), location.getLatitude(), location.getLongitude(), mRemDist);
                    WayPointsModel model = wayPoints.get(i);
                    if (mRemDist[0] < 200) {

                        if (!model.isCrossed) {
                            model.isCrossed = true;
                            dbHandler.updateWaypointCrossed(model);

                        } else {
                            LogUtil.d(TAG, "getCurrent200mtsRestpoints() no notification");
                        }
                    }
                }
            }
        }
    }

    /**
     * Stops the service when the app's task is removed from recents.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        stopSelf();
    }

    /**
     * Saves the request to show a rating prompt for the shop at mPosition.
     */
    public void updateRetePref() {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean("showRateShop", true);
        editor.putInt("rate_pos", mPosition);
        editor.apply();

    }

    /**
     * Waits one 1-second countdown, then prompts only if the shop is under 600 m away. When
     * mCurrentLocation is null the distance stays 0, so the prompt is shown. The parameter shadows
     * the field and is copied into it.
     */
    private void getRateShop(final String shopName, final Double latitude, final Double longitude, int mPosition) {
        LogUtil.d(TAG, "getRateShop() "+ latitude+","+longitude);

        this.mPosition = mPosition;
        mRateFlag = true;
        mCountDownTimer = new CountDownTimer(1000, 1000) {
            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                float[] mTmpDistance = new float[1];
                if (mCurrentLocation != null) {
                    Location.distanceBetween(latitude, longitude, mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude(), mTmpDistance);
                }
                if (mTmpDistance[0] < 600) {

                    updateNotification("Rate " + shopName);
                    getOverLayNotification("Rate " + shopName, GOTO_NAVIGATION_MAP);
                    updateRetePref();
                } else {
                   cancelRateShop();
                }
            }
        }.start();
    }

    private void cancelRateShop() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }

    }

    /**
     * Asks for high accuracy, 5000 ms interval and fastest interval, and 10 m smallest
     * displacement, then starts updates.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        LogUtil.i(TAG, "onConnected ");
        updateLocationRequest(true, 5 * 1000, 5 * 1000, 10);
        startLocationUpdates();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }


    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    /**
     * Registers this service for the connection, failure and location API callbacks; connect() is
     * called separately.
     */
    private synchronized void buildGoogleApiClient() {
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * i goes to setInterval and i1 to setFastestInterval (both in ms); i2 goes to
     * setSmallestDisplacement in metres.
     */
    private void updateLocationRequest(boolean isHigh, int i, int i1, int i2) {
        locationRequest = new LocationRequest();
        if (isHigh) {
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        } else {
            locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        }
        locationRequest.setInterval(i);
        locationRequest.setFastestInterval(i1);
        locationRequest.setSmallestDisplacement(i2);
    }

    /**
     * Returns early when the client is not connected or neither location permission is granted; in
     * those cases the log timer is not started either. The last known fix is checked at once so
     * that rest points and waypoints do not wait for the first update.
     */
    private void startLocationUpdates() {
        LogUtil.d(TAG, "startLocationUpdates() Location Updated");
        if(!googleApiClient.isConnected())return;
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        if(locationRequest!=null) {
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
            Location location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            if (location != null) {
                Singleton.getInstance().mCurrentLocation = location;
                LogUtil.d(TAG, "startLocationUpdates() Location Updated "+location.getLatitude()+","+location.getLongitude());
                getCurrent200mtsRestpoints(location);
                getCurrent200mtsWaypoints(location);
            }
        }
        locUpdateTimer();

    }
    // stores the current position in the database every five minutes
    private void locUpdateTimer() {

        // Cancelling the old timer stops repeated connections from stacking logging timers.
        if (mLocUpdateTimer != null) {
            mLocUpdateTimer.cancel();
        }
        Timer timer = new Timer();
        mLocUpdateTimer = timer;
        mLocTimer = new TimerTask() {
            @Override
            public void run() {
                if (Singleton.getInstance().mCurrentLocation != null) {
                    double lat = Singleton.getInstance().mCurrentLocation.getLatitude();
                    double lng = Singleton.getInstance().mCurrentLocation.getLongitude();
                    Calendar c = Calendar.getInstance();
                    SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss");
                    String formattedDate = df.format(c.getTime());
                    dbHandler.addLocEntry(lat, lng,formattedDate);
                }
            }
        };
        // The first entry is written after 300000 ms, then at a fixed rate on the timer's own
        // thread.
        timer.scheduleAtFixedRate(mLocTimer, 300000, 300000);
    }
    /**
     * A mock fix only raises a warning and skips all other processing. Otherwise the checks run in
     * order, and checkDestination may stop later updates.
     */
    @Override
    public void onLocationChanged(Location location) {
        LogUtil.d(TAG, "onLocationChanged() ");
        MockLocation mockLocation = new MockLocation(NavigationMapService.this);
        boolean isMock=mockLocation.isMockLocation(location);
        mockLocation.mockPermissionApps();
        if(isMock){
            updateNotification("Fake location detected. Please stop apps providing fake location and try again");
        }else {
            if (location != null) {
                Singleton.getInstance().mCurrentLocation = location;
                mCurrentLocation = location;
            }
            estimatedTime(location);
            getCurrent200mtsRestpoints(location);
            getCurrent200mtsWaypoints(location);
            getTollAlert(location);
            checkDestination(location);
            get500mtsOfferAlert();
        }
    }

    /**
     * For waypoints with a non-empty promo, alerts once when the waypoint's latitude/longitude is
     * within mAlertDistance inclusive (1100 m by default, shown as "1 Km"). The isAlerted flag is
     * set only in memory.
     */
    private void get500mtsOfferAlert() {
        LogUtil.d(TAG, "get500mtsOfferAlert:");

        if(mCurrentLocation!=null){
            for (WayPointsModel model : mWayPoints) {
                String offers = model.promo;
                if ((offers != null && !offers.isEmpty())) {
                    if (!model.isAlerted) {

                        float[] mTmpDistance = new float[1];
                        Location.distanceBetween(Double.valueOf(model.latitude), Double.valueOf(model.longitude), mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude(), mTmpDistance);
                        if (mTmpDistance[0] <= mAlertDistance) {
                            model.isAlerted = true;
                            updateNotification("Offers available on " + model.name + "\n" + (mAlertDistance/1000) + " Km ahead");
                            getOverLayNotification("Offers available on " + model.name + "\n" + (mAlertDistance/1000) + " Km ahead", DISABLE_POP_UP);
                        }
                    }
                }
            }
        }
    }


    public static final int RATE_TIMEOUT = 1000;
    /**
     * Click actions for overlay messages: DISABLE_POP_UP hides the text; GOTO_NAVIGATION_MAP opens
     * the map.
     */
    public static final int GOTO_NAVIGATION_MAP = 1002;
    public static final int DISABLE_POP_UP = 1001;
    /**
     * True while the overlay auto-dismiss countdown runs, so the next message can cancel it first.
     */
    public boolean mTimer;

    /**
     * Hides the alert text after OVER_LAY_TIMEOUT ms unless the countdown is cancelled first.
     */
    private void overLayAutoDiscard(TextView textView) {
        LogUtil.d(TAG, "overLayAutoDiscard");
        mTimer = true;
       mCountDownTimer = new CountDownTimer(OVER_LAY_TIMEOUT, 1000) {
            public void onTick(long millisUntilFinished) {

            }
            public void onFinish() {

                mTimer = false;
                textView.setVisibility(View.GONE);
            }
        }.start();
    }
    private void resetOverLayAutoDiscardTimer() {
        mCountDownTimer.cancel();

    }
    /**
     * Overlay message lifetime in milliseconds, 30 seconds.
     */
    public static final int OVER_LAY_TIMEOUT =30000;
    /**
     * Shows the message on the overlay only when the overlay is allowed and mView exists. It
     * cancels any running countdown so the new message gets a full 30 seconds. The click listener
     * is set again each time, so a click acts on the latest message's action i.
     */
    private void getOverLayNotification(final String message, final int i) {
        if (isOverlay && !isFilterAct) {
            if (!message.isEmpty() && !message.equals(null)) {
                LogUtil.d(TAG, "overLayNotification");
                if (mTimer) {
                    mCountDownTimer.cancel();
                }
                if (mView != null) {
                    NavigationAlert = mView.findViewById(R.id.navigationAlert);
                    if (!NavigationAlert.equals(null)) {
                        NavigationAlert.setVisibility(View.VISIBLE);
                        NavigationAlert.setText(message);
                        overLayAutoDiscard(NavigationAlert);
                    }

                    NavigationAlert.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mTimer = false;
                            mCountDownTimer.cancel();
                            // A map message stays visible after its click, because only
                            // DISABLE_POP_UP hides the text.
                            switch (i) {
                                case DISABLE_POP_UP:
                                    if (!NavigationAlert.equals(null)) {
                                        NavigationAlert.setVisibility(View.GONE);
                                    }
                                    break;
                                case GOTO_NAVIGATION_MAP:
                                    getNavigationMap();
                                    break;
                            }
                        }
                    });
                }
            }
        }
    }


    /**
     * Adds the floating button window. Android O and later use TYPE_APPLICATION_OVERLAY, older
     * releases TYPE_PHONE. FLAG_NOT_FOCUSABLE leaves key input with the app underneath. With
     * LEFT|CENTER_VERTICAL gravity, x and y are offsets from the left middle of the screen.
     */
    private void startOverlay() {
        LogUtil.i(TAG, "startOverlay");
        mGestureDetector = new GestureDetector(NavigationMapService.this, new SingleTapConfirm());
        mWm = (WindowManager) NavigationMapService.this.getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        mView = inflater.inflate(R.layout.view_navigation_back_button, null);

        int layout_parms;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layout_parms = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layout_parms = WindowManager.LayoutParams.TYPE_PHONE;
        }
        layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                layout_parms,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        mWm.addView(mView, layoutParams);



        // a single tap opens the map, dragging moves the overlay button
        mView.setOnTouchListener(new View.OnTouchListener() {
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;
            private long touchStartTime = System.currentTimeMillis();

            @Override
            public boolean onTouch(final View v, MotionEvent touchevent) {
                // Every event is fed to the detector first; a confirmed tap cancels any pending
                // rate check and opens the map.
                if (mGestureDetector.onTouchEvent(touchevent)) {
                    if (mRateFlag) {
                        cancelRateShop();
                    }

                    getNavigationMap();


                }
                // Drag moves the window by the raw finger movement: starting at x 0 with rawX 100,
                // a move to rawX 160 sets x to 60.
                switch (touchevent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        initialX = layoutParams.x;
                        initialY = layoutParams.y;
                        initialTouchX = touchevent.getRawX();
                        initialTouchY = touchevent.getRawY();

                        break;
                    case MotionEvent.ACTION_MOVE:
                        layoutParams.x = initialX + (int) (touchevent.getRawX() - initialTouchX);
                        layoutParams.y = initialY + (int) (touchevent.getRawY() - initialTouchY);
                        if (mView != null) {
                            mWm.updateViewLayout(mView, layoutParams);
                        }
                        break;
                }
                return false;
            }
        });


    }
}
