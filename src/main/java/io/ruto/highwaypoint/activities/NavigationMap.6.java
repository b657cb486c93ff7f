/*
 * Runs the turn-by-turn map screen of a highway trip. It starts the per-segment waypoint downloads
 * and switches the UI once they finish. It forwards location fixes to the map, draws route
 * polylines and a rotated current-position marker, and checks each fix against the toll and
 * accident alerts and the destination. Nearly all trip state lives in Singleton and in three
 * static waypoint lists, so several methods read and reset the same flags. buildApiClient must run
 * before stopLocationUpdates. mTollWaypointIds, the views and both notification managers must be
 * assigned before the methods that use them.
 */
package io.ruto.highwaypoint.activities;

import common.text.builder.outline.MessageBuilder;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import io.ruto.highwaypoint.Model.Pathlatlong;
import io.ruto.highwaypoint.Model.WayPointsModel;
import io.ruto.highwaypoint.R;
import io.ruto.highwaypoint.dialogs.AccidentZoneAlert;
import io.ruto.highwaypoint.dialogs.PopUpResumeDrive;
import io.ruto.highwaypoint.dialogs.StopNavigationPopup;
import io.ruto.highwaypoint.dialogs.TollPlazaAlert;
import io.ruto.highwaypoint.network.core.RutoControllerListener;
import io.ruto.highwaypoint.network.core.RutoNetworkController;
import io.ruto.highwaypoint.networkmanager.request.CategoryListRequest;
import io.ruto.highwaypoint.utils.CommonTrigger;
import io.ruto.highwaypoint.utils.ConnectivityReceiver;
import io.ruto.highwaypoint.utils.DBHandler;
import io.ruto.highwaypoint.utils.ISessionExp;
import io.ruto.highwaypoint.utils.IWayPointListener;
import io.ruto.highwaypoint.utils.LogUtil;
import io.ruto.highwaypoint.utils.ResumeTrigger;
import io.ruto.highwaypoint.utils.SettingsUtils;
import io.ruto.highwaypoint.utils.Singleton;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The activity registers itself for everything: Google API client callbacks, fused location
 * updates, map readiness, the map's location source, network results, clicks and connectivity
 * changes. Callbacks from many sources therefore land on this one object and share its fields.
 */
public class NavigationMap extends FragmentActivity implements LocationListener, IWayPointListener,
        OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, ISessionExp,
        GoogleApiClient.OnConnectionFailedListener, TextToSpeech.OnInitListener,
        DialogInterface.OnDismissListener, ConnectivityReceiver.ConnectivityReceiverListener,
        RutoControllerListener, View.OnClickListener, GoogleMap.OnCameraMoveStartedListener,
        AdapterView.OnItemClickListener, CategoryListRequest.OnSuccessListener, LocationSource {
    private static final String TAG = "NavigationMap";
    /**
     * Keys for the paused-trip state in mSharedPref. clearAllData resets them to false and two
     * empty strings.
     */
    private static final String TRIP_IS_PAUSED = "isPauseTrip";
    private static final String TRIP_PAUSED_LAT = "mPausedLat";
    private static final String TRIP_PAUSED_LNG = "mPausedLng";
    /**
     * Static, so these lists outlive any single instance. waypointsDownloaded tests wayPoints for
     * emptiness, and clearAllData empties all three.
     */
    public static ArrayList<WayPointsModel> wayPoints = new ArrayList<>();
    public static ArrayList<WayPointsModel> filteredWayPoints = new ArrayList<>();
    public static ArrayList<WayPointsModel> restPoints = new ArrayList<>();
    /**
     * A counter read by getTripTime and advanced by nextTripTime.
     */
    public int mTime2;
    public NotificationManager notificationManager;
    public NotificationManager alertNotificationManager;
    public Animation animation;
    public String mUserId;
    public LatLng destinationLatLng, startLatLng;
    public Location mCurrentLocation;
    public GoogleMap mMap;
    public GoogleApiClient googleApiClient;
    public LocationRequest locationRequest;
    /**
     * Compared directly with Location.distanceBetween results, so it is in metres. It is
     * integer-divided by 1000 for the km text, so 2500 is shown as 2.
     */
    public int mAlertDistance;
    public SharedPreferences mSharedPref;
    public CountDownTimer mLoading, mLastLoading;
    public LinearLayout mDataFetchingLay;
    public Context mContext;
    public RelativeLayout mLeftRight;
    public ProgressDialog progressDialog2;
    /**
     * isFirstTime keeps the map's location listener alive through deactivate. isBusy tells
     * clearAllData whether the map has content to clear.
     */
    public boolean isFirstTime, isBusy;
    public DBHandler dbHandler;
    public Marker currentMarker;
    public HashMap<Integer, ArrayList<WayPointsModel>> mWpOrder;
    /**
     * Set by Parallelism to one less than the number of segments it requests.
     */
    public AtomicInteger mLoopCountInt;
    public UIHandler mUiHandler;
    public RelativeLayout bottomLayout3;
    public TextView etaTextView, distanceText, alertText, durationText;
    /**
     * Supplied by the map through activate and dropped in deactivate unless isFirstTime is set.
     */
    public OnLocationChangedListener mMapLocationListener;
    public ImageView connectionImage, progress_image;
    /**
     * mTilt is applied by animateCamera and mBearing rotates the current-location marker.
     */
    public float mTilt, mBearing;
    public TextView mTvProgress;
    /**
     * Holds ids ending in a separator. getAlertsFromServer trims one trailing character from this
     * builder in place, so each call shortens it by one.
     */
    public StringBuilder mTollWaypointIds;
    public boolean isPauseMode;

    /**
     * Static accessor that reads mTime2 off the given activity.
     */
    public static int getTripTime(NavigationMap mapActivity) {

        return mapActivity.mTime2;
    }


    /**
     * Post-increment returns the old value: if mTime2 is 3, this returns 3 and leaves 4.
     */
    public static int nextTripTime(NavigationMap map) {
        return map.mTime2++;
    }

    public static TextView getProgressView(NavigationMap mapActivity) {
        return mapActivity.mTvProgress;
    }


    /**
     * mCurrentLocation must already be non-null, because it is dereferenced right after updates
     * are requested. A latitude of exactly 0 is treated as no fix and leaves the camera untouched.
     */
    public void CurrentLocationDetectZoom() {
        LogUtil.d(TAG, "CurrentLocationDetectZoom()");
        startLocationUpdates();
        if (mCurrentLocation.getLatitude() != 0) {
            LatLng mLatLng = new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
            updateCurrentLocationCamera(mLatLng);
        }
    }

    /**
     * Does nothing while the activity is finishing or when Singleton reports no segments.
     * Otherwise it replaces mWpOrder with an empty map before the downloads can fill it.
     */
    public void LoopCounthasValue() {
        LogUtil.d(TAG, "LoopCounthasValue() methosd called");
        if (!isFinishing()) {
            int loopCount = Singleton.getInstance().loopCount;
            if (loopCount > 0) {
                mWpOrder = new HashMap<>();
                Parallelism(loopCount);
            }
        }

    }

    /**
     * The segments are loaded first, then the route endpoints. Each row of the route table
     * overwrites the same start and destination fields, so only the last row's names and
     * coordinates remain. Coordinates are stored as strings, and Double.parseDouble throws
     * NumberFormatException on text that is not a number.
     */
    public void NotificationDetailfromSqlite() {
        LogUtil.d("NavigationMap", "NotificationDetailfromSqlite");
        Singleton.getInstance().mSelectedPathSegments = dbHandler.getAllPath();
        ArrayList<Pathlatlong> localPath = dbHandler.getRoutePath();
        if (localPath.size() != 0) {
            for (int i = 0; i < localPath.size(); i++) {
                Singleton.getInstance().mStartPlacesModel.mPlaceName = localPath.get(i).getStartName();
                Singleton.getInstance().mToPlacesModel.mPlaceName = localPath.get(i).getEndname();
                Singleton.getInstance().mStartPlacesModel.mLatitude = Double.parseDouble(localPath.get(i).getStartlatitude());
                Singleton.getInstance().mStartPlacesModel.mLongitude = Double.parseDouble(localPath.get(
                        i).getStartlongitude());
                Singleton.getInstance().mToPlacesModel.mLatitude = Double.parseDouble(localPath.get(
                        i).getEndlatitude());
                Singleton.getInstance().mToPlacesModel.mLongitude = Double.parseDouble(localPath.get(i)
                        .getEndlongitude());
            }
        }

    }


    /**
     * Runs after the waypoint downloads. It always sets navFilterafterApiLoad, then takes one of
     * two paths. With no waypoints, both loading timers are cancelled and a no-route dialog is
     * shown. Otherwise only mLastLoading is cancelled, the navigation panels appear, and the
     * category, alert and route-cleanup work starts.
     */
    private void waypointsDownloaded() {

        LogUtil.d(TAG, "downloadWayPointsForLineData  waypointsDownloaded");
        Singleton.getInstance().navFilterafterApiLoad = true;
        if (wayPoints.size() == 0) {
            if (mLoading != null) {
                mLoading.cancel();
                mLoading = null;
            }
            if (mLastLoading != null) {
                mLastLoading.cancel();
                mLastLoading = null;
            }
            mDataFetchingLay.setVisibility(View.GONE);

            showNoRouteDialog("The rest points for this route is currently not available. We will update soon!");
        } else {

            if (mLastLoading != null) {
                mLastLoading.cancel();
                mLastLoading = null;
            }

            mDataFetchingLay.setVisibility(View.GONE);
            mLeftRight.setVisibility(View.GONE);

            progress_image.clearAnimation();
            progress_image.setImageResource(R.drawable.loading_spinner);
            mDataFetchingLay.setVisibility(View.GONE);
            bottomLayout3.setVisibility(View.VISIBLE);
            connectionImage.setVisibility(View.VISIBLE);
            showTips();
            requestCategoryList();
            getAlertsFromServer();

            // clearOutOfRoute runs on a new plain thread, off the UI thread. It receives the
            // activity itself rather than a copy of the lists.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    clearOutOfRoute(NavigationMap.this);
                }
            }).start();
        }

    }

    /**
     * The loop reads Singleton.loopCount rather than the parameter; LoopCounthasValue passes the
     * same value. With loopCount 4, the counter starts at 3 and segments 1, 2 and 3 are requested.
     * With loopCount 1, the counter starts at 0, the loop body never runs, and the special case
     * requests segment 1 once. The current loop index is reset both in Singleton and in stored
     * settings.
     */
    public void Parallelism(final int loopCount) {
        LogUtil.d(TAG, " Parallelism " + loopCount);
        mLoopCountInt = new AtomicInteger(loopCount - 1);
        Singleton.getInstance().currentloop = 0;
        SettingsUtils.getInstance().putValue("currentloop", 0);
        LogUtil.e(TAG, "Loop Count - starting ");
        if (Singleton.getInstance().loopCount == 1) {
            downloadWayPointsNonBlocking(Singleton.getInstance().loopCount);
        }
        for (int i = 1; i <= Singleton.getInstance().loopCount - 1; i++) {
            downloadWayPointsNonBlocking(i);
        }
    }

    /**
     * Shows the stop-navigation popup only when the activity is alive and a resume waypoint
     * exists. A false trigger does nothing. A true trigger leaves pause mode, then opens the
     * resume-drive dialog if the waypoint's string form is non-empty, and toasts otherwise.
     */
    public void ShowResumeAlert() {
        LogUtil.d(TAG, "ShowResumeAlert");
        //Resume Start the trip
        if (!isFinishing()) {
            if (Singleton.getInstance().mReumeWayPoint != null) {

                final String name = Singleton.getInstance().mReumeWayPoint.name;
                final StopNavigationPopup resumePopup = new StopNavigationPopup
                        (Singleton.getInstance().mReumeWayPoint,
                                this, new CommonTrigger() {
                            @Override
                            public void setTrigger(boolean value) {
                                if (value) {
                                    Singleton.getInstance().isPauseMode = false;
                                    String string = Singleton.getInstance().mReumeWayPoint.toString();
                                    if ((!string.isEmpty())) {

                                        new PopUpResumeDrive(Singleton.getInstance().mReumeWayPoint,
                                                NavigationMap.getContext(NavigationMap.this), new ResumeTrigger() {

                                            @Override
                                            public void resumeTrigger(boolean triggered) {
                                                if (triggered) {
                                                    // Only a confirmed resume turns the filter flag on
                                                    // through the static setter.
                                                    NavigationMap.setIsFilterAct(NavigationMap.this, true);
                                                }
                                            }

                                        }).showResumeDriveDialog();
                                    } else {
                                        LogUtil.d(TAG, "ShowResumeAlert() is true" + string);
                                        Toast.makeText(NavigationMap.this.getApplicationContext(), "Empty alert", Toast.LENGTH_LONG).show();
                                    }
                                    // Message 14 is queued 300 ms later in both the dialog and the
                                    // toast case, the same delayed message afterInappNotification
                                    // posts.
                                    NavigationMap.getUiHandler(NavigationMap.this).sendEmptyMessageDelayed(14, 300);
                                }
                            }
                        });
                resumePopup.showStopNavigationDialog();
            }


        }
        // These cancellations run on every call, even when the activity is finishing and no popup
        // was shown, so both managers must be non-null.
        alertNotificationManager.cancelAll();
        notificationManager.cancelAll();
    }

    /**
     * Builds a client limited to the LocationServices API, with this activity receiving both
     * connection and failure callbacks. It does not connect it.
     */
    public synchronized void buildApiClient() {
        googleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
    }

    /**
     * The map calls this when its location layer turns on. The listener is kept until deactivate
     * clears it.
     */
    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        this.mMapLocationListener = onLocationChangedListener;
        LogUtil.d(TAG, "onLocationlistner activated listner");
    }


    /**
     * Sends request 1005 with the stored user id, which falls back to an empty string. The shop id
     * is converted to a string, and this activity is passed as the result listener.
     */
    public void addRestPoint(int shopId, String routeNumber) {
        LogUtil.d(TAG, "addRestPoint");
        mUserId = SettingsUtils.getInstance().getValue("id", "");
        Bundle bundle = new Bundle();
        bundle.putString("user_id", mUserId);
        bundle.putString("route_id", routeNumber);
        bundle.putString("shop_id", String.valueOf(shopId));
        RutoNetworkController networkController = new RutoNetworkController(this);
        networkController.request(1005, this, bundle, false);
    }


    /**
     * Unlike waypointsDownloaded, this re-runs FilterData on the full wayPoints list. It restores
     * the navigation panels and clears the in-app notification flags. Message 14 is queued after
     * 300 ms.
     */
    public void afterInappNotification() {
        LogUtil.d(TAG, MessageBuilder.startMessage("afterInappNotification() ").append(filteredWayPoints.size()).toString());
        mDataFetchingLay.setVisibility(View.GONE);
        bottomLayout3.setVisibility(View.VISIBLE);
        connectionImage.setVisibility(View.VISIBLE);
        new FilterData(true, true, wayPoints).execute();
        Singleton.getInstance().MapZoomonInappNofication = false;
        Singleton.getInstance().navFilterafterApiLoad = true;
        mUiHandler.sendEmptyMessageDelayed(14, 300);
        Singleton.getInstance().isShowNotification = false;
        Singleton.getInstance().MapZoomonInappNofication = false;
    }

    /**
     * Fixed zoom 17 with bearing 0, so the view turns north-up while keeping the current tilt. The
     * 2000 ms animation has no completion callback. The float-to-string-to-float round trip still
     * yields 17.0.
     */
    public void animateCamera(LatLng mLatLng) {
        // set default zoom
        float zoomLevel = 17;
        CameraPosition cameraPosition = new CameraPosition.Builder().target(mLatLng).zoom(
                Float.valueOf(String.valueOf(zoomLevel)))
                .bearing(0).tilt(mTilt).build();
        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 2000, null);
        LogUtil.d(TAG, "zoomToStartingPlace updating Camera..");
    }

    /**
     * Removing updates is skipped while the client is disconnected. googleApiClient must already
     * exist, since it is dereferenced unconditionally.
     */
    public void stopLocationUpdates() {
        if (googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }

    }

    /**
     * Message 11 is posted only when filtered waypoints exist. The flag resets and map
     * initialisation happen either way.
     */
    public void backButtonNotificaion() {
        LogUtil.d(TAG, MessageBuilder.startMessage("  backButtonNotificaion() size: ").append(filteredWayPoints.size()).toString());
        if (filteredWayPoints.size() > 0) {
            Message msg = Message.obtain();
            msg.what = 11;
            mUiHandler.sendMessage(msg);
        }
        MapsInitializer.initialize(mContext);
        Singleton.getInstance().MapZoomonNoficationNavigation = false;
        Singleton.getInstance().navFilterafterApiLoad = true;
        Singleton.getInstance().backButtonservice = false;
        Singleton.getInstance().isShowNotification = false;


    }

    /**
     * Each entry in the alert settings is checked once per call. Its string coordinates are parsed
     * and its distance from the current fix is measured in metres. An alert inside mAlertDistance
     * fires only the first time, because it is then added to the visited list, which only
     * clearAllData empties. For example, with mAlertDistance 2000, an alert 1500 m away qualifies
     * and is described as 2 km ahead.
     */
    public void checkAlertView() {
        LogUtil.d(TAG, "checkAlertView()");
        if (mCurrentLocation != null) {
            for (int i = 0; i < Singleton.getInstance().mAlertSettingsArray.size(); i++) {
                float[] results = new float[1];
                Location.distanceBetween(Double.valueOf(Singleton.getInstance().mAlertSettingsArray.get(i).lat),
                        Double.valueOf(Singleton.getInstance().mAlertSettingsArray.get(i).lng),
                        mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude(), results);

                if (results[0] < mAlertDistance) {
                    int distanceinkm = mAlertDistance / 1000;

                    if (!Singleton.getInstance().mVisitedAlertSettingsArray.contains(Singleton.getInstance().mAlertSettingsArray.get(i))) {
                        Singleton.getInstance().mVisitedAlertSettingsArray.add(Singleton.getInstance().mAlertSettingsArray.get(i));

                        // This reads the Singleton's pause flag, not the isPauseMode field. While
                        // paused, alerts become system notifications instead of dialogs.
                        if (Singleton.getInstance().isPauseMode) {

                            if (Singleton.getInstance().mAlertSettingsArray.get(i).isTollPlaza) {

                                String string = MessageBuilder.buildMessage("Toll Booth ", distanceinkm, "Km Ahead");

                                String mTollPrize = MessageBuilder.startMessage("Single Trip Charge Rs.")
                                        .append(Singleton.getInstance().mAlertSettingsArray.get(i).SingleTripAmount)
                                        .append("\nRound Trip Charge Rs.")
                                        .append(Singleton.getInstance().mAlertSettingsArray.get(i).RoundTripAmount).toString();

                                // The notification needs toll details enabled and
                                // tollaccidentNotifyAlert unset. When that flag is set,
                                // paused-mode alerts are marked visited but produce nothing.
                                if (Singleton.getInstance().GetTollDetails && !Singleton.getInstance().tollaccidentNotifyAlert) {
                                    showAlertNotification(string, mTollPrize, Singleton.getInstance().mAlertSettingsArray.get(i).id);
                                }

                            } else {

                                String string = MessageBuilder.buildMessage(
                                        "Accident Prone Zone", distanceinkm, "Km Ahead. Drive Carefully");

                                if (Singleton.getInstance().GetAccidentZoneDetails && !Singleton.getInstance().tollaccidentNotifyAlert) {
                                    showAlertNotification("Alert!", string, Singleton.getInstance().mAlertSettingsArray.get(i).id);
                                }
                            }

                        } else {
                            if (!isFinishing()) {
                                // Not paused and the flag set: the matching dialog is shown. The
                                // flag is then cleared, so later alerts take the plain-dialog
                                // branch below.
                                if (Singleton.getInstance().tollaccidentNotifyAlert) {
                                    if (Singleton.getInstance().mAlertSettingsArray.get(i).isTollPlaza) {
                                        if (Singleton.getInstance().GetTollDetails) {
                                            TollPlazaAlert tollPlazaAlert = new TollPlazaAlert(mContext, Singleton
                                                    .getInstance().mAlertSettingsArray.get
                                                            (i));
                                            tollPlazaAlert.showDialog(mAlertDistance);
                                        }

                                    } else {
                                        if (Singleton.getInstance().GetAccidentZoneDetails) {
                                            AccidentZoneAlert accidentZoneAlert = new AccidentZoneAlert(mContext, Singleton
                                                    .getInstance().mAlertSettingsArray.get
                                                            (i));
                                            accidentZoneAlert.showDialog(mAlertDistance);
                                        }

                                    }

                                    Singleton.getInstance().tollaccidentNotifyAlert = false;
                                    if (i == (Singleton.getInstance().mAlertSettingsArray.size() - 1)) {
                                        return;
                                    }
                                    // The notifications are cancelled only when this alert is not
                                    // the last entry. On the last entry the method returns first.
                                    alertNotificationManager.cancelAll();
                                    notificationManager.cancelAll();

                                } else {
                                    if (Singleton.getInstance().mAlertSettingsArray.get(i).isTollPlaza) {
                                        if (Singleton.getInstance().GetTollDetails) {
                                            TollPlazaAlert tollPlazaAlert = new TollPlazaAlert(mContext, Singleton
                                                    .getInstance().mAlertSettingsArray.get
                                                            (i));
                                            tollPlazaAlert.showDialog(mAlertDistance);
                                        }

                                    } else {
                                        if (Singleton.getInstance().GetAccidentZoneDetails) {
                                            AccidentZoneAlert accidentZoneAlert = new AccidentZoneAlert(mContext, Singleton
                                                    .getInstance().mAlertSettingsArray.get
                                                            (i));
                                            accidentZoneAlert.showDialog(mAlertDistance);
                                        }
                                    }
                                }


                            }

                        }
                    }
                    // Returning at the last index ends the method exactly as finishing the loop
                    // would.
                    if (i == (Singleton.getInstance().mAlertSettingsArray.size() - 1)) {
                        return;
                    }
                }
            }

        }
    }

    /**
     * Inside 50 m of the destination, the trip is marked complete and the destination alert shown.
     * Each fix within that radius repeats both steps.
     */
    public void checkDestination(Location mCurrentLocation) {
        LogUtil.d(TAG, "checkDestination()");
        if (mCurrentLocation != null && Singleton.getInstance().mToPlacesModel != null) {
            float[] results = new float[1];
            Location.distanceBetween(Singleton.getInstance().mToPlacesModel.mLatitude, Singleton.getInstance().mToPlacesModel.mLongitude,
                    mCurrentLocation.getLatitude(), mCurrentLocation
                            .getLongitude(), results);
            if (results[0] < 50) {
                if (!isFinishing()) {

                    Singleton.getInstance().IsTripCompleted = true;
                    showDestinationAlert();
                }
            }

        }
    }

    /**
     * When the resume alert is pending, a completed trip gets the destination alert and an
     * unfinished one gets the resume popup. Otherwise, only while online, the pending alert
     * waypoints and arrived positions are discarded.
     */
    public void checkNotificationAlert() {
        LogUtil.d(TAG, "  checkNotificationAlert()");
        if (Singleton.getInstance().IsShowResumeDriveAlert) {
            if (Singleton.getInstance().IsTripCompleted) {
                showDestinationAlert();
            } else
                ShowResumeAlert();

        } else {
            if (ConnectivityReceiver.isConnected()) {
                Singleton.getInstance().mAlertWaypoints.clear();
                Singleton.getInstance().mArrivedLatLng.clear();
            }

        }
    }

    /**
     * The map is cleared only when isBusy says it holds content. The static lists, the stored
     * pause keys, the Singleton pause state and both alert lists are reset. Preferences are
     * written with apply, so the write completes asynchronously.
     */
    public void clearAllData() {
        LogUtil.d(TAG, "clearAllData becuse you closed the activity()");
        if (isBusy) {
            mMap.clear();
            isBusy = false;
        }

        wayPoints.clear();
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putBoolean(TRIP_IS_PAUSED, false);
        editor.putString(TRIP_PAUSED_LAT, "");
        editor.putString(TRIP_PAUSED_LNG, "");
        editor.apply();

        Singleton.getInstance().isPauseMode = false;
        Singleton.getInstance().mPausedLocation = null;
        Singleton.getInstance().mapLeftz = "0";

        filteredWayPoints.clear();
        restPoints.clear();
        Singleton.getInstance().mVisitedAlertSettingsArray.clear();
        Singleton.getInstance().mAlertSettingsArray.clear();
    }

    public void closeAlertDialogs() {
        LogUtil.d(TAG, "closeAlertDialogs()");

        // Only dialogs still showing are dismissed. The list is not emptied here.
        for (Dialog l : Singleton.getInstance().AlertDialogs) {
            if (l.isShowing()) {
                l.dismiss();
            }
        }
    }

    /*****
     * all dialogs diss miss
     ********/
    public void closeDialogs() {
        // Same as closeAlertDialogs but over the general dialog list, which also keeps its
        // entries.
        for (Dialog l : Singleton.getInstance().dialogs) {
            if (l.isShowing()) {
                l.dismiss();
            }
        }
    }

    /**
     * The drawable is rasterised into a 65 × 65 ARGB_8888 bitmap, because the marker needs a
     * bitmap icon. The marker is flat and rotated by mBearing so it keeps its heading on the map.
     * Each call adds a new marker and keeps only the newest in currentMarker.
     */
    public void currentMarkerUpdate(Location mCurrentLocation) {
        LogUtil.d(TAG, "currentMarkerUpdate()");
        LatLng mCurrentLocationLatLng = new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
        Drawable myDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.nav_current_loc_icon, null);

        Canvas canvas = new Canvas();
        myDrawable.setBounds(0, 0, 65, 65);

        Bitmap bmp = Bitmap.createBitmap(65, 65, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bmp);
        myDrawable.draw(canvas);

        BitmapDescriptor MarkerIcon1 = BitmapDescriptorFactory.fromBitmap(bmp);

        // Adding Marker on the Google Map
        MarkerOptions markerOptions = new MarkerOptions().position(mCurrentLocationLatLng)
                .title("Your Location").icon(MarkerIcon1)
                .flat(true).rotation(mBearing);
        currentMarker = mMap.addMarker(markerOptions);
    }

    /**
     * locationRequest is always nulled. The map's listener survives while isFirstTime is true.
     */
    @Override
    public void deactivate() {
        locationRequest = null;
        LogUtil.d(TAG, "onLocationlistner deactivate");
        if (!isFirstTime) {
            LogUtil.d(TAG, "onLocationlistner deactivated listner");
            mMapLocationListener = null;
        }
    }

    /**
     * The route is drawn twice: a 17-pixel dark line first, then a 15-pixel light line. That
     * leaves a 1-pixel dark band on each side when the light line is drawn above it. Only the
     * light line gets the z-index from index and is clickable.
     */
    public void drawPath(ArrayList<LatLng> routePoints, String distance, int index) {
        LogUtil.d(TAG, "drawPath()");
        PolylineOptions lineOptions = new PolylineOptions();
        PolylineOptions lineOptions1 = new PolylineOptions();
        lineOptions1.addAll(routePoints);
        lineOptions1.width(17);
        lineOptions1.color(Color.parseColor("#1A237E"));
        lineOptions1.geodesic(true);
        mMap.addPolyline(lineOptions1.geodesic(true)).setGeodesic(true);
        lineOptions.addAll(routePoints);
        lineOptions.width(15);
        lineOptions.geodesic(true);
        lineOptions.color(Color.parseColor("#2196F3"));
        Polyline line = mMap.addPolyline(lineOptions);
        line.setZIndex(index);
        line.setClickable(true);
        line.setGeodesic(true);
    }

    /**
     * Request 1001 carries the route id and the toll waypoint ids. "0" is sent when the builder is
     * empty.
     */
    public void getAlertsFromServer() {
        LogUtil.d(TAG, MessageBuilder.startMessage("getAlertsFromServer() GetAlertExecuteOnce ").append(Singleton.getInstance().GetAlertExecuteOnce).toString());

        Bundle bundle = new Bundle();
        bundle.putString("route_id", Singleton.getInstance().routeId);

        LogUtil.d(TAG, "getAlertsFromServer " + mTollWaypointIds.toString());
        String toll_waypoint_ids = "0";
        if (mTollWaypointIds.length() > 0) {
            // drop the trailing separator
            mTollWaypointIds.setLength(mTollWaypointIds.length() - 1);
            toll_waypoint_ids = mTollWaypointIds.toString();
        }
        bundle.putString("toll_waypointids", toll_waypoint_ids);
        RutoNetworkController networkController = new RutoNetworkController(this);
        networkController.request(1001, this, bundle, false);

    }


}
