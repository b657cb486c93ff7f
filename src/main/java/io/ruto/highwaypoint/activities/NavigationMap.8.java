/*
 * Shows a route's waypoints on a Google Map as category-icon markers whose snippets give opening
 * status, and hands the trip off to Google Maps turn-by-turn navigation. Waypoint data lives in
 * static lists shared by every instance. Markers are linked back to their data through mHashMap,
 * which stores each marker's index in the list it was built from, so marker lookups must use that
 * same list. Singleton.navFilterafterApiLoad gates the navigation, locate, filter and search
 * actions until data has loaded. Work is deferred through mUiHandler message codes, and screens
 * started for results return through onActivityResult by request code 1001, 1002 or 1003.
 */
package io.ruto.highwaypoint.activities;

import util.text.format.builder.MessageBuilder;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import io.ruto.highwaypoint.Model.WayPointsModel;
import io.ruto.highwaypoint.R;
import io.ruto.highwaypoint.network.core.RutoControllerListener;
import io.ruto.highwaypoint.networkmanager.request.CategoryListRequest;
import io.ruto.highwaypoint.utils.ConnectivityReceiver;
import io.ruto.highwaypoint.utils.ISessionExp;
import io.ruto.highwaypoint.utils.IWayPointListener;
import io.ruto.highwaypoint.utils.LogUtil;
import io.ruto.highwaypoint.utils.Singleton;
import java.util.ArrayList;
import java.util.HashMap;

public class NavigationMap extends FragmentActivity implements LocationListener, IWayPointListener, OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, ISessionExp,
        GoogleApiClient.OnConnectionFailedListener, TextToSpeech.OnInitListener, DialogInterface.OnDismissListener, ConnectivityReceiver.ConnectivityReceiverListener, RutoControllerListener, View.OnClickListener, GoogleMap.OnCameraMoveStartedListener,
        AdapterView.OnItemClickListener, CategoryListRequest.OnSuccessListener, LocationSource {

    /**
     * Static, so the list outlives this activity and is shared with any other code that reads it;
     * loadFromSavedRoute marks entries here as added and passes this list to FilterData.
     */
    public static ArrayList<WayPointsModel> wayPoints = new ArrayList<>();
    /**
     * Static list that initMarkerAfterNotification, initMarkerBackNotification, the drawer button
     * and the dialog add button read; marker indices stored in mHashMap by the two rebuild methods
     * point into this list.
     */
    public static ArrayList<WayPointsModel> filteredWayPoints = new ArrayList<>();
    /**
     * Replaced wholesale by the REST_POINTS extra on request code 1002, so any earlier reference
     * to the old list object stops seeing updates.
     */
    public static ArrayList<WayPointsModel> restPoints = new ArrayList<>();
    public GoogleApiClient googleApiClient;
    public LocationRequest locationRequest;
    public Marker currentMarker;
    public ProgressDialog progressDialog, loadingDialog;
    public boolean isDrawerOpen, mOverlayPer, isSlideUp, isToggleOff, isRestPointsShown, isDriveLater;
    /**
     * Maps each marker to its position in the list it was built from; both rebuild methods clear
     * it first so stale markers no longer resolve to an index.
     */
    public HashMap<Marker, Integer> mHashMap;
    public ImageView locateImage, connectionImage, toggleBtn;
    public LatLng startLatLng;
    public Animation animation;
    public RelativeLayout quickFilterLayout, bottomLayout3;
    public DrawerLayout mDrawerLayout;
    public TextView mRatingText, mRutoSuggTxt, distanceText, contactNumber, routePlanner, dialogNameText;
    public CheckBox mRutoSuggCheck, mRating;
    public FrameLayout frameContainer;
    public LinearLayout mDataFetchingLay, mEstimatedLay;
    public SearchView mSearchView;
    /**
     * Set in loadFromSavedRoute; a value of zero stops the no-button path from calling
     * schedulePromoTimer.
     */
    public int mPromoTime;
    public boolean mIsFilterAct;
    public RelativeLayout mLeftRight;
    public GoogleMap mMap;
    public UIHandler mUiHandler;
    public SharedPreferences mSharedPref;
    /**
     * Alert radius from initializeAlertDistance, overwritten by the filter screen's CUSTOM_ALERT
     * extra only when that extra is positive.
     */
    public int mAlertDistance;

    /**
     * Maps a numeric category id to its display label; 1 and 23 share RESTAURANT, and any id
     * outside 1 to 23, including 0 or negatives, falls through to SHOP.
     */
    public String getWayPointName(int i) {

        LogUtil.d("NavigationMap", " getWayPointName()");
        String iconName;
        switch (i) {

            case 1:
            case 23:
                iconName = "RESTAURANT";
                break;

            case 2:
                iconName = "ATM";
                break;

            case 3:
                iconName = "FUEL";
                break;
            case 4:
                iconName = "CAR SERVICE";
                break;
            case 5:
                iconName = "HELPLINE";
                break;
            case 6:
                iconName = "HOSPITAL/CLINIC";
                break;
            case 7:
                iconName = "LODGE";
                break;
            case 8:
                iconName = "PHARMACY";
                break;
            case 9:
                iconName = "PUNCTURE";
                break;
            case 10:
                iconName = "RESTING PLACE";
                break;
            case 11:
                iconName = "SNACK BAR";
                break;
            case 12:
                iconName = "TOLL";
                break;
            case 13:
                iconName = "TOURIST ATTRACTIONS";
                break;
            case 14:
                iconName = "MECHANIC";
                break;
            case 15:
                iconName = "ELECTRIC";
                break;
            case 16:
                iconName = "PICNIC SPOT";
                break;
            case 17:
                iconName = "BAR";
                break;
            case 18:
                iconName = "TYRES REBUTTON";
                break;
            case 19:
                iconName = "USED TYRES";
                break;
            case 20:
                iconName = "ACCIDENT PRONE ZONES";
                break;
            case 21:
                iconName = "STATE PERMIT";
                break;
            case 22:
                iconName = "COFFEE TEA";
                break;
            default:
                iconName = "SHOP";
                break;
        }
        return iconName;
    }

    public void initDrawOverLayBackButtonService() {

        LogUtil.d("NavigationMap", "initDrawOverLayBackButtonService()");

        // Navigation starts only after the waypoint data has loaded; until then the user only gets
        // a toast.
        if (Singleton.getInstance().navFilterafterApiLoad) {
            Singleton.getInstance().isByNavigation = true;
            Singleton.getInstance().backButtonservice = true;
            // The google.navigation:q= URI hands the destination, given as the place name rather
            // than coordinates, to the Google Maps navigation screen.
            Intent endDrivingIntent = new Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse("google.navigation:q=" + Singleton.getInstance().mToPlacesModel.mPlaceName));
            startActivity(endDrivingIntent);

        } else {
            Toast.makeText(NavigationMap.this, R.string.data_fetching, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns whether the draw-over-other-apps permission is held, recording it in mOverlayPer.
     */
    public boolean initDrawOverLayPermission() {
        LogUtil.d("NavigationMap", "initDrawOverLayPermission()");
        // Before API 23 the overlay permission is granted at install time, so only newer releases
        // need the runtime check.
        if (Build.VERSION.SDK_INT >= 23) {

            if (!Settings.canDrawOverlays(this)) {
                // When the permission is missing, opens the system settings page for this package
                // and returns false at once; the user's choice is picked up later in
                // onActivityResult under request code 1003.
                startActivityForResult(
                        new Intent(
                                Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + getPackageName())), 1003);
                return false;
            } else {
                mOverlayPer = true;
                return true;
            }

        } else {
            mOverlayPer = true;
            return true;
        }
    }

    /**
     * Adds one marker per waypoint with a parseable position and a non-empty category id, with
     * each marker's snippet derived from its opening status; any parse error stops the loop and is
     * reported, but markers already posted are still added.
     */
    public void initMarker(final ArrayList<WayPointsModel> wayPointList) {

        LogUtil.d("NavigationMap", "initMarker() " + wayPointList.size());

        try {

            if (wayPointList.size() > 0) {

                for (int i = 0; i < wayPointList.size(); i++) {

                    double lat = Double.parseDouble(wayPointList.get(i).latitude);
                    double lon = Double.parseDouble(wayPointList.get(i).longitude);
                    final LatLng latLng = new LatLng(lat, lon);

                    // The loop index is copied into a final local so each delayed task keeps its
                    // own index and records it in the marker map.
                    final int markerIndex = i;

                    // Waypoints with an empty category id get no marker and no map entry, so
                    // indices in mHashMap can have gaps.
                    if (!wayPointList.get(i).category_id.equals("")) {

                        final BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(getWayPointIcon(Integer.parseInt(wayPointList.get(i).category_id)));
                        String description = "";

                        // Snippet rules: status "1" with fulltime "1" gives "Open 24hrs"; status
                        // "1" with timings "9:00" gives "Opens at 9:00"; status "1" with timings
                        // empty or "-" leaves the snippet empty; any other status gives "Closed
                        // Now".
                        if (wayPointList.get(i).status.equals("1")) {

                            if (wayPointList.get(i).fulltime.equals("1")) {
                                description = "Open 24hrs";

                            } else {

                                if (!wayPointList.get(i).timings.isEmpty()) {

                                    if (!wayPointList.get(i).timings.equals("-")) {

                                        description = "Opens at " + wayPointList.get(i).timings;

                                    }
                                }
                            }

                        } else {
                            description = "Closed Now";
                        }

                        final String snippetText = description;

                        // markers are added one after another with a small delay each
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {

                                        try {

                                            // The size is read again when the task runs because
                                            // the list is held by reference; if it has shrunk
                                            // since posting, the out-of-range marker is skipped
                                            // instead of throwing.
                                            if (wayPointList.size() > 0 && markerIndex < wayPointList.size()) {

                                                Marker mM = getGoogleMap(NavigationMap.this).addMarker(new MarkerOptions().position(latLng).
                                                        title(wayPointList.get(markerIndex).name).snippet(snippetText).icon(icon));

                                                getMarkerHashMap(NavigationMap.this).put(mM, markerIndex);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }
                                }, markerIndex * 5);

                            }
                        });
                    }
                }

            }

        } catch (Exception ex) {

            ex.printStackTrace();
            String reportString = " ";
            MessageBuilder.report(ex, MessageBuilder.start(reportString), "NavigationMap");
        }
    }

    /**
     * Rebuilds markers from filteredWayPoints after the map index has been cleared; it uses the
     * same snippet rules and 5 ms stagger as initMarker, but posts on the calling thread's looper.
     */
    public void initMarkerAfterNotification() {

        LogUtil.d("NavigationMap", "initMarkerAfterNotification()");

        try {

            mHashMap.clear();

            // Captures the current static list object so the delayed tasks keep reading it even if
            // the field is reassigned later.
            final ArrayList<WayPointsModel> points = filteredWayPoints;

            if (points.size() > 0) {

                for (int i = 0; i < points.size(); i++) {

                    double lat = Double.parseDouble(points.get(i).latitude);
                    double lon = Double.parseDouble(points.get(i).longitude);
                    final LatLng latLng = new LatLng(lat, lon);

                    if (!points.get(i).category_id.equals("")) {

                        final BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(getWayPointIcon(Integer.parseInt(points.get(i).category_id)));
                        String description = "";

                        if (points.get(i).status.equals("1")) {

                            if (points.get(i).fulltime.equals("1")) {
                                description = "Open 24hrs";

                            } else {

                                if (!points.get(i).timings.isEmpty()) {

                                    if (!points.get(i).timings.equals("-")) {

                                        description = "Opens at " + points.get(i).timings;

                                    }
                                }
                            }

                        } else {
                            description = "Closed Now";
                        }

                        final String snippetText = description;

                        final int markerIndex = i;

                        // The no-argument Handler binds to the calling thread's looper, so a
                        // caller without a Looper makes this throw; that exception is caught below
                        // and reported.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                if (points.size() > 0) {

                                    Marker mM = getGoogleMap(NavigationMap.this).addMarker(new MarkerOptions().position(latLng).
                                            title(points.get(markerIndex).name).snippet(snippetText).icon(icon));

                                    getMarkerHashMap(NavigationMap.this).put(mM, markerIndex);
                                }

                            }
                        }, i * 5);

                    }
                }
            }
        } catch (Exception ex) {
            String reportString = "initMarkerAfterNotification()";
            MessageBuilder.report(ex, MessageBuilder.start(reportString), "NavigationMap");
        }
    }

    /**
     * Synchronous marker rebuild from filteredWayPoints: it touches mMap directly, so it needs the
     * main thread and a ready map, and it has no try block, so a bad coordinate or category id
     * propagates to the caller.
     */
    public void initMarkerBackNotification() {

        LogUtil.d("NavigationMap", "initMarkerBackNotification()");

        mHashMap.clear();
        if (filteredWayPoints.size() > 0) {

            for (int i = 0; i < filteredWayPoints.size(); i++) {

                double lat = Double.parseDouble(filteredWayPoints.get(i).latitude);
                double lon = Double.parseDouble(filteredWayPoints.get(i).longitude);
                LatLng latLng = new LatLng(lat, lon);
                String description = "";

                if (!filteredWayPoints.get(i).category_id.equals("")) {

                    BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(getWayPointIcon(Integer.parseInt(filteredWayPoints.get(i).category_id)));

                    if (filteredWayPoints.get(i).status.equals("1")) {

                        if (filteredWayPoints.get(i).fulltime.equals("1")) {
                            description = "Open 24hrs";

                        } else {

                            if (!filteredWayPoints.get(i).timings.isEmpty()) {

                                if (!filteredWayPoints.get(i).timings.equals("-")) {

                                    description = "Opens at " + filteredWayPoints.get(i).timings;
                                }
                            }
                        }

                    } else {
                        description = "Closed Now";
                    }

                    Marker mM = mMap.addMarker(new MarkerOptions().position(latLng).
                            title(filteredWayPoints.get(i).name).snippet(description).icon(icon));

                    // The stored value is the position in filteredWayPoints, matching what
                    // initMarkerAfterNotification records.
                    mHashMap.put(mM, i);
                }
            }
        }
    }


    /**
     * Must run before loadFromSavedRoute, because that method writes through mSharedPref, which is
     * only assigned here.
     */
    public void initializeAlertDistance() {

        mSharedPref = this.getSharedPreferences("Roto", Context.MODE_PRIVATE);
        // The stored seek-bar value is multiplied by 1000, truncated to int and increased by 100:
        // the default 1 gives 1100, 2.5 gives 2600 and 0.0005 gives 100.
        mAlertDistance = (int) (mSharedPref.getFloat("Seekbar_Value", 1) * 1000) + 100;
    }

    /**
     * Restores a saved route: switches the layouts to the loaded state, flags waypoints that are
     * already rest points, unlocks the gated actions and starts filtering, promos and route
     * clean-up.
     */
    public void loadFromSavedRoute() {

        LogUtil.d("NavigationMap", "loadFromSavedRoute()");

        mDataFetchingLay = findViewById(R.id.DataFetchingLay);
        mDataFetchingLay.setVisibility(View.GONE);
        bottomLayout3.setVisibility(View.VISIBLE);

        connectionImage.setVisibility(View.VISIBLE);

        // Nonzero here, so the no-button path in onClick may go on to schedule the promo timer.
        mPromoTime = 1800000;
        mLeftRight.setVisibility(View.GONE);

        // Cleared before FilterData runs so entries from an earlier route are not kept.
        filteredWayPoints.clear();

        LogUtil.d("NavigationMap", "loadFromSavedRoute() " + restPoints.size());
        LogUtil.d("NavigationMap", "loadFromSavedRoute() " + wayPoints.size());

        // mapping rest points to waypoints and marking them as added
        for (WayPointsModel r : restPoints) {

            for (WayPointsModel w : wayPoints) {

                if (r.id == w.id) {
                    w.setIsAdded(true);
                    break;
                }
            }
        }

        // From here on, navigation, locate, the filter toggle and search stop answering with the
        // data-fetching toast.
        Singleton.getInstance().navFilterafterApiLoad = true;

        new FilterData(true, true, wayPoints).execute();

        getPromo();

        // clearOutOfRoute runs on its own thread, so it overlaps with FilterData and the marker
        // work and is not ordered against them.
        new Thread(new Runnable() {
            @Override
            public void run() {
                clearOutOfRoute(NavigationMap.this);
            }
        }).start();

        // Resets the saved-route flag; apply writes it to disk asynchronously.
        SharedPreferences.Editor ed = mSharedPref.edit();
        ed.putBoolean("isFromSavedRoute", false);
        ed.apply();
    }

    /**
     * Posts message 14 to the UI handler after 300 ms; a failure while posting is caught and
     * reported instead of crashing.
     */
    public void locationResumeUpdate(int retryRequestCode) {

        LogUtil.d("NavigationMap", "locationResumeUpdate");

        try {
            mUiHandler.sendEmptyMessageDelayed(14, 300L);
        } catch (Exception e) {
            e.printStackTrace();
            String reportString = "locationResumeUpdate";
            MessageBuilder.report(e, MessageBuilder.start(reportString), "NavigationMap");
        }
    }

    /**
     * Same post as locationResumeUpdate but with no catch, so a null mUiHandler throws to the
     * caller.
     */
    public void locationUpdate() {

        LogUtil.d("NavigationMap", "locationUpdate");

        mUiHandler.sendEmptyMessageDelayed(14, 300L);

    }

    @Override
    public void onBackPressed() {


        LogUtil.d("NavigationMap", "onBackPressed()");

        // Back closes one layer at a time, in order: the drawer, then the frame container, then
        // the quick filter panel, and only when all are closed the exit alert.
        if (isDrawerOpen) {
            isDrawerOpen = false;
            mDrawerLayout.closeDrawers();
        } else {

            if (frameContainer.getVisibility() == View.VISIBLE) {
                frameContainer.setVisibility(View.GONE);
            } else {
                if (quickFilterLayout.getVisibility() == View.VISIBLE) {

                    quickFilterLayout.setVisibility(View.GONE);
                    locateImage.setVisibility(View.VISIBLE);
                    slideDownQuickFilterLayout();

                } else {
                    // No dialog is shown once the activity is finishing, since it would have no
                    // window to attach to.
                    if (!isFinishing()) {
                        showCloseAlert();
                    }
                }
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        LogUtil.d(NavigationMap.class.getSimpleName(), "onActivityResult requestCode " + requestCode + " resultCode: " + resultCode);

        // Only RESULT_OK (-1) and RESULT_CANCELED (0) are handled, so a cancelled screen still
        // runs its branch; any other result code skips straight to the super call.
        if (resultCode == -1 || resultCode == 0) {
            switch (requestCode) {

                // Request 1001 returns from the filter screen: it closes the drawer, adopts a
                // positive CUSTOM_ALERT distance, flips isToggleOff, posts message 16, syncs both
                // checkboxes with the Singleton filter flags and reapplies the filter.
                case 1001:

                    mIsFilterAct = false;
                    LogUtil.d("NavigationMap", "onActivityResulttoggleFilter" + isToggleOff);
                    if (isDrawerOpen) {
                        mDrawerLayout.closeDrawers();
                    }
                    if (data != null) {

                        int filteredDistance = data.getIntExtra("CUSTOM_ALERT", 0);
                        if (filteredDistance > 0) {
                            mAlertDistance = filteredDistance;
                        }
                    }
                    // A zero or missing CUSTOM_ALERT extra keeps the current alert distance.
                    Singleton.getInstance().TriggerFilterAction = true;

                    if (isToggleOff) {
                        isToggleOff = false;
                    } else {
                        isToggleOff = true;
                    }

                    Message msgs = Message.obtain();
                    msgs.what = 16;
                    mUiHandler.sendMessage(msgs);

                    // The check state and text colour follow the Singleton flags, so the bottom
                    // bar matches what the filter screen saved.
                    if (Singleton.getInstance().rutoSuggest) {

                        mRutoSuggCheck.setChecked(true);
                        mRutoSuggTxt.setTextColor(ContextCompat.getColor(this, R.color.bottomblue));

                    } else {

                        mRutoSuggCheck.setChecked(false);
                        mRutoSuggTxt.setTextColor(ContextCompat.getColor(this, R.color.darkgreyCode));
                    }

                    if (Singleton.getInstance().filteredRating) {

                        mRatingText.setTextColor(ContextCompat.getColor(this, R.color.bottomblue));
                        mRating.setChecked(true);

                    } else {

                        mRatingText.setTextColor(ContextCompat.getColor(this, R.color.darkgreyCode));
                        mRating.setChecked(false);
                    }

                    if (Singleton.getInstance().couponsAvailable == "1") {

                        getPromo();
                        LogUtil.d("NavigationMap", "executing in some time from filter " + mPromoTime);
                    }
                    toggleFilter();

                    break;

                // Request 1002 returns from the route planner: ROUTE_SAVED equal to 1 clears
                // everything and goes home, finishing this activity; otherwise the returned rest
                // points replace restPoints and message 11 is posted.
                case 1002:

                    if (data.getIntExtra("ROUTE_SAVED", 0) == 1) {

                        clearAllData();
                        startActivity(new Intent(this, HomeActionBarActivity.class));
                        finish();

                    } else {

                        LogUtil.d("NavigationMap", "onActivityResult FLAG_ROUTE_PLAN ");
                        restPoints = (ArrayList<WayPointsModel>) data.getSerializableExtra("REST_POINTS");

                        LogUtil.d("NavigationMap", "onActivityResult FLAG_ROUTE_PLAN size: " + restPoints.size());

                        Message msg = Message.obtain();
                        msg.what = 11;
                        mUiHandler.sendMessage(msg);
                    }

                    break;
                // The grant is read again from Settings.canDrawOverlays rather than from
                // resultCode, because returning from the overlay settings page says nothing about
                // the user's choice.
                case 1003:
                    LogUtil.d(NavigationMap.class.getSimpleName(), "onActivityResult REQUEST_CODE_RECOVER_PLAY_SERVICES ");
                    if (Build.VERSION.SDK_INT >= 23) {
                        if (!Settings.canDrawOverlays(this)) {
                            mOverlayPer = false;
                        } else {
                            mOverlayPer = true;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCameraMoveStarted(int i) {

        LogUtil.d("NavigationMap", "  onCameraMoveStarted()");
    }

    @Override
    public void onClick(View view) {

        int i = view.getId();

        if (i == R.id.contact_number_lyt) {

            // ACTION_DIAL opens the dialer with the number filled in but does not place the call,
            // so no call permission is needed.
            String num = MessageBuilder.start("tel:").append((contactNumber.getText())).toString();
            Intent myactivity = new Intent(Intent.ACTION_DIAL, Uri.parse(num));
            startActivity(myactivity);

        } else if (i == R.id.add_botton_inDialog) {

            // The dialog's waypoint is found by its shown name; if two filtered waypoints share a
            // name, the first one is added.
            final String dSelectedIndex = dialogNameText.getText().toString();
            for (final WayPointsModel e : filteredWayPoints) {

                if (e.name.equals(dSelectedIndex)) {

                    addFromDialog(e);
                    break;
                }
            }

        } else if (i == R.id.quickFilterTextId || i == R.id.quickFilterImage || i == R.id.quickfilterLinear) {

            // Taps are ignored while the panel is already sliding up; when rest points are shown,
            // a dialog asking to disable them appears instead of the panel.
            if (!isSlideUp) {

                if (!isRestPointsShown) {
                    quickFilterSlideUp();
                } else {
                    toggleDisableDialog();
                }
            }

        } else if (i == R.id.imageView22) {
            if (Singleton.getInstance().navFilterafterApiLoad) {

                Singleton.getInstance().isByNavigation = true;
                CurrentLocationDetectZoom();
            } else {

                Toast.makeText(NavigationMap.this, R.string.data_fetching, Toast.LENGTH_LONG).show();

            }

        } else if (i == R.id.button_yes) {
            mLeftRight.setVisibility(View.GONE);
            showTips();

        } else if (i == R.id.toggleoff) {
            if (isDrawerOpen) {
                return;
            }
            if (frameContainer.getVisibility() == View.VISIBLE) {
                frameContainer.setVisibility(View.GONE);
            }

            if (Singleton.getInstance().navFilterafterApiLoad) {
                toggleFilter();
            } else {
                Toast.makeText(NavigationMap.this, R.string.data_fetching, Toast.LENGTH_LONG).show();
            }

        } else if (i == R.id.button_no) {
            mLeftRight.setVisibility(View.GONE);
            Singleton.getInstance().mapLeftz = "1";
            new FilterData(true, true, wayPoints).execute();
            showTips();
            if (!isDriveLater && mPromoTime != 0) {
                schedulePromoTimer();
            }

        } else if (i == R.id.drawerOpenImageId || i == R.id.drawerOpenBtn) {

            // The drawer opens only when there are filtered waypoints to list.
            if (filteredWayPoints.size() != 0) {
                mDrawerLayout.openDrawer(Gravity.RIGHT);
            } else {
                LogUtil.d("NavigationMap", "Side_Adapter_is_null");
            }

        } else if (i == R.id.navigateNew) {
            // In drive-later mode the trip is saved instead of starting navigation; otherwise
            // backData is reset before the navigation hand-off.
            if (isDriveLater) {
                new SaveTripData().execute();
            } else {
                Singleton.getInstance().backData = false;
                initDrawOverLayBackButtonService();
            }

        } else if (i == R.id.search) {
            if (Singleton.getInstance().navFilterafterApiLoad) {
                LogUtil.d("NavigationMap", "search onClick");

                if (isDriveLater) {
                    LogUtil.d("NavigationMap", "you are in drive later");
                    routePlanner.setVisibility(View.GONE);
                }

                // The drawer is opened with its descendants blocked from taking focus, and the
                // other bottom controls are hidden, before focus is requested on the search view.
                mDrawerLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

                mDrawerLayout.openDrawer(Gravity.RIGHT);
                mEstimatedLay.setVisibility(View.GONE);
                toggleBtn.setVisibility(View.GONE);
                mSearchView.setFocusableInTouchMode(true);
                mSearchView.requestFocus();
            } else {

                Toast.makeText(NavigationMap.this, R.string.data_fetching, Toast.LENGTH_LONG).show();
            }
        } else if (i == R.id.drawerCloseBtn) {
            mDrawerLayout.closeDrawers();
        }
    }

    /**
     * Called once the Google API client connects; location updates begin only after this point.
     */
    @Override
    public void onConnected(Bundle bundle) {

        LogUtil.d("NavigationMap", "onConnected(Bundle bundle)");

        // In drive-later mode the request is not reconfigured, so startLocationUpdates uses
        // whatever locationRequest already holds.
        if (!isDriveLater) {
            updateLocationRequest(true, 5000, 5000, 10);
        }

        startLocationUpdates();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }
}
