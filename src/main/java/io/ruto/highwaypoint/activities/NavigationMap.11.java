/*
 * Runs the turn-by-turn trip screen: a Google map that follows the device location, draws the
 * chosen route, shows loading captions, lets the user filter rest-point categories, and hands
 * tracking to NavigationMapService when the screen is left. onCreate reads the route and start
 * point from Singleton, resets the trip keys in SharedPreferences and picks one of three start
 * paths: a saved route, restored state, or the route list in Singleton. onMapReady marks the
 * screen busy and makes this activity the map's LocationSource, so every fix goes through
 * onLocationChanged, which drives marker, waypoint, alert and camera updates. onPause and
 * onDestroy write the pause and reset state that the service and the next trip read.
 */
package io.ruto.highwaypoint.activities;

import android.Manifest;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import io.ruto.highwaypoint.Model.CategoryModel;
import io.ruto.highwaypoint.Model.PathModel;
import io.ruto.highwaypoint.Model.RouteDatasModel;
import io.ruto.highwaypoint.R;
import io.ruto.highwaypoint.adapters.QuickFilterGridAdapter;
import io.ruto.highwaypoint.network.core.RequestManager;
import io.ruto.highwaypoint.network.core.RutoControllerListener;
import io.ruto.highwaypoint.networkmanager.request.CategoryListRequest;
import io.ruto.highwaypoint.service.NavigationMapService;
import io.ruto.highwaypoint.utils.ConnectivityReceiver;
import io.ruto.highwaypoint.utils.DBHandler;
import io.ruto.highwaypoint.utils.ISessionExp;
import io.ruto.highwaypoint.utils.IWayPointListener;
import io.ruto.highwaypoint.utils.LogUtil;
import io.ruto.highwaypoint.utils.MockLocation;
import io.ruto.highwaypoint.utils.RootDevice;
import io.ruto.highwaypoint.utils.SettingsUtils;
import io.ruto.highwaypoint.utils.Singleton;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.TimerTask;

public class NavigationMap extends FragmentActivity implements LocationListener, IWayPointListener,
        OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, ISessionExp,
        GoogleApiClient.OnConnectionFailedListener, TextToSpeech.OnInitListener,
        DialogInterface.OnDismissListener, ConnectivityReceiver.ConnectivityReceiverListener, RutoControllerListener, View.OnClickListener, GoogleMap.OnCameraMoveStartedListener, AdapterView.OnItemClickListener, CategoryListRequest.OnSuccessListener, LocationSource {

    /**
     * Log tag used by every LogUtil call in this class.
     */
    static private final String NAV_MAP = "NavigationMap";
    /**
     * Request code passed to invokeShowWaypointsDetails when a map marker is tapped.
     */
    private static final int UPDATE_REST_POINTS = 102;
    /**
     * SharedPreferences key: onPause sets it true and onDestroy sets it false, so a value of true
     * means the trip screen went to the background without ending.
     */
    private static final String IS_PAUSE_TRIP = "isPauseTrip";
    /**
     * While true, onLocationChanged skips updateCamera, so the user's pan or zoom is not
     * overridden; a gesture sets it and a 12-second timer clears it.
     */
    public boolean isMapClicked;
    /**
     * Camera zoom captured when a gesture starts and again when the gesture's timer finishes.
     */
    public float zoom;
    public SharedPreferences mSharedPref;
    public TextToSpeech mTextToSpeech;
    public Location mSrcLoc;
    public Context mContext;
    /**
     * Bound to the main looper in onCreate, so messages it handles run on the UI thread whichever
     * thread posts them.
     */
    public UIHandler mUiHandler;
    public TimerTask mLocTimer;
    public TimerTask mPromoTimer;
    public GoogleMap mMap;
    public boolean isToggleOff = false;
    /**
     * Selected category ids mapped to true; a quick-filter tap clears it and leaves exactly one
     * entry.
     */
    public HashMap<Integer, Boolean> mCategoriesMap;
    public DBHandler dbHandler;
    public TextView distanceText;
    public TextView durationText;
    public TextView countdownTextView;
    public TextView statusTextView;
    public RelativeLayout mMainView;
    public GoogleApiClient googleApiClient;
    public RouteDatasModel routeDatasModel;
    public Animation animation;
    public TextView etaTextView;
    public RelativeLayout mRestaurantFilters;
    public FrameLayout frameContainer;
    public TextView filterButtonView;
    /**
     * Marker for the current position that updateMarker keeps moving.
     */
    public Marker currentMarker;
    public ArrayList<PathModel> RouteDetails;
    public ImageView locateImage;
    public UiSettings uiSettings;
    /**
     * Index into RouteDetails of the route being driven, copied from
     * Singleton.routeDetailPosition.
     */
    public int currentPathIndex;
    public ProgressDialog progressDialog;
    public ProgressDialog progressDialog2;
    public LatLng startLatLng;
    public LatLng destinationLatLng;
    /**
     * Stays false until onMapReady, so fixes that arrive before the map exists skip marker,
     * waypoint and camera work.
     */
    public boolean isBusy;
    public NotificationManager mNotiMgr;
    public Dialog dialog;
    public boolean mStartService;
    public boolean mNoData;
    public boolean isDriveLater;
    public boolean mOverlayPer;
    /**
     * Route length parsed from the route's distance text and multiplied by 1000; for "12.5 km" it
     * becomes 12500.
     */
    public double mTotalDist;
    public Location mCurrentLocation;
    public CountDownTimer mLoading;
    public CountDownTimer mLastLoading;
    public boolean mIsFromSavedRoute;
    /**
     * Flips on every processed fix, so the heavier checks in onLocationChanged run on every second
     * fix only.
     */
    public boolean isAlt;
    public String mUserId;
    public boolean mIsFilterAct;
    public boolean mIsRootedDev;
    public RelativeLayout quickFilterLayout;
    public QuickFilterGridAdapter quickFilterGridAdapter;
    public List<CategoryModel> quickFilterCategoryList;
    /**
     * Callback the map gives this LocationSource; onLocationChanged does nothing until it is set.
     */
    public LocationSource.OnLocationChangedListener mMapLocationListener;
    /**
     * Bearing of the latest fix, kept for marker and camera updates.
     */
    public float mBearing;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        LogUtil.d(NAV_MAP, "onCreate()");
        try {
            super.onCreate(savedInstanceState);

            // FLAG_SECURE stops this window from appearing in screenshots or on non-secure
            // displays.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);

            setContentView(R.layout.new_navigation);

            // Current user id from settings, or an empty string when none is stored.
            mUserId = SettingsUtils.getInstance().getValue("id", "");

            // register to detect network connectivity changes
            registerConnectivityBroadcast();

            // Read again in onPause through Settings.canDrawOverlays, which decides mOverlayPer.
            initDrawOverLayPermission();

            Intent intent = getIntent();
            if (intent != null) {
                // A drive-later trip leaves out the keep-screen-on flag set below.
                isDriveLater = intent.getBooleanExtra("drive_later", false);
            }

            mContext = this;
            // Created before buildApiClient and the rest of setup, so later callbacks can post to
            // it.
            mUiHandler = new UIHandler(Looper.getMainLooper());

            buildApiClient();
            SettingsUtils.init(mContext);
            dbHandler = DBHandler.getHelper(this);
            // The start point comes from the place chosen earlier and stored in Singleton; a null
            // mStartPlacesModel throws here and the outer catch only logs it.
            startLatLng = new LatLng(Singleton.getInstance().mStartPlacesModel.mLatitude, Singleton.getInstance().mStartPlacesModel.mLongitude);
            // The provider name of this Location is just the LatLng's text; only its coordinates
            // are used.
            mSrcLoc = new Location(startLatLng.toString());

            // Keeps the display on for a live trip so navigation stays visible.
            if (!isDriveLater) {
                //keep alive
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            //initializing dialogs
            dialog = new Dialog(mContext);
            new Dialog(mContext);

            //initializing routeDatasModel
            routeDatasModel = new RouteDatasModel();

            //initializing TripCompleted
            Singleton.getInstance().IsTripCompleted = false;

            // Result is kept in mIsRootedDev for later checks.
            mIsRootedDev = new RootDevice().isDeviceRooted();

            initPref();
            initializeAlertDistance();
            initViews();
            // When backButtonservice is set, no TextToSpeech is created and mTextToSpeech stays
            // null, which onDestroy allows for.
            if (!Singleton.getInstance().backButtonservice) {
                mTextToSpeech = new TextToSpeech(this, this);
            }

            // Filters are reset only on a fresh start; after recreation the user's filter choice
            // survives, and 1001 is the same request code used to open FilterActivity.
            if (savedInstanceState == null) {
                resetFilter(1001);
            }

            // Until the first real fix arrives, the current location is the route's start point.
            mCurrentLocation = new Location("");
            mCurrentLocation.setLatitude(Singleton.getInstance().mStartPlacesModel.mLatitude);
            mCurrentLocation.setLongitude(Singleton.getInstance().mStartPlacesModel.mLongitude);

            // Saved routes load in onMapReady through loadFromSavedRoute, so none of the branches
            // below run for them.
            mIsFromSavedRoute = mSharedPref.getBoolean("isFromSavedRoute", false);

            LogUtil.d(NAV_MAP, "onCreate() isFromSavedRoute " + mIsFromSavedRoute
                    + " isShowNotification: " + Singleton.getInstance().isShowNotification
                    + " backButtonservice: " + Singleton.getInstance().backButtonservice);

            // A fresh start clears all distance and navigation keys left by an earlier trip; after
            // recreation they are kept so progress continues.
            if (savedInstanceState == null) {
                SharedPreferences.Editor editor = mSharedPref.edit();
                editor.putBoolean("DestinationUpdate", false);
                editor.putBoolean("StartNavFlag", false);
                editor.putFloat("ServiceTotTravelDist", 0);
                editor.putFloat("ServiceRemainDist", 0);
                editor.putBoolean("showRateShop", false);
                editor.putFloat("TotalDist", 0);
                editor.putFloat("TotalTravelDist", 0);
                editor.putFloat("RemainingDist", 0);
                editor.apply();
            }
            // Three start paths: a saved route (handled in onMapReady), restored state after
            // recreation, or a new trip built from Singleton's route list.
            if (!mIsFromSavedRoute) {
                if (savedInstanceState != null) {
                    // Rebuilds the trip from the saved Bundle instead of the Singleton route list.
                    new RestoreInstanceState(savedInstanceState).execute();
                } else {
                    // When the trip was resumed from the notification or the back-button service,
                    // the route is already being tracked and is not loaded again here.
                    if (!Singleton.getInstance().isShowNotification && !Singleton.getInstance().backButtonservice) {
                        if (Singleton.getInstance().RouteDetailResult.isEmpty()) {
                            LogUtil.d(NAV_MAP, "Navigation onCreate RouteDetailResult is null");
                        } else {
                            // The route chosen on the previous screen is selected by its position
                            // in the shared list.
                            currentPathIndex = Singleton.getInstance().routeDetailPosition;
                            RouteDetails = Singleton.getInstance().RouteDetailResult;
                            getData(RouteDetails.get(currentPathIndex));
                            String distance = RouteDetails.get(currentPathIndex).mDistance;
                            // Skips non-numeric tokens until a number is found; "Distance 12.5 km"
                            // yields 12.5, and text with no number throws, which the outer catch
                            // logs.
                            Scanner scanner = new Scanner(distance);
                            while (!scanner.hasNextDouble()) scanner.next();// Find next double
                            double dist = scanner.nextDouble();
                            // The parsed value is multiplied by 1000 before it is used as the
                            // total distance.
                            mTotalDist = dist * 1000;
                            // Starts the distance and time display with 0 travelled and the full
                            // route remaining.
                            setEstimatedValues(0, mTotalDist);
                            LogUtil.d(NAV_MAP, "mTotalDist" + dist);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure in setup is logged and swallowed, so the activity stays open with
            // whatever was set up before the failure.
            LogUtil.e(NAV_MAP, "onCreate() Exception: " + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    /**
     * Tears down the trip: stops speech, the API client, receivers, requests and timers, tells the
     * service to stop, and resets every trip key so the next trip starts clean.
     */
    @Override
    public void onDestroy() {
        LogUtil.d(NAV_MAP, "onDestroy()");

        // Stopping before shutdown cuts off any phrase still being spoken before the engine is
        // released.
        if (mTextToSpeech != null) {
            mTextToSpeech.stop();
            mTextToSpeech.shutdown();
        }

        // googleApiClient is created in onCreate through buildApiClient, so this assumes that step
        // ran.
        googleApiClient.disconnect();

        unregisterConnectivityReceiver();

        // Clears the planned-route trigger so a later screen does not start this trip again.
        Singleton.getInstance().TriggerPlannedRoute = false;

        // cancel all running request
        RequestManager.getRequestQueue(this).getVolleyQueue().cancelAll("RUTO_REQUEST");

        // Both timers are cancelled so they do not fire after the activity is gone.
        if (mPromoTimer != null) {
            mPromoTimer.cancel();
        }
        if (mLocTimer != null) {
            mLocTimer.cancel();
        }
        // Sends the stop action to the running service instead of stopping it directly; the
        // map_service_end extra tells it the trip has ended.
        Intent intent = new Intent(this, NavigationMapService.class);
        // Action string the service checks to leave the foreground state.
        intent.setAction("io.ruto.action.stopforeground");
        intent.putExtra("map_service_end", true);
        startService(intent);

        // Resets the same keys as a fresh onCreate, and also clears the pause flag and paused
        // coordinates that onPause may have written.
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putBoolean(IS_PAUSE_TRIP, false);
        editor.putBoolean("DestinationUpdate", false);
        editor.putString("mPausedLat", "");
        editor.putString("mPausedLng", "");
        editor.putBoolean("StartNavFlag", false);
        editor.putFloat("ServiceTotTravelDist", 0);
        editor.putFloat("ServiceRemainDist", 0);
        editor.putBoolean("showRateShop", false);
        editor.putFloat("TotalDist", 0);
        editor.putFloat("TotalTravelDist", 0);
        editor.putFloat("RemainingDist", 0);
        editor.apply();
        // Clears the pause state onPause put in Singleton, so a later screen does not treat the
        // ended trip as paused.
        Singleton.getInstance().isPauseMode = false;
        Singleton.getInstance().mPausedLocation = null;

        // Closes the database helper opened in onCreate.
        dbHandler.close();
        // Removes the trip notification, which uses id 1.
        if (mNotiMgr != null) {
            mNotiMgr.cancel(1);
        }

        super.onDestroy();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

    }

    /**
     * Called by TextToSpeech once the engine started in onCreate is ready; it sets US English and
     * logs when that language or the engine is unavailable.
     */
    @Override
    public void onInit(int status) {
        LogUtil.d(NAV_MAP, "onInit()");
        // status is SUCCESS only when the engine started; anything else leaves speech unusable for
        // this trip.
        if (status == TextToSpeech.SUCCESS) {

            // setLanguage returns a code; LANG_MISSING_DATA and LANG_NOT_SUPPORTED mean US English
            // can't be spoken.
            int result = mTextToSpeech.setLanguage(Locale.US);

            if (result != TextToSpeech.LANG_MISSING_DATA
                    && result != TextToSpeech.LANG_NOT_SUPPORTED) {

            } else {
                LogUtil.e(NAV_MAP, "TTSThis Language is not supported");
            }

        } else {
            LogUtil.e(NAV_MAP, " onInit()TTS=Initilization Failed!");
        }

    }

    /**
     * Handles the quick-filter grid: every cell but the last selects one category, and the last
     * cell opens the full filter screen.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The last cell is the "more filters" entry; every other position is a category.
        if(position != quickFilterCategoryList.size() - 1) {
            // Clearing first makes the tapped category the only active one, for example tapping
            // category 4 leaves {4=true}.
            mCategoriesMap.clear();
            mCategoriesMap.put(quickFilterCategoryList.get(position).getId(), true);
            for (CategoryModel model : quickFilterCategoryList) {
                if(model.getId() == quickFilterCategoryList.get(position).getId()) {
                    model.mIsFiltered = true;
                } else {
                    model.mIsFiltered = false;
                }
            }
            // Category id 1 is the one with extra restaurant options, so that panel shows only for
            // it.
            if(quickFilterCategoryList.get(position).getId() == 1) {
                mRestaurantFilters.setVisibility(View.VISIBLE);
            } else {
                mRestaurantFilters.setVisibility(View.GONE);
            }
            quickFilterGridAdapter.notifyDataSetChanged();
        } else {
            // The full filter screen needs the downloaded category data; until
            // navFilterafterApiLoad is set the user gets a toast instead.
            if(Singleton.getInstance().navFilterafterApiLoad) {
                Singleton.getInstance().isByNavigation = true;
                mIsFilterAct = true;
                // from_navigation and isByNavigation let FilterActivity know it was opened from a
                // running trip.
                Intent intent = new Intent(mContext, FilterActivity.class);
                intent.putExtra("from_navigation", true);
                // Request code 1001 matches the one resetFilter uses, so the result comes back
                // through the same path.
                startActivityForResult(intent, 1001);
                quickFilterLayout.setVisibility(View.GONE);
                locateImage.setVisibility(View.VISIBLE);
                mMainView.setVisibility(View.VISIBLE);
                // Hides the grid and brings back the locate button and main panel before the
                // filter screen covers the map.
                slideDownQuickFilterLayout();
            } else {
                // Shown while category data is still downloading.
                Toast.makeText(NavigationMap.this,R.string.data_fetching,Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Cancels the general loading captions and runs the final 3-2-1 countdown, ending with "Ruto
     * Away!!!".
     */
    public void onLastLoadingText() {
        // mLoading is cancelled and cleared so its captions stop overwriting the countdown.
        if (mLoading != null) {
            mLoading.cancel();
            mLoading = null;
        }
        // Index 0-2 hold the countdown lines; index 3 is shown only by onFinish.
        final ArrayList<String> texts = new ArrayList<>();
        texts.add("Time for road trippin in 3…");
        texts.add("Time for road trippin in 2…");
        texts.add("Time for road trippin in 1…");
        texts.add("Ruto Away!!!");
        // Eight seconds with a two-second interval gives ticks at about 8, 6, 4 and 2 seconds
        // remaining, enough for the three countdown lines.
        mLastLoading = new CountDownTimer(8000, 2000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // While getTripTime is below 3 it indexes texts and nextTripTime advances it, so
                // counter 0 shows "in 3…" and counter 2 shows "in 1…"; further ticks only log.
                if (NavigationMap.getTripTime(NavigationMap.this) < 3) {
                    NavigationMap.getProgressView(NavigationMap.this)
                            .setText("" + texts.get(NavigationMap.getTripTime(NavigationMap.this)));
                    NavigationMap.nextTripTime(NavigationMap.this);
                } else {
                    LogUtil.d(NAV_MAP, "mTime2 exceeded");
                }
            }

            @Override
            public void onFinish() {
                // The final caption is set when the timer ends, whatever the counter reached.
                NavigationMap.getProgressView(NavigationMap.this).setText("Ruto Away!!!");
            }
        }.start();

    }

    /**
     * Cycles loading captions in the progress view every three seconds; the list comes from
     * Singleton.loadingList when set, otherwise from the built-in list.
     */
    public void onLoadingText() {
        final ArrayList<String> texts = new ArrayList<>();
        // A list supplied through Singleton replaces the built-in captions completely.
        if (Singleton.getInstance().loadingList != null) {
            texts.addAll(Singleton.getInstance().loadingList);
        } else {
            texts.add("Dusting all maps…");
            texts.add("Ready for road-trip check…");
            texts.add("Fuel & Air, check…");
            texts.add("All bags packed, check…");
            texts.add("Wallet & Keys, check…");
            texts.add("Phone & Charger, check…");
            texts.add("Music, check…");
            texts.add("Munchies & water, check…");
            texts.add("Coins for tolls, check…");
            texts.add("Time for road trippin in 3…");
            texts.add("Time for road trippin in 2…");
            texts.add("Time for road trippin in 1…");
        }
        // 29 seconds at a three-second interval gives about ten ticks, so with the twelve built-in
        // captions the last ones are reached only if onLastLoadingText has not cancelled this
        // timer and the counter did not start at zero.
        mLoading = new CountDownTimer(29000, 3000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // getTime1 is the caption index; it only advances while below texts.size(), so the
                // index never runs past the list.
                if (NavigationMap.getTime1(NavigationMap.this) < texts.size()) {
                    NavigationMap.getProgressView(NavigationMap.this)
                            .setText("" + texts.get(NavigationMap.getTime1(NavigationMap.this)));
                    NavigationMap.getAndIncrementTime1(NavigationMap.this);
                } else {
                    LogUtil.d(NAV_MAP, "mTime1 exceeded");
                }
            }

            @Override
            public void onFinish() {
            }
        }.start();
    }

    /**
     * Every location fix enters here; it feeds the map, checks for mock locations, then updates
     * trip progress, marker, waypoints, alerts and camera.
     */
    @Override
    public void onLocationChanged(final Location location) {
        LogUtil.d(NAV_MAP, "onLocationChanged()");
        // Without the map's listener, set when the map activates this LocationSource, the fix is
        // dropped.
        if (mMapLocationListener != null) {
            mMapLocationListener.onLocationChanged(location);
            // The map dot still moves, but trip logic waits until the waypoint download finished,
            // since the checks below read that data.
            if (!Singleton.getInstance().navFilterafterApiLoad) {
                LogUtil.d(NAV_MAP, "onLocationChanged() Download is not completed.. ");
                return;
            }
            // A fix flagged as mock shows a warning dialog and is not used for the trip.
            MockLocation mockLocation = new MockLocation(NavigationMap.this);
            boolean isMockLoc = mockLocation.isMockLocation(location);
            mockLocation.mockPermissionApps();
            // Returning here keeps a faked position out of mCurrentLocation and Singleton.
            if (isMockLoc) {
                mockLocation.getFakeLocationDialog(this);
                return;
            }
            // Guards the calls below, which all read the fix.
            if(location == null) return;
            try {
                estimatedTime(location);
                // The fix is stored both here and in Singleton so other screens and the service
                // see the same position.
                mCurrentLocation = location;
                Singleton.getInstance().mCurrentLocation = location;
                refreshListviews();
                // Bearing of the device's movement, from the fix itself.
                mBearing = mCurrentLocation.getBearing();
                LatLng currentPoint = new LatLng(location.getLatitude(), location.getLongitude());
                // isBusy is set only in onMapReady, so nothing below runs before the map exists.
                if (isBusy) {
                    try {
                        // In pause mode the marker is not moved.
                        if (!Singleton.getInstance().isPauseMode) {
                            updateMarker(mCurrentLocation);
                        }
                        // Waypoint and 200 m rest-point checks run on every fix; the checks in the
                        // isAlt branch run on every second fix.
                        getCurrentWaypoint();
                        getCurrent200mtsRestpoints();
                        // Starting with isAlt false: fix 1 only sets it true, fix 2 runs
                        // destination, alert, offer and 500 m checks and sets it false, fix 3
                        // skips again, and so on.
                        if(isAlt) {
                            checkDestination(mCurrentLocation);
                            checkAlertView();
                            get500mtsOfferAlert();
                            if (!Singleton.getInstance().isPauseMode) {
                                getCurrent500mtsRestpoints();
                                // validate if map is clicked, to be not zooming the map
                                if (!isMapClicked) {
                                    updateCamera(currentPoint);
                                }
                            }
                            // Reset so the next fix takes the light path.
                            isAlt = false;
                        } else {
                            // Next fix will run the full set of checks.
                            isAlt = true;
                        }
                    } catch (Exception e) {
                        LogUtil.d(NAV_MAP, "onLocationChanged,Error", e);
                        e.printStackTrace();
                    }
                    // Every fix handled while busy is added to the travelled-path list, including
                    // those that only took the light path.
                    Singleton.getInstance().mArrivedLatLng.add(currentPoint);
                }

            } catch (Exception e) {
                LogUtil.d(NAV_MAP, "onLocationChanged,Error= " + e.getMessage());
            }
        }
    }

    /**
     * Sets up the map once it loads: enables per-fix processing, becomes the location source,
     * wires tap, gesture and marker listeners, draws the route and fits the camera to it.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

        LogUtil.d(NAV_MAP, "  onMapReady()");

        mMap = googleMap;

        // From here on onLocationChanged runs the trip logic.
        isBusy = true;
        uiSettings = mMap.getUiSettings();
        // Turning on the my-location layer with this activity as source makes the map call
        // activate, which gives onLocationChanged its listener.
        mMap.setMyLocationEnabled(true);
        // Fixes shown by the map come from this activity's onLocationChanged, so mock fixes can be
        // filtered there.
        mMap.setLocationSource(this);

        // A tap on the map closes an open side panel or quick-filter grid and restores the buttons
        // they hid.
        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                if(frameContainer.getVisibility() == View.VISIBLE) {
                    frameContainer.setVisibility(View.GONE);
                    mMainView.setVisibility(View.VISIBLE);
                    filterButtonView.setVisibility(View.VISIBLE);
                    NavigationMap.getDrawerOpenBtn(NavigationMap.this).setVisibility(View.VISIBLE);
                }
                if(quickFilterLayout.getVisibility() == View.VISIBLE) {
                    quickFilterLayout.setVisibility(View.GONE);
                    locateImage.setVisibility(View.VISIBLE);
                    NavigationMap.triggerSlideDownQuickFilter(NavigationMap.this);
                }
            }
        });

        // Only user gestures count; camera moves made by the code (REASON_API_ANIMATION and
        // others) leave auto-follow on.
        mMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int i) {
                LogUtil.d(NAV_MAP, "  onCameraMoveStarted()");
                // Besides closing open panels, a gesture pauses auto-follow so the user can look
                // around.
                if (i == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
                    if(frameContainer.getVisibility() == View.VISIBLE) {
                        frameContainer.setVisibility(View.GONE);
                        mMainView.setVisibility(View.VISIBLE);
                        filterButtonView.setVisibility(View.VISIBLE);
                        NavigationMap.getDrawerOpenBtn(NavigationMap.this).setVisibility(View.VISIBLE);
                    }
                    if(quickFilterLayout.getVisibility() == View.VISIBLE) {
                        quickFilterLayout.setVisibility(View.GONE);
                        locateImage.setVisibility(View.VISIBLE);
                        NavigationMap.triggerSlideDownQuickFilter(NavigationMap.this);
                    }
                    // Stops onLocationChanged from moving the camera.
                    NavigationMap.setMapClicked(NavigationMap.this, true);
                    NavigationMap.setZoom(NavigationMap.this, NavigationMap.getGoogleMap(NavigationMap.this).getCameraPosition().zoom);
                    // Every gesture starts its own 12-second timer; on finish it records the
                    // user's zoom and tilt and turns auto-follow back on.
                    new CountDownTimer(12000,1000) {

                        @Override
                        public void onTick(long millisUntilFinished) {
                            //do nothing
                        }

                        @Override
                        public void onFinish() {
                            // Zoom and tilt are kept so following resumes at the view the user
                            // left.
                            NavigationMap.setZoom(NavigationMap.this, NavigationMap.getGoogleMap(NavigationMap.this).getCameraPosition().zoom);
                            NavigationMap.setTilt(NavigationMap.this, NavigationMap.getGoogleMap(NavigationMap.this).getCameraPosition().tilt);
                            NavigationMap.setMapClicked(NavigationMap.this, false);
                        }
                    }.start();
                }
            }
        });

        // Tapping a marker opens its details with the UPDATE_REST_POINTS request code.
        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                NavigationMap.invokeShowWaypointsDetails(NavigationMap.this, null, 0, UPDATE_REST_POINTS, marker, 0);
                // Returning false lets the map also run its default marker behaviour, showing the
                // info window and centring on the marker.
                return false;
            }
        });

        try {
            drawMapLine();

            // The camera fit runs 800 ms after drawMapLine, posted to this thread's Handler.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateCameraForPolyLine();
                }
            }, 800);

            // Saved routes were skipped in onCreate and are loaded here, once the map exists to
            // draw on.
            if (mSharedPref.getBoolean("isFromSavedRoute", false)) {
                loadFromSavedRoute();
            }

            mMap.setOnPolylineClickListener(new GoogleMap.OnPolylineClickListener() {
                @Override
                public void onPolylineClick(Polyline polyline) {}
            });

            // The built-in blue-dot layer and map toolbar are switched off; on API 23+ only when
            // fine location is granted, since the call needs that permission.
            if (android.os.Build.VERSION.SDK_INT >= 23) {
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
                    mMap.setMyLocationEnabled(false);
                    mMap.getUiSettings().setMapToolbarEnabled(false);
                }
            } else {
                mMap.setMyLocationEnabled(false);
                mMap.getUiSettings().setMapToolbarEnabled(false);
            }
            BitmapDescriptorFactory
                    .fromResource(R.drawable.ic_destination_marker);

            mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition cameraPosition) {
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d("NavigationMap", "onMapReady" + e.getStackTrace());
        }
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        LogUtil.d(NAV_MAP, "onNetworkConnectionChanged :" + isConnected);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtil.d(NAV_MAP, "onNewIntent()");
    }

    /**
     * Marks the trip as paused, saves where it paused, records whether overlays may be drawn, and
     * starts or requests the background navigation service.
     */
    @Override
    public void onPause() {
        LogUtil.d(NAV_MAP, "onPause() toggleFilter :" + isToggleOff);

        // mark the trip as paused
        SharedPreferences.Editor editor = mSharedPref.edit();
        // onDestroy resets this flag; it stays true only while the screen is backgrounded.
        editor.putBoolean(IS_PAUSE_TRIP, true);
        editor.putBoolean("showRateShop", false);
        editor.apply();
        // The paused position is kept in Singleton so the service or a resumed screen can continue
        // from it.
        Singleton.getInstance().isPauseMode = true;
        Singleton.getInstance().mPausedLocation = mCurrentLocation;

        super.onPause();

        // Before API 23 overlay drawing needs no runtime grant, so it counts as allowed.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(!Settings.canDrawOverlays(this)){
                mOverlayPer = false;
            } else {
                mOverlayPer = true;
            }
        } else {
            mOverlayPer = true;
        }

        // Waypoint data decides whether the service can start now or must wait.
        boolean isWaypointServer = Singleton.getInstance().isWaypointFetched;

        // start the notification service, or flag it to start once waypoints are fetched
        if(mStartService && !mNoData && !isWaypointServer) {
            Singleton.getInstance().tiggerService = true;
        }else if(mStartService && !mNoData && isWaypointServer) {
            // With waypoints fetched the service starts now; otherwise tiggerService is set so it
            // starts once the fetch completes.
            getNavigationService();
        }

    }
}
