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

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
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
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import io.ruto.highwaypoint.JsonWebservice.ServiceHandler;
import io.ruto.highwaypoint.Model.AlertDataModel;
import io.ruto.highwaypoint.Model.CategoryModel;
import io.ruto.highwaypoint.Model.CustomLineData;
import io.ruto.highwaypoint.Model.LocHistoryModel;
import io.ruto.highwaypoint.Model.PathModel;
import io.ruto.highwaypoint.Model.PathSegmentModel;
import io.ruto.highwaypoint.Model.Pathlatlong;
import io.ruto.highwaypoint.Model.PromoInfo;
import io.ruto.highwaypoint.Model.RestpointModel;
import io.ruto.highwaypoint.Model.RouteDatasModel;
import io.ruto.highwaypoint.Model.ToastModel;
import io.ruto.highwaypoint.Model.WayPointsModel;
import io.ruto.highwaypoint.R;
import io.ruto.highwaypoint.adapters.NavWayPointListAdapter;
import io.ruto.highwaypoint.adapters.QuickFilterGridAdapter;
import io.ruto.highwaypoint.adapters.RightNavigationViewAdapter;
import io.ruto.highwaypoint.dialogs.AccidentZoneAlert;
import io.ruto.highwaypoint.dialogs.DestinationPopUp;
import io.ruto.highwaypoint.dialogs.PopUpResumeDrive;
import io.ruto.highwaypoint.dialogs.StopNavigationPopup;
import io.ruto.highwaypoint.dialogs.TollPlazaAlert;
import io.ruto.highwaypoint.network.core.RequestManager;
import io.ruto.highwaypoint.network.core.RutoControllerListener;
import io.ruto.highwaypoint.network.core.RutoNetworkController;
import io.ruto.highwaypoint.network.jsonmodel.AlertDataModelJs;
import io.ruto.highwaypoint.network.jsonmodel.PromoModelJs;
import io.ruto.highwaypoint.network.jsonmodel.WayPointModelJs;
import io.ruto.highwaypoint.networkmanager.RutoManager;
import io.ruto.highwaypoint.networkmanager.request.BaseRutoRequest;
import io.ruto.highwaypoint.networkmanager.request.CategoryListRequest;
import io.ruto.highwaypoint.service.NavigationMapService;
import io.ruto.highwaypoint.utils.AmenityUtil;
import io.ruto.highwaypoint.utils.CommonTrigger;
import io.ruto.highwaypoint.utils.Connectivity;
import io.ruto.highwaypoint.utils.ConnectivityReceiver;
import io.ruto.highwaypoint.utils.DBHandler;
import io.ruto.highwaypoint.utils.DistanceUtil;
import io.ruto.highwaypoint.utils.Feature;
import io.ruto.highwaypoint.utils.ISessionExp;
import io.ruto.highwaypoint.utils.IWayPointListener;
import io.ruto.highwaypoint.utils.LogUtil;
import io.ruto.highwaypoint.utils.MockLocation;
import io.ruto.highwaypoint.utils.NavigationBackButtonService;
import io.ruto.highwaypoint.utils.ResumeTrigger;
import io.ruto.highwaypoint.utils.RootDevice;
import io.ruto.highwaypoint.utils.SessionExpired;
import io.ruto.highwaypoint.utils.SettingsUtils;
import io.ruto.highwaypoint.utils.Singleton;
import io.ruto.highwaypoint.utils.Tips;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.Set;
import java.util.SortedSet;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import shared.support.common.helpers.MessageBuilder;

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

    public Animation reverseAnimation;
    public Marker marker;
    public String mInfoText;
    public RelativeLayout bottomLayout3;
    public boolean mStatusFlag;
    /**
     * Selects the RouteDetails entry whose distance is sent with the waypoint request; the index
     * itself is also sent as "via".
     */
    public int currentPathIndex;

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

    public static int getTime1(NavigationMap map) {
        return map.mTime1;
    }

    public static int getAndIncrementTime1(NavigationMap map) {
        return map.mTime1++;
    }

    public static LinearLayout getEstimatedLay(NavigationMap map) {
        return map.mEstimatedLay;
    }

    public static TextView getOffersText(NavigationMap map) {
        return map.mOffersText;
    }

    public static TextView getRutoSuggText(NavigationMap map) {
        return map.mRutoSuggTxt;
    }

    public static TextView getRoutePlanner(NavigationMap map) {
        return map.routePlanner;
    }

    public static SearchView getSearchView(NavigationMap map) {
        return map.mSearchView;
    }

    public static CountDownTimer getScrollTimer(NavigationMap map) {
        return map.mScrollTimer;
    }

    public static CountDownTimer setScrollTimer(NavigationMap map, CountDownTimer scrollTimer) {
        map.mScrollTimer = scrollTimer;
        return scrollTimer;
    }

    public static boolean isDriveLater(NavigationMap map) {
        return map.isDriveLater;
    }

    public static boolean setIsFilterAct(NavigationMap map, boolean isFilterAct) {
        map.mIsFilterAct = isFilterAct;
        return isFilterAct;
    }

    public static float setZoom(NavigationMap map, float zoom) {
        map.zoom = zoom;
        return zoom;
    }

    public static CameraPosition getCameraPosition2(NavigationMap map) {
        return map.mCameraPosition;
    }

    public static ListView getList(NavigationMap map) {
        return map.mList;
    }

    public static String getMsg(NavigationMap map) {
        return map.mMsg;
    }

    public static boolean isSession(NavigationMap map) {
        return map.mSession;
    }

    public static TimerTask getPromoTimer(NavigationMap map) {
        return map.mPromoTimer;
    }

    public static int setPromoTime(NavigationMap map, int promoTime) {
        map.mPromoTime = promoTime;
        return promoTime;
    }

    public static QuickFilterGridAdapter getQuickFilterAdapter(NavigationMap map) {
        return map.quickFilterGridAdapter;
    }

    public static List<CategoryModel> getQuickFilterCategoryList(NavigationMap map) {
        return map.quickFilterCategoryList;
    }

    public static String getServerMsg(NavigationMap map) {
        return map.mServerMsg;
    }

    public static TextView getTxtAddressFrom(NavigationMap map) {
        return map.txtAddressFrom;
    }

    public static TextView getTxtAddressTo(NavigationMap map) {
        return map.txtAddressTo;
    }

    public static String getUserId(NavigationMap map) {
        return map.mUserId;
    }

    public static boolean isQuickFilterEnabled(NavigationMap map) {
        return map.mQuickFilterEnabled;
    }

    public static boolean isRestPointsShown(NavigationMap map) {
        return map.isRestPointsShown;
    }

    public static boolean isShowingRestPoints(NavigationMap map) {
        return map.isRestPointsShown;
    }

    public static boolean isScrolled(NavigationMap map) {
        return map.isScrolled;
    }

    public static boolean isSlideUp(NavigationMap map) {
        return map.isSlideUp;
    }

    public static boolean setServiceRunning(NavigationMap map, boolean startService) {
        map.mStartService = startService;
        return startService;
    }

    public static void invokeDrawMapLine(NavigationMap map) {
        map.drawMapLine();
    }

    public static void invokeQuickFilterSlideUp(NavigationMap map) {
        map.quickFilterSlideUp();
    }

    public static void invokeSchedulePromoTimer(NavigationMap map) {
        map.schedulePromoTimer();
    }

    public static void invokeUpdateMarker(NavigationMap map, Location curLocation) {
        map.updateMarker(curLocation);
    }

    public static void invokeGetOfferPromoTc(NavigationMap map, String tc_type) {
        map.getofferPromoTc(tc_type);
    }

    public static void invokeShowWaypointsDetails(NavigationMap map, String waypointName, int current_Position, int id, Marker currentMarker, int wayPointId) {
        map.showWaypointsDetails(waypointName, current_Position, id, currentMarker, wayPointId);
    }

    public static void triggerSlideDownQuickFilter(NavigationMap map) {
        map.slideDownQuickFilterLayout();
    }

    public static void resetFilterByIndex(NavigationMap map, int pos) {
        map.resetFilter(pos);
    }

    public static void runRouteValidation(NavigationMap map) {
        map.validateRouteData();
    }

    public static void loadWayPointsForLine(NavigationMap map) {
        map.downloadWayPointsForLineDatas();
    }

    public static void downloadWayPointsForLoop(NavigationMap map, int currentloop) {
        map.downloadWayPointsNonBlocking(currentloop);
    }

    public static void showAlert(NavigationMap map, String message) {
        map.showAlertDialog(message);
    }

    public static void handleRateShopTimeout(NavigationMap map) {
        map.cancelRateShop();
    }

    /**
     * Drops the waypoints the database marks as crossed from filteredWayPoints.
     */
    public static void clearOutOfRoute(NavigationMap map) {
        map.removeWaypoint();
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
        new updateLocHistory().execute();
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
        new RutoNetworkController(this).request(RutoNetworkController.API_GET_WAY_POINTS, this, b1, false);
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

        new RutoNetworkController(this).request(RutoNetworkController.API_GET_WAY_POINTS_NON_BLOCKING, this, bundle, false);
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

    public TextView filterButtonView;
    /**
     * Found by the id map in the inflated layout; initViews calls getMapAsync on it, so that
     * fragment must be present or the call throws.
     */
    public SupportMapFragment mMapFragment;
    public GoogleApiClient mGoogleApiClient;
    public Marker mMarker;
    public ProgressDialog mProgressDialog;
    public String mResponseMessage;
    public String mAlertMessage;
    /**
     * Holds whether this launch came from the route planner; initPref reads the flag and then
     * clears it in preferences, so it is true for only one launch.
     */
    public boolean filterActive;
    public TextView infoTextW;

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
        slideAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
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
        locateImage = (ImageView) findViewById(R.id.quickFilterImage);
        locateImage.setOnClickListener(this);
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

	/**
	 * Sets the flag on the given instance and returns the same value, so a caller can assign and
	 * test it in one expression; the other static helpers here likewise just read or forward to
	 * the instance.
	 */
	public static boolean setDrawerOpen(NavigationMap navigationMap, boolean b) {
		navigationMap.isDrawerOpen = b;
		return b;
	}

	/**
	 * Each call creates a new Timer whose task runs on that timer's background thread, not the UI
	 * thread.
	 */
	private void locUpdateTimer() {
		LogUtil.d("NavigationMap", "locUpdateTimer");
		Timer timer = new Timer();
		mLocTimer = new TimerTask() {
			@Override
			public void run() {

				// Nothing is written while there is no known location or while pause mode is on,
				// but the timer keeps firing.
				if (Singleton.getInstance().mCurrentLocation != null && !Singleton.getInstance().isPauseMode) {

					LogUtil.d("NavigationMap", "locUpdateTimer write to DB");

					double latitude = Singleton.getInstance().mCurrentLocation.getLatitude();

					double longitude = Singleton.getInstance().mCurrentLocation.getLongitude();

					Calendar calendar = Calendar.getInstance();

					SimpleDateFormat mdformat = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss");

					String strDate = mdformat.format(calendar.getTime());

					dbHandler.addLocEntry(latitude, longitude, strDate);
				}
			}
		};
		// First write happens five minutes after scheduling, then every five minutes at a fixed
		// rate.
		long delay = (1000 * 60) * 5;
		long period = (1000 * 60) * 5;
		timer.scheduleAtFixedRate(mLocTimer, delay, period);
	}

	public static int getPromoTime(NavigationMap navigationMap) {
		return navigationMap.mPromoTime;
	}

	public static boolean setSlideUp(NavigationMap navigationMap, boolean b) {
		navigationMap.isSlideUp = b;
		return b;
	}

	public static void triggerPromo(NavigationMap navigationMap) {
		navigationMap.getPromo();
	}

	public static void updateViewAndCamera(NavigationMap navigationMap, boolean b) {
		navigationMap.updateViewAndCameraAfterDownload(b);
	}

	public static HashMap getMarkerHashMap(NavigationMap navigationMap) {
		return navigationMap.mHashMap;
	}

	public static boolean setScrolled(NavigationMap navigationMap, boolean b) {
		navigationMap.isScrolled = b;
		return b;
	}

	public static boolean getNeedFilter(NavigationMap navigationMap) {
		return navigationMap.mNeedFilter;
	}

	/**
	 * Builds every request chunk before the first download starts, so jsonArrays and
	 * mCustomLineData must be complete before downloadWayPointsForLineDatas runs.
	 */
	private void prepareLineDataAndDownloadWaypoints() {
		mWpOrder = new HashMap<>();
		int linesize = Singleton.getInstance().mSelectedPathSegments.size();
		// One slot per sampled point: for 3300 path points, loops = 3300 / 8 + 1 = 413 and rounds
		// = 413 / 200 + 1 = 3. When the size is a multiple of 8 the last slot stays null, e.g. 16
		// points give loops 3 but only two samples.
		int loops = (linesize / 8) + 1;
		int rounds = (loops / 200) + 1;
		// The round count is published so other code knows how many chunk requests belong to this
		// route.
		Singleton.getInstance().loopCount = rounds;
		LogUtil.d("NavigationMap", "downloadWayPointsForLineData Linedata size " + linesize + " loops " + rounds);
		jsonArrays = new JSONArray[rounds];
		for (int j = 0; j < rounds; j++) {
			jsonArrays[j] = new JSONArray();
		}
		try {
			int k = 0, index = 0, arrIndex = 0;
			mCustomLineData = new CustomLineData[loops];
			double prelat = 0, prelng = 0;
			// Samples every eighth path point, starting at index 0.
			for (int i = 0; i < linesize; i += 8) {
				HashMap<String, String> hash = Singleton.getInstance().mSelectedPathSegments.get(i);
				double lat = Double.parseDouble(hash.get("lat"));
				double lng = Double.parseDouble(hash.get("lng"));
				// when a new chunk has just started, the previous point is used again
				if (!mMapLineLoop) {
					prelat = lat;
					prelng = lng;
				}
				mMapLineLoop = false;
				JSONObject obj = new JSONObject();
				double radLat = Math.toRadians(prelat);
				double radLng = Math.toRadians(prelng);
				obj.put("Lat", prelat);
				obj.put("Lng", prelng);

				double cosLat = Math.cos(radLat);
				double sinLat = Math.sin(radLat);

				jsonArrays[index].put(obj);

				double distance;


				// Distance accumulates along the samples, so the last entry holds the sampled
				// route length from the first point.
				if (k != 0) {
					CustomLineData prevLineData = mCustomLineData[k - 1];
					// A repeated point, as at a chunk start, has the same cosine and longitude as
					// the previous entry, so the previous total is reused instead of adding a
					// zero-length step.
					if (cosLat == prevLineData.getCosLat() && prelng == prevLineData.getLng()) {
						distance = prevLineData.getDistance();
					} else {
						distance = DistanceUtil.distance(prevLineData.getCosLat(), cosLat, prevLineData.getSinLat(), sinLat, prevLineData.getLng(), prelng) + prevLineData.getDistance();
					}
					mCustomLineData[k] = new CustomLineData(prelat, prelng, radLat, radLng, cosLat, sinLat, distance);
				} else {
					mCustomLineData[k] = new CustomLineData(prelat, prelng, radLat, radLng, cosLat, sinLat, 0);
				}
				k++;
				// Chunks hold 201 points: the sample with k = 0 to 200 goes to array 0, then k
				// reaches 201 and index becomes 1, and the next chunk opens with the repeated
				// point. Since the chunk number k / 201 never exceeds loops / 200, it stays inside
				// the rounds arrays.
				if (k >= 201) {
					index = k / 201;
					if (arrIndex != index) {
						mMapLineLoop = true;
					}
					arrIndex = index;
				}
			}
			downloadWayPointsForLineDatas();
		} catch (JSONException e) {
			e.printStackTrace();
			LogUtil.e("NavigationMap", "downloadWayPointsForLineData()" + e.getLocalizedMessage());
		}
	}

	/**
	 * Sends the chunk at currentloop as request 1003, so currentloop must be below
	 * Singleton.loopCount; on a JSON failure it returns without sending anything.
	 */
	private void prepareRequestWayPointsForLineData(int currentloop) {
		JSONObject obj = new JSONObject();
		try {
			LogUtil.d("NavigationMap", "downloadWayPointsForLineData " + currentloop + " " + jsonArrays[currentloop].length());
			obj.put("MapLineData", jsonArrays[currentloop]);

		} catch (JSONException e) {
			e.printStackTrace();
			LogUtil.e("NavigationMap", "downloadWayPointsForLineData exception in loop " + currentloop + e.getLocalizedMessage());
			return;
		}

		String isRooted = "0";
		if (mIsRootedDev) {
			isRooted = "1";
		}

		// The loop index is recorded in the Singleton and in the settings store before the
		// request, so the response handler and a restarted screen can tell which chunk is in
		// flight.
		Singleton.getInstance().currentloop = currentloop;

		SettingsUtils.getInstance().putValue("currentloop", currentloop);

		Bundle bundle = new Bundle();

		bundle.putString("user_id", mUserId);
		bundle.putString("route_id", Singleton.getInstance().routeId);
		bundle.putInt("loop_count", currentloop);

		bundle.putString("is_rooted", isRooted);

		// The JSON object is sent as its string form in the bundle.
		bundle.putString("wLineData", obj + "");

		mNetworkController.request(RutoNetworkController.API_GET_WAY_POINTS_NON_BLOCKING, this, bundle, false);

	}

	public static SharedPreferences getSharedPref(NavigationMap navigationMap) {
		return navigationMap.mSharedPref;
	}

	/**
	 * Hides the map controls first, even when the panel cannot open yet.
	 */
	private void quickFilterSlideUp() {

		locateImage.setVisibility(View.GONE);
		mMainView.setVisibility(View.GONE);
		filterButtonView.setVisibility(View.GONE);
		mDrawerOpenBtn.setVisibility(View.GONE);

		// With no categories loaded, the first tap only starts the download and asks the user to
		// try again; the panel opens on a later tap.
		if (quickFilterCategoryList == null) {
			if (ConnectivityReceiver.isConnected()) {
				requestCategoryList();
				Toast.makeText(mContext, "Loading filters. Please try again!", Toast.LENGTH_SHORT).show();
			} else {
				Connectivity.showNoConnectionDialog(this);

			}
		} else {
			slideUpQuickFilterLayout();
		}
	}

	public static boolean getFromSavedRoute(NavigationMap navigationMap) {
		return navigationMap.mIsFromSavedRoute;
	}

	/**
	 * Meant to be called once per tick: with rTime 3, the third call sends message 11 and resets
	 * the counter. The refresh is skipped while the drawer is open or the main view is hidden, but
	 * the counter is still reset, so the next attempt comes rTime calls later.
	 */
	private void refreshListviews() {
		if (Singleton.getInstance().rTime > 0) {
			int i = Singleton.getInstance().rTime;
			mCounter++;
			if (mCounter == i) {
				if (!isDrawerOpen && mMainView.getVisibility() == View.VISIBLE) {
					Message msg = Message.obtain();
					msg.what = 11;
					mUiHandler.sendMessage(msg);
				}
				mCounter = 0;
			}
		}
	}

	private void registerConnectivityBroadcast() {
		mConnReceiver = new ConnectivityReceiver(this);
		IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mConnReceiver, intentFilter);
	}

	/**
	 * Drops from filteredWayPoints every waypoint whose id matches one the database marks as
	 * crossed; it does nothing when either list is empty.
	 */
	private void removeWaypoint() {
		LogUtil.d("NavigationMap", "removeWaypoint()");
		ArrayList<WayPointsModel> dbWp = dbHandler.getAllCrossedWaypoints();
		if (filteredWayPoints != null && filteredWayPoints.size() > 0 && dbWp.size() > 0) {
			for (int i = 0; i < filteredWayPoints.size(); i++) {
				for (int j = 0; j < dbWp.size(); j++) {
					try {
						if (filteredWayPoints.get(i).id == dbWp.get(j).id) {
							filteredWayPoints.remove(i);
						}
					} catch (java.lang.IndexOutOfBoundsException e) {
						e.getLocalizedMessage();
					}
				}
			}
		}
	}


	/**
	 * The cached path needs both the downloaded flag and a stored JSON list under
	 * quickFilterCategoryModel. Otherwise a network request is made with this activity as the
	 * success listener.
	 */
	private void requestCategoryList() {
		LogUtil.d("NavigationMap", "requestCategoryList");
		if (mSharedPref.getBoolean("isQuickFilterCategoriesDownloaded", false)) {
			LogUtil.d("NavigationMap", "requestCategoryList Already Downloaded");

			quickFilterCategoryList = new Gson().fromJson(mSharedPref.getString("quickFilterCategoryModel", ""),
					new TypeToken<ArrayList<CategoryModel>>() {
					}.getType());
			for (CategoryModel model : quickFilterCategoryList) {
				// The category with id 1 always starts selected, and the restaurant filter row is
				// shown with it.
				if (model.getId() == 1) {
					model.mIsFiltered = true;
					mRestaurantFilters.setVisibility(View.VISIBLE);
				}
			}
			quickFilterGridAdapter = new QuickFilterGridAdapter(mContext, quickFilterCategoryList);
			gridView.setAdapter(quickFilterGridAdapter);
		} else {
			LogUtil.d("NavigationMap", "requestCategoryList Already Downloaded but mCategoryList is empty");

			mCategoryListRequest = RutoManager.requestQuickCategoryList(this, this,
					new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError e) {
							if (isSession(NavigationMap.this)) {
								new SessionExpired().showSessionDialog(getMsg(NavigationMap.this), NavigationMap.this);
							} else {
								Toast.makeText(getContext(NavigationMap.this), "Error on downloading Quick Filter. Please try again.", Toast.LENGTH_SHORT).show();
							}
						}
					});
		}
	}

	/**
	 * Both tags clear the coupon, rating and select-all filters and store "1" as the filtered
	 * categories; 1002 also selects restaurants and clears the suggest, fetched and
	 * trigger-service flags so waypoints are fetched again. Any other tag only clears the three
	 * shared filters.
	 */
	private void resetFilter(int tag) {

		LogUtil.d("NavigationMap", "resetFilter");


		Singleton.getInstance().couponsAvailable = "0";
		Singleton.getInstance().filteredRating = false;
		Singleton.getInstance().selectedAll = false;

		switch (tag) {
			case 1001:
				SharedPreferences.Editor editor = mSharedPref.edit();
				editor.putString("filtered_categories", "1");
				editor.apply();
				break;
			case 1002:
				editor = mSharedPref.edit();
				editor.putString("filtered_categories", "1");
				editor.apply();
				Singleton.getInstance().isRestSelect = true;
				Singleton.getInstance().rutoSuggest = false;
				Singleton.getInstance().isWaypointFetched = false;
				Singleton.getInstance().tiggerService = false;
				break;
		}
	}

	/**
	 * Needs the keys written when state was saved: start and end names and coordinates, the
	 * waypoint and restpoint lists and the alerts. Path segments come from the database, not the
	 * bundle.
	 */
	private void restoreInstanceState(Bundle savedInstanceState) {
		LogUtil.d("NavigationMap", "restoreInstanceState : ");

		progress_image.clearAnimation();
		progress_image.setImageResource(R.drawable.loading_spinner);
		mDataFetchingLay.setVisibility(View.GONE);
		bottomLayout3.setVisibility(View.VISIBLE);
		connectionImage.setVisibility(View.VISIBLE);

		mIsFromSavedRoute = savedInstanceState.getBoolean("isFromSaved");

		Singleton.getInstance().mStartPlacesModel.mPlaceName = savedInstanceState.getString("start");
		Singleton.getInstance().mToPlacesModel.mPlaceName = savedInstanceState.getString("end");
		Singleton.getInstance().mStartPlacesModel.mLatitude = savedInstanceState.getDouble("stlat");
		Singleton.getInstance().mStartPlacesModel.mLongitude = savedInstanceState.getDouble("stlon");
		Singleton.getInstance().mToPlacesModel.mLatitude = savedInstanceState.getDouble("elat");
		Singleton.getInstance().mToPlacesModel.mLongitude = savedInstanceState.getDouble("elon");

		startLatLng = new LatLng(Singleton.getInstance().mStartPlacesModel.mLatitude, Singleton.getInstance().mStartPlacesModel.mLongitude);
		destinationLatLng = new LatLng(Singleton.getInstance().mToPlacesModel.mLatitude, Singleton.getInstance().mToPlacesModel.mLongitude);

		wayPoints = savedInstanceState.getParcelableArrayList("waypoint");
		restPoints = savedInstanceState.getParcelableArrayList("restpoint");

		Singleton.getInstance().mAlertSettingsArray = (ArrayList) savedInstanceState.getSerializable("alerts");

		// The start label always shows "Your Location", whatever start name was saved.
		txtAddressFrom.setText("Your Location");
		txtAddressTo.setText(Singleton.getInstance().mToPlacesModel.mPlaceName + "");

		// Cleared before reloading so stored path rows are not appended to a leftover path.
		Singleton.getInstance().mSelectedPathSegments.clear();

		Singleton.getInstance().mSelectedPathSegments.addAll(dbHandler.getAllPath());

		Singleton.getInstance().navFilterafterApiLoad = true;

		// Marks this run as restored before filtering starts, so code that checks isRestoreState
		// sees it.
		mIsRestoreState = true;

		new FilterData(true, true, wayPoints).execute();
	}

	public static boolean isRestoreState(NavigationMap navigationMap) {
		return navigationMap.mIsRestoreState;
	}

	/**
	 * Writes each waypoint as its own database row; an empty or null list only logs.
	 */
	private void saveWayPoints() {
		try {

			if (null != wayPoints && wayPoints.size() > 0) {
				// The loop variable hides the static wayPoints list inside the loop body.
				for (WayPointsModel wayPoints : wayPoints) {
					dbHandler.addWayPoints(wayPoints);
				}
			} else {
				LogUtil.d("NavigationMap", "saveWayPoints no data to save");
			}
		} catch (ConcurrentModificationException cme) {

		}
	}

	/**
	 * mPromoTime must be positive, because Timer.scheduleAtFixedRate rejects a period of zero or
	 * less; each tick runs getPromo on the timer's thread.
	 */
	private void schedulePromoTimer() {
		Timer timer = new Timer();
		mPromoTimer = new TimerTask() {
			@Override
			public void run() {
				LogUtil.d("NavigationMap", "executing in some time " + getPromoTime(NavigationMap.this));
				triggerPromo(NavigationMap.this);
			}
		};
		timer.scheduleAtFixedRate(mPromoTimer, mPromoTime, mPromoTime);
	}



	/**
	 * distance is the remaining route length in meters. The shown distance is the route length
	 * while it is between 0 and 1000 km and the destination is over 2 km away in a straight line.
	 * Otherwise the straight-line distance is shown and used for the time.
	 */
	private void setEstimatedValues(int speed, double distance) {

		double totalKm = distance / 1000;

		float[] results1 = new float[1];
		Location.distanceBetween(Singleton.getInstance().mToPlacesModel.mLatitude,
				Singleton.getInstance().mToPlacesModel.mLongitude, mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude(), results1);

		double destinationMeters = results1[0];

		double destinationKm = destinationMeters / (double) 1000;

		// The straight-line check uses the current location, so mCurrentLocation must be set
		// before this is called.
		if (totalKm > 0 && totalKm < 1000 && destinationKm > 2) {
			DecimalFormat decimalFormat = new DecimalFormat("##.#");
			mEstimatedDist.setText(decimalFormat.format(totalKm) + " kms");
		} else if (Singleton.getInstance().IsTripCompleted || isInDest) {
			mEstimatedDist.setText("00 kms");
			mEstimatedMin.setText("00 min");
			mEstimatedHour.setVisibility(View.GONE);
			mEstimatedTime.setVisibility(View.GONE);
			mSepDot.setVisibility(View.GONE);
			return;
		} else if (results1[0] < 200) {
			if (!isFinishing()) {

				Singleton.getInstance().IsTripCompleted = true;
				DecimalFormat decimalFormat = new DecimalFormat("##.#");
				mEstimatedDist.setText(decimalFormat.format(destinationKm) + " kms");
				mEstimatedHour.setText("00 Hrs");
				mEstimatedMin.setText("00 min");
				mEstimatedTime.setVisibility(View.GONE);
				mSepDot.setVisibility(View.GONE);
				showDestinationAlert();
				return;
			}
		} else {
			distance = results1[0];
			DecimalFormat decimalFormat = new DecimalFormat("##.#");
			mEstimatedDist.setText(decimalFormat.format(destinationKm) + " kms");
		}
		double estimatedTime;
		// Slower speeds use a fixed divisor so a near-zero speed does not give an unbounded time.
		// For 30000 m at speed 5 the time is 30000 / 15.2778, about 1964 seconds; at speed 20 it
		// is 1500 seconds.
		if (speed < 11.1111) {
			estimatedTime = distance / 15.2778;
		} else {
			estimatedTime = distance / speed;
		}
		if (estimatedTime != 0 && !Double.isInfinite(estimatedTime) && estimatedTime > 0) {

			// The seconds are turned into hours and split at the decimal point: 1964 s gives
			// 0.5454 h, so 0 hours and 32 minutes after truncation.
			String s = String.valueOf(estimatedTime / 3600);
			String[] split = s.split("\\.");
			BigDecimal integerPart = new BigDecimal(split[0]);
			BigDecimal decimalPart = new BigDecimal(s).subtract(integerPart);

			int hours = integerPart.intValueExact();
			int minutes = (int) (decimalPart.doubleValue() * 60);

			mEstimatedLayout.setVisibility(View.VISIBLE);

			// The hours label is shown only for at least one hour, and the arrival time and
			// separator only when hours or minutes are above zero.
			if (hours == 0) {
				mEstimatedHour.setVisibility(View.GONE);
			} else if (hours > 0) {
				mEstimatedHour.setVisibility(View.VISIBLE);
			}

			if (hours <= 0 && minutes <= 0) {
				mSepDot.setVisibility(View.GONE);
				mEstimatedTime.setVisibility(View.GONE);
			} else {
				mSepDot.setVisibility(View.VISIBLE);
				mEstimatedTime.setVisibility(View.VISIBLE);
				// The arrival clock text is built from the trip length by getDestinationReachTime.
				String destReachedText = getDestinationReachTime(hours, minutes);
				mEstimatedTime.setText(destReachedText);
			}

			if (hours > 0) {
				mEstimatedHour.setText(hours + " Hrs");
			}
			if (minutes >= 0) {
				mEstimatedMin.setText(minutes + " min");
			}

		} else {
			// A zero or infinite time leaves the previous labels, except that a completed trip
			// shows zeros.
			if (Singleton.getInstance().IsTripCompleted || isInDest) {
				mEstimatedHour.setText("00 Hrs");
				mEstimatedMin.setText("00 min");
				mEstimatedTime.setVisibility(View.GONE);
				mSepDot.setVisibility(View.GONE);
			}
			LogUtil.d("NavigationMap", "estimatedTime_Zero_or_Infinity");
		}


	}


	/**
	 * The dialog cannot be cancelled; OK is the only way out. It clears trip data, resets the
	 * server-busy and service-running flags, opens the home activity and finishes this one.
	 */
	private void showAlertDialog(String message) {
		LogUtil.d("NavigationMap", "showAlertDialog");
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message)
				.setCancelable(false)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();

								clearAllData();
								SettingsUtils.isServerBusy = false;
								setServiceRunning(NavigationMap.this, false);

								startActivity(new Intent(NavigationMap.this, HomeActionBarActivity.class));
								finish();
							}
						});
		final AlertDialog alert = builder.create();
		alert.show();
	}

    public ProgressDialog waitDialog;

    /**
     * Closes the quick filter panel and decides whether the category choice changed enough to
     * refilter. If it did, it shows a blocking dialog and either saves and toggles the filter or
     * clears the filtered list. If not, it restores the main controls. Either way it shows the
     * connection icon and resets the hint text and isSlideUp.
     */
    private void slideDownQuickFilterLayout() {
        if (!mIsFilterAct) {

            // A live key view of mCategoriesMap, so clearing the map below also empties this set.
            // The break right after the clear stops the loop before the HashMap iterator can fail
            // on the changed map.
            Set<Integer> filteredSet = mCategoriesMap.keySet();
            /*
              check the current hashmap is greater than zero or not
             */
            if (mCategoriesMap.keySet().size() > 0) {

                /*  if true means the restaurant category tapped  */
                if (mCategoriesMap.containsKey(1)) {
                    Singleton.getInstance().isRestSelect = true;
                    LogUtil.d("NavigationMap", "slideDownQuickFilterLayout " + Singleton.getInstance().isRestSelect);
                } else {
                    Singleton.getInstance().isRestSelect = false;
                    LogUtil.d("NavigationMap", "slideDownQuickFilterLayout " + Singleton.getInstance().isRestSelect);
                }

                /*
                  compare the current filter category map with the previous one;
                  a key missing from the previous map means the filter has to be applied again
                 */
                for (Integer key : filteredSet) {
                    // Example: applied {1,3} and working {1,3,5}; key 5 is missing, so a refilter
                    // is needed. Working {1} against applied {1,3} finds no missing key, so
                    // removing a category alone does not set mNeedFilter here.
                    if (!mInitialCategoriesMap.containsKey(key)) {
                        mNeedFilter = true;
                        // assign the new mCategoriesMap to mInitialCategoriesMap
                        mInitialCategoriesMap.clear();
                        mInitialCategoriesMap.putAll(mCategoriesMap);
                        //clear the current group category
                        mCategoriesMap.clear();
                        break;
                    }
                }
            }
        } else {
            mNeedFilter = false;
        }
        // loadingDialog is not cancelable and is never dismissed in this method, so whatever
        // finishes the filter work must dismiss it.
        if (mNeedFilter) {
            // Display Progress Dialog
            loadingDialog = new ProgressDialog(mContext);
            loadingDialog.setMessage("Applying Filter");
            loadingDialog.setCancelable(false);
            loadingDialog.show();

            // A non-empty applied set is saved and filtered. An empty set instead empties
            // filteredWayPoints, saves an empty string and posts message 11.
            if (mInitialCategoriesMap.keySet().size() > 0) {
                // keep the current group of categories
                storeCategories();

                if (isToggleOff) {
                    isToggleOff = false;
                } else {
                    isToggleOff = true;
                }
                LogUtil.d("NavigationMap", "slideDownQuickFilterLayout" + "toggleFilter" + isToggleOff);
                // perform the filter
                toggleFilter();
            } else {
                filteredWayPoints.clear();
                storeCategories();

                Message msg = Message.obtain();
                msg.what = 11;
                mUiHandler.sendMessage(msg);
            }
        } else {
            // No refilter: bring back the main view, the filter button and the drawer button.
            mMainView.setVisibility(View.VISIBLE);
            filterButtonView.setVisibility(View.VISIBLE);
            mDrawerOpenBtn.setVisibility(View.VISIBLE);
            countdownTextView.setText("Tap to see quick filter");
            if (isSlideUp) {
                isSlideUp = false;
            }
        }
        LogUtil.d("NavigationMap", "Filtered Category Size  " + mInitialCategoriesMap.keySet().size());


        // Runs after both branches above, so the icon and hint are reset whether or not a filter
        // was applied.
        connectionImage.setVisibility(View.VISIBLE);
        countdownTextView.setText("Tap to see quick filter");
        if (isSlideUp) {
            isSlideUp = false;
        }
    }

    /**
     * Opens the quick filter panel, but only while mMainView is GONE. It rebuilds both category
     * maps from the saved string, so that any earlier unsaved working selection is thrown away.
     * Example: "3|5" gives keys 3 and 5 in both maps, each mapped to TRUE.
     */
    private void slideUpQuickFilterLayout() {

        if (mMainView.getVisibility() == View.GONE) {
            quickFilterLayout.setVisibility(View.VISIBLE);
            quickFilterLayout.startAnimation(slideAnimation);
            quickFilterLayout.bringToFront();
            countdownTextView.setText("Tap outside box to minimize");
            mInitialCategoriesMap.clear();
            mCategoriesMap.clear();
            // Read the stored categories from the preferences
            String tmpString = mSharedPref.getString("filtered_categories", "");
            LogUtil.d("NavigationMap", "storeCategories " + tmpString);
            // Splitting an empty saved string yields one empty element. The isEmpty check skips
            // it, so both maps stay empty.
            String[] categories = tmpString.split("\\|");
            int tmpInt = 0;
            for (String category : categories) {
                if (!category.isEmpty() && !category.equals("|")) {
                    // Throws NumberFormatException on a non-numeric piece. storeCategories only
                    // ever writes integer ids joined by '|'.
                    tmpInt = Integer.parseInt(category);
                    mInitialCategoriesMap.put(tmpInt, Boolean.TRUE);
                    mCategoriesMap.put(tmpInt, Boolean.TRUE);
                }


                // Checked inside the loop, so the last parsed id decides. "1|3" ends on 3 and
                // hides mRestaurantFilters; "3|1" shows it. An empty string leaves tmpInt at 0,
                // which hides it.
                if (tmpInt == 1) {
                    mRestaurantFilters.setVisibility(View.VISIBLE);
                    Singleton.getInstance().isRestSelect = true;
                } else {
                    mRestaurantFilters.setVisibility(View.GONE);
                    Singleton.getInstance().isRestSelect = false;
                }
            }

            LogUtil.d("NavigationMap", "slideUpQuickFilterLayout Key Set mInitialCategoriesMap " + mInitialCategoriesMap.keySet().size());
            isSlideUp = true;
            updateOfferView();
        }
    }

    /**
     * Writes the applied category set to preferences as ids joined by '|'. For example {3→TRUE,
     * 5→TRUE} becomes "3|5" once the trailing '|' is trimmed. FALSE entries are dropped, an empty
     * set writes "", and the order follows HashMap iteration. It also empties Singleton's
     * mfilterId list without refilling it.
     */
    private void storeCategories() {
        StringBuilder sb = new StringBuilder();
        Set<Integer> ids = mInitialCategoriesMap.keySet();

        Singleton.getInstance().mfilterId.clear();
        for (Integer value : ids) {
            if (mInitialCategoriesMap.get(value)) {
                sb.append(value + "|");
            }
        }
        String tmpString = "";
        // Removes the final '|' added after the last id: "3|5|" becomes "3|5".
        if (sb.length() > 0) {
            tmpString = sb.substring(0, sb.length() - 1);
        }
        SharedPreferences.Editor spEditor = mSharedPref.edit();
        if (tmpString != null && tmpString.length() > 0) {
            spEditor.putString("filtered_categories", tmpString);
        } else {
            spEditor.putString("filtered_categories", "");
        }
        // apply() writes asynchronously. The in-memory preference value is updated right away, so
        // a read just after this call sees the new string.
        spEditor.apply();
    }

    /**
     * Static entry point that forwards to the instance method prepareLineDataAndDownloadWaypoints.
     */
    public static void triggerPrepareLineData(NavigationMap navigationMap) {
        navigationMap.prepareLineDataAndDownloadWaypoints();
    }

    /**
     * Returns true for a positive value, false for zero or a negative value.
     */
    private boolean sign(double x) {
        // NaN is the only double that is not equal to itself.
        if (x != x) {    // NaN
            throw new IllegalArgumentException("Not a number");
        } else {
            // -0.0 == 0.0 is true, so negative zero also returns false. Zero has to be handled
            // here because 0 times infinity is NaN.
            if (x == 0.0d) {
                return false;
            }

            // Multiplying by +infinity sends any positive value to +infinity and any negative
            // value to -infinity. Example: 0.3 → true, -2.0 → false. Every non-zero, non-NaN input
            // matches one of these two tests.
            if (x * Double.POSITIVE_INFINITY == Double.POSITIVE_INFINITY) {
                return true;
            }
            if (x * Double.POSITIVE_INFINITY == Double.NEGATIVE_INFINITY) {
                return false;
            } else {
                throw new IllegalArgumentException("Unfathomed double");
            }
        }
    }

    /**
     * Removing the old marker first keeps a single current-position marker on the map. On the
     * first call there is none to remove.
     */
    private void updateMarker(Location curLocation) {
        LogUtil.d("NavigationMap", "updateMarker(),location=" + curLocation);
        // Remove the current marker
        if (currentMarker != null)
            currentMarker.remove();

        // Update new marker
        currentMarkerUpdate(curLocation);
    }

    /**
     * Shows a non-cancelable "Fetching Route Data" dialog and sends request 1022 with the route id
     * from Singleton and mUserId. This activity is passed as the listener, so the reply comes
     * through its RutoControllerListener callbacks, which must dismiss progressDialog.
     */
    private void validateRouteData() {
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage("Fetching Route Data...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        Bundle bundle = new Bundle();
        bundle.putString("route_id", Singleton.getInstance().routeId);
        bundle.putString("user_id", mUserId);

        // Trigger Request to Service
        new RutoNetworkController(this).request(RutoNetworkController.API_TRIP_COMPLETE, this, bundle, false);
    }

    /**
     * Needs destinationLatLng to be set. It resets zoom, tilt and isMapClicked as shared state,
     * then animates the camera over 5000 ms, so a later updateCamera picks up zoom 17 and tilt 0.
     */
    private void updateCurrentLocationCamera(LatLng currentLatLng) {
        LogUtil.d("NavigationMap", "updateCurrentLocationCamera()");

        double deltaLong = destinationLatLng.longitude - currentLatLng.longitude;
        double y = Math.sin(deltaLong) * Math.cos(destinationLatLng.latitude);
        double x = (Math.cos(currentLatLng.latitude) * Math.sin(destinationLatLng.latitude)) - (Math.sin(currentLatLng.latitude) * Math.cos(destinationLatLng.latitude) * Math.cos(deltaLong));
        // Adding 360 and taking the remainder moves the atan2 result from -180..180 into 0..360:
        // -90 becomes 270. The next line mirrors it, so 270 becomes 90.
        double bearing = (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
        bearing = 360 - bearing;    // count degrees counter clockwise
        zoom = 17;
        mTilt = 0;
        isMapClicked = false;

        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(currentLatLng)      // Sets the center of the map to location user
                .bearing((int) bearing + 530)     // Sets the orientation of the camera
                .tilt(mTilt)        // Sets the tilt of the camera
                .zoom(zoom)         // Sets the zoom
                .build();           // Creates a CameraPosition from the builder

        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 5000, null);
    }

    /**
     * Reloads the "Roto" preferences with mode 0 (private) and replaces mSharedPref with them. The
     * three distances are stored as floats, so the doubles lose precision.
     */
    private void updateService() {
        mSharedPref = getSharedPreferences("Roto", 0);
        SharedPreferences.Editor spEditor = mSharedPref.edit();
        spEditor.putFloat("TotalDist", (float) mTotalDist);
        spEditor.putFloat("TotalTravelDist", (float) mTotalTravelledDist);
        spEditor.putFloat("RemainingDist", (float) mRemainingDist);
        spEditor.apply();

    }

    /**
     * Only builds the position from the stored mBearing, mTilt and zoom and keeps it in
     * mCameraPosition. The map is not touched here; message 12 is posted to mUiHandler instead.
     */
    private void updateCamera(LatLng target) {
        mCameraPosition = new CameraPosition.Builder()
                .target(target)      // Sets the center of the map
                .bearing(mBearing)     // Sets the orientation of the camera
                .tilt(mTilt)      // Sets the tilt of the camera
                .zoom(zoom)         // Sets the zoom
                .build();           // Creates a CameraPosition from the builder

        Message msg = Message.obtain();
        msg.what = 12;
        mUiHandler.sendMessage(msg);
    }

    /**
     * Update views after downloading response from server
     *
     * @param move - boolean value to move the camera
     */
    private void updateViewAndCameraAfterDownload(boolean move) {
        LogUtil.d("NavigationMap", "updateViewAndCameraAfterDownload .. ");
        // Any exception, such as a missing start place in Singleton, is logged and swallowed, and
        // the camera stays where it is.
        try {
            // A known device location wins. Otherwise the start place from Singleton is used, and
            // only that branch also posts message 14 after 300 ms.
            if (move && mCurrentLocation != null) {
                LogUtil.d("NavigationMap", "updateViewAndCameraAfterDownload animateCamera.. current location");
                animateCamera(new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude()));
            } else if (move && Double.valueOf(Singleton.getInstance().mStartPlacesModel.mLatitude) != null) {
                LogUtil.d("NavigationMap", "updateViewAndCameraAfterDownload animateCamera.. starting location");
                animateCamera(new LatLng(Singleton.getInstance().mStartPlacesModel.mLatitude,
                        Singleton.getInstance().mStartPlacesModel.mLongitude));
                mUiHandler.sendEmptyMessageDelayed(14, 300L);
            }
        } catch (Exception e) {
            LogUtil.e("NavigationMap", "updateViewAndCameraAfterDownload Exception : " + e.getMessage());
        }
    }

    /**
     * Static forwarder to the instance method downloadWayPointsForLineDatas.
     */
    public static void downloadWayPointsForLine(NavigationMap navigationMap) {
        navigationMap.downloadWayPointsForLineDatas();
    }

    public static ArrayList getPathList(NavigationMap navigationMap) {
        return navigationMap.RouteDetails;
    }

    /**
     * Static accessor returning the instance's rating TextView.
     */
    public static TextView getRatingText(NavigationMap navigationMap) {
        return navigationMap.mRatingText;
    }

    /**
     * Fills the bottom info box from one waypoint: icon, name, distance, suggestion badge, offer
     * and promo with their terms links, rating, contacts, amenities, address and opening state.
     * Integer.parseInt on category_id throws NumberFormatException for a non-numeric id. It also
     * needs Singleton's current location to be set, or it fails near the end.
     */
    private void updateInfoBox(WayPointsModel waypoints) {

        String cate_id = waypoints.category_id;
        double distance_remain;

        Picasso.get().load(getCenterResource(cate_id)).into(aroundYouPlacesImage);
        distanceText.setText(getWayPointName(Integer.parseInt(cate_id)));

        double distanceFromDevice = 0;
        // A waypoint with no distance string leaves both distance texts as they were.
        if (waypoints.distance != null && !waypoints.distance.isEmpty()) {
            if (mCurrentLocation != null) {
                // distanceBetween returns metres, so 850 m becomes 0.85 km. With no current
                // location the device distance stays 0 and the route difference is shown.
                float[] results = new float[1];
                Location.distanceBetween(Double.valueOf(waypoints.latitude), Double.valueOf(waypoints.longitude),
                        mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude(), results);
                distanceFromDevice = (results[0] / 1000.0);
            } else {
                LogUtil.e("NavigationMap", "RightNavigationSubViewAdapter  current location is null");
            }

            // Example with waypoint distance "12.5": travelling 7000 m leaves 5.5, shown as "5.5
            // kms". Travelling 9000 m leaves 3.5, below 5, so the device distance is shown
            // instead, say "3.2 kms". Travelling 13000 m gives a negative value, which shows
            // "Reached"; so does any device distance within 0.1 km (100 m).
            if (mTotalTravelledDist > 0) {
                distance_remain = Double.parseDouble(waypoints.distance) - ((float) (mTotalTravelledDist / 1000));

                if (waypoints.isCrossed()) {
                    distanceText2.setText("Reached");
                } else {
                    if (!sign(distance_remain) || (distanceFromDevice != 0 && distanceFromDevice <= 0.1)) {
                        distanceText2.setText("Reached");
                    } else {
                        if (!waypoints.isCrossed()) {
                            if (Double.valueOf(distance_remain) >= 5 || mCurrentLocation == null) {
                                distanceText2.setText(new DecimalFormat("##.#").format(distance_remain) + " kms");
                            } else if (distance_remain == 0 || distanceFromDevice == 0 || waypoints.isCrossed() || distanceFromDevice <= 0.1) {
                                distanceText2.setText("Reached");
                            } else if (distance_remain <= 5.0 || distanceFromDevice <= 5.0) {
                                distanceText2.setText(new DecimalFormat("##.#").format(distanceFromDevice) + " kms");
                            }
                        }
                    }
                }
            } else {
                // Before any travel is recorded, the waypoint's own distance is shown as it is,
                // with " Kms".
                distanceText2.setText(new DecimalFormat("##.#").format(Double.valueOf(waypoints.distance)) + " Kms");
            }
        }
        // A value of "0" or "" hides the suggestion badge; any other value shows it.
        if (waypoints.ruto_suggest.equals("0") || waypoints.ruto_suggest.isEmpty() || waypoints.ruto_suggest.equals(null)) {
            mRutoSuggMarker.setVisibility(View.GONE);
        } else {
            mRutoSuggMarker.setVisibility(View.VISIBLE);
        }

        if (waypoints.ruto_offer.equals("") || waypoints.ruto_offer.equals(null) || waypoints.ruto_offer.isEmpty()) {
            mBottomRutoOffer.setVisibility(View.GONE);
            mBottCashBTc.setVisibility(View.GONE);
        } else {
            mBottomRutoOffer.setVisibility(View.VISIBLE);
            mBottomRutoOffer.setText(waypoints.ruto_offer);

            mBottCashBTc.setVisibility(View.VISIBLE);
            // Each call replaces the earlier listener. The cashback terms open only once Singleton
            // has them loaded; until then a "Please wait!" toast is shown.
            mBottCashBTc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Singleton.getInstance().mCashBackTc != null) {
                        NavigationMap.invokeGetOfferPromoTc(NavigationMap.this, "rutoCashbackTc");
                    } else {
                        Toast.makeText(NavigationMap.getContext(NavigationMap.this), "Please wait!", Toast.LENGTH_SHORT).show();

                    }
                }
            });
        }

        double value;
        // A non-numeric average is treated as 0, which hides the duration text and arrow below.
        try {
            if (!waypoints.average.isEmpty() && !waypoints.average.equals(null) && !waypoints.average.equals("")) {
                value = new Double(waypoints.average);
            } else {
                value = 0.0;
            }
        } catch (NumberFormatException e) {
            value = 0.0;
        }

        if (waypoints.average.isEmpty() || waypoints.average.equals(null) || value <= 0) {
            durationText.setVisibility(View.GONE);
            arrowImage.setVisibility(View.GONE);
        } else {
            arrowImage.setVisibility(View.VISIBLE);
            durationText.setVisibility(View.VISIBLE);
            durationText.setText(waypoints.average);
        }

        if (waypoints.promo == null || waypoints.promo.isEmpty()) {
            etaTextView.setVisibility(View.GONE);
            mBottPromoTc.setVisibility(View.GONE);
        } else {
            LogUtil.d("promoCheck", "first " + waypoints.promo + " name " + waypoints.name);
            etaTextView.setText(waypoints.promo);
            etaTextView.setVisibility(View.VISIBLE);

            mBottPromoTc.setVisibility(View.VISIBLE);
            mBottPromoTc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Singleton.getInstance().mPromoTc != null) {
                        NavigationMap.invokeGetOfferPromoTc(NavigationMap.this, "rutoPromoTc");
                    } else {
                        Toast.makeText(NavigationMap.getContext(NavigationMap.this), "Please wait!", Toast.LENGTH_SHORT).show();

                    }
                }
            });
        }
        // The raw contact string is shown unchanged, commas included.
        if (waypoints.contact_number == null || waypoints.contact_number.isEmpty()) {
            bottomLayout.setVisibility(View.GONE);
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
            ArrayList<String> myList = new ArrayList<>();
            // Split the String with ","
            String[] phoneList = waypoints.contact_number.split("\\s*,\\s*");
            for (String co : phoneList) {
                myList.add(co);
            }
            contactNumber.setText(waypoints.contact_number);
        }

        if (waypoints.amenities == null || waypoints.amenities.isEmpty()) {
            amenities.setVisibility(View.GONE);
        } else {
            StringBuilder amenityString = new StringBuilder();
            // Each '|' separated code is mapped through AmenityUtil and upper-cased, blank names
            // are skipped, and the rest are joined with " | ". setLength then cuts the final
            // three-character separator, so two codes come out as "A | B".
            String[] amenityList = waypoints.amenities.split("\\|");
            ArrayList<String> myList = new ArrayList<>();
            if (amenityList != null && amenityList.length > 0) {
                for (String amenity : amenityList) {
                    String name = AmenityUtil.getAmenityName(amenity).toUpperCase();
                    if (!name.isEmpty()) {
                        myList.add(name);
                        amenityString.append(name).append(" | ");
                    }
                }
                amenityString.setLength(amenityString.length() - 3);
            } else {
                amenityString.append(AmenityUtil.getAmenityName(waypoints.amenities).toUpperCase());
            }
            amenities.setText(amenityString.toString());
            amenities.setVisibility(View.VISIBLE);
        }
        frameContainer.setClickable(true);

        if (waypoints.address == null || waypoints.address.isEmpty()) {
            infoTextW.setVisibility(View.GONE);
        } else {
            infoTextW.setVisibility(View.VISIBLE);
            infoTextW.setText(waypoints.address);
        }

        // Needs Singleton's current location to be non-null, or the calls below throw.
        Location locationA = new Location("");
        Location locationB = new Location("");

        locationA.setLatitude(Double.parseDouble(waypoints.latitude));
        locationA.setLongitude(Double.parseDouble(waypoints.longitude));
        locationB.setLatitude(Singleton.getInstance().mCurrentLocation.getLatitude());
        locationB.setLongitude(Singleton.getInstance().mCurrentLocation.getLongitude());

        // Status "1" means open: fulltime "1" shows "Open 24hrs", and otherwise the timings are
        // shown unless they are empty or "-". Status "0" shows closed, and anything else blanks
        // the text. Some branches only set text without making the view visible, and
        // showWaypointsDetails hides alertText before calling this.
        if (waypoints.status.equals("1")) {
            if (waypoints.fulltime.equals("1")) {
                alertText.setVisibility(View.VISIBLE);
                alertText.setText("Open 24hrs");
            } else {
                if (!waypoints.timings.isEmpty() && !waypoints.timings.equals("-")) {
                    alertText.setVisibility(View.VISIBLE);
                    alertText.setText("Opens Now: " + waypoints.timings);
                } else {
                    alertText.setText("");
                }
            }
        } else if (waypoints.status.equals("0")) {
            alertText.setVisibility(View.VISIBLE);
            alertText.setText("Opens Now: Closed");
        } else {
            alertText.setText("");
        }
    }

    /**
     * Skips the call when no receiver was created. mConnReceiver is not set to null afterwards.
     */
    private void unregisterConnectivityReceiver() {
        if (mConnReceiver != null) {
            unregisterReceiver(mConnReceiver);
        }
    }

    /**
     * Fills the info box header for a chosen waypoint and wires its rating button. id selects
     * where the name and list position come from: 101 uses the arguments, 102 reads the marker
     * title and looks up its index in mHashMap, and any other value gives a null name at position
     * 0. The matching waypoint in wayPoints is then passed to updateInfoBox.
     */
    private void showWaypointsDetails(String waypointName, int current_Position, int id, Marker currentMarker, int wayPointId) {
        try {
            /**
             * Show waypoint name and distance info
             */
            switch (id) {
                case 101:
                /*
                   marker name check it's available or not
                 */
                    if (waypointName.equals(null)) {
                        waypointName = null;
                        current_Position = 0;
                    }
                    break;

                case 102:
                    if (!currentMarker.equals(null)) {
                        waypointName = currentMarker.getTitle();
                        // A marker missing from mHashMap gives null here; the NullPointerException
                        // is caught at the bottom of this method.
                        current_Position = Integer.parseInt(mHashMap.get(currentMarker).toString());

                    } else {
                        waypointName = null;
                        current_Position = 0;
                    }
                    break;

                default:
                    waypointName = null;
                    current_Position = 0;
                    break;
            }

            dialogNameText.setText(waypointName);
            distanceText2.setVisibility(View.VISIBLE);

            alertText.setVisibility(View.GONE);
            LogUtil.d("NavigationMap", "  mMap.setOnMarkerClickListener(");

            // rating
            if (current_Position < filteredWayPoints.size()) {
                final WayPointsModel point = filteredWayPoints.get(current_Position);
                // An empty or literal "null" offer gives the plain rating label. Any other offer
                // gives the bill-upload label.
                if (point.ruto_offer.equals(null) || point.ruto_offer.equals("null") || point.ruto_offer.equals("")) {
                    mRateShop.setText(R.string.rating_button_text);
                } else {
                    mRateShop.setText(R.string.rating_bill_upload_text);
                }
                mRateShop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Setting this first means the next slideDownQuickFilterLayout skips
                        // refiltering.
                        setIsFilterAct(NavigationMap.this, true);

                        Intent ratingIntent = new Intent(NavigationMap.this, RatingActivity.class);
                        ratingIntent.putExtra("shop_id", String.valueOf(point.id));
                        ratingIntent.putExtra("shop_name", String.valueOf(point.name));
                        ratingIntent.putExtra("shop_rating", String.valueOf(point.ruto_offer));
                        ratingIntent.putExtra("shop_offer", String.valueOf(point.promo));
                        ratingIntent.putExtra("category_id", String.valueOf(point.category_id));
                        ratingIntent.putExtra("isOverlay", true);
                        startActivity(ratingIntent);

                        dbHandler.updateisRatingShown(point);
                    }
                });

                // Show the info box only while the quick filter layout is hidden
                if (quickFilterLayout.getVisibility() == View.GONE) {
                    frameContainer.setVisibility(View.VISIBLE);
                    addButtonInDialog.setBackgroundResource(R.drawable.addlocation_enabled);

                    // Searches the full wayPoints list by name, and every waypoint with that name
                    // is checked. Case 101 then matches on id. Case 102 matches when the timing
                    // text rebuilt here equals the marker snippet, so the snippet must be built
                    // with the same strings.
                    for (WayPointsModel way : wayPoints) {
                        if (way.name.equals(waypointName)) {

                            // A waypoint already added to the route gets the "added" icon, and
                            // message 11 is posted.
                            if (way.isAdded) {
                                addButtonInDialog.setBackgroundResource(R.drawable.addedtoroute);
                                Message msg = Message.obtain();
                                msg.what = 11;
                                mUiHandler.sendMessage(msg);
                            }
                            String timingText = "";
                            if (way.status.equals("1")) {
                                if (way.fulltime.equals("1")) {
                                    timingText += "Open 24hrs";
                                } else {
                                    if (!way.timings.isEmpty() && !way.timings.equals("-")) {
                                        timingText += "Opens at " + way.timings;
                                    }
                                }
                            } else {
                                timingText = "Closed Now";
                            }
                            switch (id) {
                                case 101:
                                    if (way.id == wayPointId) {
                                        updateInfoBox(way);
                                    }
                                    break;
                                case 102:
                                    if (timingText.equals(currentMarker.getSnippet())) {
                                        updateInfoBox(way);
                                    }
                                    break;
                            }
                        }
                    }
                }
            }

        } catch (NullPointerException e) {
            e.printStackTrace();
            LogUtil.d("NavigationMap", " mMap.onMapReady mMap.setOnMarkerClickListener" + e.getLocalizedMessage());
        }
    }

    /**
     * Keys for the paused-trip state in mSharedPref. clearAllData resets them to false and two
     * empty strings.
     */
    private static final String TRIP_IS_PAUSED = "isPauseTrip";
    private static final String TRIP_PAUSED_LAT = "mPausedLat";
    private static final String TRIP_PAUSED_LNG = "mPausedLng";
    public Animation animation;
    /**
     * isFirstTime keeps the map's location listener alive through deactivate. isBusy tells
     * clearAllData whether the map has content to clear.
     */
    public boolean isBusy;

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
        networkController.request(RutoNetworkController.API_ADD_RPOINT, this, bundle, false);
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
        stopService(new Intent(mContext, NavigationBackButtonService.class));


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
        networkController.request(RutoNetworkController.API_GET_ALERTS, this, bundle, false);

    }

    public TextView statusText;
    public TextView detailText;

    /**
     * Rebuilds stored route data off the UI thread, then refreshes the waypoints on the UI thread
     * once it is done.
     */
    public class PathDBOperation extends AsyncTask<Void, Void, String> {

        @Override
        public String doInBackground(Void... voids) {
            try {
                // Database errors are caught and logged, so a failure here does not stop
                // prepareSegments from running afterwards.
                dbHandler = DBHandler.getHelper(NavigationMap.this);
                // Reads the segments that getData stored in Singleton just before execute(), so
                // that assignment must come first.
                dbHandler.addPathforPolyline(Singleton.getInstance().mSelectedPathSegments);
                LogUtil.d("NavigationMap"," PathDBOperation doInBackground");
                dbHandler.deleteAllWaypoints();
            } catch(Exception e) {
                e.printStackTrace();
            }

            // Outside the try, so an exception thrown here escapes doInBackground.
            prepareSegments();

            return null;
        }

        @Override
        public void onPostExecute(String result) {
           // onPostExecute runs on the UI thread, after doInBackground has returned.
           refreshWayPoints(NavigationMap.this, false);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }
    }

    //Map Center Image for Sidebar Large
    public int getCenterResource(String id)
    {
        LogUtil.d("NavigationMap","getCenterResource()" );
        int centerImage;

        int value = 0;
        if (!id.equals(""))
            value = Integer.parseInt(id);


        // Several ids share an image: 0 and 11 give coffee/tea, 9 and 14 repair, 13 and 16 picnic,
        // 18 and 19 tyre, 12 and 21 toll, 22 and 23 mall. This table is kept apart from
        // getWayPointIcon, where 24 gives the mall marker and not a landmark.
        switch (value)
        {
            case 0:
                centerImage = R.drawable.sidebar_large_coffeetea;
                break;
            case 1:
                centerImage = R.drawable.sidebar_large_restaurant;
                break;
            case 2:
                centerImage = R.drawable.sidebar_large_atm;
                break;
            case 3:
                centerImage = R.drawable.sidebar_large_fuel;
                break;
            case 4:
                centerImage = R.drawable.sidebar_large_carwash;
                break;
            case 5:
                centerImage = R.drawable.sidebar_large_helpline;
                break;
            case 6:
                centerImage = R.drawable.sidebar_large_hospital;
                break;
            case 7:
                centerImage = R.drawable.sidebar_lodge;
                break;

            case 8:
                centerImage = R.drawable.sidebar_large_medical;
                break;
            case 9:
                centerImage = R.drawable.sidebar_large_repair;
                break;
            case 10:
                centerImage = R.drawable.sidebar_large_bathroom;
                break;
            case 11:
                centerImage = R.drawable.sidebar_large_coffeetea;
                break;
            case 12:
                centerImage = R.drawable.sidebar_large_toll;
                break;
            case 13:
                centerImage = R.drawable.sidebar_large_picnicarea;
                break;
            case 14:
                centerImage = R.drawable.sidebar_large_repair;
                break;
            case 15:
                centerImage = R.drawable.sidebar_large_electric;
                break;
            case 16:
                centerImage = R.drawable.sidebar_large_picnicarea;
                break;
            case 17:
                centerImage = R.drawable.sidebar_large_beer;
                break;
            case 18:
                centerImage = R.drawable.sidebar_large_tyre;
                break;
            case 19:
                centerImage = R.drawable.sidebar_large_tyre;
                break;
            case 20:
                centerImage = R.drawable.sidebar_large_accidentzone;
                break;
            case 21:
                centerImage = R.drawable.sidebar_large_toll;
                break;

            case 22:
                centerImage = R.drawable.sidebar_large_mall;
                break;
            case 23:
                centerImage = R.drawable.sidebar_large_mall;
                break;
            case 24:
                centerImage = R.drawable.sidebar_large_landmark;
                break;

            default:
                centerImage = R.drawable.sidebar_large_coffeetea;
        }

        return centerImage;

    }

    /**
     * Finds the first filtered waypoint within 200 m of mSidebarLoc and marks it crossed on a new
     * thread. It does nothing until sidebarUpdateCheck() returns true.
     */
    public void getCrossedWaypoint() {

        LogUtil.d("NavigationMap", "getCrossedWaypoint");

        if (sidebarUpdateCheck()) {
            int waypointIndex = 0;
            // Order matters: scanning stops at the first match, so at most one waypoint is marked
            // per call.
            for (final WayPointsModel model : filteredWayPoints) {
                final float[] results = new float[1];
                // Uses the latitude/longitude string fields, while getCurrentWaypoint uses
                // Lat/Lng. The parse sits outside the try, so a value that fails to parse throws
                // out of the method.
                Location.distanceBetween(
                        Double.valueOf(model.latitude),
                        Double.valueOf(model.longitude),
                        mSidebarLoc.getLatitude(),
                        mSidebarLoc.getLongitude(),
                        results);

                // A waypoint with id 0 ends the scan, and entries after it are never checked even
                // if they lie within range.
                if (model.id == 0) {
                    break;
                }

                try {
                    if (results[0] < 200) {
                        // waypointIndex counts only the entries visited before this one, so it
                        // equals the waypoint's position in filteredWayPoints.
                        final int id = waypointIndex;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                updateAndMarkAsCrossed(model, id);
                            }
                        }).start();
                        break;
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    LogUtil.e("NavigationMap","getCrossedWaypointillegal" + e.getLocalizedMessage());
                } catch(Exception e) {
                    e.printStackTrace();
                    LogUtil.e("NavigationMap","getCrossedWaypoint" + e.getLocalizedMessage());
                }

                // Not reached on the break paths, so the index passed on is never advanced past
                // the match.
                ++waypointIndex;
            }

        }
    }

    /**
     * Checks each rest point against two coordinate pairs: within 200 m of latitude/longitude
     * means reached, otherwise within 200 m of Lat/Lng means crossed. Each state is acted on once,
     * guarded by isReached and isCrossed.
     */
    public void getCurrent200mtsRestpoints()
    {
        LogUtil.d("NavigationMap","getCurrent200mtsRestpoints");
        if (mCurrentLocation != null)
        {
            for (int i =0; i<restPoints.size(); i++)
            {
                float[] results = new float[1];
                float[] resultserror = new float[1];
                final String name = restPoints.get(i).name;
                final Double lat = Double.valueOf(restPoints.get(i).latitude);
                final Double lng = Double.valueOf(restPoints.get(i).longitude);
                Location.distanceBetween(lat, lng,
                        mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude(), results);

                Location.distanceBetween(Double.valueOf(restPoints.get(i).Lat), Double.valueOf(restPoints.get(i).Lng),
                        mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude(), resultserror);
                // The reached branch is checked first, so a point within 200 m of both coordinate
                // pairs is treated only as reached on this call.
                if (results[0] < 200) {
                    if (!restPoints.get(i).isReached) {
                        RestpointModel model = new RestpointModel();
                        model.name = restPoints.get(i).name;
                        model.id = restPoints.get(i).id;
                        model.isExist = true;
                        // Records the reached rest point in the shared Singleton list before the
                        // in-memory flag is set and stored.
                        Singleton.getInstance().restPointModel.add(model);

                        restPoints.get(i).isReached = true;

                        // Persisted on the calling thread, unlike the crossed update below, which
                        // runs on its own thread.
                        dbHandler.updateRestpointReached(restPoints.get(i));

                        // In pause mode no dialog is shown. The point and the current location are
                        // kept in Singleton so a resume alert can be shown later, and the location
                        // is also kept in preferences.
                        if(Singleton.getInstance().isPauseMode)
                        {
                            Singleton.getInstance().mReumeWayPoint = restPoints.get(i);
                            Singleton.getInstance().IsShowResumeDriveAlert = true;
                            Singleton.getInstance().mPausedLocation =  mCurrentLocation;

                            SharedPreferences.Editor editor = mSharedPref.edit();
                            // Coordinates are stored as decimal strings, for example 12.9716
                            // becomes "12.9716", under the keys mPausedLat and mPausedLng; apply()
                            // writes them asynchronously.
                            editor.putString("mPausedLat",""+mCurrentLocation.getLatitude()+"");
                            editor.putString("mPausedLng",""+mCurrentLocation.getLongitude()+"");
                            editor.apply();

                            showNotification(restPoints.get(i).name, restPoints.get(i).id);

                        }
                        else
                        {
                            // Copied into a final local so the anonymous trigger callbacks can
                            // capture the index.
                            final int restPointPos = i;
                            StopNavigationPopup popUp = new StopNavigationPopup(restPoints.get(restPointPos), mContext, new CommonTrigger() {
                                @Override
                                public void setTrigger(boolean isTrigger) {
                                    // Only a positive answer opens the resume dialog, refreshes
                                    // the filters and calls locationResumeUpdate(0). If the resume
                                    // dialog reports a crossing, the filter is marked active.
                                    if (isTrigger) {
                                        new PopUpResumeDrive(restPoints.get(restPointPos), getContext(NavigationMap.this), new ResumeTrigger() {
                                            @Override
                                            public void resumeTrigger(boolean isCrossed) {
                                                if (isCrossed) {
                                                    setIsFilterAct(NavigationMap.this, true);
                                                }
                                            }
                                        }).showResumeDriveDialog();
                                        refreshFilters(NavigationMap.this);
                                        locationResumeUpdate(0);
                                    }
                                }
                            });
                            popUp.showStopNavigationDialog();
                            // Runs right after the popup is shown, whatever the user later
                            // answers.
                            locationUpdate();
                        }

                    }
                }
                else if (resultserror[0]<200)
                {
                    // isCrossed is set on the UI thread before the database write starts, so later
                    // calls will not start a second write for the same point.
                    if (!restPoints.get(i).isCrossed) {

                        restPoints.get(i).isCrossed = true;

                        final int id = i;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                dbHandler.updateRestpointCrosssed(restPoints.get(id));
                            }
                        }).start();
                    }

                }
            }
        }
    }

    /**
     * Raises a one-time proximity alert for rest points within mAlertDistance that are neither
     * alerted nor reached, unless navigation is paused.
     */
    public void getCurrent500mtsRestpoints()
    {
        LogUtil.d("NavigationMap","getCurrent500mtsRestpoints");

        if (mCurrentLocation!=null) {
            for (int i = 0; i < restPoints.size(); i++) {
                float[] results = new float[1];
                Location.distanceBetween(Double.valueOf(restPoints.get(i).latitude), Double.valueOf(restPoints.get(i).longitude),
                        mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude(), results);


                // The second if has no braces of its own but guards the block below, so both
                // conditions must hold. Example: with mAlertDistance 500, a point at 480 m that is
                // not yet alerted enters the block, and one at 520 m does not.
                if (results[0] <= mAlertDistance)
                        if (!restPoints.get(i).isAlerted && !restPoints.get(i).isReached)
                {
                    ToastModel model= new ToastModel();
                    model.name = restPoints.get(i).name;
                    model.isExist = false;
                    // A new ToastModel is appended each time the block is entered, including
                    // repeated calls in pause mode, where isAlerted stays false.
                    Singleton.getInstance().Flag500Mts.add(model);
                    
                    if (!Singleton.getInstance().isPauseMode)
                    {
                        // The Flag500Mts entry at the same index i is checked and then set to
                        // true, and isAlerted is set as well, so the dialog for this point is
                        // shown once.
                        if (!Singleton.getInstance().Flag500Mts.get(i).isExist) {
                            showWayPointDialog(results[0], restPoints.get(i));
                            restPoints.get(i).isAlerted = true;
                            LogUtil.d("NavigationMap", "500 tts should come");
                            Singleton.getInstance().Flag500Mts.get(i).isExist = true;
                        }
                    }
                    LogUtil.d("NavigationMap", "500 tts may be 50/50");

                }
            }

        }
    }

    /**
     * Asks the network controller for the distance for the current position on the current route.
     * It returns at once when line-data waypoints are enabled, and results arrive through this
     * activity as RutoControllerListener.
     */
    public void getCurrentDistance() {

        if (Feature.isEnabled(Feature.WAYPOINTS_FOR_LINEDATA)) {
            return;
        }

        LogUtil.d("NavigationMap", "getCurrentDistance()");

        Bundle bundle = new Bundle();
        // mCurrentLocation is read without a null check, so callers must only invoke this once a
        // location is known.
        bundle.putString("lat", String.valueOf(mCurrentLocation.getLatitude()));
        bundle.putString("lng", String.valueOf(mCurrentLocation.getLongitude()));
        // All values go into the bundle as strings, including the coordinates.
        bundle.putString("route_id", Singleton.getInstance().routeId);

        RutoNetworkController controller = new RutoNetworkController(this);
        controller.request(RutoNetworkController.API_GET_DISTANCE, this, bundle, false);
    }

    /**
     * Same scan as getCrossedWaypoint, but it measures the Lat/Lng fields against mCurrentLocation
     * and runs only when a location is known: it stops at the first id-0 entry or at the first
     * waypoint within 200 m.
     */
    public void getCurrentWaypoint()
    {
        LogUtil.d("NavigationMap","getCurrentWaypoint");

        if (mCurrentLocation != null) {
            int waypointIndex = 0;
            for (final WayPointsModel model : filteredWayPoints) {
                final float[] results = new float[1];
                // This parse sits outside the try, so a bad Lat or Lng string throws out of the
                // method rather than being logged.
                Location.distanceBetween(
                        Double.valueOf(model.Lat),
                        Double.valueOf(model.Lng),
                        mCurrentLocation.getLatitude(),
                        mCurrentLocation.getLongitude(),
                        results);

                if (model.id == 0) {
                    break;
                }

                try {
                    if (results[0] < 200) {
                        // Position of the matched waypoint in filteredWayPoints, passed with the
                        // model to the background update.
                        final int id = waypointIndex;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                updateAndMarkAsCrossed(model, id);
                            }
                        }).start();
                        break;
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    LogUtil.e("NavigationMap","getCurrentWaypointillegal" + e.getLocalizedMessage());
                } catch(Exception e) {
                    e.printStackTrace();
                    LogUtil.e("NavigationMap","getCurrentWaypoint" + e.getLocalizedMessage());
                }

                ++waypointIndex;
            }
        }
    }

    /**
     * Starts loading a newly selected path. With no connection it only shows a snack and leaves
     * Singleton unchanged.
     */
    public void getData(PathModel pathModel)
    {
        if (ConnectivityReceiver.isConnected())
        {
            LogUtil.d("NavigationMap","getData ");
            // The loading UI is set up before the background work starts, so it is already showing
            // when that work begins.
            onLoadingText();
            mDataFetchingLay.setVisibility(View.VISIBLE);
            connectionImage.setVisibility(View.GONE);
            bottomLayout3.setVisibility(View.GONE);
            progress_image.startAnimation(progressAnimation);
            // Both background paths read the selection from Singleton, so these assignments must
            // come before either one starts.
            Singleton.getInstance().SelectgedpathModel = pathModel;
            Singleton.getInstance().mSelectedLocation = pathModel.mPathSegments;
            Singleton.getInstance().mSelectedPathSegments = pathModel.mPath;
            // The feature flag picks the loader: line-data preparation on a plain thread, or
            // PathDBOperation, which also calls refreshWayPoints when it completes.
            if (Feature.isEnabled(Feature.WAYPOINTS_FOR_LINEDATA)) {
                new Thread() {
                    @Override
                    public void run() {
                        triggerPrepareLineData(NavigationMap.this);
                    }
                }.start();
            } else {
                LogUtil.d("NavigationMap","getData(PathModel StoreStartEndPlaceSqliteDatabase ");
                new PathDBOperation().execute();
            }

        }
        else
        {
            showSnack(11, -1, false, false);
        }
    }

    /**
     * Adds the given hours and minutes to the current time and formats the result as a 12-hour
     * clock with AM/PM. Example: at 10:50 AM, hrs 1 and mins 20 give "12:10 PM". Calendar.add
     * carries minute overflow into the hour.
     */
    public String getDestinationReachTime(int hrs, int mins)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.HOUR,hrs );
        calendar.add(Calendar.MINUTE, mins );

        String timeleft = String.valueOf(DateFormat.format("hh:mm aaa", calendar.getTime()));

        return timeleft;
    }


    /**
     * Maps a quick-filter value to its tile drawable. Enabled tiles use the category number, and
     * disabled tiles use that number times 100: 2 gives the ATM tile and 200 the disabled ATM
     * tile. Negative values are clamped to 0, and unlisted values fall back to the coffee/tea
     * image.
     */
    public int getQuickFilterResourceId(int value)
    {
        LogUtil.d("NavigationMap","getCenterResource()" );
        int quickfiltertile;

        if(value <= 0){
            value = 0;
        }

        switch (value)
        {
            case 0:
                quickfiltertile = R.drawable.sidebar_large_coffeetea;
                break;
            case 1:
                // Only the restaurant cases change other state: 1 enables the offers, rating and
                // suggestion checkboxes and sets isRestSelect, and 100 reverses this. Because
                // views are touched, the method has to be called on the UI thread.
                quickfiltertile = R.drawable.quickfilter_restaurant;

                    mOffersText.setTextColor(ContextCompat.getColor(this, R.color.darkgreyCode));
                    mRatingText.setTextColor(ContextCompat.getColor(this, R.color.darkgreyCode));
                mRutoSuggTxt.setTextColor(ContextCompat.getColor(this, R.color.darkgreyCode));

                mRating.setEnabled(true);

                mOffers.setEnabled(true);

                mRutoSuggCheck.setEnabled(true);
                Singleton.getInstance().isRestSelect = true;

                break;
            case 2:
                quickfiltertile = R.drawable.quickfilter_atm;
                break;
            case 3:
                quickfiltertile = R.drawable.quickfilter_fuel;
                break;

            case 8:
                quickfiltertile = R.drawable.quickfilter_medicalstore;
                break;
            case 9:
                quickfiltertile = R.drawable.quickfilter_tyre;
                break;


            case 11:
                quickfiltertile = R.drawable.quickfilter_coffee;
                break;


            case 12:
                quickfiltertile = R.drawable.quickfilter_toll;
                break;

            case 22:
                quickfiltertile = R.drawable.all_filters;
                break;
            case 100:
                quickfiltertile = R.drawable.quickfilter_restaurant_disabled;

                    mOffersText.setTextColor(ContextCompat.getColor(this, R.color.midgrey));
                    mRatingText.setTextColor(ContextCompat.getColor(this, R.color.midgrey));
                    mRutoSuggTxt.setTextColor(ContextCompat.getColor(this, R.color.midgrey));
                    mRating.setEnabled(false);
                    // Disabling also clears the checked state, so a restaurant refinement chosen
                    // earlier does not stay set while the restaurant filter is off.
                    mOffers.setChecked(false);
                 mRating.setChecked(false);
                    mOffers.setEnabled(false);
                    mRating.setEnabled(false);
                mRutoSuggCheck.setEnabled(false);
                mRutoSuggCheck.setChecked(false);
                 Singleton.getInstance().isRestSelect = false;
                break;

            case 200:
                quickfiltertile = R.drawable.quickfilter_atm_disabled;
                break;
            case 300:
                quickfiltertile = R.drawable.quickfilter_fuel_disabled;
                break;

            case 800:
                quickfiltertile = R.drawable.quickfilter_medicalstore_disabled;
                break;
            case 900:
                quickfiltertile = R.drawable.quickfilter_tyre_disabled;
                break;


            case 1100:
                quickfiltertile = R.drawable.quickfilter_coffee_disabled;
                break;


            case 1200:
                quickfiltertile = R.drawable.quickfilter_toll_disabled;
                break;

            default:
                quickfiltertile = R.drawable.sidebar_large_coffeetea;
        }

        return quickfiltertile;

    }

    /**
     * Serializes every stored rest point into a JSON array string. No rest points give "[]", and a
     * JSONException gives an empty string, so callers have to handle both.
     */
    public String getRestWayPoints()
    {
        LogUtil.d("NavigationMap","getRestWayPoints()6372");
        final JSONArray root = new JSONArray();
        String waypoints = "";
        try
        {
            for (WayPointsModel model : dbHandler.getAllRestPoints())
            {
                JSONObject object = new JSONObject();
                object.put("id",model.id);
                object.put("category_id", model.category_id);
                object.put("latitude", model.latitude);
                object.put("longitude", model.longitude);
                object.put("address", model.address);
                object.put("name", model.name);
                object.put("fulltime", model.fulltime);
                object.put("timings", model.timings);
                object.put("side", model.side);
                object.put("status", model.status);
                // This key starts with a capital letter, unlike the others, so any consumer must
                // read "Distance" exactly.
                object.put("Distance",model.distance);

                root.put(object);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            waypoints="";
            LogUtil.d("NavigationMap","getRestWayPoints()6413"+e.getLocalizedMessage());
            return waypoints;
        }

        // Concatenating with an empty string calls JSONArray.toString(), which produces compact
        // JSON text.
        waypoints = "" + root;

        return waypoints;
    }

    /**
     * Maps a category number to its map marker drawable. Unknown categories, including 0, get the
     * shop marker; for example 8 gives the pharmacy marker and 25 the shop marker.
     */
    public int getWayPointIcon(int category) {

        int resID;


        switch (category) {

            case 1:
                resID = R.drawable.mapmarker_restaurant;
                break;
            case 2:
                resID = R.drawable.mapmarker_atm;
                break;
            case 3:
                resID = R.drawable.mapmarker_fuel;
                break;
            case 4:
                resID = R.drawable.mapmarker_carwash;
                break;
            case 5:
                resID = R.drawable.mapmarker_helpline;
                break;
            case 6:
                resID = R.drawable.mapmarker_hospital;
                break;
            case 7:
                resID = R.drawable.mapmarker_lodge;
                break;
            case 8:
                resID = R.drawable.mapmarker_pharmacy;
                break;
            case 9:
                resID = R.drawable.mapmarker_repair;
                break;
            case 10:
                resID = R.drawable.mapmarker_bathroom;
                break;
            case 11:
                resID = R.drawable.mapmarker_coffeetea;
                break;
            case 12:
                resID = R.drawable.mapmarker_toll;
                break;
            case 13:
                resID = R.drawable.mapmarker_picnic;
                break;
            case 14:
                resID = R.drawable.mapmarker_repair;
                break;
            case 15:
                resID = R.drawable.mapmarker_electric;
                break;
            case 16:
                resID = R.drawable.mapmarker_picnic;
                break;
            case 17:
                resID = R.drawable.mapmarker_beer;
                break;
            case 18:
                resID = R.drawable.mapmarker_tyre;
                break;
            case 19:
                resID = R.drawable.mapmarker_tyre;
                break;
            case 20:
                resID = R.drawable.mapmarker_accidentzone;
                break;
            case 21:
                resID = R.drawable.mapmarker_toll;
                break;
            case 22:
                resID = R.drawable.mapmarker_mall;
                break;
            case 23:
                resID = R.drawable.mapmarker_mall;
                break;
            case 24:
                resID = R.drawable.mapmarker_mall;
                break;
            default:

                resID = R.drawable.mapmarker_shop;
        }

        return resID;
    }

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
            startService(new Intent(this, NavigationBackButtonService.class));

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
                case FLAG_FILTER_ACT:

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
                case FLAG_ROUTE_PLAN:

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

	/** Handles a failed request: resets the loading views and reacts to the failure code. */
	@Override
	public void onControlFail(int requestCode, Bundle message, String errorCode, String errorMessage, boolean errorOccurred) {
		LogUtil.d("NavigationMap", "onControlFail() errorMsg: " + errorMessage);
		LogUtil.d("NavigationMap", "onControlFail() errorCode: " + errorCode);
		// This reset runs for every request code, including unlisted ones that fall into default.
		progress_image.clearAnimation();
		progress_image.setImageResource(R.drawable.loading_spinner);
		mDataFetchingLay.setVisibility(View.GONE);
		connectionImage.setVisibility(View.VISIBLE);
		switch(requestCode) {
			case RutoNetworkController.API_GET_WAY_POINTS: {
				showSnack(12, -1, true, false);
				break;
			}
			case RutoNetworkController.API_TRIP_COMPLETE: {
				// progressDialog must be non-null here, since isShowing is called on it whenever
				// the activity is not finishing.
				if (!isFinishing()) {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}
				// The shared waypoint alerts are cleared before the task is finished and the home
				// screen is started, so that screen starts with an empty list.
				Singleton.getInstance().mAlertWaypoints.clear();
				finishAffinity();
				startActivity(new Intent(mContext, HomeActionBarActivity.class));
				break;
			}
			case RutoNetworkController.API_GET_WAY_POINTS_NON_BLOCKING:
				message.getInt("loop_count");
				Singleton.getInstance().navFilterafterApiLoad =true;
				// A busy-server dialog is already on screen
				if (Feature.isEnabled(Feature.WAYPOINTS_FOR_LINEDATA)) {
					if(dialog != null && dialog.isShowing()) {
						// Returning here also skips the timer cancellation at the end of the
						// method.
						return;
					}
				}
				// The static isServerBusy flag lets the busy alert be raised only once; while it
				// stays true, later 1003 failures skip the alert.
				if(!SettingsUtils.isServerBusy) {
					SettingsUtils.isServerBusy = true;
					showAlertDialog("Server is busy please try again later.");
				}
				break;
			case RutoNetworkController.API_ADD_RPOINT:
			case RutoNetworkController.API_RMV_RPOINT: {
				Toast toast = Toast.makeText(mContext, R.string.error_internet, Toast.LENGTH_LONG);
				toast.show();
				break;
			}
			case RutoNetworkController.API_GET_DISTANCE: {
				Toast toast = Toast.makeText(mContext, R.string.error_internet_dist, Toast.LENGTH_SHORT);
				toast.show();
				break;
			}
			default:
				break;
		}
		// Code 1004 leaves any running loading timers untouched.
		if (requestCode != RutoNetworkController.API_GET_PROMO) {
			if(mLoading != null) {
				mLoading.cancel();
				mLoading = null;
			}
			if(mLastLoading != null) {
				mLastLoading.cancel();
				mLastLoading = null;
			}
		}
	}

    /**
     * Called with the request id, the request bundle and the parsed result. The result is cast to
     * the model type each id expects: AlertDataModelJs for most ids and WayPointModelJs for 1002
     * and 1003. A mismatched type throws ClassCastException, because none of the casts are
     * guarded.
     */
    @Override
    public void onControlSuccess(int requestId, Bundle request, Object result) {

        LogUtil.d("NavigationMap", "onControlSuccess() resultObject: " + result);

        switch (requestId) {
            case RutoNetworkController.API_TRIP_COMPLETE:

                if (!isFinishing()) {
                    if (progressDialog.isShowing()) {
                        dialog.dismiss();
                    }
                }

                LogUtil.d("NavigationMap", "onControlSuccess() API_TRIP_COMPLETE: ");
                AlertDataModelJs tripCompModel = (AlertDataModelJs) result;

                // status is turned into a String here, so the checks below compare text. Statuses
                // 1, 0 and 3 show the server message as a toast. Status 5 opens the
                // session-expired dialog, status 4 shows an alert dialog, and any other value
                // shows the generic error string.
                alertMessage = String.valueOf(tripCompModel.status);
                mResponseMsg = tripCompModel.msg;
                if (alertMessage.equals("1") || alertMessage.equals("0") || alertMessage.equals("3")) {
                    Toast toast = Toast.makeText(NavigationMap.this, mResponseMsg, Toast.LENGTH_SHORT);
                    toast.show();
                } else if (alertMessage.equals("5")) {
                    new SessionExpired().showSessionDialog(mResponseMsg, NavigationMap.this);
                } else if (alertMessage.equals("4")) {
                    showAlertDialog(mResponseMsg);
                } else {
                    Toast.makeText(NavigationMap.this, io.ruto.highwaypoint.R.string.errormsgs, Toast.LENGTH_SHORT).show();
                }

                // The local data is wiped whatever the status was. Route, path, waypoint and rest
                // point tables are deleted before the alert waypoint list is cleared and the
                // screen is left.
                dbHandler = DBHandler.getHelper(this);
                dbHandler.deleteAllRoute();
                dbHandler.deleteAllPath();

                dbHandler.deleteAllWaypoints();
                dbHandler.deleteAllRestPoints();

                // clearing a-z alert waypoints
                Singleton.getInstance().mAlertWaypoints.clear();


                // finishAffinity closes this activity and those below it in the task, and then the
                // home screen is started. As a result, Back cannot return to the finished trip.
                finishAffinity();

                Intent intent = new Intent(mContext, HomeActionBarActivity.class);
                startActivity(intent);

                break;

            case RutoNetworkController.API_GET_ALERTS:
                LogUtil.d("NavigationMap", "onControlSuccess() API_GET_ALERTS: ");
                AlertDataModelJs alertModelReceived = (AlertDataModelJs) result;

                // Status 5 opens the session dialog but does not return. The rest of this branch
                // still runs and stores whatever fields the response carries.
                int status = alertModelReceived.status;
                mResponseMsg = alertModelReceived.msg;
                String fRating = alertModelReceived.fRating;
                String promoTc = alertModelReceived.promoTc;
                String cashBackTc = alertModelReceived.cashBackTc;
                if (status == 5) {
                    new SessionExpired().showSessionDialog(mResponseMsg, this);

                }
                // Each optional field is copied into the Singleton only when present, so a missing
                // field keeps the previous value rather than clearing it.
                if (promoTc != null)
                    Singleton.getInstance().mPromoTc = promoTc;
                if (cashBackTc != null)
                    Singleton.getInstance().mCashBackTc = cashBackTc;
                if (fRating != null) {
                    try {
                        // A non-numeric rating is logged and the Singleton keeps its old value.
                        // The label below still shows the raw string, for example "Rated 4.2+" for
                        // "4.2".
                        Singleton.getInstance().fRating = Double.parseDouble(fRating);
                    } catch (NumberFormatException e) {
                        LogUtil.d("NavigationMap", e);
                    }
                    mRatingText.setText("Rated " + fRating + "+");
                }
                try {
                    // rTime is parsed the same way. A null value is skipped, and text that is not
                    // a number is logged and ignored.
                    String rTime = alertModelReceived.rTime;
                    if (rTime != null)
                        Singleton.getInstance().rTime = Integer.parseInt(rTime);
                } catch (NumberFormatException e) {
                    LogUtil.d("NavigationMap", e);
                }
                // A promo time of 0 means no promo timer is scheduled. Any other value, including
                // a negative one, schedules the timer.
                mPromoTime = alertModelReceived.time;
                if (mPromoTime != 0) {
                    schedulePromoTimer();
                }

                if (alertModelReceived.data != null) {
                    LogUtil.d("NavigationMap", "onControlSuccess() API_GET_ALERTS: " + alertModelReceived
                            .data.size());

                    // Each alert is tagged as a toll plaza when its type is "1". label_1 and
                    // label_2 are copied into the single and round trip amounts, and the alert is
                    // appended to the shared settings list. The list is not cleared first, so a
                    // repeated response adds entries again.
                    for (AlertDataModel alertDataModel : alertModelReceived.data) {
                        if (alertDataModel.type.equals("1")) {
                            alertDataModel.isTollPlaza = true;
                        } else {
                            alertDataModel.isTollPlaza = false;
                        }

                        alertDataModel.SingleTripAmount = alertDataModel.label_1;
                        alertDataModel.RoundTripAmount = alertDataModel.label_2;

                        Singleton.getInstance().mAlertSettingsArray.add(alertDataModel);
                    }
                }

                if (Feature.isEnabled(Feature.WAYPOINTS_FOR_LINEDATA)) {
                    clearMaplineData();
                }

                // The navigation service is started at most once per trigger. Resetting
                // tiggerService stops a later alert response from starting it again.
                Singleton.getInstance().isWaypointFetched = true;
                boolean tiggerService = Singleton.getInstance().tiggerService;
                if (mStartService && !mNoData && tiggerService) {
                    getNavigationService();
                    Singleton.getInstance().tiggerService = false;
                }

                break;

            case RutoNetworkController.API_ADD_RPOINT:

                LogUtil.d("NavigationMap", "onControlSuccess() API_ADD_RPOINT: ");
                AlertDataModelJs addROPointModel = (AlertDataModelJs) result;

                alertMessage = String.valueOf(addROPointModel.status);
                mResponseMsg = addROPointModel.msg;
                if (alertMessage.equals("1") || alertMessage.equals("0") || !alertMessage.equals("5")) {
                    Toast.makeText(NavigationMap.this, mResponseMsg, Toast.LENGTH_LONG).show();
                } else {
                    new SessionExpired().showSessionDialog(addROPointModel.msg, NavigationMap.this);
                }


                break;

            case RutoNetworkController.API_GET_WAY_POINTS:
                LogUtil.d("NavigationMap", "onControlSuccess() API_GET_WAY_POINTS: ");
                WayPointModelJs wayPointModelJs = (WayPointModelJs) result;

                // For 1002, status stays a String straight from the response, so a null status
                // would fail at equals below.
                alertMessage = wayPointModelJs.status;
                mResponseMsg = wayPointModelJs.msg;
                if (alertMessage.equals("1")) {

                    Singleton.getInstance().loopCount = wayPointModelJs.loopCount;
                    LogUtil.d("NavigationMap", "DownloadWayPointJsonDataasync doinBackground loopCount: " +
                            Singleton.getInstance().loopCount);
                    // This page is kept on routeDatasModel and appended to the static wayPoints
                    // list. Any waypoints already in that list from an earlier load stay in front
                    // of these.
                    routeDatasModel.wayPoints = wayPointModelJs.data;
                    wayPoints.addAll(routeDatasModel.wayPoints);
                    LogUtil.d("NavigationMap", "DownloadWayPointJsonDataasync doinBackground mRouteDatasModel: "
                            + routeDatasModel.toString());
                    try {
                        LogUtil.d("NavigationMap", "DownloadWayPointJsonData onPostExecute result: " + alertMessage);
                        if (alertMessage.equals("1")) {

                            LogUtil.d("NavigationMap", "DownloadWayPointJsonData onPostExecute mRouteDatas.wayPoints: "
                                    + wayPoints.size());

                            if (wayPoints.size() > 0) {

                                filteredWayPoints.clear();

                                // The shared filter selection is reset to a fixed default of three
                                // ids with matching positions before filtering starts. The same
                                // reset happens again before the final merge.
                                Singleton.getInstance().mfilterPosition.clear();
                                Singleton.getInstance().mfilterId.clear();
                                Singleton.getInstance().mfilterId.add("1");
                                Singleton.getInstance().mfilterId.add("3");
                                Singleton.getInstance().mfilterId.add("11");

                                Singleton.getInstance().mfilterPosition.add(0);
                                Singleton.getInstance().mfilterPosition.add(2);
                                Singleton.getInstance().mfilterPosition.add(10);

                                new FilterData(true, false, wayPoints).execute();

                                // The filter task has already started at this point, but the paged
                                // download is skipped if the activity is finishing.
                                if (isFinishing())
                                    return;

                                final int loopCount = Singleton.getInstance().loopCount;

                                LogUtil.d("NavigationMap", "DownloadWayPointJsonData onPostExecute loopCount: " + loopCount);
                                // With more pages (loopCount > 0), page 0 is stored under key 0
                                // and the rest are requested through Parallelism, or snack 13 is
                                // shown when offline. With no more pages, downloadLastLoopCount
                                // runs and UI message 14 is posted after 300 ms.
                                if (loopCount > 0) {
                                    mWpOrder = new HashMap<>();
                                    mWpOrder.put(0, wayPointModelJs.data);

                                    if (Connectivity.isConnected(this)) {
                                        Parallelism(loopCount);
                                    } else {
                                        showSnack(13, -1, false, false);
                                    }
                                } else {
                                    LogUtil.d("NavigationMap", "else part in DownloadWayPointJsonData=onPostExecute()" + loopCount);
                                    downloadLastLoopCount();
                                    mUiHandler.sendEmptyMessageDelayed(14, 300);
                                }
                            } else {
                                LogUtil.d("NavigationMap", "DownloadWayPointJsonData onPostExecute else LoopCounthasValue: ");
                                // Status was "1" but the list is empty, so handling passes to
                                // LoopCounthasValue instead of filtering.
                                LoopCounthasValue();
                            }

                        } else {

                            if (alertMessage != null) {
                                if (alertMessage.equals("2") || alertMessage.equals("0")) {
                                    Singleton.getInstance().noRouteData = false;
                                    showNoRouteDialog("The rest points for this route is currently not available. We will update soon!");

                                } else if (alertMessage.equals("4")) {
                                    // Status 4 keeps the server message in mServerMsg and hands it
                                    // to the UI handler as message 17. It is not shown directly
                                    // from this callback.
                                    mServerMsg = mResponseMsg;
                                    Message message = Message.obtain();
                                    message.what = 17;
                                    mUiHandler.sendMessage(message);
                                }

                            } else {
                                Toast.makeText(mContext, "No route data available", Toast.LENGTH_LONG)
                                        .show();

                            }
                        }
                    } catch (Exception e) {
                        LogUtil.d("NavigationMap", "DownloadWayPointJsonData=onPostExecute" + e
                                .getLocalizedMessage());
                    }
                } else if (alertMessage.equals("5")) {
                    // A status other than 1 or 5 hides the loading animation and shows a dialog
                    // that cannot be cancelled. The user must press OK, which sets mNoData, opens
                    // the home screen, clears the stored data and closes this task's activities.
                    new SessionExpired().showSessionDialog(mResponseMsg, this);
                } else {
                    // dismissing progress dialog
                    progress_image.clearAnimation();
                    mDataFetchingLay.setVisibility(View.GONE);

                    android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(this);
                    alertDialog.setTitle("No Data from Server");
                    alertDialog.setMessage("Try different route!").setCancelable(false)
                            .setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface,
                                                            int which) {
                                            mNoData = true;

                                            Intent homeIntent = new Intent(NavigationMap.this,
                                                    HomeActionBarActivity.class);
                                            startActivity(homeIntent);

                                            clearAllData();

                                            finishAffinity();
                                        }
                                    });

                    alertDialog.create().show();
                }
                break;
            case RutoNetworkController.API_GET_WAY_POINTS_NON_BLOCKING:
                Bundle loopBundle = request;
                // The request bundle carries this page's loop index under "loop_count", so each
                // page is filed under its own key no matter when it arrives.
                int loop = loopBundle.getInt("loop_count");
                ++mLoopCounter;
                WayPointModelJs wayPointModelJs1 = (WayPointModelJs) result;
                alertMessage = wayPointModelJs1.status;
                mResponseMsg = wayPointModelJs1.msg;

                LogUtil.d("NavigationMap", "onControlSuccess() API_GET_WAY_POINTS_NON_BLOCKING: loopCount: "
                        + loop + " Data Size: " + wayPointModelJs1.data.size());

                // The page is appended to wayPoints right away. It is also stored in mWpOrder so
                // the final merge can rebuild the list in loop order.
                wayPoints.addAll(wayPointModelJs1.data);
                if (mWpOrder != null) {
                    mWpOrder.put(loop, wayPointModelJs1.data);
                }

                if (!isFinishing()) {
                    if (alertMessage != null) {
                        if (alertMessage.equals("1")) {

                            // Which check finds the last page depends on the feature flag. With
                            // WAYPOINTS_FOR_LINEDATA on, it compares the count of received pages
                            // with loopCount; otherwise it compares the stored "currentloop"
                            // setting. For example, with loopCount 3 and the flag on, the third
                            // page response completes the set.
                            int currentloop = SettingsUtils.getInstance().getValue("currentloop", 0);
                            boolean isCurrentLoop = false;
                            if (Feature.isEnabled(Feature.WAYPOINTS_FOR_LINEDATA)) {
                                isCurrentLoop = (Singleton.getInstance().loopCount == mLoopCounter)
                                        ? true : false;
                            } else {
                                isCurrentLoop = (Singleton.getInstance().loopCount == currentloop) ? true : false;
                            }

                            LogUtil.d("NavigationMap", "onControlSuccess() API_GET_WAY_POINTS_NON_BLOCKING: currentloop: "
                                    + currentloop);

                            // the last loop rebuilds the sorted waypoint list from all loops
                            if (isCurrentLoop) {
                                if (wayPoints.size() > 0) {

                                    Singleton.getInstance().mfilterPosition.clear();
                                    Singleton.getInstance().mfilterId.clear();
                                    Singleton.getInstance().mfilterId.add("1");
                                    Singleton.getInstance().mfilterId.add("3");
                                    Singleton.getInstance().mfilterId.add("11");

                                    Singleton.getInstance().mfilterPosition.add(0);
                                    Singleton.getInstance().mfilterPosition.add(2);
                                    Singleton.getInstance().mfilterPosition.add(10);

                                    if (Feature.isEnabled(Feature.WAYPOINTS_FOR_LINEDATA)) {
                                        getCurrentDistanceForWaypoints();
                                    }

                                    LogUtil.d("NavigationMap", "onControlSuccess() API_GET_WAY_POINTS_NON_BLOCKING: updating and sorting last waypoint :" + wayPoints.size());
                                    ArrayList<WayPointsModel> tmpWaypoints = new ArrayList<>();
                                    if (mWpOrder != null) {

                                        // Pages are collected for keys 0 to loopCount inclusive.
                                        // With loopCount 3 that is keys 0, 1, 2 and 3, and any
                                        // page missing or empty is skipped.
                                        for (int loopCount = 0; loopCount <= Singleton.getInstance().loopCount; loopCount++) {
                                            ArrayList<WayPointsModel> wpTmp = mWpOrder.get(loopCount);
                                            if (wpTmp != null && wpTmp.size() > 0) {
                                                tmpWaypoints.addAll(wpTmp);
                                            }
                                        }

                                        // The sort is ascending by the distance field parsed as a
                                        // double, so every distance string must be numeric for the
                                        // sort to finish. For example, "1.5" sorts before "12".
                                        Collections.sort(tmpWaypoints, new Comparator<WayPointsModel>() {
                                            @Override
                                            public int compare(WayPointsModel lhs, WayPointsModel rhs) {
                                                return Double.compare(Double.parseDouble(lhs.distance), Double
                                                        .parseDouble(rhs.distance));
                                            }
                                        });
                                    }

                                    mWpOrder = null;

                                    // wayPoints is rebuilt only from the merged pages. When
                                    // mWpOrder was null, tmpWaypoints is empty and the list ends
                                    // up empty.
                                    wayPoints.clear();

                                    LogUtil.d("NavigationMap", "onControlSuccess() API_GET_WAY_POINTS_NON_BLOCKING: updating and sorting last waypoint after :" + wayPoints.size());

                                    // De-duplication keeps the first copy of each id after
                                    // sorting, which is the one with the smallest distance. For
                                    // example, id 5 at distances 2.0 and 8.0 keeps the 2.0 entry.
                                    // Toll ids are recorded only for the kept copies.
                                    HashSet<Integer> uniqueCheckSet = new HashSet<>();
                                    for (WayPointsModel wayptTmp : tmpWaypoints) {
                                        if (!uniqueCheckSet.contains(wayptTmp.id)) {
                                            if (wayptTmp.category_id.equals("12"))
                                                mTollWaypointIds.append(wayptTmp.id).append(',');

                                            wayPoints.add(wayptTmp);
                                            uniqueCheckSet.add(wayptTmp.id);
                                        }
                                    }
                                    if (Feature.isEnabled(Feature.WAYPOINTS_FOR_LINEDATA)) {
                                        waypointsDownloaded();
                                    }

                                    // The filter runs once over the whole merged list, with flags
                                    // that differ from the first-page and per-page runs.
                                    new FilterData(false, true, wayPoints).execute();
                                } else if (wayPoints.size() == 0) {

                                    // No waypoints after the last page: both loading timers are
                                    // stopped so they cannot fire later, the loading layout is
                                    // hidden, and the no-route dialog is shown.
                                    if (mLoading != null) {
                                        mLoading.cancel();
                                        mLoading = null;
                                    }
                                    if (mLastLoading != null) {
                                        mLastLoading.cancel();
                                        mLastLoading = null;
                                    }

                                    // dismissing progress dialog
                                    mDataFetchingLay.setVisibility(View.GONE);
                                    showNoRouteDialog("The rest points for this route is currently not available. We will update soon!");

                                }

                            } else {
                                // else part which is executed for every loop execution
                                try {
                                    LogUtil.d("NavigationMap", "TEST I AM IN else part of " + loop + " NONLOOP POST EXECUTE");

                                    // A page that is not the last is filtered on its own as it
                                    // arrives, while the full merge waits for the last page. Empty
                                    // pages are skipped.
                                    if (wayPointModelJs1.data.size() > 0) {
                                        LogUtil.d("NavigationMap", "onControll Success  ");
                                        mWpOrder.put(loop, wayPointModelJs1.data);
                                        new FilterData(false, false, wayPointModelJs1.data).execute();

                                    }

                                } catch (Exception e) {
                                    LogUtil.d("NavigationMap", "LoopNONblock6188" + e.toString() + "");
                                }
                            }
                        } else {
                            if (alertMessage.equals("5")) {
                                new SessionExpired().showSessionDialog(mResponseMsg, this);

                            } else if (alertMessage.equals("2") || alertMessage.equals("0")) {
                                int loopCount = Singleton.getInstance().loopCount;
                                int currentloop = Singleton.getInstance().currentloop;

                            } else if (alertMessage.equals("4")) {
                                mServerMsg = mResponseMsg;
                                Message message = Message.obtain();
                                message.what = 17;
                                mUiHandler.sendMessage(message);
                            }
                        }
                    } else {
                        // A null status ends the download: the timers are stopped, the loading
                        // layout is hidden and a toast is shown.
                        if (mLoading != null) {
                            mLoading.cancel();
                            mLoading = null;
                        }
                        if (mLastLoading != null) {
                            mLastLoading.cancel();
                            mLastLoading = null;
                        }

                        // dismissing progress dialog
                        mDataFetchingLay.setVisibility(View.GONE);
                        Toast.makeText(mContext, "No route data available", Toast.LENGTH_LONG)
                                .show();
                    }
                }
                // This runs after every page response, including error statuses and when the
                // activity is finishing.
                downloadLastLoopCount();

                break;
            case RutoNetworkController.API_GET_PROMO:
                // The promo result goes to UpdatePromo, and then the location history is deleted.
                // A failure in that delete is printed and does not stop the switch.
                new UpdatePromo(result).execute();
                try {
                    dbHandler.deleteLocHistory();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case RutoNetworkController.API_RMV_RPOINT:
                LogUtil.d("NavigationMap", "onControlSuccess() API_RMV_RPOINT: ");
                AlertDataModelJs restAlertCancelModel = (AlertDataModelJs) result;

                alertMessage = String.valueOf(restAlertCancelModel.status);
                mResponseMsg = restAlertCancelModel.msg;
                // For any status other than "5", the server message is shown as a toast. Only
                // status 5 opens the session-expired dialog.
                if (alertMessage.equals("1") || alertMessage.equals("0") || !alertMessage.equals("5")) {
                    Toast.makeText(NavigationMap.this, mResponseMsg, Toast.LENGTH_LONG).show();
                } else {
                    new SessionExpired().showSessionDialog(restAlertCancelModel.msg, NavigationMap.this);
                }
                break;

            case RutoNetworkController.API_GET_DISTANCE:
                LogUtil.d("NavigationMap", "onControlSuccess() API_GET_DISTANCE: ");
                AlertDataModelJs distanceModelJs = (AlertDataModelJs) result;
                int loopCountStatus = distanceModelJs.status;
                if (loopCountStatus == 1) {
                    // The server distance is scaled by 1000 and stored as both crossed and
                    // travelled distance, and then it is taken off the total. For example, "2.5"
                    // becomes 2500, and a total of 10000 drops to 7500. A non-numeric distance
                    // throws NumberFormatException, because the parse is not caught.
                    mCrossedDist = Double.parseDouble(distanceModelJs.distance) * 1000;
                    mTotalTravelledDist = mCrossedDist;
                    mTotalDist = mTotalDist - mTotalTravelledDist;
                } else if (loopCountStatus == 0) {
                    // Status 0 shows snack 15 and leaves the distance fields unchanged.
                    showSnack(15, -1, false, true);
                } else if (loopCountStatus == 5) {
                    new SessionExpired().showSessionDialog(distanceModelJs.msg, NavigationMap.this);
                } else
                    LogUtil.d("NavigationMap", "API_GET_DISTANCE_Error: " + mResponseMsg);
                break;

        }
    }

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
    public TextView statusTextView;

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
                startActivityForResult(intent, FLAG_FILTER_ACT);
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
        // A finishing map leaves no paused trip, and onDestroy resets this flag; it stays true
        // only while the screen is backgrounded.
        editor.putBoolean(IS_PAUSE_TRIP, !isFinishing());
        editor.putBoolean("showRateShop", false);
        editor.apply();
        // The paused position is kept in Singleton so the service or a resumed screen can continue
        // from it.
        Singleton.getInstance().isPauseMode = !isFinishing();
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
        editor.putBoolean("isPauseTrip", !isFinishing());
        editor.apply();
        Singleton.getInstance().isPauseMode = !isFinishing();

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
        rutoNetworkController.request(RutoNetworkController.API_RMV_RPOINT, this, bundle, false);
    }

    public void showCloseAlert() {
        LogUtil.d(TAG, "showCloseAlert()");
        // No dialog is built once the activity is finishing, which avoids showing a window on a
        // closing activity. mContext is cast to Activity, so it must be an Activity.
        if (!((Activity) mContext).isFinishing()) {
            android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(mContext);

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
            android.app.AlertDialog alertDialog = alertDialogBuilder.create();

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

    public TextView txtTimer;
    public Animation progressAnimation2;

    public void showNoInternet(boolean jsonAcking) {


        // Reuses the shared dialog field, so a later dialog built the same way replaces this
        // reference.
        dialog = new Dialog(NavigationMap.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogLayoutParams = dialog.getWindow().getAttributes();
        dialogLayoutParams.gravity = Gravity.CENTER;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.show_offline);
        TextView btnOkay = (TextView) dialog.findViewById(R.id.retryBtn);
        btnOkay.setText("Ok");
        btnOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Closing the dialog also ends the activity, unlike showNoInternetDriveNow, which
                // only dismisses it.
                finish();
            }
        });
        dialog.show();

    }

    public void showNoInternetDriveNow(boolean jsonAcking) {


        dialog = new Dialog(NavigationMap.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogLayoutParams = dialog.getWindow().getAttributes();
        dialogLayoutParams.gravity = Gravity.CENTER;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.show_offline);
        TextView btnOkay = (TextView) dialog.findViewById(R.id.retryBtn);
        btnOkay.setText("Ok");
        btnOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the dialog goes away; the activity stays open so the user can continue.
                dialog.dismiss();

            }
        });
        dialog.show();

    }

    public void showNoInternetforCompletedTripDialog(String message) {

        // Built from mContext, so mContext must be set before this is called.
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(mContext);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setTitle("No Internet Connection");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // OK hands control to a ClosePopup task; the dialog itself cannot be cancelled
                // with Back because it is not cancelable.
                new ClosePopup().execute();
            }
        });
        android.app.AlertDialog dialog = builder.create();
        dialog.show();

    }

    public void showNoRouteDialog(String message) {

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(NavigationMap.this);
        builder.setCancelable(false);
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Acknowledging the missing route sends the user back to the home screen and
                // finishes this activity.
                Intent intent = new Intent(NavigationMap.this, HomeActionBarActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent);
                finish();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
            }
        });
        builder.show();
    }


    /**
     * Shows retry option when internet if not available
     */
    public void showSnack(final int actionCode, final int loopCount, boolean isConnError, final boolean isOutOfRoute) {


        LogUtil.d("NavigationMap", "showSnack()");

        // Non-cancelable dialog, so the user must pick retry or cancel; the layout's default title
        // and text apply unless the flags below replace them.
        dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogLayoutParams = dialog.getWindow().getAttributes();
        dialogLayoutParams.gravity = Gravity.CENTER;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        View layout = getLayoutInflater().inflate(R.layout.internet_dialog, null);
        dialog.setContentView(layout);

        final Button btnOkay = (Button) dialog.findViewById(R.id.retryBtn);

        final Button btnCancel = (Button) dialog.findViewById(R.id.cancelBtn);

        if (isConnError) {
            TextView textTitle = layout.findViewById(R.id.no_conn_title);
            TextView textDesc = layout.findViewById(R.id.no_conn_desc);
            textTitle.setText("Unable to connect to server");
            textDesc.setText("Unable to connect to server, please try again");
        }
        // Checked after the connection-error branch, so when both flags are true the out-of-route
        // texts and the Yes/No labels win.
        if (isOutOfRoute) {
            TextView textTitle = layout.findViewById(R.id.no_conn_title);
            TextView textDesc = layout.findViewById(R.id.no_conn_desc);
            textTitle.setText("Out of route");
            textDesc.setText("You are out of route, do you want to re-route");
            btnOkay.setText("Yes");
            btnCancel.setText("No");
        }


        dialog.show();


        btnOkay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Retry only acts while connected; otherwise a toast is shown and the dialog stays
                // open for another attempt.
                if (Connectivity.isConnected(getContext(NavigationMap.this))) {
                    dialog.dismiss();
                    // Shows the data-fetching layout and starts the progress animation before the
                    // request starts, so the user sees loading while the chosen step runs.
                    mDataFetchingLay.setVisibility(View.VISIBLE);
                    connectionImage.setVisibility(View.GONE);
                    bottomLayout3.setVisibility(View.GONE);

                    progress_image.startAnimation(progressAnimation);

                    // The action code picks which step to repeat; a code not listed here still
                    // dismisses the dialog and shows the loading layout but starts no request.
                    switch (actionCode) {
                        case 14:
                            LogUtil.d("NavigationMap", "NO_CONNECTION_LOOP_COUNT ");

                            // The feature flag decides between loading waypoints for the whole
                            // line and downloading them loop by loop starting at loopCount.
                            if (Feature.isEnabled(Feature.WAYPOINTS_FOR_LINEDATA))
                                loadWayPointsForLine(NavigationMap.this);
                            else
                                downloadWayPointsForLoop(NavigationMap.this, loopCount);
                            break;

                        case 12:
                            refreshWayPoints(NavigationMap.this,true);
                            break;

                        case 15:
                            LogUtil.d("NavigationMap", "OUT_OF_ROUTE");
                            // Opens PlanDriveTravelto and clears the stored navigation data before
                            // finishing, so the route is planned again from scratch.
                            Intent intent = new Intent(NavigationMap.this,PlanDriveTravelto.class);
                            startActivity(intent);
                            clearAllData();
                            finish();
                            break;
                        case 11:
                            LogUtil.d("NavigationMap", "Showsnack-CallgetDataAgain");
                            // Requests data again for the path at currentPathIndex in the stored
                            // path list.
                            getData((PathModel) getPathList(NavigationMap.this).get(currentPathIndex));
                            break;
                        case 13:
                            LogUtil.d("NavigationMap", "Showsnack-CallParallelism Again");
                            Parallelism(Singleton.getInstance().loopCount);
                            break;
                    }
                } else {
                    Toast.makeText(getContext(NavigationMap.this), "Turn on Internet Connection", Toast.LENGTH_SHORT).show();
                }

            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();

                // Any cancel marks the service as not running before leaving.
                setServiceRunning(NavigationMap.this, false);

                if(isOutOfRoute) {

                    Intent intent = new Intent(NavigationMap.this,HomeActionBarActivity.class);
                    startActivity(intent);
                    clearAllData();
                    // On the out-of-route branch the user goes home after clearAllData, and
                    // finishAffinity closes every activity of this task in the stack below, not
                    // just this one.
                    finishAffinity();
                }
                else {
                    finish();

                }

            }
        });


    }


    public void showTips() {

        // The preference defaults to true, so the first run shows tip set 6 and stores false;
        // every later run shows tip set 12.
        boolean myFirstTime = mSharedPref.getBoolean("navi_my_first_time", true);
        if (myFirstTime) {
            Tips.getInstance().showTips(this, 6);
            mSharedPref.edit().putBoolean("navi_my_first_time", false).apply();
        } else {
            Tips.getInstance().showTips(this, 12);
        }
    }

    public void showWayPointDialog(float distance, final WayPointsModel wayPointData) {
        LogUtil.d("NavigationMap", "showWayPointDialog()");

        // Speaks "<name> ahead"; QUEUE_FLUSH drops any utterance still pending so only the newest
        // alert is heard.
        String message = wayPointData.name + " ahead";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//Android-5 and later
            // API 21 and later need an utterance id, taken here from the activity's hash code;
            // older versions use the three-argument speak call.
            String utteranceId = hashCode() + "";
            mTextToSpeech.speak(message, TextToSpeech.QUEUE_FLUSH, null, utteranceId);
        } else {
            mTextToSpeech.speak(message, TextToSpeech.QUEUE_FLUSH, null);
        }

        final Dialog dialog = new Dialog(NavigationMap.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogLayoutParams = dialog.getWindow().getAttributes();
        // Anchored at the bottom centre and cancelable, so the driver can dismiss it by tapping
        // outside or pressing Back.
        dialogLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        View layout = getLayoutInflater().inflate(R.layout.view_bottom_navigation_popup, null);
        dialog.setContentView(layout);

        TextView wpName = layout.findViewById(R.id.textView33);
        TextView alertDistance = layout.findViewById(R.id.textView34);
        ImageView logo = layout.findViewById(R.id.imageView22);

        // Integer maths floors the value: with mAlertDistance 2100, addedVia is 2000 and km is 2;
        // with 1599 it is 1499 and km is 1.
        int addedVia = mAlertDistance - 100;
        int km = addedVia / 1000;

        alertDistance.setText(km + " Km ahead");
        wpName.setText("" + wayPointData.name);
        // A non-empty promo keeps the same distance text but changes the name line to an offers
        // message.
        if(wayPointData.promo!=null && !wayPointData.promo.equals("")) {
            alertDistance.setText(km + " Km ahead");
            wpName.setText("Offers available on " + wayPointData.name);
        }
        // The icon is picked from the waypoint's category id through getCenterResource and loaded
        // by Picasso.
        Picasso.get().load(getCenterResource(wayPointData.category_id)).into(logo);


        dialog.show();
        // The shown dialog is passed to alertAutoDiscard.
        alertAutoDiscard(dialog);
    }



    public boolean sidebarUpdateCheck() {
        /*
          Check if the distance between the last sidebar location and the current location is at least 100 meters.
        */
        LogUtil.d("NavigationMap", "sidebarUpdateCheck");
        // No sidebar fix yet, or the very same Location object as the current one, counts as no
        // move.
        if(mSidebarLoc == null || mSidebarLoc == mCurrentLocation) return false;
        float[] distanceTo = new float[1];
        Location.distanceBetween(mSidebarLoc.getLatitude(), mSidebarLoc.getLongitude(),
                mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude(), distanceTo);
        // Returns true from 100 metres upward; for example, 99.9 m gives false and exactly 100 m
        // gives true.
        if(!(distanceTo[0] < 100)) {
            return true;
        }
        else return false;
    }

    /**
     * Sorts the given list in place, ascending by distanceFromSatrt, then appends it to wayPoints
     * without clearing it, so repeated calls add to the existing entries.
     */
    public void sortedWaypoints(ArrayList<WayPointsModel> list) {
        // Sorts by distance from the start, then appends to all waypoints
        Collections.sort(list, new Comparator<WayPointsModel>() {
            @Override
            public int compare(WayPointsModel model, WayPointsModel t1) {
                double distanceFromStart = model.distanceFromSatrt;
                double otherDistanceFromStart = t1.distanceFromSatrt;
                // Explicit comparisons keep fractional differences, such as 0.4 m, which an int
                // subtraction of the doubles would truncate to zero.
                if (distanceFromStart > otherDistanceFromStart) {
                    return 1;
                }
                if (distanceFromStart < otherDistanceFromStart) {
                    return -1;
                }
                return 0;
            }
        });
        wayPoints.addAll(list);
    }

    public void startLocationUpdates() {
        LogUtil.d("NavigationMap", "startLocationUpdates ");
        // Nothing is registered until the API client is connected, so this must run after the
        // connection callback.
        if (!googleApiClient.isConnected()) {
            LogUtil.d("NavigationMap", "startLocationUpdates mGoogleApiClient is not connected yet");
            return;
        }
        // Returns only when both fine and coarse location are denied; either one granted is enough
        // to go on.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (locationRequest != null) {
            // Registers this activity as the LocationListener, then seeds mCurrentLocation, the
            // singleton and mBearing from the last known fix so work can begin before the first
            // update arrives.
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
            Location location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            if (location != null) {
                Singleton.getInstance().mCurrentLocation = location;
                mCurrentLocation = location;
                mBearing = mCurrentLocation.getBearing();
            }
        }
        // Starts the location timer only once, while mLocTimer is still null.
        if(mLocTimer == null) {
            locUpdateTimer();
        }

    }

    public void toggleDisableDialog() {
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setMessage(R.string.toggle_disable);
        adb.setPositiveButton("DISABLE AND OPEN", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Disabling clears the toggle-off and quick-filter settings, runs toggleFilter
                // once with the current isToggleOff value, and then slides up the quick filter
                // panel.
                setToggleOff(NavigationMap.this, false);
                setQuickFilter(NavigationMap.this,false);
                toggleFilter();
                dialog.dismiss();
                invokeQuickFilterSlideUp(NavigationMap.this);
            }
        });
        adb.setNegativeButton("CANCEL",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        adb.show();
    }

    public void toggleFilter() {

        /*
        This is used for quick filter
         */
        LogUtil.d("NavigationMap", "toggleFilter() " + isToggleOff);

        // Each call flips the display: with isToggleOff true it sorts and shows rest points and
        // labels the button "Planned"; otherwise it shows all waypoints and labels it "All stops".
        if (isToggleOff) {
            if (restPoints != null) {
                // Rest points are ordered by distance before filtering so they appear nearest
                // first.
                toggleSort();
                isRestPointsShown = true;
                new FilterData(true, true, restPoints).execute();
                LogUtil.d("NavigationMap", "toggleFilter() Only Restpoints filtered");
                isToggleOff = false;
                filterButtonView.setText("Planned");
            } else
                LogUtil.d("NavigationMap", "restPoints_isEmpty");

        } else {
            if (filteredWayPoints != null) {
                isRestPointsShown = false;
                new FilterData(true, true, wayPoints).execute();
                LogUtil.d("NavigationMap", "toggleFilter() All waypoints filtered");
                filterButtonView.setText("All stops");
                isToggleOff = true;
            } else
                LogUtil.d("NavigationMap", "wayPoints_isEmpty");
        }
        // Runs on every call, even when neither list was filtered.
        updateToggleUI();
    }

    public void toggleSort() {
        if (restPoints.size() > 0) {
            LogUtil.d("NavigationMap", "toggleSort");
            Collections.sort(restPoints, new Comparator<WayPointsModel>() {
                @Override
                public int compare(WayPointsModel model, WayPointsModel t1) {
                    // Each distance string is parsed and rounded to a whole number with the "##"
                    // pattern, which uses half-even rounding by default, and the two are
                    // subtracted: "12.6" becomes 13 and "12.5" becomes 12.
                    return Integer.parseInt(new DecimalFormat("##").format(Double.parseDouble(model.distance))) - Integer.parseInt(new DecimalFormat("##").format(Double.parseDouble(t1.distance)));
                }
            });
        }
    }

    public void updateAndMarkAsCrossed(WayPointsModel wayPointsModel, int reachedOffset) {
        /*
        Process: Update Toatal WayPoints List and Filtered List.
         */
        LogUtil.d("NavigationMap", "updateAndMarkAsCrossed");
        try {
            // Relies on WayPointsModel equality to find the model in the full list; a model that
            // is not found returns before the UI message is sent.
            int index = wayPoints.indexOf(wayPointsModel);
            LogUtil.d("NavigationMap","updateAndMarkAsCrossed::"+wayPointsModel+"::"+index);
            if (index == -1) {
                LogUtil.d("NavigationMap","updateAndMarkAsCorssed index is invalid");
                return;
            }
            // Marks every waypoint from the start up to and including the matched one, so skipped
            // stops are crossed too; only newly crossed ones are written to the database.
            for (int subIndex = 0; subIndex <= index; subIndex++) {
                if (wayPoints.size() == 0) break;
                WayPointsModel model = wayPoints.get(subIndex);
                if (!model.isCrossed) {
                    model.isCrossed = true;
                    dbHandler.updateWaypointCrossed(model);
                }
            }
            // An offset of 0 drops just the head; an offset n drops the first n entries, for
            // example 3 of 5 leaves 2, but only when at least n remain, otherwise nothing is
            // removed.
            if (reachedOffset == 0 && filteredWayPoints.size() > 0) {
                filteredWayPoints.remove(0);
            } else if (reachedOffset > 0 && filteredWayPoints.size() >= reachedOffset) {
                filteredWayPoints.subList(0, reachedOffset).clear();
            }
            // mLastId moves to the new head, and keeps its old value if the list became empty.
            if (filteredWayPoints.size() > 0)
            mLastId = filteredWayPoints.get(0).id;
        } catch (IllegalStateException ex) {
            LogUtil.d("NavigationMap", "updateAndMarkAsCorssed() IllegalStateException:" + ex.getLocalizedMessage());
        }
        // Sent even after a caught IllegalStateException, so mUiHandler receives a message with
        // what 11 whenever the waypoint was found.
        Message message = Message.obtain();
        message.what = 11;
        mUiHandler.sendMessage(message);
    }


    public void updateAndMarkAsReached(WayPointsModel wayPointsModel, int reachedOffset) {
        /*
        Process: Update Toatal WayPoints List.
         */
        LogUtil.d("NavigationMap", "updateAndMarkAsReached");

        int index =  wayPoints.indexOf(wayPointsModel);
        if (index == -1) {
            LogUtil.d("NavigationMap","updateAndMarkAsReached index is invalid");
            return;
        }
        // Sets isReached on every waypoint up to and including the matched one, in memory only,
        // then runs getCrossedWaypoint.
        for (int subIndex = 0; subIndex <= index; subIndex++) {
            if (wayPoints.size() == 0) break;
            WayPointsModel model = wayPoints.get(subIndex);
            if (!model.isReached) {
                model.isReached = true;
            }
        }

        getCrossedWaypoint();

    }


    //METHOD NAME : updateCameraForPolyLine()
    //DESCRIPTION : This method will calculate the LatLngBounds and set to new position for Camera.

    public void updateCameraForPolyLine() {

        // Skips camera work once the activity is finishing.
        if(!isFinishing()) {

            LogUtil.d("NavigationMap", "updateCameraForPolyLine from starting point and destination.");

            // A start latitude of 0 is treated as no start place, and the camera is left
            // unchanged.
            if(Singleton.getInstance().mStartPlacesModel.mLatitude != 0) {
                LatLng StartLatLng = new LatLng(Singleton.getInstance().mStartPlacesModel.mLatitude, Singleton.getInstance().mStartPlacesModel.mLongitude);
                // The bounds cover only the start and destination places, not the waypoints
                // between them.
                LatLng MidLatLng = new LatLng(Singleton.getInstance().mToPlacesModel.mLatitude, Singleton.getInstance().mToPlacesModel.mLongitude);
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                builder.include(StartLatLng);
                builder.include(MidLatLng);
                LatLngBounds bounds = builder.build();
                LogUtil.d("NavigationMap", "mMap.moveCamera");
                int width = getResources().getDisplayMetrics().widthPixels;
                int height = getResources().getDisplayMetrics().heightPixels;
                double padding = 0.12;
                // Padding is 12 percent of the screen width on each side; for example, a 1080 px
                // wide screen gives (int)129.6 = 129 px.
                mMap.animateCamera(CameraUpdateFactory
                        .newLatLngBounds(bounds, width, height, (int) (width * padding)));

            }

        }
    }

    /**
     * Adds all the Data and Updates the UI. Before Updating the UI the code will check if Navigation drawer is open or not.
     */
    public void updateListView() {
        LogUtil.d("NavigationMap", "updateListView ");
        if(isDrawerOpen) {
            LogUtil.d("NavigationMap", "updateListView return isDrawerOpen");
            return;
        }

        if (mWpUiList == null) mWpUiList = new ArrayList<WayPointsModel>();
        // The copy is made under the list's lock, so code that also synchronizes on mWpUiList
        // never sees a half-filled list.
        synchronized (mWpUiList) {
            mWpUiList.clear();
            mWpUiList.addAll(filteredWayPoints);
        }

        // Both adapters are created lazily on first use and afterwards receive the same mWpUiList
        // instance through setItems.
        if (adapter == null) {
            adapter = new RightNavigationViewAdapter(mContext, mWpUiList, this);
            mList.setAdapter(adapter);
        } else {
            adapter.setItems(mWpUiList);
        }
        adapter.notifyDataSetChanged();

        if (mSideListAdapter == null)
        {
            mSideListAdapter = new NavWayPointListAdapter(mContext, mWpUiList, this,isDriveLater);
            mSubRecycleView.setAdapter(mSideListAdapter);
        }
        else
        {
            mSideListAdapter.setItems(mWpUiList);
        }
        mSideListAdapter.notifyDataSetChanged();

        // Invalidating both views forces a redraw after the data change.
        mList.invalidateViews();
        mSubRecycleView.invalidate();

    }
    public void updateOfferView() {
        // Only the exact string "1" counts as coupons available; it checks the offers box and
        // colours its label blue, and any other value unchecks it with grey text.
        boolean coupon = Singleton.getInstance().couponsAvailable.equals("1");
        if(coupon) {
            mOffersText.setTextColor(ContextCompat.getColor(this,R.color.bottomblue));
            mOffers.setChecked(true);
        } else {
            mOffersText.setTextColor(ContextCompat.getColor(this,R.color.darkgreyCode));
            mOffers.setChecked(false);
        }
    }

    public Animation loadingAnimation;
    public ImageView actionImage;
    public TextView summaryText;


    /**
     * Every call adds a separate polyline to mMap, built from toLatLng alone and styled 17 px
     * wide, in a fixed colour and geodesic; no reference to it is kept, so it is only removed by
     * clearing the whole map.
     */
    public void updatePolyLine(LatLng toLatLng) {
        LogUtil.d(TAG, "updatePolyLine(LatLng toLatLon)");
        PolylineOptions recPolyLineOptions = new PolylineOptions();
        recPolyLineOptions.add(toLatLng);
        recPolyLineOptions.width(17).color(Color.parseColor("#1A237E")).geodesic(true);
        mMap.addPolyline(recPolyLineOptions.geodesic(true));
    }


    /**
     * Picks one of three icons by priority: drawer open, then rest points shown, otherwise the
     * plain icon.
     */
    public void updateToggleUI() {
        if (isDrawerOpen) {
            toggleBtn.setImageResource(R.drawable.show_selected_route_disabled);
        } else if (isRestPointsShown) {
            toggleBtn.setImageResource(R.drawable.show_selected_route_active);
        }else{
            toggleBtn.setImageResource(R.drawable.show_selected_route);
        }
    }


    /**
     * Carries one marker's data from a background doInBackground to onProgressUpdate on the UI
     * thread. When clearAll is true the object is a command to wipe and redraw the map, and the
     * other fields are ignored. index is the marker's running number and is stored against the
     * created Marker.
     */
    public class MarkerData {

        public LatLng position;
        public String snippet;
        public String title;
        public BitmapDescriptor icon;
        public int index;
        public boolean clearAll;
    }

    /**
     * Reads stored location history on a worker thread, turns it into a JSON array, and then on
     * the UI thread sends it with the current position through RutoNetworkController as request
     * 1004, with this activity as the listener.
     */
    private class updateLocHistory extends AsyncTask<Void, Void, JSONArray> {

        public updateLocHistory() {}

        @Override
        public JSONArray doInBackground(Void... voids) {
            ArrayList<LocHistoryModel> locHisList = new ArrayList<>();
            try {
                // If the database read throws, the list stays empty and the task carries on with
                // no history.
                locHisList = dbHandler.getLocHistory();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Stays null when there is no history; onPostExecute appends "" to it, so the server
            // then receives the literal text "null" rather than an empty array.
            JSONArray locHisData = null;
            if (locHisList.size() > 0) {

                locHisData = new JSONArray();
                for (int i = 0; i < locHisList.size(); i++) {

                    locHisData.put(locHisList.get(i).getJSONObject());
                }


            }
            return locHisData;

        }

        @Override
        public void onPostExecute(JSONArray LocHisData) {
            String lat = String.valueOf(getCurrentLocation(NavigationMap.this).getLatitude());
            String lon = String.valueOf(getCurrentLocation(NavigationMap.this).getLongitude());
            // The user id is refreshed from the "id" setting before it is read back for the
            // request, so the request uses the current stored value.
            setUserId(NavigationMap.this,SettingsUtils.getInstance().getValue("id", ""));

            Bundle requestParams = new Bundle();
            requestParams.putString("user_id", getUserId(NavigationMap.this));
            requestParams.putString("route_id", Singleton.getInstance().routeId);
            requestParams.putString("latitude", lat);
            requestParams.putString("longitude", lon);
            requestParams.putString("loc_history", LocHisData + "");

            new RutoNetworkController(NavigationMap.this).request(RutoNetworkController.API_GET_PROMO, NavigationMap.this, requestParams, false);


            super.onPostExecute(LocHisData);
        }
    }

    /**
     * Selects points from sourcePoints into filteredWayPoints on a worker thread. It then
     * publishes one MarkerData per selected point, and onProgressUpdate draws each one on the map.
     * With isAllCategories true it first clears the map and the selection; otherwise matches are
     * added to whatever is already selected.
     */
    public class FilterData extends AsyncTask<Void, MarkerData, Boolean> {

        public ArrayList<WayPointsModel> sourcePoints;
        public boolean isAllCategories = false;
        public boolean showFirst = true;
        /**
         * Written on the worker thread and read in onProgressUpdate, so the search view and camera
         * step runs only for the first marker of a run.
         */
        public boolean markersShown = false;

        public FilterData(boolean showFirst, boolean isAllCategories, ArrayList<WayPointsModel> points) {
            this.sourcePoints = points;
            this.isAllCategories = isAllCategories;
            this.showFirst = showFirst;
        }

        @Override
        public Boolean doInBackground(Void... voids) {

            // The preference holds category ids joined by "|"; the default "1" selects only
            // category "1". For example "1|3|" yields the keys "1" and "3", and empty pieces are
            // skipped.
            String filteredCategoriesString = getSharedPref(NavigationMap.this).getString("filtered_categories", "1");

            HashMap<String, Boolean> filteredCategories = new HashMap<>();
            LogUtil.d(TAG, "FilterData " + filteredCategoriesString + " isAll: " + isAllCategories);


            if (filteredCategoriesString != null) {
                for (String string : filteredCategoriesString.split("\\|")) {
                    if (!string.isEmpty() && !string.equals("|")) {

                        filteredCategories.put(string, true);
                    }
                }
            }


            // When the number of selected categories equals fCategorySize and is nonzero,
            // selectedAll is set; when it is smaller, selectedAll is cleared. A larger count, or
            // both being zero, leaves the flag as it was. For example, 3 of 3 selected sets it,
            // and 2 of 3 clears it.
            int selectedSize = Singleton.getInstance().fCategorySize;

            if (filteredCategories.keySet().size() == selectedSize && selectedSize != 0){
                Singleton.getInstance().selectedAll = true;

            }else if (filteredCategories.keySet().size() < selectedSize ){
                Singleton.getInstance().selectedAll = false;

            }


            getSharedPreferences("mapMode", 0).edit().putString("mapMode", "Drive").apply();
            // The clear command is queued before any marker updates, so the UI thread wipes the
            // map before drawing new markers. The list itself is emptied at once on this thread.
            if (isAllCategories) {
                MarkerData data = new MarkerData();
                data.clearAll = true;
                publishProgress(data);
                filteredWayPoints.clear();
            }

            String couponsAvailable = Singleton.getInstance().couponsAvailable;
            String locate = Singleton.getInstance().mapLeftz;
            double rating = Singleton.getInstance().fRating;
            boolean rutoSuggestAvailable = Singleton.getInstance().rutoSuggest;

            // With no category selected nothing is chosen and no marker is published, but
            // onPostExecute still runs, because it ignores the returned value.
            if (filteredCategories.size() == 0){
                return false;
            }


            // In rest points mode every rest point is added, with no category or criteria checks.
            if (isShowingRestPoints(NavigationMap.this)) {
                filteredWayPoints.addAll(restPoints);
            } else {

                for (WayPointsModel model : sourcePoints) {

                    String id = model.category_id;

                    String promo = model.promo;
                    // A missing, empty, blank or unparsable average counts as a rating of 0, so
                    // such shops fail any rating filter with a threshold above 0.
                    double MyRating = 0;
                    try {
                        if (!model.average.isEmpty() && !model.average.equals(null) && !model.average.equals(" "))
                            MyRating = Double.parseDouble(model.average);
                    } catch (NumberFormatException | NullPointerException ifError) {
                        MyRating = 0;
                    }

                    // A point must be in a selected category, not crossed, and not already chosen;
                    // the last check keeps repeated runs without isAllCategories from adding
                    // duplicates.
                    if (filteredCategories.containsKey(id) && !model.isCrossed && !filteredWayPoints.contains(model)) {

                        // The branches cover every mix of suggestion, rating filter and coupons
                        // equal to "1", except all three off. Each branch applies its test only to
                        // category "1" and then continues, so category "1" never reaches the
                        // unconditional add below, while every other category is added. For
                        // example, with only coupons on, a category "1" shop with no promo and an
                        // empty ruto_offer is skipped, and a category "2" shop is added. A coupons
                        // value other than "0", "" or "1" matches no branch and falls to the
                        // default.
                        if(rutoSuggestAvailable && !Singleton.getInstance().filteredRating && (couponsAvailable.equals("0") || couponsAvailable.equals(""))) {


                            if (model.category_id.equals("1") && model.ruto_suggest.equals("1")) {
                                filteredWayPoints.add(model);
                            }
                            if(model.category_id.equals("1")) {
                                continue;
                            }

                        } else

                        if(couponsAvailable.equals("1") && !Singleton.getInstance().filteredRating && !rutoSuggestAvailable){
                            LogUtil.d(TAG, "only coupons");
                            // A point passes the coupon test when it has a non-empty promo or a
                            // non-empty ruto_offer.
                            if ((promo != null && !promo.isEmpty()) || (!model.ruto_offer.equals("") && !model.ruto_offer.equals(null) && !model.ruto_offer.isEmpty())) {
                                filteredWayPoints.add(model);
                            }
                            if(model.category_id.equals("1")) {
                                continue;
                            }

                        } else

                        if(couponsAvailable.equals("1") && Singleton.getInstance().filteredRating && !rutoSuggestAvailable){
                            LogUtil.d(TAG, "both rating and coupons");
                            if (model.category_id.equals("1") && MyRating >= rating && ((promo != null && !promo.isEmpty()) || (!model.ruto_offer.equals("") && !model.ruto_offer.equals(null) && !model.ruto_offer.isEmpty()))) {
                                filteredWayPoints.add(model);
                            }
                            if(model.category_id.equals("1")){
                                continue;
                            }

                        }else

                        if(Singleton.getInstance().filteredRating && (couponsAvailable.equals("0") || couponsAvailable.equals("")) && !rutoSuggestAvailable) {
                            LogUtil.d(TAG, "only rating");
                            if (model.category_id.equals("1") && MyRating >= rating) {

                                filteredWayPoints.add(model);
                            }
                            if(model.category_id.equals("1")) {
                                continue;
                            }

                        } else

                        if(rutoSuggestAvailable && Singleton.getInstance().filteredRating && (couponsAvailable.equals("0") || couponsAvailable.equals(""))) {

                            if (model.category_id.equals("1") && MyRating >= rating && model.ruto_suggest.equals("1")) {
                                filteredWayPoints.add(model);
                            }
                            if(model.category_id.equals("1")) {
                                continue;
                            }

                        } else

                        if(rutoSuggestAvailable && !Singleton.getInstance().filteredRating && couponsAvailable.equals("1")) {

                            if (model.category_id.equals("1") && model.ruto_suggest.equals("1") && (
                                        (promo != null && !promo.isEmpty()) ||  (!model.ruto_offer.equals("") && !model.ruto_offer.equals(null) && !model.ruto_offer.isEmpty()))) {
                                filteredWayPoints.add(model);
                            }
                            if(model.category_id.equals("1")) {
                                continue;
                            }

                        } else

                        if(rutoSuggestAvailable && Singleton.getInstance().filteredRating && couponsAvailable.equals("1")) {

                            if (model.category_id.equals("1") && MyRating >= rating && model.ruto_suggest.equals("1") && (
                                        (promo != null && !promo.isEmpty()) || (!model.ruto_offer.equals("") && !model.ruto_offer.equals(null) && !model.ruto_offer.isEmpty())))

                            {
                                filteredWayPoints.add(model);
                            }
                            if(model.category_id.equals("1")) {
                                continue;
                            }

                        }

                        else{
                                LogUtil.d(TAG, "Default");
                            }



                        // Reached by every category other than "1" in the branches above, and by
                        // all categories in the default branch.
                        filteredWayPoints.add(model);
                    }


                }
            }


            // Set before publishing, so the first marker published below triggers the one-time
            // search view and camera step.
            markersShown = true;

            // If another task changes filteredWayPoints during this loop, the loop stops at the
            // ConcurrentModificationException and the remaining markers are not drawn, while the
            // task still returns true.
            try {
                int count = 0;
                for (WayPointsModel model : filteredWayPoints) {

                    double wayPointLat = Double.parseDouble(model.latitude); // way point lat
                    double wayPointLon = Double.parseDouble(model.longitude); // way point lon
                    LatLng wayPointLatLng = new LatLng(wayPointLat, wayPointLon);
                    String catId = model.category_id;
                    // Points with an empty category id get no marker and do not advance count, so
                    // index counts drawn markers rather than list positions.
                    if (!catId.equals("")) {

                        int catId_int = Integer.parseInt(catId);
                        int iconFromCatId = getWayPointIcon(catId_int);
                        BitmapDescriptor iconBmp = BitmapDescriptorFactory.fromResource(iconFromCatId);
                        String timings = "";

                        // Status "1" means open: fulltime "1" gives "Open 24hrs", and otherwise a
                        // non-empty timing other than "-" gives "Opens at" plus the time. If
                        // neither applies the snippet stays empty. Any other status gives "Closed
                        // Now".
                        if (model.status.equals("1")) {

                            if (model.fulltime.equals("1"))
                                timings = "Open 24hrs";
                            else if (!model.timings.isEmpty() && !model.timings.equals("-"))
                                timings = "Opens at " + model.timings;


                        } else {
                            timings = "Closed Now";
                        }


                        MarkerData data = new MarkerData();
                        data.snippet = timings;
                        data.title = model.name;
                        data.icon = iconBmp;
                        data.position = wayPointLatLng;
                        data.index = count;
                        publishProgress(data);
                        count++;


                    }
                }
            } catch (ConcurrentModificationException ignored) {

            }


            return true;
        }

        @Override
        public void onPostExecute(Boolean success) {

            // Posts message 11 to the UI handler; the same message is sent after promos are
            // merged.
            Message msg = Message.obtain();
            msg.what = 11;
            getUiHandler(NavigationMap.this).sendMessage(msg);

            setNeedFilter(NavigationMap.this,false);
            // The quick filter is slid up only the first time, and the flag set next prevents it
            // from opening again.
            if (!isQuickFilterEnabled(NavigationMap.this)){
                invokeQuickFilterSlideUp(NavigationMap.this);
                setQuickFilter(NavigationMap.this,true);
            }

        }

        /**
         * Each publishProgress call above passes exactly one MarkerData, so only the first element
         * is read.
         */
        @Override
        public void onProgressUpdate(MarkerData... updatedData) {
            super.onProgressUpdate(updatedData);

            if (updatedData == null)
                return;
            MarkerData data = updatedData[0];



            // The map is cleared, the route line is redrawn and the current location marker is
            // recreated, in that order. The step is skipped if there is no map yet, but the method
            // still returns, so no marker is added.
            if (data != null && data.clearAll) {
                if (getGoogleMap(NavigationMap.this) != null) {
                    getGoogleMap(NavigationMap.this).clear();
                    invokeDrawMapLine(NavigationMap.this);
                    currentMarker = null;
                    invokeUpdateMarker(NavigationMap.this, getCurrentLocation(NavigationMap.this));
                }
                return;
            }


            if (data != null) {
                Marker mi = getGoogleMap(NavigationMap.this).addMarker(new MarkerOptions()
                        .position(data.position)
                        .title(data.title)
                        .snippet(data.snippet)
                        .icon(data.icon));

                // Stores the marker's index under the Marker object so the index can later be
                // looked up from a marker.
                getMarkerHashMap(NavigationMap.this).put(mi, data.index);

                // the first marker shown reveals the search view and moves the camera
                if (markersShown){
                    markersShown = false;
                    getSearchView(NavigationMap.this).setVisibility(View.VISIBLE);
                    updateViewAndCamera(NavigationMap.this,showFirst);
                }
            }

        }
    }

    /**
     * Merges promo results into wayPoints on a worker thread. The constructor argument must be a
     * PromoModelJs, because doInBackground casts it, and any other type fails with
     * ClassCastException.
     */
    public class UpdatePromo extends AsyncTask<Void,Void,Object>
    {
        public Object promo;

        public UpdatePromo(Object promo){
            this.promo = promo;
        }

        @Override
        public Void doInBackground(Void... voids) {
            PromoModelJs promoData = (PromoModelJs) promo;

            String status = promoData.status;
            String msg = promoData.msg;
            // Status "5" shows the session dialog with the server's message, and processing still
            // continues below.
            if(status.equals("5"))
            {

                SessionExpired sessionExpired = new SessionExpired();
                sessionExpired.showSessionDialog(msg,NavigationMap.this);

            }

            if(promoData.data != null)
            {

                // Each waypoint takes the promo of every entry whose shop_id matches its id, so if
                // several entries match, the last one wins.
                for (WayPointsModel waypoint : wayPoints)
                {

                    for (PromoInfo promoInfo : promoData.data)
                    {

                        if (waypoint.id == promoInfo.shop_id)
                        {
                            waypoint.promo = promoInfo.promo;

                        }
                    }
                }
                Message msg1 = Message.obtain();
                msg1.what = 11;
                getUiHandler(NavigationMap.this).sendMessage(msg1);


            }
            // The time field must be a whole number; it is compared with the stored promo time,
            // and a timer is rescheduled only when the value differs and a timer already exists.
            int timeFromServer = Integer.parseInt(promoData.time);
            if(timeFromServer != getPromoTime(NavigationMap.this) && getPromoTimer(NavigationMap.this) != null) {
                // restart the promo timer with the server's interval
                setPromoTime(NavigationMap.this,timeFromServer);
                getPromoTimer(NavigationMap.this).cancel();
                invokeSchedulePromoTimer(NavigationMap.this);

            }



            return null;
        }
    }


    /**
     * Saves the current route for later on the server, then shows the outcome and returns to the
     * home screen, closing this task's activities.
     */
    public class SaveTripData extends AsyncTask<Void, Void, String> {

        public String resultMessage;

        @Override
        public String doInBackground(Void... voids) {
            ServiceHandler serviceHandler;
            try {

                // The id from the "Roto" preferences is used first; an empty value or "0" falls
                // back to the "id" setting.
                String userId = getSharedPreferences("Roto", 0).getString("Id", "0");

                if (userId.isEmpty() || userId.equals("0")) {
                    userId = SettingsUtils.getInstance().getValue("id", "");
                }
                serviceHandler = new ServiceHandler();
                String jsonStr = serviceHandler.makeServiceCall(SettingsUtils.Save_For_Later + Singleton.getInstance().routeId + "/" + userId, 1, null);

                LogUtil.d("NavigationMap", "result::" + jsonStr);

                // Local trip data is cleared right after the call returns, before the response is
                // read, whatever the result turns out to be.
                clearAllData();

                if (jsonStr != null) {

                    try {

                        JSONObject checkInData = new JSONObject(jsonStr.trim());
                        String status = checkInData.getString("status");
                        status = checkInData.getString("status");

                        // Status "0" and "1" map to fixed messages and "2" uses the server's msg.
                        // Any other status, an empty response or a parse error leaves
                        // resultMessage null.
                        if (status.equals("0")) {
                            resultMessage = "Trip has been Already Saved";
                        }
                        if (status.equals("1")) {
                            resultMessage = "Trip has been saved for later";

                        } else if (status.equals("2")) {
                            String msg = checkInData.getString("msg");
                            resultMessage = msg;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    LogUtil.e("NavigationMap", "ServiceHandler" + "Couldn't get any data from the url");
                }


            } catch (Exception e) {
                LogUtil.e("NavigationMap", "InputStream" + e.getMessage());
                return alertMessage;
            }


            return alertMessage;
        }

        @Override
        public void onPostExecute(String successMessage) {
            // The toast uses resultMessage, not the value returned by doInBackground.
            Toast.makeText(getContext(NavigationMap.this), resultMessage, Toast.LENGTH_SHORT).show();
            Intent service = new Intent(NavigationMap.this, HomeActionBarActivity.class);
            finishAffinity();
            startActivity(service);

        }
    }

    /**
     * Rebuilds route state after re-creation. onPreExecute restores views and place names on the
     * UI thread, doInBackground reloads data from the Bundle and dbHandler, and onPostExecute
     * starts a full FilterData run.
     */
    public class RestoreInstanceState extends AsyncTask<Void, Void, Void>{
        public Bundle savedInstanceState ;
        public RestoreInstanceState(Bundle savedInstanceState){
            this.savedInstanceState = savedInstanceState;
        }

        @Override
        public Void doInBackground(Void... voids) {

            LogUtil.d(TAG, "loading  restoreInstanceState : ");
            // The saved Bundle must be non-null; every step of this task reads from it.
            setFromSavedRoute(NavigationMap.this, savedInstanceState.getBoolean("isFromSaved"));


            LogUtil.d(TAG, "loading started in restore");
            // Waypoints come from the database, not the Bundle, and replace the shared static
            // list.
            wayPoints = dbHandler.getAllWaypoints();
            LogUtil.d(TAG, "loading finished in restore " + restPoints.size());


            // Bundle.getDouble returns 0.0 for a missing key, so a Bundle without these keys
            // yields 0,0 coordinates.
            Singleton.getInstance().mStartPlacesModel.mLatitude = savedInstanceState.getDouble("stlat");
            Singleton.getInstance().mStartPlacesModel.mLongitude = savedInstanceState.getDouble("stlon");
            Singleton.getInstance().mToPlacesModel.mLatitude = savedInstanceState.getDouble("elat");
            Singleton.getInstance().mToPlacesModel.mLongitude = savedInstanceState.getDouble("elon");




            startLatLng = new LatLng(Singleton.getInstance().mStartPlacesModel.mLatitude,Singleton.getInstance().mStartPlacesModel.mLongitude);
            destinationLatLng = new LatLng(Singleton.getInstance().mToPlacesModel.mLatitude,Singleton.getInstance().mToPlacesModel.mLongitude);

            // restPoints is replaced by whatever list the Bundle holds under "restpoint".
            restPoints = savedInstanceState.getParcelableArrayList("restpoint");
            Singleton.getInstance().mAlertSettingsArray =  savedInstanceState.getParcelableArrayList("alerts");

            //update saved path object array
            Singleton.getInstance().mSelectedPathSegments.clear();
            // Path segments are replaced rather than merged, so segments from before the restore
            // are dropped.
            Singleton.getInstance().mSelectedPathSegments.addAll(dbHandler.getAllPath());
            Singleton.getInstance().navFilterafterApiLoad = true;
            setRestoreState(NavigationMap.this,true);


            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {


            //filter data
            new FilterData(true, true, wayPoints).execute();


            // FilterData is started with showFirst and isAllCategories both true, so the map is
            // cleared and the camera step runs on the first marker.
            super.onPostExecute(aVoid);
        }

        @Override
        public void onPreExecute() {
            progress_image.clearAnimation();
            progress_image.setImageResource(R.drawable.loading_spinner);
            mDataFetchingLay.setVisibility(View.GONE);
            bottomLayout3.setVisibility(View.VISIBLE);
            connectionImage.setVisibility(View.VISIBLE);
            Singleton.getInstance().mStartPlacesModel.mPlaceName = savedInstanceState.getString("start");
            Singleton.getInstance().mToPlacesModel.mPlaceName = savedInstanceState.getString("end");
            // The start label is always the fixed "Your Location", even though the saved start
            // name is restored into the Singleton above.
            getTxtAddressFrom(NavigationMap.this).setText("Your Location");
            getTxtAddressTo(NavigationMap.this).setText("" + Singleton.getInstance().mToPlacesModel.mPlaceName);
            super.onPreExecute();
        }
    }

    public JSONArray[] jArray;

    /**
     * Main-thread message handler; each msg.what code selects one UI action, and codes not listed
     * fall through the switch with no effect.
     */
    class UIHandler extends Handler {
        public UIHandler(Looper mainLooper) {
            // Binding to the looper passed in makes handleMessage run on that thread, so the view
            // work below needs the main looper.
            super(mainLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // Refreshes the list after filtering: an empty filtered list gets a locked drawer
                // and an explanatory empty view, a non-empty one gets its controls shown.
                case 11:
                    if (filteredWayPoints.size() == 0) {

                        // Controls are revealed only once navFilterafterApiLoad is set and while
                        // the quick filter panel is gone.
                        if (Singleton.getInstance().navFilterafterApiLoad) {
                            if (quickFilterLayout.getVisibility() == View.GONE) {
                                mMainView.setVisibility(View.VISIBLE);
                                filterButtonView.setVisibility(View.VISIBLE);

                                if(isSlideUp(NavigationMap.this)) {
                                    setSlideUp(NavigationMap.this, false);
                                }
                                if(loadingDialog!=null)
                                    loadingDialog.dismiss();
                               getDrawerOpenBtn(NavigationMap.this).setVisibility(View.VISIBLE);

                            }

                        }
                        // clearing map overlays
                        if (getNeedFilter(NavigationMap.this) && getGoogleMap(NavigationMap.this) != null) {
                            getGoogleMap(NavigationMap.this).clear();
                            invokeDrawMapLine(NavigationMap.this);
                            currentMarker = null;
                            invokeUpdateMarker(NavigationMap.this, getCurrentLocation(NavigationMap.this));
                        }
                        // Locking the drawer closed keeps it from opening over an empty list.
                        getDrawerLayout(NavigationMap.this).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

                        if (Singleton.getInstance().navFilterafterApiLoad) {
                            TextView emptyView = (TextView) findViewById(R.id.emptyc);
                            // couponsAvailable must be non-null here because equals is called on
                            // it; "0" selects the plain text and any other value adds the OFFERS
                            // ACTIVE heading.
                            String couponsAvailable = Singleton.getInstance().couponsAvailable;
                            getList(NavigationMap.this).setEmptyView(emptyView);
                            // Four cases pick the message: rest-points mode with or without saved
                            // rest points, and shops mode with or without way points. For example,
                            // rest-points mode with restPoints holding 3 entries and
                            // couponsAvailable "2" shows OFFERS ACTIVE above the "No stops
                            // planned" text.
                            if (isRestPointsShown(NavigationMap.this) && restPoints.size() > 0) {
                                emptyView.setText(couponsAvailable.equals("0") ?
                                        "No stops planned in the " +
                                                "selected category" + "\n\n" +" Update Filters" :
                                        "OFFERS ACTIVE" + "\n\n" +
                                                "No stops planned in the selected category" + "\n\n" +" Update Filters");
                                Toast.makeText(getContext(NavigationMap.this), "No Restpoints added in " +
                                        "the selected category", Toast.LENGTH_SHORT).show();
                            } else if (isRestPointsShown(NavigationMap.this) && restPoints.size() == 0) {
                                emptyView.setText("No Restpoints added");
                                Toast.makeText(getContext(NavigationMap.this), "No stops planned." +
                                        " Please add and " +
                                        "try again.", Toast.LENGTH_SHORT).show();
                            } else if (!isRestPointsShown(NavigationMap.this) && wayPoints.size() > 0) {
                                emptyView.setText(couponsAvailable.equals("0") ?
                                        "No shops in the selected category" + "\n\n" + "Update Filters" :
                                        "OFFERS ACTIVE" + "\n\n" +
                                                "No shops in the selected category");
                                Toast.makeText(getContext(NavigationMap.this), couponsAvailable.equals("0") ?
                                        "No shops available in the selected category" :
                                        "No establishments available in the selected " +
                                                "category", Toast.LENGTH_SHORT).show();
                            } else if (!isRestPointsShown(NavigationMap.this) && wayPoints.size() == 0) {
                                emptyView.setText("No item to display in the route");
                                Toast.makeText(getContext(NavigationMap.this), "No further shops in the Route", Toast.LENGTH_SHORT).show();
                            }
                        }

                    } else {
                        if (Singleton.getInstance().navFilterafterApiLoad) {
                            if (quickFilterLayout.getVisibility() == View.GONE) {
                                mMainView.setVisibility(View.VISIBLE);
                                filterButtonView.setVisibility(View.VISIBLE);

                                if(isSlideUp(NavigationMap.this)) {
                                    setSlideUp(NavigationMap.this, false);
                                }
                                if(loadingDialog!=null)
                                    loadingDialog.dismiss();
                                getDrawerOpenBtn(NavigationMap.this).setVisibility(View.VISIBLE);

                            }

                            // Results exist, so the drawer is unlocked again after an earlier
                            // empty result may have locked it.
                            getDrawerLayout(NavigationMap.this).setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                        } else {
                            // Before the API load has finished, the list area and the filter
                            // button stay hidden.
                            mMainView.setVisibility(View.GONE);
                            filterButtonView.setVisibility(View.GONE);
                        }
                    }

                    // Runs for both empty and non-empty results, after the visibility changes
                    // above.
                    updateListView();

                    break;

                case 12:
                    // Animates over 2000 ms toward getCameraPosition2, with no completion
                    // callback.
                    getGoogleMap(NavigationMap.this).animateCamera(CameraUpdateFactory.newCameraPosition(getCameraPosition2(NavigationMap.this)), 2000, null);
                    break;
                case 14:
                    startLocationUpdates();
                    break;
                case 15:

                    // Skips the jump to the top while the user has scrolled the list, so their
                    // position is kept.
                    if (!isScrolled(NavigationMap.this)) {
                        getList(NavigationMap.this).smoothScrollToPosition(0);
                    }
                    break;

                case 16:

                   if(getQuickFilterAdapter(NavigationMap.this)!=null){
                       // Stored categories are ids joined by a literal "|" (the regex escapes it),
                       // defaulting to "1"; for "3|7" the categories with ids 3 and 7 become
                       // checked. Every piece must parse as an int.
                       String storeCategories = getSharedPref(NavigationMap.this).getString("filtered_categories", "1");
                       LogUtil.d("NavigationMap","storeCategories "+ storeCategories);
                       String[] temp = storeCategories.split("\\|");
                       // All flags are cleared first so categories dropped from the stored string
                       // lose their check.
                       for(CategoryModel m: (List<CategoryModel>) getQuickFilterCategoryList(NavigationMap.this)){
                           m.mIsFiltered = false;
                       }
                       for(String s:temp){
                           for(CategoryModel m: (List<CategoryModel>) getQuickFilterCategoryList(NavigationMap.this)){
                               if(m.getId() == Integer.parseInt(s)){
                                   m.mIsFiltered = true;
                               }
                           }
                       }
                       // Rebinds the rows so the new mIsFiltered flags show.
                       getQuickFilterAdapter(NavigationMap.this).notifyDataSetChanged();
                   }

                    break;

                case 17:
                    showAlert(NavigationMap.this, getServerMsg(NavigationMap.this));
                    break;



            }
        }
    }
    /**
     * Sends the rest points for the stored route to the SaveRestPoints service and toasts the
     * server's reply.
     */
    public class RestPointsSavedJsonData extends AsyncTask<Void, Void, String> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Replaces the shared progressDialog; it is not cancelable, so it blocks input until
            // onPostExecute dismisses it.
            progressDialog = new ProgressDialog(getContext(NavigationMap.this));
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        @Override
        public String doInBackground(Void... arg0) {
            LogUtil.d("NavigationMap", "RestPointsSavedJsonData6433");
            try {
                if (!Connectivity.isConnected(getContext(NavigationMap.this))) {
                   Connectivity.showNoConnectionDialog(getContext(NavigationMap.this));

                } else {
                    try {
                        // The route id from shared preferences, defaulting to "0", is appended
                        // after the user id to form the URL.
                        String routeId = getSharedPref(NavigationMap.this).getString("RouteId", "0");

                        final String urlstr=getRestWayPoints();
                        ServiceHandler sh = new ServiceHandler();
                        List<NameValuePair> params = new ArrayList<>();
                        params.add(new BasicNameValuePair("rest_points", "" + urlstr));
                        String result;

                        result = sh.makeServiceCall(SettingsUtils.SaveRestPoints + getUserId(NavigationMap.this) + "/" + routeId, 2, null);

                        LogUtil.d("NavigationMap", "RestPointsSavedJsonData:result::" + result);
                        // A throttling reply is plain text rather than JSON, so it is stored as is
                        // and returned without parsing.
                        if(result.equals("Too Many Attempts."))
                    {
                        LogUtil.d("NavigationMap", "RestPointsSavedJsonData=Too Many Attempts." + 6462);
                        alertMessage = result;
                    }
                    else {
                        JSONObject topJObj;
                        try {
                            // Status "1" or "0" returns that code with its msg saved; any other
                            // status falls through and is returned as alertMessage itself. A null
                            // result makes the equals or trim call throw, and the outer catch logs
                            // it.
                            topJObj = new JSONObject(result.trim());
                            alertMessage = topJObj.getString("status");
                            if (alertMessage.equals("1")) {
                                mResponseMsg = topJObj.getString("msg");
                                return "1";
                            } else if (alertMessage.equals("0")) {
                                mResponseMsg = topJObj.getString("msg");
                                return "0";

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    } catch (Exception e) {
                        LogUtil.d("NavigationMap", "InputStream" + e.getLocalizedMessage());
                    }
                }

                return alertMessage;
            } catch (IllegalStateException ex)
            {
                LogUtil.d("NavigationMap", new StringBuilder("RestPointsSavedJsonData6504").append(ex.getLocalizedMessage()).toString());
            }
            return alertMessage;
        }

        @Override
        public void onPostExecute(String result) {
            try {
                if (!Connectivity.isConnected(getContext(NavigationMap.this))) {
                    return;
                }
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (result != null) {

                    try {
                        if (result.equals("1")) {
                            Toast.makeText(getContext(NavigationMap.this), mResponseMsg, Toast.LENGTH_LONG).show();
                        }else if(result.equals("0")){
                            Toast.makeText(getContext(NavigationMap.this), mResponseMsg, Toast.LENGTH_LONG).show();
                        }else
                        Toast.makeText(getContext(NavigationMap.this),mResponseMsg, Toast.LENGTH_LONG).show();

                    } catch (IllegalStateException e) {
                        LogUtil.d("NavigationMap", "RestPointsSavedJsonData6535" + e.getLocalizedMessage());
                    }
                } else {
                    return;
                }
            } catch (IllegalStateException e) {
                LogUtil.d("NavigationMap", new StringBuilder("RestPointsSavedJsonData6543").append(e.getLocalizedMessage()).toString());
            }

        }

    }
    /**
     * Reports the current route as complete to the CompleteRoute service, then clears local route
     * data on success and returns to the home screen.
     */
    public class ValidateRouteJsonData extends AsyncTask<Void, Void, String> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getContext(NavigationMap.this));
            progressDialog.setMessage("Fetching Route Data...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public String doInBackground(Void... arg0) {
            LogUtil.d("NavigationMap", "ValidateRouteJsonDataAsync");
            try {
                // Offline, nothing is sent and the shared alertMessage is returned unchanged,
                // which may be null.
                if(!Connectivity.isConnected(NavigationMap.this)){
                    runOnUiThread(new Runnable() {
                        public void run() {
                        }
                    });

                } else {
                    final String urlstr = getRestWayPoints();
                    ServiceHandler sh = new ServiceHandler();
                    List<NameValuePair> params = new ArrayList<>();
                    params.add(new BasicNameValuePair("rest_points", "" + urlstr));
                    String result;
                    // The URL is CompleteRoute followed by the Singleton route id and then the
                    // user id, each followed by "/".
                    result = sh.makeServiceCall(SettingsUtils.CompleteRoute + Singleton.getInstance().routeId + "/" +
                            getUserId(NavigationMap.this) + "/", 2, null);

                    LogUtil.d("NavigationMap", result);

                    if (result != null) {
                        JSONObject topJObj;
                        try {
                            // Same status contract as RestPointsSavedJsonData: "1" or "0" return
                            // with msg saved, and other statuses are returned raw through
                            // alertMessage.
                            topJObj = new JSONObject(result.trim());
                            alertMessage = topJObj.getString("status");
                            if (alertMessage.equals("1")) {
                                mResponseMsg = topJObj.getString("msg");
                                return "1";

                            } else if (alertMessage.equals("0")) {
                                mResponseMsg = topJObj.getString("msg");
                                return "0";
                            }
                        } catch (JSONException e) {
                            LogUtil.d("NavigationMap", "ValidateRouteJsonDataAsync,e" + e.getLocalizedMessage());
                        }
                    }
                    else
                    {
                        LogUtil.e("NavigationMap","ValidateRouteJsonDataAsync,ServiceHandlerCouldn't get any data from the url");
                    }
                }

            } catch (Exception e) {
                LogUtil.d("NavigationMap", new StringBuilder("ValidateRouteJsonDataAsync,InputStream").append(e.getLocalizedMessage()).toString());
            }
            return alertMessage;
        }

        @Override
        public void onPostExecute(String result) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // A null result shows no toast but still goes on to the reset and exit steps below.
            if (result != null) {
                if (result.equals("1")) {
                    Toast.makeText(getApplicationContext(), mResponseMsg, Toast.LENGTH_LONG).show();
                    // Only a confirmed completion wipes the route, path, way-point and rest-point
                    // tables, so a refused or failed call keeps the local data.
                    dbHandler = DBHandler.getHelper(NavigationMap.this);
                    dbHandler.deleteAllRoute();
                    dbHandler.deleteAllPath();
                    dbHandler.deleteAllWaypoints();
                    dbHandler.deleteAllRestPoints();
                } else if (result.equals("0")) {
                    Toast.makeText(getApplicationContext(), mResponseMsg, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.errormsgs, Toast.LENGTH_LONG).show();

                }

            }
            // Runs for every result: alert way points are cleared, finishAffinity closes this
            // activity and those below it in the task with the same affinity, and the home
            // activity is started fresh.
            Singleton.getInstance().mAlertWaypoints.clear();
            finishAffinity();
            startActivity(new Intent(getContext(NavigationMap.this), HomeActionBarActivity.class));


        }

    }
    /**
     * Shows a loading dialog for one background round trip, then runs backButtonNotificaion.
     */
    public class GoogleNavigationBackTask extends AsyncTask<Void, Void, String> {

        @Override
        public void onPreExecute() {
            LogUtil.d("NavigationMap", "GoogleNavigationBackTask");
            super.onPreExecute();
            progressDialog = new ProgressDialog(NavigationMap.this);
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public String doInBackground(Void... params) {
            return null;

        }


        @Override
        public void onPostExecute(String aVoid) {

            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (wayPoints.isEmpty()) {

            }

            progressDialog.dismiss();

            backButtonNotificaion();

            // Created in onPostExecute, which runs on the main thread, so the handler is tied to
            // the main looper; its runnable is posted 2000 ms later.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    runOnUiThread(new Runnable() {
                        public void run() {


                        }
                    });

                }
            }, 2000);
        }
    }

   /**
    * Obtains the DBHandler helper off the main thread, then calls afterInappNotification on the
    * main thread.
    */
   public class GetDatafromSQLITE extends AsyncTask<Void, Void, String> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public String doInBackground(Void... params) {
            LogUtil.d("NavigationMap", "GetDatafromSQLITE,doInBackground");

            dbHandler = DBHandler.getHelper(NavigationMap.this);

            return null;

        }


        @Override
        public void onPostExecute(String aVoid) {

            if (wayPoints.isEmpty()) {

            }

            afterInappNotification();

            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    runOnUiThread(new Runnable() {
                        public void run() {


                        }
                    });

                }
            }, 2000);
        }
    }
    /**
     * Loads notification details through NotificationDetailfromSqlite in the background behind
     * progressDialog2, then calls afterInappNotification.
     */
    public class InAppNotificationCall extends AsyncTask<Void, Void, String> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            try {
                // Creation or display errors are only printed, so the background work still runs
                // without a dialog.
                progressDialog2 = new ProgressDialog(NavigationMap.this);
                progressDialog2.setMessage("Loading...");
                progressDialog2.setCancelable(false);
                progressDialog2.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public String doInBackground(Void... params) {
            LogUtil.d("NavigationMap", "InAppNotificationCall,doInBackground");

            NotificationDetailfromSqlite();


            return null;

        }


        @Override
        public void onPostExecute(String aVoid) {
            try {
                // Skipped while the activity is finishing, so no dialog or follow-up call runs
                // against a closing screen; any exception is printed rather than thrown.
                if (!isFinishing()) {
                        if (progressDialog2.isShowing()) {
                            progressDialog2.dismiss();
                        }
                    progressDialog2.dismiss();
                    if (wayPoints.isEmpty()) {

                    }
                    afterInappNotification();
                    LogUtil.d("NavigationMap", "InAppNotificationCall,onPostExecute");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public RelativeLayout rLayoutPath;

    /**
     * Returns the point a given fraction of the way from a to b: fraction 0 gives a and fraction 1
     * gives b.
     */
    private interface LatLngInterpolator {
        LatLng interpolate(float fraction, LatLng a, LatLng b);

        class LinearFixed implements LatLngInterpolator {

            @Override
            public LatLng interpolate(float fraction, LatLng a, LatLng b) {
                // Latitude is interpolated in a straight line. For example, a.latitude 10,
                // b.latitude 20 and fraction 0.25 give 12.5.
                double lat = (b.latitude - a.latitude) * fraction + a.latitude;
                double lngDelta = b.longitude - a.longitude;
                // Take the shortest path across the 180th meridian.
                if (Math.abs(lngDelta) > 180) {
                    // For example, a.longitude 170 and b.longitude -170 give a delta of -340. Its
                    // signum is -1, so adding 360 makes the delta 20, and fraction 0.5 gives
                    // longitude 180. Results can pass 180; the LatLng constructor wraps them back
                    // into range.
                    lngDelta -= Math.signum(lngDelta) * 360;
                }
                double lng = lngDelta * fraction + a.longitude;
                return new LatLng(lat, lng);
            }
        }
    }

    /**
     * Ends the active trip. Each instance runs once through execute(), which calls the three steps
     * below in order.
     */
    public class ClosePopup extends AsyncTask<Void, Void, Void> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled, so the user cannot act on the screen while trip data
            // is being cleared.
            progressDialog = new ProgressDialog(NavigationMap.getContext(NavigationMap.this));
            progressDialog.setMessage("Loading..");
            progressDialog.setCancelable(false);
            progressDialog.show();

        }

        @Override
        public Void doInBackground(Void... voids) {
            LogUtil.d("NavigationMap", "ClosePopup extends Asy");
            closeAlertDialogs();
            // Clearing happens only if at least one location permission is granted. Without one,
            // nothing is cleared, but onPostExecute still opens the home screen.
            if (ContextCompat.checkSelfPermission(NavigationMap.getContext(NavigationMap.this), Manifest.permission
                    .ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(NavigationMap.getContext(NavigationMap.this), Manifest.permission
                            .ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // Location updates stop before the stored route data is deleted.
                stopLocationUpdates();
                SharedPreferences.Editor editor = NavigationMap.getSharedPref(NavigationMap.this).edit();
                // The trip state is reset in three separate stores: this shared preference, the
                // "mapMode" preference file below, and the "paused" value in SettingsUtils.
                editor.putBoolean("isPauseTrip", false);
                editor.apply();
                dbHandler = DBHandler.getHelper(NavigationMap.this);
                // All four trip tables are emptied: waypoints, path, route and rest points.
                dbHandler.deleteAllWaypoints();
                dbHandler.deleteAllPath();
                dbHandler.deleteAllRoute();
                dbHandler.deleteAllRestPoints();
                getSharedPreferences("mapMode", Context.MODE_PRIVATE).edit().putString
                        ("mapMode", "Drive").apply();
                SettingsUtils.getInstance().putValue("paused", false);
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            // This dismisses the dialog that onPreExecute showed.
            progressDialog.dismiss();
            mNavLay.setBackgroundColor(Color.TRANSPARENT);
            Toast.makeText(NavigationMap.getContext(NavigationMap.this), "Loading Please wait\u2026", Toast.LENGTH_LONG).show();
            // The home activity is started, but this activity is not finished here.
            Intent intent = new Intent(NavigationMap.this, HomeActionBarActivity.class);
            startActivity(intent);

        }
    }




    /**
     * While the drawer is open, the bottom layout, the locate image and the countdown text stop
     * taking clicks, so taps do not reach the map controls under it. Closing the drawer turns
     * those clicks back on.
     */
    private class RightMenuListener implements DrawerLayout.DrawerListener {
        RightMenuListener() {
        }

        @Override
        public void onDrawerOpened(View view) {
            NavigationMap.setDrawerOpen(NavigationMap.this, true);
            updateToggleUI();
            bottomLayout2.setClickable(false);
            locateImage.setClickable(false);
            countdownTextView.setClickable(false);
            // The flag defaults to true, so the tip is shown on the first drawer open. The flag is
            // set to false straight after the timer starts, so later opens skip the tip.
            if (NavigationMap.getSharedPref(NavigationMap.this).getBoolean("rest_my_first_time", true)) {
                // The timer has a single one-second interval, so onFinish shows tip 11 about one
                // second after the drawer opens.
                new CountDownTimer(1000, 1000) {
                    @Override
                    public void onTick(long l) {

                    }

                    @Override
                    public void onFinish() {
                        Tips.getInstance().showTips(NavigationMap.this, 11);
                    }
                }.start();
                NavigationMap.getSharedPref(NavigationMap.this).edit().putBoolean("rest_my_first_time", false)
                        .apply();
            }
        }

        @Override
        public void onDrawerClosed(View view) {
            NavigationMap.setDrawerOpen(NavigationMap.this, false);
            updateToggleUI();
            bottomLayout2.setClickable(true);
            locateImage.setClickable(true);
            countdownTextView.setClickable(true);

            // The search view is collapsed only if it was left focusable in touch mode. Setting
            // that flag back to false below means the next close skips this block.
            if (NavigationMap.getSearchView(NavigationMap.this).isFocusableInTouchMode()) {
                LogUtil.d("NavigationMap", "close search view expanded view");
                NavigationMap.getSearchView(NavigationMap.this).onActionViewCollapsed();
                NavigationMap.getEstimatedLay(NavigationMap.this).setVisibility(View.VISIBLE);
                toggleBtn.setVisibility(View.VISIBLE);
                NavigationMap.getSearchView(NavigationMap.this).setFocusableInTouchMode(false);
                // The route planner is shown again only in drive-later mode.
                if (NavigationMap.isDriveLater(NavigationMap.this)) {
                    NavigationMap.getRoutePlanner(NavigationMap.this).setVisibility(View.VISIBLE);
                }
            }

            LogUtil.d("NavigationMap", "RightMenuListener  onDrawerClosed");
            // Message 11 is posted on every close, after the view reset above has finished.
            Message m = Message.obtain();
            m.what = 11;
            NavigationMap.getUiHandler(NavigationMap.this).sendMessage(m);
        }

        /**
         * Drag progress and state changes need no handling; only the fully opened and fully closed
         * states matter.
         */
        @Override
        public void onDrawerSlide(View view, float v) {

        }

        @Override
        public void onDrawerStateChanged(int i) {

        }
    }
}
