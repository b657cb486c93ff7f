/*
 * Hosts the navigation map screen: it loads saved trip and alert settings, binds the map, route
 * and waypoint views, and routes user input into shared state. initPref copies preference flags
 * into fields and into the Singleton, and it needs mContext to be set first. initViews wires
 * nearly every view to this activity as its listener and requests the map asynchronously. The
 * filter checkboxes write their choices to the Singleton. The side list's search box and scroll
 * timer drive the waypoint adapter and the UI handler. The static helpers let nested listeners and
 * other classes read or change this activity's state through one instance argument.
 */
package io.ruto.highwaypoint.activities;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.CountDownTimer;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import io.ruto.highwaypoint.R;
import io.ruto.highwaypoint.adapters.NavWayPointListAdapter;
import io.ruto.highwaypoint.network.core.RutoControllerListener;
import io.ruto.highwaypoint.networkmanager.request.CategoryListRequest;
import io.ruto.highwaypoint.utils.ConnectivityReceiver;
import io.ruto.highwaypoint.utils.ISessionExp;
import io.ruto.highwaypoint.utils.IWayPointListener;
import io.ruto.highwaypoint.utils.LogUtil;
import io.ruto.highwaypoint.utils.Singleton;
import java.util.HashMap;

/**
 * Implementing every callback interface here lets the activity pass itself as the listener, for
 * example through setOnClickListener(this), gridView.setOnItemClickListener(this) and
 * getMapAsync(this). All clicks and callbacks therefore meet in one object that shares these
 * fields.
 */
public class NavigationMap extends FragmentActivity implements
        OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        TextToSpeech.OnInitListener,
        ConnectivityReceiver.ConnectivityReceiverListener,
        View.OnClickListener,
        GoogleMap.OnCameraMoveStartedListener,
        AdapterView.OnItemClickListener,
        ISessionExp,
        IWayPointListener,
        RutoControllerListener, CategoryListRequest.OnSuccessListener, LocationSource, DialogInterface.OnDismissListener, LocationListener {

    public TextView countdownTextView;
    public TextView filterButtonView;
    public ImageView aroundYouPlacesImage;
    public LinearLayout bottomLayout;
    public TextView contactNumber;
    public TextView amenities;
    /**
     * Found by the id map in the inflated layout; initViews calls getMapAsync on it, so that
     * fragment must be present or the call throws.
     */
    public SupportMapFragment mMapFragment;
    public NotificationManager notificationManager;
    public NotificationManager alertNotificationManager;
    public LinearLayout bottomLayout2;
    public Animation progressAnimation;
    public Animation mSlideUpAnimation;
    public ImageView addButtonInDialog;
    public GoogleApiClient mGoogleApiClient;
    public Button btnNavigation;
    public LocationRequest locationRequest;
    public Marker mMarker;
    public ImageView drawerOpenImage;
    /**
     * Both endpoints are built once in initViews from the Singleton's start and destination place
     * models.
     */
    public LatLng startLatLng;
    public LatLng destinationLatLng;
    public GridView gridView;
    public ProgressDialog mProgressDialog;
    public ProgressDialog progressDialog;
    /**
     * Read by initViews to choose the save-for-later button mode, so it must be set before
     * initViews runs.
     */
    public boolean isDriveLater;
    public ProgressDialog loadingDialog;
    public String mResponseMessage;
    public String mAlertMessage;
    /**
     * Holds whether this launch came from the route planner; initPref reads the flag and then
     * clears it in preferences, so it is true for only one launch.
     */
    public boolean filterActive;
    public TextView mBottCashBTc;
    public TextView mBottPromoTc;
    public TextView mBottomRutoOffer;
    public Context mContext;
    public LinearLayout mDataFetchingLay;
    public RelativeLayout mDestinationLayout;
    public RelativeLayout mDrawerCloseBtn;
    public DrawerLayout mDrawerLayout;
    public RelativeLayout mDrawerOpenBtn;
    public TextView mEstimatedDist;
    public TextView mEstimatedHour;
    public LinearLayout mEstimatedLay;
    public RelativeLayout mEstimatedLayout;
    public TextView mEstimatedMin;
    public TextView mEstimatedTime;
    public RelativeLayout mLeftRight;
    public ListView mList;
    public RelativeLayout mMainView;
    public GoogleMap mMap;
    public LinearLayout mNavLay;
    public CheckBox mOffers;
    public TextView mOffersText;
    public TextView mRateShop;
    public CheckBox mRating;
    public TextView mRatingText;
    public RelativeLayout mRestaurantFilters;
    public CheckBox mRutoSuggCheck;
    public RelativeLayout mRutoSuggMarker;
    public TextView mRutoSuggTxt;
    public SearchView mSearchView;
    public ImageView mSepDot;
    public SharedPreferences mSharedPref;
    public NavWayPointListAdapter mSideListAdapter;
    public RecyclerView mSubRecycleView;
    public LinearLayout mTitleLay;
    public TextView mTvProgress;
    public ImageView connectionImage;
    public ImageView locationImage;
    public RelativeLayout quickFilterLayout;
    public ImageView progress_image;
    public RelativeLayout bottomLayout3;
    public FrameLayout frameContainer;
    public TextView routePlanner;
    public TextView distanceText;
    public TextView dialogNameText;
    public ImageView toggleBtn;
    public TextView txtAddressFrom;
    public TextView txtAddressTo;
    public ImageView arrowImage;
    public TextView distanceText2;
    public TextView infoTextW;
    public TextView etaTextView;
    public TextView durationText;
    public TextView alertText;
    /**
     * Loaded from the isCompletedTrip preference in initPref, defaulting to false.
     */
    public boolean isCompletedTrip;
    /**
     * Loaded from the isPauseTrip preference and mirrored into the Singleton so that other
     * components read the same value.
     */
    public boolean isPauseMode;
    public Location mCurrentLocation;
    /**
     * Maps markers to integers; initViews clears it, so it must already hold a map when initViews
     * runs.
     */
    public HashMap<Marker, Integer> mHashMap;
    public boolean isToggleOff;
    /**
     * Written only through setNoData in the code shown here.
     */
    public boolean mNoData;
    public boolean mQuickFilterEnabled;

    /**
     * Returns the current mMap reference; callers get null if no map has been assigned.
     */
    public static GoogleMap getGoogleMap(NavigationMap navigationMap) {
        return navigationMap.mMap;
    }

    /**
     * Delegates to downloadWayPoints and passes directlyFromNav through unchanged.
     */
    public static void refreshWayPoints(NavigationMap navigationMap, boolean directlyFromNav) {
        navigationMap.downloadWayPoints(directlyFromNav);
    }

    /**
     * Returns the current side-list adapter, which the search listeners also filter through.
     */
    public static NavWayPointListAdapter getSideListAdapter(NavigationMap navigationMap) {
        return navigationMap.mSideListAdapter;
    }

    /**
     * Returns its argument so the assignment can be used inside an expression; setNoData(map,
     * true) stores true and yields true.
     */
    public static boolean setNoData(NavigationMap navigationMap, boolean b) {
        navigationMap.mNoData = b;
        return b;
    }

    /**
     * Reads the "Roto" preferences through mContext, so mContext must be non-null before this
     * runs. Each missing key falls back to the default given in its getBoolean call.
     */
    private void initPref() {
        mSharedPref = mContext.getSharedPreferences("Roto", Context.MODE_PRIVATE);
        isCompletedTrip = mSharedPref.getBoolean("isCompletedTrip", false);
        LogUtil.d("NavigationMap", "onCreate() isCompletedTrip" + isCompletedTrip);
        isPauseMode = mSharedPref.getBoolean("isPauseTrip", false);
        Singleton.getInstance().isPauseMode = isPauseMode;
        LogUtil.d("NavigationMap", "onCreate() isPauseMode" + isPauseMode);
        filterActive = mSharedPref.getBoolean("isFromRoutePlanner", false);
        LogUtil.d("NavigationMap", "onCreate() isFromRoutePlanner" + filterActive);
        // Clears the flag straight after reading it, so the next launch sees false unless the
        // route planner sets it again. apply writes asynchronously, but later reads in this
        // process already see false.
        if (filterActive) {
            SharedPreferences.Editor editor = mSharedPref.edit();
            editor.putBoolean("isFromRoutePlanner", false);
            editor.apply();
        }
        // Toll booth alerts default to on and accident zone alerts default to off when the user
        // has never saved a choice.
        Singleton.getInstance().GetTollDetails = mSharedPref.getBoolean("TollBoothAlert", true);
        LogUtil.d("NavigationMap", "onCreate() TollBoothAlert" + Singleton.getInstance().GetTollDetails);
        Singleton.getInstance().GetAccidentZoneDetails = mSharedPref.getBoolean("AccidentZoneAlert", false);
        LogUtil.d("NavigationMap", "onCreate() AccidentZoneAlert" + Singleton.getInstance().GetAccidentZoneDetails);
    }

    /**
     * Looks up and wires views in one pass. It reads isDriveLater, mHashMap and the Singleton
     * place models, so all of these must be ready before it is called.
     */
    private void initViews() {
        LogUtil.d("NavigationMap", "initViews()");
        routePlanner = (TextView) findViewById(R.id.route_planner_title);
        // The drive-later branch runs before the general lookup below. That lookup returns the
        // same navigateNew view, so the "Save For Later" text and the removed icons remain.
        if (isDriveLater) {
            routePlanner.setVisibility(View.VISIBLE);
            btnNavigation = (Button) findViewById(R.id.navigateNew);
            btnNavigation.setOnClickListener(this);
            btnNavigation.setText("Save For Later");
            // Passing null for all four sides removes the button's compound drawables.
            btnNavigation.setCompoundDrawables(null, null, null, null);
        }
        bottomLayout2 = (LinearLayout) findViewById(R.id.quickfilterLinear);
        bottomLayout2.setOnClickListener(this);
        //navigation LinearLayout
        mNavLay = (LinearLayout) findViewById(R.id.NavLay);
        frameContainer = (FrameLayout) findViewById(R.id.topLayout);
        aroundYouPlacesImage = (ImageView) findViewById(R.id.AroundyouPlacesImage);
        distanceText = (TextView) findViewById(R.id.placeCategoryName);
        dialogNameText = (TextView) findViewById(R.id.placeName);
        mRateShop = (TextView) findViewById(R.id.rateShop);
        arrowImage = (ImageView) findViewById(R.id.star_rating);
        distanceText2 = (TextView) findViewById(R.id.placeDistance);
        infoTextW = (TextView) findViewById(R.id.placeAddress);
        etaTextView = (TextView) findViewById(R.id.placepromo);
        durationText = (TextView) findViewById(R.id.place_rating);
        alertText = (TextView) findViewById(R.id.placeTimings);
        mDataFetchingLay = (LinearLayout) findViewById(R.id.DataFetchingLay);
        progress_image = (ImageView) findViewById(R.id.progress_image);
        mTvProgress = (TextView) findViewById(R.id.tv_progress);
        mEstimatedHour = (TextView) findViewById(R.id.estimatedHour);
        mEstimatedMin = (TextView) findViewById(R.id.estimatedMin);
        mEstimatedDist = (TextView) findViewById(R.id.live_km_update);
        mEstimatedTime = (TextView) findViewById(R.id.live_time);
        mEstimatedLayout = (RelativeLayout) findViewById(R.id.estimatedTime_layout);
        mSepDot = (ImageView) findViewById(R.id.nav_dot);
        mDestinationLayout = (RelativeLayout) findViewById(R.id.destination);
        addButtonInDialog = (ImageView) findViewById(R.id.add_botton_inDialog);
        mLeftRight = (RelativeLayout) findViewById(R.id.left_right);
        mRutoSuggCheck = (CheckBox) findViewById(R.id.ruto_sugg_checkbox);
        mRutoSuggTxt = (TextView) findViewById(R.id.ruto_sugg_txt);
        mRutoSuggMarker = (RelativeLayout) findViewById(R.id.ruto_sugg_mclick);
        mBottomRutoOffer = (TextView) findViewById(R.id.bottom_ruto_offer_txt);
        mBottCashBTc = (TextView) findViewById(R.id.ruto_offer_tc);
        mBottPromoTc = (TextView) findViewById(R.id.placepromo_tc);
        amenities = (TextView) findViewById(R.id.amenities);
        bottomLayout = (LinearLayout) findViewById(R.id.contact_number_lyt);
        contactNumber = (TextView) findViewById(R.id.contact_number);
        bottomLayout.setOnClickListener(this);
        // Hidden at start but made clickable, so that once it is shown, taps on it are consumed
        // and do not pass through to the views beneath.
        mLeftRight.setVisibility(View.GONE);
        mLeftRight.setClickable(true);
        Button leftRightButton = (Button) findViewById(R.id.button_no);
        Button rightLeftButton = (Button) findViewById(R.id.button_yes);
        leftRightButton.setOnClickListener(this);
        rightLeftButton.setOnClickListener(this);
        addButtonInDialog.setOnClickListener(this);
        mSlideUpAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
        Animation slideDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
        Animation fadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
        Animation fadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
        mTitleLay = (LinearLayout) findViewById(R.id.linearLayoutTitle);
        mEstimatedLay = (LinearLayout) findViewById(R.id.estimated_values);

        // The search box starts invisible. Clicking its search icon reaches this activity's
        // onClick through setOnSearchClickListener.
        mSearchView = (SearchView) findViewById(R.id.search);
        mSearchView.setVisibility(View.INVISIBLE);
        mSearchView.setOnSearchClickListener(this);
        // On close, the estimated-values row and the toggle button come back and any open drawer
        // is closed.
        mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                LogUtil.d("NavigationMap", "onClose() ");
                NavigationMap.getEstimatedLay(NavigationMap.this).setVisibility(View.VISIBLE);
                toggleBtn.setVisibility(View.VISIBLE);
                NavigationMap.getDrawerLayout(NavigationMap.this).closeDrawers();
                // Returning false leaves SearchView to do its default close, which clears the
                // query and collapses the box.
                return false;
            }
        });
        // A text change and a submit both run the same adapter filter, so the side list narrows as
        // the user types and again on submit.
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                LogUtil.d("NavigationMap", "onQueryTextChange() newText :" + newText);
                // Any exception from filtering is logged and swallowed, including one caused by
                // mSideListAdapter still being null, so typing never stops the activity.
                try {
                    mSideListAdapter.getFilter().filter(newText);
                } catch (Exception e) {
                    LogUtil.d("NavigationMap", "onQueryTextChange() Exception :" + e.toString());
                    e.printStackTrace();
                }
                // Returning false leaves SearchView to perform its default action for the event.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                LogUtil.d("NavigationMap", "onQueryTextSubmit() query :" + query);
                try {
                    mSideListAdapter.getFilter().filter(query);
                } catch (Exception e) {
                    LogUtil.d("NavigationMap", "onQueryTextSubmit() Exception :" + e.toString());
                    e.printStackTrace();
                }
                return false;
            }
        });
        // Both fields are filled from the notification system service; they are kept as two
        // separate fields.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        alertNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Sets one rotation cycle to 1000 ms, replacing the duration given in the animation
        // resource.
        progressAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate);
        progressAnimation.setDuration(1000);
        // Clearing the marker map here keeps stale marker entries from an earlier setup out of
        // lookups.
        mHashMap.clear();
        filterButtonView = (TextView) findViewById(R.id.toggle_text);

        // The toggle, navigate, connection and quick-filter views all send clicks to this
        // activity's single onClick.
        toggleBtn = (ImageView) findViewById(R.id.toggleoff);
        toggleBtn.setOnClickListener(this);
        btnNavigation = (Button) findViewById(R.id.navigateNew);
        btnNavigation.setOnClickListener(this);
        connectionImage = (ImageView) findViewById(R.id.imageView22);
        connectionImage.setOnClickListener(this);
        //QuickFiler button
        locationImage = (ImageView) findViewById(R.id.quickFilterImage);
        locationImage.setOnClickListener(this);
        quickFilterLayout = (RelativeLayout) findViewById(R.id.quickFilterLayOrigin);
        bottomLayout3 = (RelativeLayout) findViewById(R.id.quickFilterLay);
        countdownTextView = (TextView) findViewById(R.id.quickFilterTextId);
        countdownTextView.setOnClickListener(this);
        gridView = (GridView) findViewById(R.id.gridView1);
        gridView.setOnItemClickListener(this);
        drawerOpenImage = (ImageView) findViewById(R.id.drawerOpenImageId);
        mRating = (CheckBox) findViewById(R.id.rate_check);
        mRatingText = (TextView) findViewById(R.id.rate_txt);
        // Each filter checkbox first marks that filtering is needed, then stores its choice in the
        // Singleton and colours its label: bottomblue when checked, darkgreyCode when unchecked.
        mRating.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                NavigationMap.setNeedFilter(NavigationMap.this, true);
                if (isChecked) {
                    Singleton.getInstance().filteredRating = true;
                    NavigationMap.getRatingText(NavigationMap.this).setTextColor(ContextCompat.getColor(NavigationMap.this, R.color.bottomblue));
                } else {
                    Singleton.getInstance().filteredRating = false;
                    NavigationMap.getRatingText(NavigationMap.this).setTextColor(ContextCompat.getColor(NavigationMap.this, R.color.darkgreyCode));
                }
            }
        });
        mRutoSuggCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                NavigationMap.setNeedFilter(NavigationMap.this, true);
                if (isChecked) {
                    Singleton.getInstance().rutoSuggest = true;
                    NavigationMap.getRutoSuggText(NavigationMap.this).setTextColor(ContextCompat.getColor(NavigationMap.this, R.color.bottomblue));
                } else {
                    Singleton.getInstance().rutoSuggest = false;
                    NavigationMap.getRutoSuggText(NavigationMap.this).setTextColor(ContextCompat.getColor(NavigationMap.this, R.color.darkgreyCode));
                }
            }
        });
        mOffers = (CheckBox) findViewById(R.id.offer_check);
        mOffers.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                NavigationMap.setNeedFilter(NavigationMap.this, true);
                if (isChecked) {
                    // The offers filter is stored as the string "1" or "0", not as a boolean like
                    // the rating and suggestion filters.
                    Singleton.getInstance().couponsAvailable = "1";
                    NavigationMap.getOffersText(NavigationMap.this).setTextColor(ContextCompat.getColor(NavigationMap.this, R.color.bottomblue));
                } else {
                    Singleton.getInstance().couponsAvailable = "0";
                    NavigationMap.getOffersText(NavigationMap.this).setTextColor(ContextCompat.getColor(NavigationMap.this, R.color.darkgreyCode));
                }
            }
        });
        mOffersText = (TextView) findViewById(R.id.offer_txt);
        mRestaurantFilters = (RelativeLayout) findViewById(R.id.restaurant_filter);
        mRestaurantFilters.setVisibility(View.GONE);
        txtAddressFrom = (TextView) findViewById(R.id.textViewStartPlace);
        txtAddressTo = (TextView) findViewById(R.id.textViewEndPlace);
        // Reads the destination name from the Singleton; mToPlacesModel and its mPlaceName must be
        // non-null here.
        String destinationAddress = Singleton.getInstance().mToPlacesModel.mPlaceName;
        // A non-empty name is shown as "Towards " plus the name, and an empty name hides the
        // label. The start address label is always hidden.
        if (!destinationAddress.isEmpty() && !destinationAddress.equals("")) {
            txtAddressTo.setText("Towards " + Singleton.getInstance().mToPlacesModel.mPlaceName);
        } else {
            txtAddressTo.setVisibility(View.GONE);
        }
        txtAddressFrom.setVisibility(View.GONE);
        // LatLng clamps latitude to the range -90 to 90 and wraps longitude into -180 to 180, so a
        // stored longitude of 190 becomes -170.
        startLatLng = new LatLng(Singleton.getInstance().mStartPlacesModel.mLatitude, Singleton.getInstance().mStartPlacesModel.mLongitude);
        destinationLatLng = new LatLng(Singleton.getInstance().mToPlacesModel.mLatitude, Singleton.getInstance().mToPlacesModel.mLongitude);

        mMapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map is delivered later through this activity's onMapReady callback, so nothing in
        // initViews can use mMap yet.
        mMapFragment.getMapAsync(this);
        mMainView = (RelativeLayout) findViewById(R.id.main_way_points);
        mDrawerOpenBtn = (RelativeLayout) findViewById(R.id.drawerOpenBtn);
        drawerOpenImage.setOnClickListener(this);
        mDrawerOpenBtn.setOnClickListener(this);
        mDrawerCloseBtn = (RelativeLayout) findViewById(R.id.drawerCloseBtn);
        mDrawerCloseBtn.setOnClickListener(this);
        mList = (ListView) findViewById(R.id.list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        mSubRecycleView = (RecyclerView) findViewById(R.id.sub_recycler_view);
        mSubRecycleView.setLayoutManager(linearLayoutManager);
        // The waypoint panel, the filter label and the drawer-open button all start hidden.
        mMainView.setVisibility(View.GONE);
        filterButtonView.setVisibility(View.GONE);
        mDrawerOpenBtn.setVisibility(View.GONE);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerLayout.setDrawerListener(new RightMenuListener());
        // While locked closed, the drawer cannot be opened by a swipe; only a call from code can
        // open it.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Restart the scroll timer; once it finishes, the list is no longer marked as scrolled
                // and message 15 is posted to the handler.
                if (NavigationMap.getScrollTimer(NavigationMap.this) != null) {
                    NavigationMap.getScrollTimer(NavigationMap.this).cancel();
                }
                NavigationMap.setScrolled(NavigationMap.this, true);
                // Every scroll state change, including the return to idle, cancels the pending
                // timer and starts a new 40-second one whose 20-second ticks do nothing. For
                // example, with scroll events at 0 s and at 30 s, the first timer is cancelled,
                // the flag stays true, and message 15 is posted at 70 s.
                NavigationMap.setScrollTimer(NavigationMap.this, new CountDownTimer(40000, 20000) {
                    public void onTick(long millisUntilFinished) {
                    }

                    // Clears the scrolled flag before posting, so whatever handles message 15
                    // already sees that scrolling has stopped.
                    public void onFinish() {
                        NavigationMap.setScrolled(NavigationMap.this, false);
                        Message message = Message.obtain();
                        message.what = 15;
                        NavigationMap.getUiHandler(NavigationMap.this).sendMessage(message);
                    }
                }.start());
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });


    }

    /**
     * Scans the running-service list the platform returns, using Integer.MAX_VALUE as the limit,
     * and compares each entry's fully qualified class name with the given class. It returns true
     * on the first match and false when the list is empty or nothing matches.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        LogUtil.d("NavigationMap", "isMyServiceRunning()");
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            String localServiceClassName = service.service.getClassName();
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the last location stored in mCurrentLocation, which is null until one is assigned.
     */
    public static Location getCurrentLocation(NavigationMap navigationMap) {
        return navigationMap.mCurrentLocation;
    }

    /**
     * Stores the toggle state and returns it, like setNoData, so the call can be used as an
     * expression.
     */
    public static boolean setToggleOff(NavigationMap map, boolean toggleOff) {
        map.isToggleOff = toggleOff;
        return toggleOff;
    }

    /**
     * Delegates to cancelRateShop on the given instance.
     */
    public static void refreshFilters(NavigationMap map) {
        map.cancelRateShop();
    }

    /**
     * Stores whether the quick filter is enabled and returns the same value.
     */
    public static boolean setQuickFilter(NavigationMap map, boolean enabled) {
        map.mQuickFilterEnabled = enabled;
        return enabled;
    }

    /**
     * Gives callers outside the instance a way to run validateRouteData on the given instance.
     */
    public static void triggerValidateRouteData(NavigationMap navigationMap) {
        navigationMap.validateRouteData();
    }
}
