/*
 * Runs the navigation map screen: it shows the route, reacts to taps on waypoints, and keeps the
 * trip state in step with a background NavigationMapService through shared preferences, the
 * Singleton holder and the DBHandler database. The lifecycle methods do most of the coordination.
 * onStart and onStop flip the pause flags, and onResume restores what the service saved while the
 * screen was minimised, tells the service to leave the foreground, offers a pending rest-point
 * rating and reloads rest points from the database. prepareSegments turns the route selected in
 * Singleton into JSON, and showCloseAlert and showDestinationAlert end a trip either by wiping
 * stored trip data or by validating the finished route.
 */
package io.ruto.highwaypoint.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import io.ruto.highwaypoint.Model.CategoryModel;
import io.ruto.highwaypoint.Model.PathSegmentModel;
import io.ruto.highwaypoint.Model.Pathlatlong;
import io.ruto.highwaypoint.Model.WayPointsModel;
import io.ruto.highwaypoint.adapters.QuickFilterGridAdapter;
import io.ruto.highwaypoint.dialogs.DestinationPopUp;
import io.ruto.highwaypoint.network.core.RutoControllerListener;
import io.ruto.highwaypoint.network.core.RutoNetworkController;
import io.ruto.highwaypoint.networkmanager.request.BaseRutoRequest;
import io.ruto.highwaypoint.networkmanager.request.CategoryListRequest;
import io.ruto.highwaypoint.service.NavigationMapService;
import io.ruto.highwaypoint.utils.Connectivity;
import io.ruto.highwaypoint.utils.ConnectivityReceiver;
import io.ruto.highwaypoint.utils.DBHandler;
import io.ruto.highwaypoint.utils.ISessionExp;
import io.ruto.highwaypoint.utils.IWayPointListener;
import io.ruto.highwaypoint.utils.LogUtil;
import io.ruto.highwaypoint.utils.SettingsUtils;
import io.ruto.highwaypoint.utils.Singleton;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.SortedSet;
import java.util.TimerTask;
import java.util.TreeSet;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity registers itself as the listener for location, map, connectivity, network, speech,
 * dialog, click and category callbacks, so most of its state is shared between those callbacks and
 * the lifecycle methods below.
 */
public class NavigationMap extends FragmentActivity implements LocationListener,
        IWayPointListener, OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks, ISessionExp,
        GoogleApiClient.OnConnectionFailedListener, TextToSpeech.OnInitListener,
        DialogInterface.OnDismissListener,
        ConnectivityReceiver.ConnectivityReceiverListener,
        RutoControllerListener, View.OnClickListener, GoogleMap.OnCameraMoveStartedListener,
        AdapterView.OnItemClickListener, CategoryListRequest.OnSuccessListener,
        LocationSource {

    private static final String TAG = "NavigationMap";

    /**
     * Static, so every instance shares one list. onResume throws away its contents and replaces it
     * with the rest points read from the database, which makes the database the source of truth
     * after every resume.
     */
    public static ArrayList<WayPointsModel> restPoints = new ArrayList<>();

    // Last known location of the device.
    public Location mCurrentLocation;

    public Context mContext;

    public ProgressDialog progressDialog2;

    // UI controls
    public GridView gridView;
    public QuickFilterGridAdapter quickFilterGridAdapter;
    public boolean mIsFilterAct;
    public UIHandler mUiHandler;

    /**
     * mOverlayMin marks that the screen was minimised; only then does onResume restore the values
     * the service saved, and it then resets the flag to false so the restore happens once.
     */
    public boolean mOverlayMin, isCompletedTrip, isPauseMode = false;

    public FrameLayout frameContainer;

    public GoogleMap mMap;

    public GoogleApiClient googleApiClient;

    public SharedPreferences mSharedPref;
    public DBHandler dbHandler;

    /**
     * destinationLatLng must be set before onWayPointClick runs, because the bearing calculation
     * reads it; onSaveInstanceState refreshes both fields from the Singleton place models.
     */
    public LatLng startLatLng, destinationLatLng;

    public NotificationManager notificationManager;

    public NotificationManager alertNotificationManager;

    public Marker currentMarker;

    public String mResponseMsg;
    /**
     * mStartService is set true on every resume and false once the destination alert starts.
     */
    public boolean mEstimateFlag, mStartService, mIsFromSavedRoute, isToggleOff;
    public TextView distanceText;

    /**
     * Read from the "DestinationUpdate" preference on every resume; when true, the destination
     * alert is shown after a delay and the sidebar refresh is skipped.
     */
    public boolean isInDest;
    public boolean mEtaServiceFlag, mUpdateSidebar;

    public double mTotalTravelledDist;

    /**
     * Both are rebuilt from scratch by prepareSegments. routeJsonObject holds the per-point line
     * data, and pathArray holds one inner array of segment objects.
     */
    public JSONObject routeJsonObject;
    public JSONArray pathArray;

    /**
     * Tilt applied to the camera when onWayPointClick centres the map on a waypoint.
     */
    public float mTilt;

    public DrawerLayout mDrawerLayout;
    public boolean isDrawerOpen = false;

    // UI controls
    public RelativeLayout mRestaurantFilters;

    public RelativeLayout mDestinationLayout;

    /**
     * Set together by onSessionExp; nothing in this class resets them.
     */
    public boolean mSession;
    public String mMsg;
    /**
     * Kept so onStop can cancel an in-flight category request when the screen is no longer
     * visible.
     */
    public BaseRutoRequest<ArrayList<CategoryModel>> mCategoryListRequest;
    public List<CategoryModel> quickFilterCategoryList;
    public RelativeLayout bottomLayout3;
    public TextToSpeech mTextToSpeech;

    /**
     * onResume starts the timer only while this is null, so repeated resumes do not start a second
     * timer.
     */
    public TimerTask mLocTimer;

    @Override
    public void onResume() {
        super.onResume();
        mStartService = true;
        // onStart also connects, but the client is checked again here because it may have been
        // disconnected between the two calls.
        if (!googleApiClient.isConnected()) {
            googleApiClient.connect();
        }
        Singleton.getInstance().tiggerService=false;
        isInDest = mSharedPref.getBoolean("DestinationUpdate", false);

        // Restore path after minimising: the ETA flag, the distance travelled and the last
        // position all come from preferences the service wrote.
        if (mOverlayMin) {
            mEtaServiceFlag = mSharedPref.getBoolean("StartNavFlag", false);

            mTotalTravelledDist = (double) mSharedPref.getFloat(
                    "ServiceTotTravelDist", 0.0f);

            double latitude = (double) mSharedPref.getFloat("ServiceLat", 0.0f);
            double longitude = (double) mSharedPref.getFloat("ServiceLng", 0.0f);

            // Both coordinates must be strictly positive. The 0.0 default written when nothing was
            // saved is skipped, and so is any position with a negative latitude or longitude, so
            // no estimate is run for it.
            if (latitude > 0 && longitude > 0) {
                Location location = new Location("");
                location.setLatitude(latitude);
                location.setLongitude(longitude);
                mEstimateFlag = true;
                estimatedTime(location);
            }
            mOverlayMin = false;

            LogUtil.d(TAG,"onResume() isToggleOff: "+ isToggleOff+"TriggerPlannedRoute: "+Singleton.getInstance().TriggerPlannedRoute+" isInDest :"+isInDest);
            // The alert is posted one second later through a Handler on the main thread rather
            // than shown at once.
            if (isInDest) {
                    Handler handler = new Handler();
                    Runnable r = new Runnable() {
                        public void run() {
                                showDestinationAlert();
                        }
                    };
                    handler.postDelayed(r, 1000);
            }
        } else {
            LogUtil.d(TAG,"onResume() isToggleOff: "+ isToggleOff+"TriggerPlannedRoute: "+Singleton.getInstance().TriggerPlannedRoute+" isInDest :"+isInDest);
            if (isInDest) {
                    Handler handler = new Handler();
                    Runnable r = new Runnable() {
                        public void run() {
                               showDestinationAlert();
                        }
                    };
                    handler.postDelayed(r, 1000);
            }
        }

            // Sends the service the stop-foreground action now that the screen is visible again.
            Intent startIntent = new Intent(NavigationMap.this, NavigationMapService.class);
            startIntent.setAction("io.ruto.action.stopforeground");
            startService(startIntent);

       // Rest point rating...
        try {
            // Offers the rating screen for the rest point stored at "rate_pos", once per rest
            // point; the isRatingShown flag is saved through dbHandler so it survives the reload
            // below. An index outside restPoints throws, and the catch then also skips starting
            // the location timer.
            if (mSharedPref.getBoolean("showRateShop", false)) {
                int pos =  mSharedPref.getInt("rate_pos",0);
                 // Popup rating only for the first time..
                if (!restPoints.get(pos).isRatingShown) {
                    mIsFilterAct = true;
                    Intent intent = new Intent(NavigationMap.this, RatingActivity.class);
                    intent.putExtra("shop_id", String.valueOf(restPoints.get(pos).id));
                    intent.putExtra("shop_name", restPoints.get(pos).name);
                    intent.putExtra("shop_rating", restPoints.get(pos).ruto_offer);
                    intent.putExtra("shop_offer", restPoints.get(pos).promo);
                    intent.putExtra("category_id", String.valueOf(restPoints.get(pos).category_id));
                    startActivity(intent);
                    restPoints.get(pos).isRatingShown = true;
                    dbHandler.updateisRatingShown(restPoints.get(pos));
                } 
            }
            if(mLocTimer == null)
               locUpdateTimer();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The static list is cleared and then replaced with a fresh list from the database.
        restPoints.clear();
        restPoints = dbHandler.getAllRestPoints();
        // The sidebar refresh is sent to mUiHandler as message 11 only when an update is pending
        // and the trip has not reached its destination.
        if( mUpdateSidebar && !isInDest ){
                LogUtil.d(TAG,"After_minimize_updated_sideBar");
                removeWaypoint();
                Message message = Message.obtain();
                message.what = 11;
                mUiHandler.sendMessage(message);
        }
        // The in-app notification path takes priority: backButtonNotificaion runs only when
        // isShowNotification is false.
        if (Singleton.getInstance().isShowNotification) {
            Singleton.getInstance().exitonBackClick = true;
            afterInappNotification();
        } else if (Singleton.getInstance().backButtonservice) {
            backButtonNotificaion();
        }

        if(Singleton.getInstance().TriggerPlannedRoute){
            Singleton.getInstance().TriggerPlannedRoute=false;
        }

        // Marks the trip as not paused both in preferences and in Singleton; onStop sets the same
        // two flags to true.
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putBoolean("isPauseTrip", false);
        editor.apply();
        Singleton.getInstance().isPauseMode = false;

        checkNotificationAlert();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        LogUtil.d(TAG, "onSaveInstanceState");
        // Saves the rest points, both endpoints (coordinates and names) and the alert settings so
        // the screen can be rebuilt. As a side effect, startLatLng and destinationLatLng are reset
        // from the Singleton place models.
        outState.putParcelableArrayList("restpoint", restPoints);
        startLatLng = new LatLng(Singleton.getInstance().mStartPlacesModel.mLatitude,
                Singleton.getInstance().mStartPlacesModel.mLongitude);
        destinationLatLng = new LatLng(Singleton.getInstance().mToPlacesModel.mLatitude,
               Singleton.getInstance().mToPlacesModel.mLongitude);
        outState.putDouble("stlat", Singleton.getInstance().mStartPlacesModel.mLatitude);
        outState.putDouble("stlon", Singleton.getInstance().mStartPlacesModel.mLongitude);
        outState.putDouble("elat", Singleton.getInstance().mToPlacesModel.mLatitude);
        outState.putDouble("elon", Singleton.getInstance().mToPlacesModel.mLongitude);
        outState.putString("start", Singleton.getInstance().mStartPlacesModel.mPlaceName);
        outState.putString("end", Singleton.getInstance().mToPlacesModel.mPlaceName);
        outState.putParcelableArrayList("alerts", Singleton.getInstance().mAlertSettingsArray);
          // The "isFromSaved" key is written only when the route came from a saved route;
          // otherwise it is absent from the bundle.
          if (mIsFromSavedRoute) {
             outState.putBoolean("isFromSaved", true);
         }
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onSessionExp(String classNme, String msg) {
        mMsg = msg;
        mSession = true;
    }

    @Override
    public void onStart() {
        LogUtil.d(TAG, "onStart()");
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putBoolean("isPauseTrip", false);
        // Clears the paused position strings so a stale pause point is not reused after a restart.
        editor.putString("mPausedLat", "");
        editor.putString("mPausedLng", "");

        editor.apply();
        Singleton.getInstance().isPauseMode = false;

        // A new TextToSpeech engine is created on every start, and this activity receives its init
        // callback.
        mTextToSpeech = new TextToSpeech(mContext, this);
        if (!googleApiClient.isConnected()) {
            googleApiClient.connect();
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        LogUtil.d(TAG, "onStop()");

        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putBoolean("isPauseTrip", true);
        editor.apply();
        Singleton.getInstance().isPauseMode = true;

        // Hands the last known location to Singleton so the paused trip can resume from it.
        Singleton.getInstance().mPausedLocation = mCurrentLocation;

        if (mCategoryListRequest != null)
            mCategoryListRequest.cancel();

        super.onStop();
    }

    @Override
    public void onSuccessCategoryList(ArrayList<CategoryModel> categoryList) {
        if (categoryList != null) {
            LogUtil.d(TAG, "Response: " + categoryList);
            quickFilterCategoryList = new ArrayList<>();
            for(CategoryModel categoryModel: categoryList){
                // Only categories whose status and quick fields are both the string "1" become
                // quick filters. After each addition the whole list is scanned again, and the
                // category with id 1 is marked as filtered and makes the restaurant filter bar
                // visible.
                if("1".equals(categoryModel.getStatus()) && "1".equals(categoryModel.getQuick())){
                    quickFilterCategoryList.add(categoryModel);
                    for(CategoryModel model : quickFilterCategoryList){
                        if(model.getId() == 1){
                            model.mIsFiltered = true;
                            mRestaurantFilters.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
            // commit writes synchronously, so the "downloaded" flag and the Gson JSON of the
            // filter list are on disk before the grid adapter is built.
            SharedPreferences.Editor editor = mSharedPref.edit();
            editor.putBoolean("isQuickFilterCategoriesDownloaded", true);
            editor.putString("quickFilterCategoryModel", new Gson().toJson(quickFilterCategoryList));
            editor.commit();

            quickFilterGridAdapter = new QuickFilterGridAdapter(mContext, quickFilterCategoryList);
            gridView.setAdapter(quickFilterGridAdapter);
        }else{
            LogUtil.d(TAG, "Response is null");
        }
    }

    // Moves the camera to the clicked waypoint and shows its details.
    @Override
    public void onWayPointClick(String shopName, String iconUrl, double latitude, double longitude,
                                String address, int shopId, int routeId) {
        LogUtil.d(TAG, "onWayPointClick");

        // The camera does not move if either coordinate is exactly 0.
        if (latitude !=0 && longitude !=0) {
            LatLng latLng = new LatLng(latitude, longitude);
            String bearing2 ="";
            bearing2 = String.valueOf(routeId);

            // An initial-bearing formula is applied to the waypoint and destination coordinates as
            // they are stored. atan2 returns radians, which are converted to degrees below.
            double dLongitude = destinationLatLng.longitude - latLng.longitude;
            double y = Math.sin(dLongitude) * Math.cos(destinationLatLng.latitude);
            double x = Math.cos(latLng.latitude) * Math.sin(destinationLatLng.latitude)
                    - Math.sin(latLng.latitude) * Math.cos(destinationLatLng.latitude)
                    * Math.cos(dLongitude);
            double initBearing = Math.atan2(y, x);

            // Now we have the initial bearing but math.atan2 return values
            // from -180° to + 180° which is not what we want for a compass
            // bearing
            // The solution is to normalize the initial bearing as shown below
            initBearing = Math.toDegrees(initBearing);
            // Normalising to 0–360 and then mirroring: an initial bearing of -90 gives (-90 + 360)
            // % 360 = 270, and 360 - 270 = 90.
            double bearing = (initBearing + 360) % 360;

            bearing  = 360 - bearing;

            // The bearing plus 530 is cast to int, so its fractional part is dropped before the
            // camera is built at zoom 17 with the current tilt.
            CameraPosition camPosition = new CameraPosition.Builder().target(
                    latLng).bearing((int) bearing + 530).tilt(mTilt).zoom(17).build();

            mMap.moveCamera(CameraUpdateFactory.newCameraPosition(camPosition));

            // iconUrl must hold integer text; a non-numeric value makes parseInt throw
            // NumberFormatException.
            int iconId = getWayPointIcon(Integer.parseInt(iconUrl));
            BitmapDescriptor descriptor = BitmapDescriptorFactory.fromResource(iconId);
            // A new marker is added on every click and its info window is opened. Earlier markers
            // are not removed here.
            Marker marker = this.mMap.addMarker(new MarkerOptions().position(latLng).title(shopName).icon(descriptor));
            marker.showInfoWindow();

            // Shows the details panel for the waypoint with mode 101 and no extra object, and
            // closes the drawer if it is open.
            showWaypointsDetails(shopName, shopId, 101, null, routeId);

            if (isDrawerOpen)
                mDrawerLayout.closeDrawers();
        } else {
            LogUtil.d(TAG, "Lat_Lng is null");
        }

    }

    /**
     * Must run after Singleton holds the start and end places and the selected path; it also
     * writes the start and end place to the database each time it is called.
     */
    public void prepareSegments() {
        LogUtil.d(TAG,"PathDBOperation  ");
        // 1. Add route start & end location name's & Lat/Long in path table
        Pathlatlong pathlatlong = new Pathlatlong();
        pathlatlong.setStartName(Singleton.getInstance().mStartPlacesModel.mPlaceName);
        pathlatlong.setEndname(Singleton.getInstance().mToPlacesModel.mPlaceName);
        pathlatlong.setStartlatitude(String.valueOf(Singleton.getInstance().mStartPlacesModel.mLatitude));
        pathlatlong.setStartlongitude(String.valueOf(Singleton.getInstance().mStartPlacesModel.mLongitude));
        pathlatlong.setEndlatitude(String.valueOf(Singleton.getInstance().mToPlacesModel.mLatitude));
        pathlatlong.setEndlongitude(String.valueOf(Singleton.getInstance().mToPlacesModel.mLongitude));
        pathlatlong.setStartAddress(Singleton.getInstance().mStartPlacesModel.mAddress);
        pathlatlong.setStartDate(Singleton.getInstance().mPlanedDate);
        pathlatlong.setStartTime(Singleton.getInstance().mPlanedTime);

        pathlatlong.setEndAddress(Singleton.getInstance().mToPlacesModel.mAddress);
        pathlatlong.setEndDate(Singleton.getInstance().mPlanedDate);
        pathlatlong.setEndTime(Singleton.getInstance().mPlanedTime);

        dbHandler = DBHandler.getHelper(this);
        dbHandler.addStartEndPlace(pathlatlong);

        // 2. Add lat & lng to single object
         JSONArray latLngArray = new JSONArray();
         routeJsonObject = new JSONObject();
        try {
            JSONObject latLngObj = null;
            double latitude, longitude;
            // Each point map must hold numeric text under "lat" and "lng". Radians and their sine
            // and cosine are precomputed per point and stored next to the raw degrees.
            for (HashMap<String, String> point : Singleton.getInstance().mSelectedPathSegments) {
                latitude = Double.parseDouble(point.get("lat"));
                longitude = Double.parseDouble(point.get("lng"));

                latLngObj = new JSONObject();

                double latRadians = Math.toRadians(latitude);
                double lngRadians = Math.toRadians(longitude);

                latLngObj.put("Lat", latitude);
                latLngObj.put("Lng", longitude);
                latLngObj.put("LatRadians", latRadians);
                latLngObj.put("LngRadians", lngRadians);
                latLngObj.put("cosLat", Math.cos(latRadians));
                latLngObj.put("sinLat", Math.sin(latRadians));
                latLngArray.put(latLngObj);
            }
            routeJsonObject.put("MapLineData", latLngArray);
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.e(TAG, "prepareSegments()" + e.getLocalizedMessage());
        }

         pathArray = new JSONArray();

        // Steps are visited in ascending key order through a TreeSet, so mSignalsArray, which is
        // cleared first, receives the segments in step order whatever the map's own iteration
        // order is.
        SortedSet<Integer> stepsSortedSet = new TreeSet<Integer>(Singleton.getInstance().mSelectedLocation.keySet());
        JSONArray mapNodesDataObj = new JSONArray();
        Singleton.getInstance().mSignalsArray.clear();
        for (Integer key : stepsSortedSet) {
            ArrayList<PathSegmentModel> segmentsLLLatList = Singleton.getInstance().mSelectedLocation.get(key);
            Singleton.getInstance().mSignalsArray.addAll(segmentsLLLatList);
            // A segment that fails JSON conversion is skipped, and the rest are still added.
            for (PathSegmentModel cl : segmentsLLLatList) {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("StartLatitude", cl.mStartLatitude);
                    obj.put("StartLongitude", cl.mStartLongitude);

                    obj.put("EndLatitude", cl.mEndLatitude);
                    obj.put("EndLongitude", cl.mEndLongitude);

                    obj.put("Bearing", cl.mBearing);
                    obj.put("Distance", cl.mDistance);
                    obj.put("Duration", cl.mDuration);
                    mapNodesDataObj.put(obj);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Every segment from every step goes into one inner array, so pathArray always has exactly
        // one element.
        pathArray.put(mapNodesDataObj);
    }


    /**
     * Asks the network controller for request 1006 with the route and shop ids in a bundle; the
     * result comes back to this activity as the listener.
     */
    public void removeRestPoint(int mShopId, String mUniqueRpId) {
        LogUtil.d(TAG, "rmvRestPoint");
        Bundle bundle = new Bundle();
        bundle.putString("route_id", mUniqueRpId);
        bundle.putString("shop_id", String.valueOf(mShopId));

        RutoNetworkController rutoNetworkController = new RutoNetworkController(this);
        rutoNetworkController.request(1006, this, bundle, false);
    }

    public void showCloseAlert() {
        LogUtil.d(TAG, "showCloseAlert()");
        // No dialog is built once the activity is finishing, which avoids showing a window on a
        // closing activity. mContext is cast to Activity, so it must be an Activity.
        if (!((Activity) mContext).isFinishing()) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);

            // set title
            alertDialogBuilder.setTitle("Exit Navigation");

            // set dialog message
            alertDialogBuilder
                    .setMessage("Are you sure you want to exit?")
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {
                            // These three steps run even when location permission is missing; the
                            // database cleanup and navigation below run only if at least one
                            // location permission is granted.
                            setServiceRunning(NavigationMap.this, false);

                            clearAllData();

                            resetFilterByIndex(NavigationMap.this, 1002);


                            if (ContextCompat.checkSelfPermission(getContext(NavigationMap.this), Manifest.permission.ACCESS_FINE_LOCATION)
                                    != PackageManager.PERMISSION_GRANTED
                                    && ContextCompat.checkSelfPermission(getContext(NavigationMap.this),
                                    Manifest.permission.ACCESS_COARSE_LOCATION)
                                    != PackageManager.PERMISSION_GRANTED) {
                            } else {
                                stopLocationUpdates();
                                SharedPreferences.Editor editor = getSharedPref(NavigationMap.this).edit();

                                editor.putBoolean("isPauseTrip", false);

                                editor.apply();

                                // Deletes every waypoint, path, route and rest point, so nothing
                                // from this trip is kept, then resets the map mode to "Drive" and
                                // clears the paused flags.
                                dbHandler = DBHandler.getHelper(NavigationMap.this);
                                dbHandler.deleteAllWaypoints();
                                dbHandler.deleteAllPath();

                                 dbHandler.deleteAllRoute();
                                 dbHandler.deleteAllRestPoints();

                                getSharedPreferences("mapMode", MODE_PRIVATE).edit().putString("mapMode","Drive").apply();
                                SettingsUtils.getInstance().putValue("paused",false);
                                Singleton.getInstance().isPauseMode = false;
                                // The exit target depends on how the trip started. After a
                                // back-button exit, Singleton.instance is dropped and the home
                                // screen opens. A route that is not saved but is being restored
                                // returns to trip planning, a route that is not saved just
                                // finishes, and a saved route clears the task stack before going
                                // home.
                                if (Singleton.getInstance().exitonBackClick) {
                                    Intent intent = new Intent(NavigationMap.this, HomeActionBarActivity.class);
                                    Singleton.instance = null;
                                    Toast.makeText(getContext(NavigationMap.this), "Loading Please wait\u2026", Toast.LENGTH_LONG).show();
                                    startActivity(intent);
                                } else if (!getFromSavedRoute(NavigationMap.this) && isRestoreState(NavigationMap.this)) {
                                    finish();
                                    Intent intent = new Intent(NavigationMap.this, PlanDriveTravelto.class);
                                    startActivity(intent);
                                } else if (!getFromSavedRoute(NavigationMap.this)) {
                                    finish();
                                } else {
                                    Intent intent = new Intent(NavigationMap.this, HomeActionBarActivity.class);

                                    finishAffinity();
                                    startActivity(intent);
                                }

                            }
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // if this button is clicked, just close
                            // the dialog box and do nothing
                            dialog.cancel();
                        }
                    });

            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();

            // Show it
            alertDialog.show();
        }
    }

    public void showDestinationAlert() {
        LogUtil.d(TAG, "showDestinationAlert()");
        // Hides the destination panel and stops the service start flag before the popup appears.
        mStartService = false;

        mDestinationLayout.setVisibility(View.GONE);
        // Stands in for the popup's dialog: only dismiss does anything. On dismiss it clears all
        // notifications and validates the route, or reports that there is no connection, unless
        // the trip is already marked completed.
        DialogInterface iDestination = new DialogInterface() {
            @Override
            public void cancel() {
            }

            @Override
            public void dismiss() {
                if(!isCompletedTrip) {
                    alertNotificationManager.cancelAll();
                    notificationManager.cancelAll();


                    if (Connectivity.isConnected(getContext(NavigationMap.this))) {
                        runRouteValidation(NavigationMap.this);
                    } else {
                        showNoInternetforCompletedTripDialog("No Internet connection. The Drive can\u2019t be saved.");
                    }
                }
            }
        };


        // The Singleton flag lets only one destination popup open. It is set before the popup is
        // shown, so it stays true even if showing fails.
        if(!Singleton.getInstance().destinationDialog) {
            DestinationPopUp destinationPopUp = new DestinationPopUp(this, iDestination);
            Singleton.getInstance().destinationDialog =true;
            try {
                destinationPopUp.showDestinationDialog();
            } catch (Exception e) {
                LogUtil.d(TAG, "showDestinationAlert()Exception: " + e.getMessage());
                // If showing the popup throws, the route is validated directly when a connection
                // exists, so the trip can still be saved without the popup.
                if (Connectivity.isConnected(mContext)) {
                    validateRouteData();
                } else {
                    showNoInternetforCompletedTripDialog("No Internet connection. The Drive can\u2019t be saved.");
                }
                e.printStackTrace();

            }
        }

    }

}
