/*
 * Watches the driver's position against the upcoming waypoints and rest points of the selected
 * route, and reacts when they come close. Location updates feed mCurrentLocation and mSidebarLoc,
 * which the proximity checks compare to the static filteredWayPoints and restPoints lists using
 * Location.distanceBetween in metres. Alert state is shared with the rest of the app through
 * Singleton and persisted through dbHandler and SharedPreferences. getData must run before the
 * checks: it stores the chosen path in Singleton and rebuilds stored data in the background. The
 * remaining methods map category numbers to drawables and serialize rest points to JSON.
 */
package io.ruto.highwaypoint.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.format.DateFormat;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import io.ruto.highwaypoint.Model.PathModel;
import io.ruto.highwaypoint.Model.RestpointModel;
import io.ruto.highwaypoint.Model.ToastModel;
import io.ruto.highwaypoint.Model.WayPointsModel;
import io.ruto.highwaypoint.R;
import io.ruto.highwaypoint.dialogs.PopUpResumeDrive;
import io.ruto.highwaypoint.dialogs.StopNavigationPopup;
import io.ruto.highwaypoint.network.core.RutoControllerListener;
import io.ruto.highwaypoint.network.core.RutoNetworkController;
import io.ruto.highwaypoint.networkmanager.request.CategoryListRequest;
import io.ruto.highwaypoint.utils.CommonTrigger;
import io.ruto.highwaypoint.utils.ConnectivityReceiver;
import io.ruto.highwaypoint.utils.DBHandler;
import io.ruto.highwaypoint.utils.Feature;
import io.ruto.highwaypoint.utils.ISessionExp;
import io.ruto.highwaypoint.utils.IWayPointListener;
import io.ruto.highwaypoint.utils.LogUtil;
import io.ruto.highwaypoint.utils.ResumeTrigger;
import io.ruto.highwaypoint.utils.Singleton;
import java.util.ArrayList;
import java.util.Calendar;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Map screen shown while a drive is in progress. It tracks the upcoming waypoints and rest points
 * along the selected route and alerts the user when they come near.
 */
public class NavigationMap extends FragmentActivity implements LocationListener, IWayPointListener, OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks,
        ISessionExp, GoogleApiClient.OnConnectionFailedListener, TextToSpeech.OnInitListener, DialogInterface.OnDismissListener, ConnectivityReceiver.ConnectivityReceiverListener,
        RutoControllerListener, View.OnClickListener, GoogleMap.OnCameraMoveStartedListener, AdapterView.OnItemClickListener, CategoryListRequest.OnSuccessListener, LocationSource
{
    /**
     * Client for location services; connection callbacks arrive through the ConnectionCallbacks
     * and OnConnectionFailedListener interfaces this activity implements.
     */
    public GoogleApiClient googleApiClient;
    public Marker currentMarker;

    /**
     * mSidebarLoc is the reference point for getCrossedWaypoint, while mCurrentLocation drives the
     * rest-point and current-waypoint checks; both must be set before those checks do any work.
     */
    public Location mSidebarLoc, mCurrentLocation;
    /**
     * Alert radius in metres, compared inclusively (<=) against distanceBetween results in
     * getCurrent500mtsRestpoints.
     */
    public int mAlertDistance;

    public Animation progressAnimation;
    public SharedPreferences mSharedPref;


    public Context mContext;

    /**
     * Static lists, so they are shared by every instance of this activity and outlive any single
     * one; the proximity checks walk them by index, and those indexes are handed to background
     * threads.
     */
    public static ArrayList<WayPointsModel> filteredWayPoints = new ArrayList<>();
    public static ArrayList<WayPointsModel> restPoints = new ArrayList<WayPointsModel>();

    public LatLng startLatLng;
    /**
     * The proximity methods shown read the pause flag from Singleton rather than from this field.
     */
    public String alertMessage;
    /**
     * Assigned in PathDBOperation.doInBackground; getRestWayPoints and getCurrent200mtsRestpoints
     * dereference it, so it must be set before they run.
     */
    public DBHandler dbHandler;

    public ProgressDialog progressDialog;
    public LinearLayout mDataFetchingLay;
    public CheckBox mOffers;
    public TextView mOffersText;
    public CheckBox mRating;
    public TextView mRatingText;
    public CheckBox mRutoSuggCheck;
    public TextView mRutoSuggTxt;
    public ImageView connectionImage;
    public ImageView progress_image;
    public RelativeLayout bottomLayout3;
    public TextView statusText;
    public TextView detailText;
    public boolean isPauseMode;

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
        controller.request(1007, this, bundle, false);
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

}
