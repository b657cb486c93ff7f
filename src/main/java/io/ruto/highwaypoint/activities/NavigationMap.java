/*
 * Runs the trip navigation screen: a map activity that also receives location, Google API client,
 * text-to-speech, connectivity, dialog-dismiss and network-controller callbacks. The code here
 * posts three notifications: an ongoing trip notification with a Close button, a road alert, and
 * an arrival prompt. It also builds the location request and declares the shared state that the
 * callbacks read and write. The waypoint lists are static, and place names and notification flags
 * live in the `Singleton`, so this state outlives any single activity instance.
 * `alertNotificationManager` and `notificationManager` must be assigned before the matching show
 * method runs.
 */
package io.ruto.highwaypoint.activities;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import io.ruto.highwaypoint.Model.CategoryModel;
import io.ruto.highwaypoint.Model.CustomLineData;
import io.ruto.highwaypoint.Model.PathModel;
import io.ruto.highwaypoint.Model.RouteDatasModel;
import io.ruto.highwaypoint.Model.WayPointsModel;
import io.ruto.highwaypoint.R;
import io.ruto.highwaypoint.adapters.NavWayPointListAdapter;
import io.ruto.highwaypoint.adapters.QuickFilterGridAdapter;
import io.ruto.highwaypoint.adapters.RightNavigationViewAdapter;
import io.ruto.highwaypoint.network.core.RutoControllerListener;
import io.ruto.highwaypoint.network.core.RutoNetworkController;
import io.ruto.highwaypoint.networkmanager.request.BaseRutoRequest;
import io.ruto.highwaypoint.networkmanager.request.CategoryListRequest;
import io.ruto.highwaypoint.utils.ConnectivityReceiver;
import io.ruto.highwaypoint.utils.DBHandler;
import io.ruto.highwaypoint.utils.ISessionExp;
import io.ruto.highwaypoint.utils.IWayPointListener;
import io.ruto.highwaypoint.utils.LogUtil;
import io.ruto.highwaypoint.utils.Singleton;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Because it implements `LocationSource`, the map can take its position fixes from this activity
 * instead of its own provider, and `mMapLocationListener` holds the map's listener for that.
 */
public class NavigationMap extends FragmentActivity implements LocationListener,
        IWayPointListener, OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, ISessionExp, GoogleApiClient.OnConnectionFailedListener,
        TextToSpeech.OnInitListener, DialogInterface.OnDismissListener, ConnectivityReceiver.ConnectivityReceiverListener,
        RutoControllerListener, View.OnClickListener, GoogleMap.OnCameraMoveStartedListener, AdapterView.OnItemClickListener,
        CategoryListRequest.OnSuccessListener, LocationSource {

    /**
     * Used as the log tag for every `LogUtil.d` call in this class.
     */
    public static final String TAG = "NavigationMap";
    public LinearLayout mNavLay, mTitleLay;

    public boolean isInDest, isRateResturant, isMapClicked, isDrawerOpen;
    public Bundle mRateBundle;

    public TextView txtAddressTo, txtAddressFrom, mTvProgress;

    public RelativeLayout mDrawerOpenBtn, mDrawerCloseBtn;

    public DrawerLayout mDrawerLayout;
    public LinearLayout mDataFetchingLay;
    public Context mContext;
    public String alertMessage;
    public Dialog dialog;
    public double mTotalDist, mTotalTravelledDist;
    public boolean isCompletedTrip = false;
    public boolean isPauseMode = false;
    public boolean mRate, mSession;
    public boolean isToggleOff = true;
    public SupportMapFragment mapFragment;
    public boolean mIsRestoreState = false;
    public boolean isRestPointsShown = false;
    public boolean isFirstTime = true;
    /**
     * An `AtomicInteger` lets the counter be read and incremented from more than one thread
     * without a lost update.
     */
    public AtomicInteger mLoopCountInt;

    public JSONArray[] jsonArrays;
    public LinearLayout bottomLayout, bottomLayout2;
    public RelativeLayout quickFilterLayout, mRestaurantLayout;
    public FrameLayout frameContainer;
    /**
     * These lists are static, so they belong to the class and not to one instance. They survive
     * the activity being recreated and are shared by every `NavigationMap` in the process.
     */
    public static ArrayList<WayPointsModel> wayPoints = new ArrayList<>();
    public static ArrayList<WayPointsModel> filteredWayPoints = new ArrayList<>();
    public static ArrayList<WayPointsModel> restPoints = new ArrayList<>();

    public ImageView drawerOpenImage, connectionImage, aroundYouPlacesImage;
    public Animation slideAnimation, progressAnimation;
    public ArrayList<PathModel> RouteDetails = new ArrayList<>();
    public RouteDatasModel routeDatasModel;
    public JSONArray pathArray;
    public TextView routePlanner, dialogNameText, distanceText, durationText, countdownTextView, etaTextView, distanceText2, alertText, infoText;
    public ImageView routeplanImg, addButtonInDialog, arrowImage, toggleBtn, locateImage, progress_image;

    public boolean isRestaurantSelected = false;
    public GoogleApiClient googleApiClient;
    public LocationRequest locationRequest;
    public WindowManager.LayoutParams dialogLayoutParams;
    public Marker currentMarker;
    public LatLng startLatLng, destinationLatLng;
    public ProgressDialog progressDialog, progressDialog2;

    public DBHandler dbHandler;
    public TextView amenities, contactNumber, mRateShop;
    public ProgressDialog loadingDialog;
    public RightNavigationViewAdapter adapter;
    public GridView gridView;
    public JSONObject routeJsonObject;
    public List<CategoryModel> quickFilterCategoryList;
    public QuickFilterGridAdapter quickFilterGridAdapter;
    public boolean isDriveLater;
    public RelativeLayout mDestinationLayout;
    public TextView etaText;
    public boolean mNeedFilter, mFilteredRating;

    /**
     * The two codes are distinct (1001 and 1002), and code that compares against them relies on
     * that.
     */
    public static final int FLAG_FILTER_ACT = 1001;
    public static final int FLAG_ROUTE_PLAN = 1002;
    public static final String RUTO_PROMO = "rutoPromoTc";
    public static final String RUTO_CASHBACK = "rutoCashbackTc";

    public RelativeLayout mLeftRight, mRestaurantFilters;
    public SharedPreferences mSharedPref;
    public CheckBox mRating, mOffers;
    public RelativeLayout mMainView;
    public TextView mOffersText, mRatingText;
    public Location mSidebarLoc = null;
    public Location mSrcLoc;
    public RelativeLayout mEstimatedLayout;
    public TextView mEstimatedTime, mEstimatedMin, mEstimatedHour, mEstimatedDist, mRutoSuggTxt, mBottPromoTc, mBottCashBTc, mBottomRutoOffer;
    public ImageView mSepDot;
    public LinearLayout mEstimatedLay;
    public boolean mIsFromSavedRoute;
    public int mCounter;
    public String mResponseMsg, mUserId;
    public double mCrossedDist, mRemainingDist;
    public float mCurEtaDist;
    /**
     * The category codes are consecutive integers from 1 to 24. They are final instance fields,
     * not static, so each instance carries its own copy, but none can change.
     */
    public final int RESTAURANT = 1, ATM = 2, FUEL = 3, CAR_WASH = 4, HELP = 5, HOSPITAL = 6, LODGE = 7, PHARMACY = 8, REPAIR = 9, BATHROOM = 10, COFFEE_TEA = 11, TOLL = 12, PICNIC = 13, REPAIR_2 = 14, ELECTRIC = 15,
            PICNIC_2 = 16, BEER = 17, TYRE = 18, TYRE_2 = 19, ACCIDENT_ZONE = 20, TOLL_2 = 21, MALL = 22, MALL_1 = 23, MALL_2 = 24;

    public ConnectivityReceiver mConnReceiver;

    /**
     * These connection codes run from 11 to 15, one per situation.
     */
    public final int NO_CONNECTION_GET_DATA = 11, NO_CONNECTION_GET_WAY_POINTS = 12, NO_CONNECTION_BEFORE_LOOP_COUNT = 13, NO_CONNECTION_LOOP_COUNT = 14, OUT_OF_ROUTE = 15;
    public final int DOWNLOAD_DEFAULT_CATEGORY = 1, DOWNLOAD_OTHER_CATEGORY = 2;

    public CountDownTimer mCountDownTimer, mScrollTimer, mLoading, mLastLoading;
    public boolean isSlideUp;
    public String mServerMsg;
    public TimerTask mPromoTimer;

    public float zoom = 17.0F;

    public TextToSpeech mTextToSpeech;
    public static final String LEFT = "left", RIGHT = "right";
    public static final String TAG_STATUS = "status", TAG_MSG = "msg";

    public NotificationManager mNotiMgr;
    public final int MAIN_NOTI_REQ_ID = 1;
    public CustomLineData[] mCustomLineData;

    public RelativeLayout mRutoSuggMarker;
    public CheckBox mRutoSuggCheck;

    /**
     * Maps each marker placed on the map to an integer, so the marker object returned from a map
     * event can be turned back into that number.
     */
    public HashMap<Marker, Integer> mHashMap = new HashMap<>();
    public boolean mEstimateFlag;
    public String mMsg;
    public boolean mStartService;

    // Variables for request
    public BaseRutoRequest<ArrayList<CategoryModel>> mCategoryListRequest;

    public NavWayPointListAdapter mSideListAdapter;
    public ListView mList;
    public float mBearing;

    /**
     * `ON_START` and `ON_CLOSE` are instance constants with the values 1001 and 1002.
     */
    public final int ON_START = 1001, ON_CLOSE = 1002;
    public boolean isSession;
    public int mLastId;
    public RecyclerView mSubRecycleView;
    public int mAlertDistance;
    public int mPromoTime = 1800000;
    public int mCurrentLoopId = 0;
    public ArrayList<WayPointsModel> mWpUiList;
    /**
     * Groups waypoint lists under an integer key; each key owns one list.
     */
    public HashMap<Integer, ArrayList<WayPointsModel>> mWpOrder;

    public TimerTask mLocTimer = null;

    /**
     * Two separate category maps from category code to an on/off flag, so one can be changed while
     * the other keeps its earlier values.
     */
    public HashMap<Integer, Boolean> mInitialCategoriesMap = new HashMap<>();
    public HashMap<Integer, Boolean> mCategoriesMap = new HashMap<>();
    public int mTime1 = 0, mTime2 = 0;

    public boolean isAlt = false;
    public boolean locFlag;

    /**
     * Starts null; it holds the listener the map supplies when this activity acts as its location
     * source.
     */
    public LocationSource.OnLocationChangedListener mMapLocationListener = null;
    public boolean isScrolled = false;

    public boolean mEtaServiceFlag = false;
    /**
     * Static, so a value stored here is shared across instances and survives recreation until it
     * is reset.
     */
    public static ViewGroup.LayoutParams params = null;
    public int mLoopCounter;
    public boolean mNoData = false;

    public boolean mUpdateSidebar = false;
    public boolean mOverlayPer = false;

    /**
     * Static integer codes from 11 to 17, one for each kind of update.
     */
    public static final int UPDATE_SUB_LIST = 11, UPDATE_CAMERA_POS = 12, UPDATE_MAP_MARKER = 13,
            REQUEST_LOCATION_UPDATE = 14, UPDATE_SIDEBAR = 15, UPDATE_QUICK_FILTER = 16, UPDATE_SERVER_BUSY = 17;

    /**
     * The timeouts are written as products: 20 × 1000 = 20000 and 600 × 1000 = 600000.
     */
    public static final int OVER_LAY_TIMEOUT = 20 * 1000, RATE_TIMEOUT = 600 * 1000, LOCATION_UPDATE_DELAY = 300;
    /**
     * The controller is built during field initialisation, passing this activity as its listener,
     * so it exists before any lifecycle method runs.
     */
    public RutoNetworkController mNetworkController = new RutoNetworkController(this);
    public StringBuilder mTollWaypointIds = new StringBuilder();
    public boolean mOverlayMin = false;
    public boolean mPauseTrip = false;
    public boolean mQuickFilterEnabled = true;
    public boolean mMapLineLoop;
    public boolean mIsRootedDev;
    public boolean mIsFilterAct;

    public Button btnNavigation;
    public UiSettings uiSettings;

    /**
     * Shows a short "Runtime error" toast for the failing thread, using the application context.
     * It takes effect only on threads where it is installed as the uncaught-exception handler.
     */
    public Thread.UncaughtExceptionHandler onRuntimeError = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable e) {
            Toast.makeText(NavigationMap.this.getApplicationContext(), "Runtime error", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * An inner (non-static) class, so it reads the enclosing activity's `mNotiMgr` directly; it
     * receives the broadcast sent by the notification's Close action.
     */
    public class NotificationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d(TAG, "NotificationReceiver:");
            // `mNotiMgr` is null until `showNavigationNotification` has run. Id 1 is the same id
            // that method posts with, so only the ongoing trip notification is removed.
            if (mNotiMgr != null)
                mNotiMgr.cancel(1);
        }
    }

    /**
     * Posts the persistent trip notification and wires up its Close action; both place models in
     * the `Singleton` must be set first, because their names are read directly.
     */
    private void showNavigationNotification() {
        Uri alarmSound2 = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The title joins the start and destination place names with " - "; for example, start "A"
        // and destination "B" give "A - B".
        String title = Singleton.getInstance().mStartPlacesModel.mPlaceName +
                " - " +
                Singleton.getInstance().mToPlacesModel.mPlaceName;

        NotificationCompat.Builder m = new NotificationCompat.Builder(this, null)
                .setSmallIcon(R.drawable.ruto_logo)
                .setContentTitle(title)
                .setAutoCancel(false)
                .setSound(alarmSound2)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                .setContentText("Tab here to go to Navigation Map");

        // `CLEAR_TOP` with `SINGLE_TOP` brings an existing instance of this activity to the front
        // instead of stacking a second copy on top of it.
        Intent intent = new Intent(this, NavigationMap.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // `FLAG_UPDATE_CURRENT` reuses the pending intent with request code 0 and replaces its
        // extras with the new intent's.
        m.setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));

        // An ongoing notification can't be swiped away, which is why the Close action below is the
        // way to dismiss it.
        m.setOngoing(true);

        // Setting the receiver
        NotificationReceiver recv = new NotificationReceiver();
        // Register the receiver for the close action
        registerReceiver(recv, new IntentFilter(
                "NOTIFICATION_RECEIVER_ACTION"));
        // Setting intent for Action
        Intent intent2 = new Intent();
        // `NOTIFICATON_RECEIVER_ACTION` holds the same string as the filter registered above, so
        // tapping Close broadcasts to that receiver.
        intent2.setAction(NOTIFICATON_RECEIVER_ACTION);
        // The Close action uses its own request code, 12345, so its pending intent is kept apart
        // from the content intent.
        m.addAction(R.drawable.filter_search_clear,
                "Close", PendingIntent.getBroadcast(this, 12345, intent2,
                        PendingIntent.FLAG_UPDATE_CURRENT));

        // The manager is kept in a field so that `NotificationReceiver` can cancel the
        // notification later.
        mNotiMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 1 is fixed, so posting again replaces the earlier trip notification instead of adding
        // a second one.
        mNotiMgr.notify(1, m.build());
    }

    /**
     * This instance field is set when the object is constructed, so it already holds its value
     * when `showNavigationNotification` reads it, even though it is declared below that method.
     */
    public final String NOTIFICATON_RECEIVER_ACTION = "NOTIFICATION_RECEIVER_ACTION";

    public NotificationManager notificationManager;
    public NotificationManager alertNotificationManager;

    /**
     * Posts a road-alert notification that is dismissed on tap, then raises two `Singleton` flags.
     * It requires `alertNotificationManager` to be assigned beforehand, since it is dereferenced
     * without a check.
     */
    public void showAlertNotification(String name, String msg, int id) {
        LogUtil.d(TAG, " showAlertNotification(String name, String msg, int id)");
        Uri alarmSound2 = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder m = new NotificationCompat.Builder(this, null)
                .setSmallIcon(R.drawable.ruto_notif_logo)
                .setContentTitle(name)
                .setAutoCancel(true)
                .setSound(alarmSound2)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                .setContentText(msg);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            m.build().flags = Notification.FLAG_INSISTENT | Notification.FLAG_AUTO_CANCEL;
        }

        // `SINGLE_TOP` reuses this activity if it is already on top. The task stack builder adds
        // this activity's declared parent, so Back from the opened screen goes to that parent.
        Intent intent = new Intent(this, NavigationMap.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(NavigationMap.class);
        stackBuilder.addNextIntent(intent);
        m.setContentIntent(stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT));

        // Every alert is posted under id 8, so a new alert replaces the one still showing.
        alertNotificationManager.notify(8, m.build());

        // Both flags are set only after the notification has been posted.
        Singleton.getInstance().isShowNotification = true;
        Singleton.getInstance().tollaccidentNotifyAlert = true;

    }

    /**
     * Posts the arrival prompt asking whether to pause the trip, under id 7, which is separate
     * from the trip (1) and alert (8) notifications. `notificationManager` must be assigned before
     * this is called.
     */
    public void showNotification(String name, int id) {
        LogUtil.d(TAG, " showNotification()");
        Uri alarmSound2 = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder m = new NotificationCompat.Builder(this, null)
                .setSmallIcon(R.drawable.ruto_notif_logo)
                .setContentTitle(name)
                .setAutoCancel(true)
                .setSound(alarmSound2)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                .setContentText("Reached your destination.Pause Trip?");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            m.build().flags = Notification.FLAG_INSISTENT | Notification.FLAG_AUTO_CANCEL;
        }

        Intent intent = new Intent(this, NavigationMap.class);
        // `NEW_TASK` with `CLEAR_TOP` opens this activity in its task and clears any activities
        // stacked above an existing instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(NavigationMap.class);
        stackBuilder.addNextIntent(intent);
        m.setContentIntent(stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT));

        // Reusing id 7 means repeated arrival prompts replace one another.
        notificationManager.notify(7, m.build());
        Singleton.getInstance().isShowNotification = true;
    }

    /**
     * Replaces `locationRequest` with a new request and does not touch any request already in use.
     * `isGps` picks high-accuracy priority when true and balanced-power priority when false. The
     * remaining arguments set the normal interval, the fastest interval accepted, and the smallest
     * movement required before an update is delivered.
     */
    public void updateLocationRequest(boolean isGps, int delay, int fastestUpdateInterval, int minimumDispalcement) {
        // A fresh object each call, so no setting from an earlier call carries over.
        locationRequest = new LocationRequest();
        if (isGps) {
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        } else {
            locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        }
        locationRequest.setInterval(delay);
        locationRequest.setFastestInterval(fastestUpdateInterval);
        // With a nonzero displacement, updates stop while the device stays within that distance,
        // however short the interval is.
        locationRequest.setSmallestDisplacement(minimumDispalcement);

    }

    public SearchView mSearchView;

    public float mTilt = 0.0F;

    /**
     * Starts null.
     */
    public Location mCurrentLocation = null;

    /**
     * Holds the map object; it stays null until it is assigned.
     */
    public GoogleMap mMap;
    public UIHandler mUiHandler;

    /**
     * Holds a camera position value; the field declaration gives it no initial value beyond the
     * default null.
     */
    public CameraPosition mCameraPosition;

}
