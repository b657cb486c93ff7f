/*
 * Keeps the app's in-memory session state as public fields on one shared object. This covers user
 * details, chosen places and routes, waypoints, filters, alert lists, open dialogs and many screen
 * flags. The instance is created eagerly when the class loads and handed out by getInstance.
 * clearInstance drops it, so the next getInstance builds a fresh one whose constructor restores
 * the defaults. Nothing here is saved to storage, so all of it is lost when the process ends, and
 * callers read and write the fields directly without accessors or locking.
 */
package io.ruto.highwaypoint.utils;

import android.app.Dialog;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import io.ruto.highwaypoint.Model.AlertDataModel;
import io.ruto.highwaypoint.Model.CategoryModel;
import io.ruto.highwaypoint.Model.PastRouteModel;
import io.ruto.highwaypoint.Model.PathModel;
import io.ruto.highwaypoint.Model.PathSegmentModel;
import io.ruto.highwaypoint.Model.PlacesModel;
import io.ruto.highwaypoint.Model.RestpointModel;
import io.ruto.highwaypoint.Model.ToastModel;
import io.ruto.highwaypoint.Model.WayPointsModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class Singleton {

    /**
     * Created when the class loads, so getInstance finds it non-null until clearInstance runs.
     */
    public static Singleton instance = new Singleton();

    /**
     * Fields the constructor does not set start at Java defaults: null for this one, the pause
     * location and waypoint, and the promo, cashback and area strings; false or 0 for flags such
     * as selectedAll and counters such as rTime.
     */
    public PathModel SelectgedpathModel;
    public boolean selectedAll;
    public int rTime;
    public boolean TriggerPlannedRoute;

    public boolean rutoSuggest;
    public boolean filteredRating;

    public boolean isByNavigation;
    public boolean isPauseMode;
    public boolean tiggerService;
    public Location mPausedLocation;
    public WayPointsModel mReumeWayPoint;

    public String mPromoTc;
    public String mCashBackTc;
    public String mServeArea;

    /**
     * The constructor sets the id to the string "0" and the other user fields to empty strings, so
     * a fresh instance never holds null for these.
     */
    public String mUserId;
    public String mFisrtName;
    public String mLastName;
    public String mEmailId;
    public String mMobileNo;
    public String mCity;
    public String mState;

    public boolean isDriveNow;
    public int fCategorySize;
    /**
     * Keyed by integer and starts empty; fCategorySize is a separate counter that starts at 0 and
     * is not derived from this map.
     */
    public HashMap<Integer, CategoryModel> mCategoryList;

    public ArrayList<PastRouteModel> mPastRouteArray;
    public ArrayList<PastRouteModel> mSavedRouteArray;
    public PlacesModel mStartPlacesModel;
    public PlacesModel mToPlacesModel;
    public ArrayList<PathModel> mResult;
    public HashMap<String, String> mRouteIdData;
    /**
     * Starts as the string "0", like mUserId and mapLeftz, rather than as an empty string.
     */
    public String routeId;

    public String strWaypoints;
    public ArrayList<WayPointsModel> wayPoints;
    public ArrayList<LatLng> mArrivedLatLng;
    public ArrayList<WayPointsModel> mAlertWaypoints;
    public boolean GetTollDetails;
    public boolean GetAccidentZoneDetails;
    public PastRouteModel mPastRouteModel;
    public ArrayList<WayPointsModel> savedWayPoints;
    public ArrayList<String> loadingList;
    public ArrayList<HashMap<String, String>> mSelectedPathSegments;
    public HashMap<Integer, ArrayList<PathSegmentModel>> mSelectedLocation;
    public ArrayList<PathSegmentModel> mSignalsArray;
    public String mPlanedDate;
    public String mPlanedTime;
    public String mPlanedApiTime;

    public ArrayList<String> mfilterId;
    public ArrayList<Integer> mfilterPosition;

    public ArrayList<AlertDataModel> mAlertSettingsArray;
    public ArrayList<AlertDataModel> mVisitedAlertSettingsArray;
    public String couponsAvailable;
    public String mapLeftz;

    public ArrayList<WayPointsModel> afterNotificationWayPoints;

    public boolean isShowNotification;
    public ArrayList<ToastModel> Flag500Mts;

    public ArrayList<RestpointModel> restPointModel;

    //for asynchronous
    public ArrayList<PathModel> RouteDetailResult;
    /**
     * All three counters start at 0 and, like RouteDetailResult, are reset only when a new
     * instance is built.
     */
    public int routeDetailPosition;
    public int loopCount;
    public int currentloop;

    public boolean IsTripCompleted;
    public boolean navFilterafterApiLoad;

    public boolean backButtonservice;

    public boolean tollaccidentNotifyAlert;

    /**
     * password_bool and GetAlertExecuteOnce start true, unlike the neighbouring dialog flags,
     * which start false.
     */
    public boolean password_bool;
    public boolean dialogshow;
    public boolean sidebardialogshow;
    public boolean destinationDialog;
    public boolean GetAlertExecuteOnce;
    public String routePlanDestination;

    public boolean IsShowResumeDriveAlert;

    /**
     * A Vector rather than an ArrayList, so each single add or remove on it is synchronised;
     * AlertDialogs is built the same way.
     */
    public Vector<Dialog> dialogs;
    public Location mCurrentLocation;
    public Location mstartCurrentLocation;
    public double polylineDistance;
    public boolean noRouteData;
    public boolean backData;
    //inapp Notification
    public boolean MapZoomonNoficationNavigation;
    public boolean MapZoomonInappNofication;
    public boolean RoutePlanner;
    public int crossedRestPoint;
    public Vector<Dialog> AlertDialogs;
    public boolean TriggerFilterAction;
    public boolean exitonBackClick;

    public String mTerms;
    public double fRating;
    public boolean isRestSelect;

    public boolean isWaypointFetched;

    /**
     * Builds a new instance only after clearInstance has set the field to null; the locked second
     * check stops two threads that both saw null from each creating one.
     */
    public static Singleton getInstance() {
        if (instance == null) {
            synchronized (Singleton.class) {
                if (instance == null) {
                    instance = new Singleton();
                }
            }
        }
        return instance;
    }

    /**
     * Public, so other code can build separate instances that share no state with the one returned
     * by getInstance.
     */
    public Singleton() {
        mUserId = "0";
        mFisrtName = "";
        mLastName = "";
        mEmailId = "";
        mMobileNo = "";
        mCity = "";
        mState = "";
        isDriveNow = false;

        mCategoryList = new HashMap<>();

        mPastRouteArray = new ArrayList<>();
        mSavedRouteArray = new ArrayList<>();

        mStartPlacesModel = new PlacesModel();

        mToPlacesModel = new PlacesModel();

        mResult = new ArrayList<>();

        mRouteIdData = new HashMap<>();

        routeId = "0";
        strWaypoints = "";

        wayPoints = new ArrayList<>();

        mArrivedLatLng = new ArrayList<>();

        mAlertWaypoints = new ArrayList<>();

        mPastRouteModel = null;

        savedWayPoints = new ArrayList<>();

        loadingList = new ArrayList<>();

        mSelectedPathSegments = new ArrayList<>();

        mSelectedLocation = new HashMap<>();

        mSignalsArray = new ArrayList<>();

        mPlanedDate = "";
        mPlanedTime = "";
        mPlanedApiTime = "";

        mfilterId = new ArrayList<>();

        mfilterPosition = new ArrayList<>();

        mAlertSettingsArray = new ArrayList<>();
        mVisitedAlertSettingsArray = new ArrayList<>();
        couponsAvailable = "";
        mapLeftz = "0";

        afterNotificationWayPoints = new ArrayList<>();

        isShowNotification = false;

        Flag500Mts = new ArrayList<>();

        restPointModel = new ArrayList<>();

        //for asynchronous

        RouteDetailResult = new ArrayList<>();
        routeDetailPosition = 0;
        loopCount = 0;
        currentloop = 0;
        navFilterafterApiLoad = false;

        backButtonservice = false;

        tollaccidentNotifyAlert = false;

        password_bool = true;
        dialogshow = false;
        sidebardialogshow = false;
        destinationDialog = false;
        GetAlertExecuteOnce = true;
        routePlanDestination = "";
        dialogs = new Vector<>();
        mCurrentLocation = null;
        mstartCurrentLocation = null;
        polylineDistance = 0;
        noRouteData = false;
        backData = false;
        // Both map-zoom flags start true, while RoutePlanner and crossedRestPoint start false and
        // 0.
        MapZoomonNoficationNavigation = true;
        MapZoomonInappNofication = true;
        RoutePlanner = false;
        crossedRestPoint = 0;
        AlertDialogs = new Vector<>();

        exitonBackClick = false;

        mTerms = "";

        fRating = 0;

        isRestSelect = true;

        isWaypointFetched = false;
    }

    /**
     * Only drops the static reference. Objects that still hold the old instance keep seeing its
     * state, and the next getInstance call builds a fresh one with all defaults restored.
     */
    public static void clearInstance() {
        instance = null;
    }
}
