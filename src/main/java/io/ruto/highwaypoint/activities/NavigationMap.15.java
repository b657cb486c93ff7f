/*
 * Runs the on-route navigation screen's background work and its main-thread UI updates around a
 * Google map and a list of stops. UIHandler receives numbered messages on the looper it is built
 * with. For each code it refreshes the list and its empty-state text, moves the camera, restarts
 * location updates, scrolls the list, resyncs quick-filter checkmarks from shared preferences or
 * shows a server alert. The AsyncTask subclasses call the route services through ServiceHandler or
 * touch the DBHandler tables off the main thread, then report through toasts, navigation or
 * follow-up calls in onPostExecute. The static way-point lists, the progress dialogs and the
 * alertMessage and mResponseMsg fields are shared state that these tasks and the handler read and
 * overwrite.
 */
package io.ruto.highwaypoint.activities;

import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import io.ruto.highwaypoint.JsonWebservice.ServiceHandler;
import io.ruto.highwaypoint.Model.CategoryModel;
import io.ruto.highwaypoint.Model.WayPointsModel;
import io.ruto.highwaypoint.R;
import io.ruto.highwaypoint.network.core.RutoControllerListener;
import io.ruto.highwaypoint.networkmanager.request.CategoryListRequest;
import io.ruto.highwaypoint.utils.Connectivity;
import io.ruto.highwaypoint.utils.ConnectivityReceiver;
import io.ruto.highwaypoint.utils.DBHandler;
import io.ruto.highwaypoint.utils.ISessionExp;
import io.ruto.highwaypoint.utils.IWayPointListener;
import io.ruto.highwaypoint.utils.LogUtil;
import io.ruto.highwaypoint.utils.SettingsUtils;
import io.ruto.highwaypoint.utils.Singleton;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity registers itself as the listener for many interfaces; the nested handler and tasks
 * are inner classes, so they reach its fields and methods through NavigationMap.this.
 */
@SuppressWarnings("ALL")
public class NavigationMap extends FragmentActivity implements OnMapReadyCallback,
        LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        TextToSpeech.OnInitListener, DialogInterface.OnDismissListener,
        ConnectivityReceiver.ConnectivityReceiverListener,IWayPointListener, ISessionExp,RutoControllerListener,
    View.OnClickListener,GoogleMap.OnCameraMoveStartedListener, android.widget.AdapterView.OnItemClickListener,
        CategoryListRequest.OnSuccessListener,LocationSource {

    /**
     * Static, so the list is shared by every instance of this activity and outlives any one of
     * them; case 11 uses its size to tell an empty route from an empty filter result.
     */
    public static ArrayList<WayPointsModel> wayPoints = new ArrayList<WayPointsModel>();

    public SupportMapFragment mapFragment;
    public boolean filterActive;
    public RelativeLayout quickFilterLayout;
    /**
     * Subset left after filtering; case 11 of UIHandler branches on whether it is empty.
     */
    public static ArrayList<WayPointsModel> filteredWayPoints = new ArrayList<WayPointsModel>();
    /**
     * Rest points along the route; its size picks which empty-state text case 11 shows when rest
     * points are on screen.
     */
    public static ArrayList<WayPointsModel> restPoints = new ArrayList<WayPointsModel>();
    public RelativeLayout bottomLayout3;
    public LinearLayout bottomLayout2;
    public TextView distanceText;
    public GoogleApiClient googleApiClient;
    public LocationRequest locationRequest;
    public Marker currentMarker;
    public NotificationManager notificationManager;
    public NotificationManager alertNotificationManager;
    public DBHandler dbHandler;
    /**
     * Shared by RestPointsSavedJsonData, ValidateRouteJsonData and GoogleNavigationBackTask: each
     * onPreExecute replaces it, and each onPostExecute dismisses whichever dialog it refers to at
     * that moment.
     */
    public ProgressDialog progressDialog;
    /**
     * Kept apart from progressDialog so InAppNotificationCall has its own loading dialog that the
     * other tasks never replace.
     */
    public ProgressDialog progressDialog2;
    /**
     * Holds the last status string or raw error text from a service call; the tasks return it as
     * their fallback result, so it can carry a value left over from an earlier call.
     */
    public String alertMessage;
    /**
     * Set from the "msg" field only when the status is "1" or "0", and shown by the tasks' toasts.
     */
    public String mResponseMsg;
    public RelativeLayout mMainView;
    public TextView filterButtonView;
    /**
     * Dismissed by UIHandler case 11 once results arrive, when it is not null.
     */
    public ProgressDialog loadingDialog;

    public LatLng startLatLng;
    public LatLng destinationLatLng;
    public Dialog dialog;
    public WindowManager.LayoutParams dialogLayoutParams;
    public JSONArray[] jArray;

    public Animation animation;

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
     * Saves the chosen path segments, clears stored way points and rebuilds segments off the main
     * thread, then refreshes the way points on the main thread.
     */
    public class PathDBOperation extends AsyncTask<Void, Void, String> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public String doInBackground(Void... params) {


            try {
                dbHandler = DBHandler.getHelper(NavigationMap.this);

                // A failure here is only printed; prepareSegments still runs because it sits
                // outside the try.
                dbHandler.addPathforPolyline(Singleton.getInstance().mSelectedPathSegments);
                LogUtil.d("NavigationMap", " PathDBOperation doInBackground");
                dbHandler.deleteAllWaypoints();

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            prepareSegments();
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            // Runs on the main thread after prepareSegments has finished, so the refresh sees the
            // rebuilt segments.
            refreshWayPoints(NavigationMap.this, false);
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

}
