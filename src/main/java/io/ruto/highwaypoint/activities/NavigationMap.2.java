/*
 * Shows a chosen route on a Google map with start and destination markers and a polyline,
 * downloads rest points along it from a server, and tracks travelled and remaining distance as
 * location fixes arrive. Waypoint data is shared through the static lists wayPoints,
 * filteredWayPoints and restPoints, while route id, loop count, place models and path segments
 * come from Singleton. Waypoints arrive either in one route-wide request or in numbered per-loop
 * batches; downloadLastLoopCount counts the batches down and, once they are done, hides the
 * loading UI and starts the follow-up requests. Promo alerts and a rate-shop timer are driven from
 * the current location. getNavigationService hands tracking to a foreground service and stops this
 * activity's own location updates.
 */
package io.ruto.highwaypoint.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.speech.tts.TextToSpeech;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.res.ResourcesCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import io.ruto.highwaypoint.Model.CustomLineData;
import io.ruto.highwaypoint.Model.PathModel;
import io.ruto.highwaypoint.Model.WayPointsModel;
import io.ruto.highwaypoint.R;
import io.ruto.highwaypoint.adapters.NavWayPointListAdapter;
import io.ruto.highwaypoint.adapters.RightNavigationViewAdapter;
import io.ruto.highwaypoint.network.core.RutoControllerListener;
import io.ruto.highwaypoint.network.core.RutoNetworkController;
import io.ruto.highwaypoint.networkmanager.request.CategoryListRequest;
import io.ruto.highwaypoint.service.NavigationMapService;
import io.ruto.highwaypoint.utils.ConnectivityReceiver;
import io.ruto.highwaypoint.utils.DBHandler;
import io.ruto.highwaypoint.utils.DistanceUtil;
import io.ruto.highwaypoint.utils.Feature;
import io.ruto.highwaypoint.utils.ISessionExp;
import io.ruto.highwaypoint.utils.IWayPointListener;
import io.ruto.highwaypoint.utils.LogUtil;
import io.ruto.highwaypoint.utils.SettingsUtils;
import io.ruto.highwaypoint.utils.Singleton;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;
import org.json.JSONArray;
import org.json.JSONObject;

public class NavigationMap extends FragmentActivity implements LocationListener,
        IWayPointListener, OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks,
        ISessionExp, GoogleApiClient.OnConnectionFailedListener,TextToSpeech.OnInitListener,
        DialogInterface.OnDismissListener, ConnectivityReceiver.ConnectivityReceiverListener, RutoControllerListener,
        View.OnClickListener,GoogleMap.OnCameraMoveStartedListener,AdapterView.OnItemClickListener,
        CategoryListRequest.OnSuccessListener,LocationSource{
    /**
     * Public static lists shared by every instance and reachable from other classes: wayPoints
     * holds all downloaded points, filteredWayPoints is the set scanned for promo alerts, and
     * restPoints holds the points the user added to the route.
     */
    public static ArrayList<WayPointsModel> wayPoints = new ArrayList<>();
    public static ArrayList<WayPointsModel> filteredWayPoints = new ArrayList<>();
    public static ArrayList<WayPointsModel> restPoints = new ArrayList<>();
    public JSONArray pathArray;
    public JSONObject routeJsonObject;
    public Dialog dialog;
    public Animation progressAnimation;
    public Animation reverseAnimation;
    public JSONArray[] jsonArrays;
    public RightNavigationViewAdapter adapter;
    public ImageView addButtonInDialog;
    public GoogleApiClient googleApiClient;
    public LocationRequest locationRequest;
    public Marker marker;
    public DBHandler dbHandler;
    public LatLng startLatLng;
    public LatLng destinationLatLng;
    public ProgressDialog progressDialog;
    public boolean isDriveLater;
    public boolean isMapClicked;
    public ProgressDialog loadingDialog;
    public String mInfoText;
    public int mAlertDistance;
    public Context mContext;
    public CountDownTimer mCountDownTimer;
    public double mCrossedDist;
    /**
     * Route line samples that DistanceUtil uses to find a waypoint's nearest index and its
     * distance along the route; set to null by clearMaplineData.
     */
    public CustomLineData[] mCustomLineData;
    public LinearLayout mDataFetchingLay;
    public DrawerLayout mDrawerLayout;
    public RelativeLayout mDrawerOpenBtn;
    public boolean mEstimateFlag;
    public boolean mIsFilterAct;
    public boolean mIsFromSavedRoute;
    public CountDownTimer mLastLoading;
    public RelativeLayout mLeftRight;
    public CountDownTimer mLoading;
    /**
     * Counter of outstanding batch requests, decremented in downloadLastLoopCount; while it is
     * null, that method treats loading as already finished.
     */
    public AtomicInteger mLoopCountInt;
    public int mLoopCounter;
    public GoogleMap mMap;
    public boolean mNeedFilter;
    public boolean mRate;
    public Bundle mRateBundle;
    public double mRemainingDist;
    public SharedPreferences mSharedPref;
    public NavWayPointListAdapter mSideListAdapter;
    public Location mSrcLoc;
    public boolean mStartService;
    public double mTotalDist;
    public double mTotalTravelledDist;
    public UIHandler mUiHandler;
    public String mUserId;
    public ImageView connectionImage;
    public ImageView progress_image;
    public RelativeLayout bottomLayout3;
    public boolean mStatusFlag;
    /**
     * Selects the RouteDetails entry whose distance is sent with the waypoint request; the index
     * itself is also sent as "via".
     */
    public int currentPathIndex;
    public Location mCurrentLocation;
    public ArrayList<PathModel> RouteDetails;
    public boolean mIsRestoreState;
    public float mTilt;
    public TimerTask mLocTimer;
    public boolean mEtaServiceFlag;
    public boolean mUpdateSidebar;
    public boolean mOverlayPer;
    public boolean mOverlayMin;

    /**
     * Toggles a waypoint's membership in restPoints: it updates the isAdded flag, the list, the
     * database and the dialog button icon, then refreshes the side list. For drive-later routes it
     * also syncs the change using the route id held in Singleton.
     */
    private void addFromDialog(final WayPointsModel wp) {
        String route_id = Singleton.getInstance().routeId;

        if (!wp.isAdded) {
            LogUtil.d("NavigationMap", "REST POINT added ");
            wp.isAdded = true;
            // ArrayList.add accepts duplicates, so the isAdded check above is what keeps a point
            // from being listed twice.
            restPoints.add(wp);
            dbHandler.updateWaypointStatus(wp, true);
            dbHandler.addRestPoints(wp);
            addButtonInDialog.setBackgroundResource(R.drawable.addedtoroute);
            mSideListAdapter.notifyDataSetChanged();
            if (isDriveLater) {
                addRestPoint(wp.getId(), route_id);
            }
        } else if (wp.isAdded) {
            wp.isAdded = false;
            LogUtil.d("NavigationMap", "REST POINT Removed");
            // remove(Object) uses equals and drops only the first matching element.
            restPoints.remove(wp);
            dbHandler.updateWaypointStatus(wp, true);
            dbHandler.deleteRestWaypoint(wp);
            addButtonInDialog.setBackgroundResource(R.drawable.addlocation_enabled);
            mSideListAdapter.notifyDataSetChanged();
            if (isDriveLater) {
                removeRestPoint(wp.getId(), route_id);
            }
        }

    }

    /**
     * Each static setter in this group returns the value it stored, so a call can stand in an
     * expression the way an assignment does.
     */
    public static float setTilt(NavigationMap map, float tilt) {
        map.mTilt = tilt;
        return tilt;
    }

    public static DrawerLayout getDrawerLayout(NavigationMap map) {
        return map.mDrawerLayout;
    }

    public static String setUserId(NavigationMap map, String userId) {
        map.mUserId = userId;
        return userId;
    }

    /**
     * The call* helpers forward to private methods so that code outside this class body can
     * trigger them.
     */
    public static void callResetFilter(NavigationMap map, int pos) {
        map.resetFilter(pos);
    }

    public static boolean setMapClicked(NavigationMap map, boolean mapClicked) {
        map.isMapClicked = mapClicked;
        return mapClicked;
    }

    public static UIHandler getUiHandler(NavigationMap map) {
        return map.mUiHandler;
    }

    public static void callDownloadWayPointsNonBlocking(NavigationMap map, int currentloop) {
        map.downloadWayPointsNonBlocking(currentloop);
    }

    public static void callShowAlertDialog(NavigationMap map, String message) {
        map.showAlertDialog(message);
    }

    public static boolean setRate(NavigationMap map, boolean rate) {
        map.mRate = rate;
        return rate;
    }

    public static void callSaveWayPoints(NavigationMap map) {
        map.saveWayPoints();
    }

    public static boolean setStartService(NavigationMap map, boolean startService) {
        map.mStartService = startService;
        return startService;
    }

    public static Context getContext(NavigationMap map) {
        return map.mContext;
    }

    public static boolean setNeedFilter(NavigationMap map, boolean needFilter) {
        map.mNeedFilter = needFilter;
        return needFilter;
    }

    public static RelativeLayout getDrawerOpenBtn(NavigationMap map) {
        return map.mDrawerOpenBtn;
    }

    public static boolean setFromSavedRoute(NavigationMap map, boolean fromSavedRoute) {
        map.mIsFromSavedRoute = fromSavedRoute;
        return fromSavedRoute;
    }

    public static void callSlideDownQuickFilterLayout(NavigationMap map) {
        map.slideDownQuickFilterLayout();
    }

    public static boolean setRestoreState(NavigationMap map, boolean restoreState) {
        map.mIsRestoreState = restoreState;
        return restoreState;
    }

    /**
     * Sends one waypoint request per loop index from 0 to loopCount - 1, after resetting
     * mLoopCounter. SettingsUtils.isServerBusy is re-read on every pass, so an index is skipped
     * whenever the flag is set at that moment; with loopCount 3 and the flag never set, indices 0,
     * 1 and 2 are requested.
     */
    private void downloadWayPointsForLineDatas() {
        mLoopCounter = 0;
        for (int i = 0; i < Singleton.getInstance().loopCount; i++) {
            if (!SettingsUtils.isServerBusy) {
                prepareRequestWayPointsForLineData(i);
            }
        }
    }


    // ================google map and route on map====================================================

    private void clearMaplineData() {
        // Both arrays must be rebuilt before getCurrentDistanceForWaypoints runs again, since it
        // indexes mCustomLineData and catches only format and index errors.
        jsonArrays = null;
        mCustomLineData = null;
    }

    private void drawMapLine() {
        LogUtil.d("NavigationMap", "drawMapLine");
        // Marker icons take a bitmap descriptor rather than a Drawable, so the shape is drawn onto
        // a 45x45 ARGB bitmap; setBounds matches that size so the shape fills the whole bitmap.
        Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.shape_current_location, null);
        Canvas canvas = new Canvas();
        drawable.setBounds(0, 0, 45, 45);
        Bitmap mutableBitmap = Bitmap.createBitmap(45, 45, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(mutableBitmap);
        drawable.draw(canvas);

        BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(mutableBitmap);
        // Both markers use the same icon; their titles come from the Singleton place models.
        mMap.addMarker(new MarkerOptions().position(destinationLatLng).title(Singleton.getInstance().mToPlacesModel.mPlaceName)).setIcon(descriptor);
        mMap.addMarker(new MarkerOptions().position(startLatLng).title(Singleton.getInstance().mStartPlacesModel.mPlaceName)).setIcon(descriptor);

        ArrayList<LatLng> points = new ArrayList<>();
        // Each segment map must hold "lat" and "lng" strings: parseDouble throws
        // NumberFormatException on a malformed value and NullPointerException on a missing key,
        // and neither is caught here.
        for (HashMap<String, String> point : Singleton.getInstance().mSelectedPathSegments) {
            double lat = Double.parseDouble(point.get("lat"));
            double lng = Double.parseDouble(point.get("lng"));
            points.add(new LatLng(lat, lng));
        }

        drawPath(points, "#304FFE", 1);
    }

    /**
     * Adds the distance between consecutive fixes to the travelled total and subtracts it from the
     * remaining distance. Nothing happens when location is null or mTotalDist is exactly 0.
     */
    private void estimatedTime(Location location) {
        LogUtil.d("NavigationMap", "estimatedTime()");
        if (location != null && mTotalDist != 0.0) {
            // After a hand-back from the service, reloads the remaining distance stored under
            // "ServiceRemainDist" and clears StartNavFlag. The flag is reset here, so this runs
            // only once.
            if (mEtaServiceFlag) {
                mSrcLoc = location;
                mTotalDist = mSharedPref.getFloat("ServiceRemainDist", 0);

                SharedPreferences.Editor editor = mSharedPref.edit();
                editor.putBoolean("StartNavFlag", false);
                mEtaServiceFlag = false;
                editor.apply();
            }
            // Location.getSpeed gives metres per second; the cast truncates it, so 13.9 becomes
            // 13.
            int speed = (int) location.getSpeed();
            double stepDist = 0.0;
            if (mSrcLoc != null) {
                stepDist = mSrcLoc.distanceTo(location);
            }
            mSrcLoc = location;
            // Larger jumps between two fixes are not counted as travelled distance
            if (mEstimateFlag && stepDist < 400.0) {
                mTotalTravelledDist += stepDist;
                // The side list adapter receives the travelled distance in kilometres, while the
                // right navigation adapter receives it in metres.
                double travelledKm = mTotalTravelledDist / 1000.0;
                if (mSideListAdapter != null && adapter != null) {
                    mSideListAdapter.onCurrentWayPointLocation(travelledKm);
                    adapter.onCurrentWayPointLocation(mTotalTravelledDist);
                }
                // Subtracts the step from the previous remaining distance, so 5000 m remaining and
                // a 120 m step leave 4880 m, which is then sent to the service and the ETA
                // display.
                mRemainingDist = mTotalDist - stepDist;
                mTotalDist = mRemainingDist;
                updateService();
                setEstimatedValues(speed, mRemainingDist);
            }
            // While mEstimateFlag is false, a fix only seeds mSrcLoc. For fixes A then B 120 m
            // apart, the first call just stores A and the second counts the 120 m.
            mEstimateFlag = true;
            return;
        }
        LogUtil.d("NavigationMap", "estimatedTime(): location = null");
    }

    /**
     * For each waypoint, finds the nearest line sample and stores, as a string, that sample's
     * cumulative distance plus the direct distance from the sample to the waypoint. It then works
     * out how far the current location is along the line, scales that by 1000 into the metre-based
     * counters, and subtracts it from mTotalDist.
     */
    private void getCurrentDistanceForWaypoints() {
        LogUtil.d("NavigationMap", "downloadWayPointsForLineData getCurrentDistanceForLineData ");
        try {
            for (WayPointsModel wp : wayPoints) {
                wp.indexLocal = DistanceUtil.getIndex(mCustomLineData, wp);
                CustomLineData lineData = mCustomLineData[wp.indexLocal];
                wp.distance = "" + (lineData.getDistance() + DistanceUtil.distance(lineData.getLat(), lineData.getLng(),
                        Double.parseDouble(wp.latitude), Double.parseDouble(wp.longitude)));
            }
            // mCurrentLocation must be non-null here; a NullPointerException is not among the
            // caught exceptions.
            double crossedKm = DistanceUtil.calculateDistance(mCurrentLocation.getLatitude(),
                    mCurrentLocation.getLongitude(), mCustomLineData);
            if (mSideListAdapter != null) {
                mSideListAdapter.onCurrentWayPointLocation(crossedKm);
            }
            mTotalTravelledDist = mCrossedDist = crossedKm * 1000.0;
            mTotalDist -= mCrossedDist;
        } catch (NumberFormatException e) {
            LogUtil.e("NavigationMap", "getCurrentDistanceForWaypoints()" + e.getLocalizedMessage());
            e.printStackTrace();
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
            LogUtil.e("NavigationMap", "getCurrentDistanceForWaypoints()" + e.getLocalizedMessage());
        }
    }

    /**
     * Builds the service start intent with the overlay flag, the rate-shop bundle and the alert
     * distance. It pushes the waypoint list to the service before starting it, then stops this
     * activity's own location updates and timer so that only the service keeps tracking.
     */
    private void getNavigationService() {

        LogUtil.d("NavigationMap", "Service_enter");
        Intent intent = new Intent(NavigationMap.this, NavigationMapService.class);
        intent.setAction("io.ruto.action.startforeground");
        intent.putExtra("overlay_per", mOverlayPer);
        intent.putExtra("rating", mRateBundle);
        intent.putExtra("alert_distance", mAlertDistance);

        // The filter flag is consumed once and cleared, so later starts omit the extra.
        if (mIsFilterAct) {
            intent.putExtra("is_filter_activity", true);
            mIsFilterAct = false;
        }
        NavigationMapService.updateWaypoint(wayPoints);
        updateService();
        mOverlayMin = true;
        mUpdateSidebar = true;
        mStartService = false;
        startService(intent);

        // Updates are removed and the client disconnected only while it is connected, since
        // removal goes through the connected client.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, (LocationListener) this);
            googleApiClient.disconnect();

        }
        if (mLocTimer != null) {
            mLocTimer.cancel();
            mLocTimer = null;
        }
    }

    /**
     * Alerts once per waypoint that has a non-empty promo and lies within mAlertDistance metres of
     * the current location. With mAlertDistance 500, a point 430 m away is alerted and one 620 m
     * away is left until a later scan.
     */
    private void get500mtsOfferAlert() {
        LogUtil.d("NavigationMap", "get500mtsOfferAlert:");

        if (mCurrentLocation == null) return;

        for (WayPointsModel wp : filteredWayPoints) {
            String promo = wp.promo;
            if (promo == null || promo.isEmpty() || wp.isAlerted) { continue; }

            // distanceBetween writes the distance in metres into dist[0]; Double.valueOf throws if
            // a stored coordinate is not numeric.
            float[] dist = new float[1];
            Location.distanceBetween(Double.valueOf(wp.latitude), Double.valueOf(wp.longitude), mCurrentLocation.getLatitude(),
                    mCurrentLocation.getLongitude(), dist);
            if (dist[0] <= mAlertDistance) {
                // isAlerted is set before the dialog is shown, so later scans skip this waypoint
                // even while its dialog is still open.
                wp.isAlerted = true;
                showWayPointDialog(dist[0], wp);
            }
        }
    }

    /**
     * Records the shop details in mRateBundle, which getNavigationService later passes to the
     * service, and starts a 10-minute timer (600000 ms, ticks ignored). When it ends, a shop still
     * under 600 m from the current location clears mRate; otherwise handleRateShopTimeout is
     * called.
     */
    private void getRateShop(final int pos, final String shopName, final Double latitude, final Double longitude) {
        LogUtil.d("NavigationMap", "getRateShop");
        mRate = true;
        mRateBundle = new Bundle();
        mRateBundle.putBoolean("rate_shop", mRate);
        mRateBundle.putInt("pos", pos);
        mRateBundle.putString("shop_name", shopName);
        mRateBundle.putDouble("latitude", latitude);
        mRateBundle.putDouble("longitude", longitude);

        // mCountDownTimer is shared with alertAutoDiscard, so starting either timer replaces the
        // reference that cancelRateShop later cancels.
        mCountDownTimer = new CountDownTimer(10 * 60 * 1000, 1000) {

            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                float[] dist = new float[1];
                Location.distanceBetween(latitude, longitude,
                        NavigationMap.getCurrentLocation(NavigationMap.this).getLatitude(),
                        NavigationMap.getCurrentLocation(NavigationMap.this).getLongitude(), dist);
                if (dist[0] < 600.0) {
                    try {
                        NavigationMap.setRate(NavigationMap.this, false);
                        NavigationMap.restPoints.get(pos).isRatingShown.booleanValue();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    NavigationMap.handleRateShopTimeout(NavigationMap.this);
                }
            }

        }.start();
    }

    /**
     * Reuses the rate-us layout as a centred, untitled terms dialog. The message comes from
     * Singleton and depends on tc_type, with fixed fallback text; the feedback button is hidden
     * and the other button is relabelled OK to dismiss it. An unknown tc_type leaves the layout's
     * default message, and a null one makes the switch throw.
     */
    private void getofferPromoTc(String tc_type) {
        dialog = new Dialog(NavigationMap.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        // A ColorDrawable with colour 0 is fully transparent, so only the inflated layout's own
        // background shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setCancelable(true);
        LayoutInflater inflater = (LayoutInflater) NavigationMap.this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.rateus_feedback, null);

        dialog.setContentView(customView);

        TextView title = (TextView) dialog.findViewById(R.id.rateus_dialog_title);
        title.setText(R.string.tnc);

        TextView msg = (TextView) dialog
                .findViewById(R.id.rateus_dialog_msg);
        switch (tc_type) {
            case "rutoPromoTc":
                msg.setText(Singleton.getInstance().mPromoTc != null ? Singleton.getInstance().mPromoTc : "2131755152 Promo TC");
                break;
            case "rutoCashbackTc":
                msg.setText(Singleton.getInstance().mCashBackTc != null ? Singleton.getInstance().mCashBackTc : "2131755152 Ruto cashback TC");
                break;
        }
        Button feedback = (Button) dialog.findViewById(R.id.feedback_app);
        feedback.setVisibility(View.GONE);
        Button ok = (Button) dialog.findViewById(R.id.rating_app);
        ok.setText("OK");

        dialog.show();

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Dismisses the given dialog 20 seconds after the call; ticks are ignored.
     */
    private void alertAutoDiscard(final Dialog dialogbox) {
        LogUtil.d("NavigationMap", "overLayAutoDiscard");

        mCountDownTimer = new CountDownTimer(20 * 1000, 1000) {

            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                dialogbox.dismiss();
            }

        };
        mCountDownTimer.start();

    }
    /**
     * Clears mRate and cancels whichever timer mCountDownTimer currently holds, which may be an
     * alert timer started after the rate-shop one.
     */
    private void cancelRateShop() {
        mRate = false;
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }

    }

    private void getPromo() {
        LogUtil.d("NavigationMap", "getPromo");
        new updateLocHistory(null).execute();
    }

    /**
     * Requests waypoints for the whole route in one call with request code 1002. With retry set,
     * it first shows the loading layout and spinner and hides the connection image and bottom bar.
     * The path array and route JSON are sent through string concatenation, so a null one is sent
     * as the text "null".
     */
    private void downloadWayPoints(boolean retry) {
        if (retry) {
            LogUtil.d("NavigationMap", "downloadWayPoints retrying : ");
            onLoadingText();
            mDataFetchingLay.setVisibility(View.VISIBLE);
          connectionImage.setVisibility(View.GONE);
            bottomLayout3.setVisibility(View.GONE);
           progress_image.startAnimation(progressAnimation);


        }
        LogUtil.d("NavigationMap", "downloadWayPoints userid : " + mUserId);

        // RouteDetails must already hold an entry at currentPathIndex, or get throws
        // IndexOutOfBoundsException.
        String s2 = RouteDetails.get(currentPathIndex).mDistance;
        Bundle b1 = new Bundle();
        b1.putString("user_id", mUserId);
        b1.putString("route_id", Singleton.getInstance().routeId);
        b1.putString("wArr", pathArray + "");
        b1.putString("wLineData", routeJsonObject + "");
        b1.putString("kms", s2);
        b1.putString("via", String.valueOf(currentPathIndex));
        b1.putString("lat", "" + Singleton.getInstance().mStartPlacesModel.mLatitude);
        b1.putString("lng", "" + Singleton.getInstance().mStartPlacesModel.mLongitude);
        new RutoNetworkController(this).request(1002, this, b1, false);
    }

    /**
     * Requests a single batch with request code 1003. The batch index is first stored in both
     * Singleton and the settings store.
     */
    private void downloadWayPointsNonBlocking(int loopCount) {
        Singleton.getInstance().currentloop = loopCount;
        SettingsUtils.getInstance().putValue("currentloop", loopCount);
        LogUtil.e("NavigationMap", "downloadWayPointsNonBlocking  loopCount: " + loopCount);
        LogUtil.d("NavigationMap", "downloadWayPointsNonBlocking userid : " + mUserId);
        Bundle bundle = new Bundle();
        bundle.putString("user_id", mUserId);
        bundle.putString("route_id", Singleton.getInstance().routeId);
        bundle.putInt("loop_count", loopCount);

        new RutoNetworkController(this).request(1003, this, bundle, false);
    }

    /**
     * Does nothing when the WAYPOINTS_FOR_LINEDATA feature is enabled. count starts at -1, so with
     * a null counter the method goes straight to the finishing branch. With the counter at 2, the
     * first call leaves 1 and does nothing, the second reaches 0 and requests the final batch with
     * index loopCount, and the third reaches -1 and finishes.
     */
    private void downloadLastLoopCount() {

        int count = -1;
        if (Feature.isEnabled(Feature.WAYPOINTS_FOR_LINEDATA)) {
            return;
        }

        if (mLoopCountInt != null) {
            count = mLoopCountInt.decrementAndGet();
        }
        if (count == 0) {
            //last loop
            LogUtil.e("NavigationMap", "downloadLastLoopCount : mLoopCountInt.get() == 0");
            downloadWayPointsNonBlocking(Singleton.getInstance().loopCount);
        } else if (count == -1) {
            Singleton.getInstance().navFilterafterApiLoad = true;
            // With no waypoints at all, both loading timers are cancelled and the loading layout
            // is hidden before the unavailable-route dialog is shown.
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
                LogUtil.e("NavigationMap", "downloadLastLoopCount: mLoopCountInt.get() == -1");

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
                getCurrentDistance();
                new Thread(new Runnable() {

                    @Override
                    public void run() {

                        NavigationMap.callSaveWayPoints(NavigationMap.this);

                    }
                }).start();
            }

        }
    }
}
