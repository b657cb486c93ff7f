/*
 * Lists the user's past routes fetched from the server and, when one is tapped, downloads that
 * route's full trip data and opens NavigationMap with it. onCreate builds the list and, when
 * connected, starts getPastRouteJsonData, which fills Singleton.mPastRouteArray in the background
 * and then attaches a PastRouteAdapter. A tap stores the row's id in routeId and in the "RouteId"
 * preference, then starts ValidateRouteJsonData. That task clears the database tables, writes the
 * start and end place, highway waypoints, polyline path and rest points, and sets trip state in
 * Singleton before navigation starts. Both tasks share pDialog, status and message with the
 * activity, and both take the user id from the "Id" preference or, failing that, the settings "id"
 * value.
 */
package io.ruto.highwaypoint.activities;

import shared.support.common.helpers.MessageBuilder;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.ruto.highwaypoint.JsonWebservice.ServiceHandler;
import io.ruto.highwaypoint.Model.PastRouteModel;
import io.ruto.highwaypoint.Model.Pathlatlong;
import io.ruto.highwaypoint.Model.PlacesModel;
import io.ruto.highwaypoint.Model.WayPointsModel;
import io.ruto.highwaypoint.R;
import io.ruto.highwaypoint.adapters.PastRouteAdapter;
import io.ruto.highwaypoint.utils.Connectivity;
import io.ruto.highwaypoint.utils.ConnectivityReceiver;
import io.ruto.highwaypoint.utils.DBHandler;
import io.ruto.highwaypoint.utils.LogUtil;
import io.ruto.highwaypoint.utils.SettingsUtils;
import io.ruto.highwaypoint.utils.Singleton;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the click listener of the back button and as a connectivity listener, so
 * connection loss while this screen is open shows the no-connection dialog.
 */
public class PassRoutes extends AppCompatActivity implements View.OnClickListener, ConnectivityReceiver.ConnectivityReceiverListener{
    public ImageView backButton;
    public static final String TAG_STATUS = "status";
    public static final String TAG = " PassRoutes";
    public static final String TAG_MSG = "msg";
    /**
     * Shared by both tasks: each onPreExecute replaces it with a new dialog, and onPostExecute
     * dismisses whichever dialog is current.
     */
    public ProgressDialog pDialog;
    /**
     * Written on the background thread by both tasks and returned to onPostExecute; holds the
     * server's "status" text, or null when ValidateRouteJsonData fails.
     */
    public String status;
    /**
     * The server's "msg" text; ValidateRouteJsonData shows it in a toast when the status is "2".
     */
    public String message;
    public RecyclerView pastRouteRecyclerView;
    public SharedPreferences preferences;
    /**
     * Empty until a row is tapped; ValidateRouteJsonData puts it into its request URL.
     */
    public String routeId = "";
    public DBHandler dbHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.passroutes);
        // Private preferences file holding "Id" (read by both tasks), "RouteId" and
        // "isFromSavedRoute" (written here).
        preferences = getSharedPreferences("Roto", Context.MODE_PRIVATE);
        initViews();
    }

    private void initViews() {
        backButton = findViewById(R.id.passRouteBack);
        backButton.setOnClickListener(this);
        dbHandler = DBHandler.getHelper(this);
        pastRouteRecyclerView = findViewById(R.id.pastroute_recycler_view);
        pastRouteRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(PassRoutes.this.getApplicationContext());
        pastRouteRecyclerView.setLayoutManager(mLayoutManager);

        // Rows are selected through an item touch listener instead of per-row click listeners.
        pastRouteRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {

            // Only onSingleTapUp returns true, so onTouchEvent reports true just for the up event
            // of a tap; drags and scrolls never select a row.
            GestureDetector gestureDetector = new GestureDetector(PassRoutes.this.getApplicationContext(), new GestureDetector.SimpleOnGestureListener() {

                @Override public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });

            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // Null when the touch lands outside any row, for example below the last item, and
                // then nothing is selected.
                View childView = rv.findChildViewUnder(e.getX(), e.getY());

                if (childView != null && gestureDetector.onTouchEvent(e)) {
                    // The adapter position is used directly as an index into
                    // Singleton.mPastRouteArray, the list that getPastRouteJsonData fills.
                    int currentPosition = rv.getChildAdapterPosition(childView);

                    // Turns the row's integer id into text for the request URL and the stored
                    // preference.
                    routeId = MessageBuilder.create("").append(Singleton.getInstance().mPastRouteArray.get(currentPosition).id).toString();

                    SharedPreferences.Editor shre = preferences.edit();
                    shre.putString("RouteId",routeId);
                    // commit writes synchronously, so "RouteId" is saved before the task below
                    // starts.
                    shre.commit();

                    // Refreshes the helper that ValidateRouteJsonData uses for all its database
                    // writes.
                    dbHandler = DBHandler.getHelper(PassRoutes.this);

                    // Without a connection the stored route stays as it was, and navigation is
                    // not started.
                    if (ConnectivityReceiver.isConnected()) {

                        new ValidateRouteJsonData().execute();

                    } else {
                        Connectivity.showNoConnectionDialog(PassRoutes.this);
                    }

                }
                // Always false, so the RecyclerView and its rows still receive the touch and
                // scrolling keeps working after a tap is handled.
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {}
            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean b) {

            }

        });
        // The list is fetched only once, when the screen is created; without a connection no
        // adapter is attached, so the list shows nothing.
        if (ConnectivityReceiver.isConnected()) {

            new getPastRouteJsonData().execute();

        } else {
            Connectivity.showNoConnectionDialog(PassRoutes.this);
        }

    }

    @Override
    public void onClick(View view) {
        // Only the back button uses this listener, and it closes the screen.
        switch (view.getId()) {
            case R.id.passRouteBack:
                finish();
                break;
        }
    }




    /**
     * Fetches the user's past routes and rebuilds Singleton.mPastRouteArray; onPostExecute
     * attaches a fresh PastRouteAdapter whatever the outcome.
     */
    public class getPastRouteJsonData extends AsyncTask<Void, Void, String> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(PassRoutes.this);
            pDialog.setMessage("Fetching Past Routes...");
            // Not cancelable, so the user cannot dismiss it while loading; onPostExecute dismisses
            // it.
            pDialog.setCancelable(false);
            pDialog.getWindow().setGravity(Gravity.CENTER);
            pDialog.show();
        }

        @Override
        public String doInBackground(Void... v) {
            try {
                // "0" stands for no stored id, matching the default passed to getString below.
                String Id = "0";
                ServiceHandler serviceClient = new ServiceHandler();
                if (preferences.contains("Id")) {
                    Id = preferences.getString("Id", "0");
                }
                // Fall back to the id kept in the settings when none is stored
                if (Id.isEmpty() || Id.equals("0")) {
                    Id = SettingsUtils.getInstance().getValue("id", "");
                }

                // The URL is SettingsUtils.PastRoute followed by the user id.
                String result = serviceClient.makeServiceCall(SettingsUtils.PastRoute + Id,
                        1,null);
                LogUtil.d(TAG, "result::" + result);

                if (result != null) {
                    JSONObject jsonObj = null;
                    try {
                        jsonObj = new JSONObject(result.trim());
                        status = jsonObj.getString(TAG_STATUS);
                        // Only status "1" reads a data array; "2" and "0" keep just the msg text,
                        // and any other status keeps nothing.
                        if (status.equals("1")) {
                            message = jsonObj.getString(TAG_MSG);
                            // Cleared only on status "1", so other statuses leave the previous
                            // list in place; a JSONException part way through the loop leaves only
                            // the rows read before it.
                            Singleton.getInstance().mPastRouteArray.clear();

                            JSONArray Array = jsonObj.getJSONArray("data");

                            for (int i = 0; i < Array.length(); i++) {
                                JSONObject jsonChildNode = Array.getJSONObject(i);
                                PastRouteModel model = new PastRouteModel();
                                // id is read as an int and later becomes routeId; every other
                                // field is read as a string, and a missing key throws
                                // JSONException, which ends the loop.
                                model.id = jsonChildNode.getInt("id");
                                model.user_id = jsonChildNode.getString("user_id");
                                model.route_id = jsonChildNode.getString("route_id");
                                model.source = jsonChildNode.getString("source");
                                model.destination = jsonChildNode.getString("destination");
                                model.src_lat = jsonChildNode.getString("src_lat");
                                model.src_lng = jsonChildNode.getString("src_lng");
                                model.dst_lat = jsonChildNode.getString("dst_lat");
                                model.dst_lng = jsonChildNode.getString("dst_lng");
                                model.starting_date = jsonChildNode.getString("starting_date");
                                model.starting_time = jsonChildNode.getString("starting_time");
                                model.finish_date = jsonChildNode.getString("finish_date");
                                model.finish_time = jsonChildNode.getString("finish_time");
                                model.via = jsonChildNode.getString("via");
                                model.altitude = jsonChildNode.getString("altitude");
                                model.duration = jsonChildNode.getString("duration");
                                model.distance = jsonChildNode.getString("distance");
                                model.status = jsonChildNode.getString("status");
                                model.created_at = jsonChildNode.getString("created_at");
                                model.updated_at = jsonChildNode.getString("updated_at");

                                Singleton.getInstance().mPastRouteArray.add(model);

                            }
                            Log.d(TAG, "" + message);
                        } else if (status.equals("2")) {
                            message = jsonObj.getString(TAG_MSG);
                        } else if (status.equals("0")) {
                            message = jsonObj.getString(TAG_MSG);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    LogUtil.e(TAG, "ServiceHandlerCouldn't get any data from the url");
                }
            } catch (Exception e) {
                MessageBuilder.logError(e, MessageBuilder.create("InputStream"), TAG);
            }
            // onPostExecute ignores this value; the adapter is set whether or not the fetch
            // succeeded.
            return status;
        }
        @Override
        public void onPostExecute(String status) {
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
            RecyclerView.Adapter adapter = new PastRouteAdapter(PassRoutes.this);
            pastRouteRecyclerView.setAdapter(adapter);
        }
    }

    /**
     * Loads the tapped route, with its endpoints, highway waypoints, polyline and rest points,
     * into the database and Singleton. Afterwards it opens NavigationMap only when the load succeeded.
     */
    public class ValidateRouteJsonData extends AsyncTask<Void, Void, String> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(PassRoutes.this);
            pDialog.setMessage("Fetching Data...");
            pDialog.setCancelable(false);
            pDialog.getWindow().setGravity(Gravity.CENTER);
            pDialog.show();
        }

        @Override
        public String doInBackground(Void... v) {
            // Reset first, so a failure before the response is parsed returns null rather than a
            // status left by an earlier task.
            status = null;
            try {
                String Id = "0";
                ServiceHandler serviceClient = new ServiceHandler();

                if (preferences.contains("Id")) {
                    Id = preferences.getString("Id", "0");
                }
                // Fall back to the id kept in the settings when none is stored
                if (Id.isEmpty() || Id.equals("0")) {
                    Id = SettingsUtils.getInstance().getValue("id", "");
                }
                // For example, routeId "42" and user id "7" give SettingsUtils.StartPlannerTrip +
                // "42/7".
                String result = serviceClient.makeServiceCall(SettingsUtils.StartPlannerTrip
                        + routeId + "/" + Id, 1, null);
                LogUtil.d(TAG, "result::" + result);

                if (result != null) {
                    JSONObject jsonObj = null;
                    try {
                        jsonObj = new JSONObject(result.trim());
                        status = jsonObj.getString(TAG_STATUS);
                        // On this path a missing key reaches the inner catch and an unparseable
                        // coordinate (NumberFormatException) reaches the outer one; both set
                        // status to null, so onPostExecute shows the error toast, while any tables
                        // already cleared stay cleared.
                        if (status.equals("1")) {
                            JSONObject data = jsonObj.getJSONObject("data");
                            JSONObject user_data = data.getJSONObject("user_data");
                            JSONArray rest_points = user_data.getJSONArray("rest_points");
                            Singleton.getInstance().routeId = user_data.getString("id");
                            Singleton.getInstance().mStartPlacesModel = new PlacesModel();
                            Singleton.getInstance().mStartPlacesModel.mPlaceName = user_data.getString("source");
                            // Coordinates arrive as strings and are parsed to double here.
                            Singleton.getInstance().mStartPlacesModel.mLatitude = Double.parseDouble(user_data.getString("src_lat"));
                            Singleton.getInstance().mStartPlacesModel.mLongitude = Double.parseDouble(user_data.getString("src_lng"));
                            Singleton.getInstance().mToPlacesModel = new PlacesModel();
                            Singleton.getInstance().mToPlacesModel.mPlaceName = user_data.getString("destination");
                            Singleton.getInstance().mToPlacesModel.mLatitude = Double.parseDouble(user_data.getString("dst_lat"));
                            Singleton.getInstance().mToPlacesModel.mLongitude = Double.parseDouble(user_data.getString("dst_lng"));

                            Pathlatlong pathlatlong = new Pathlatlong();
                            pathlatlong.setStartName(Singleton.getInstance().mStartPlacesModel.mPlaceName);
                            pathlatlong.setEndname(Singleton.getInstance().mToPlacesModel.mPlaceName);
                            // Coordinates are stored back as String.valueOf of the parsed double,
                            // so a server value "12.50" is saved as "12.5".
                            pathlatlong.setStartlatitude(String.valueOf(Singleton.getInstance().mStartPlacesModel.mLatitude));
                            pathlatlong.setStartlongitude(String.valueOf(Singleton.getInstance().mStartPlacesModel.mLongitude));
                            pathlatlong.setEndlatitude(String.valueOf(Singleton.getInstance().mToPlacesModel.mLatitude));
                            pathlatlong.setEndlongitude(String.valueOf(Singleton.getInstance().mToPlacesModel.mLongitude));

                            pathlatlong.setStartAddress(Singleton.getInstance().mStartPlacesModel.mPlaceName);
                            // Start and end date and time both come from the planned date and time
                            // already held in Singleton, not from this response.
                            pathlatlong.setStartDate(Singleton.getInstance().mPlanedDate);
                            pathlatlong.setStartTime(Singleton.getInstance().mPlanedTime);
                            pathlatlong.setEndAddress(Singleton.getInstance().mToPlacesModel.mPlaceName);
                            pathlatlong.setEndDate(Singleton.getInstance().mPlanedDate);
                            pathlatlong.setEndTime(Singleton.getInstance().mPlanedTime);

                            // All stored waypoints, paths, routes and rest points are cleared once
                            // the route has arrived. The tapped route then replaces whatever was
                            // stored, rather than being merged with it.
                            dbHandler.deleteAllWaypoints();
                            dbHandler.deleteAllPath();
                            dbHandler.deleteAllRoute();
                            dbHandler.deleteAllRestPoints();
                            // The start and end place is the first record written after the tables
                            // are emptied.
                            dbHandler.addStartEndPlace(pathlatlong);

                            JSONArray Highway_data = data.getJSONArray("highway_data");
                            // mweb collects the highway waypoints for NavigationMap, while the
                            // same loop also writes each one to the database.
                            ArrayList<WayPointsModel> mweb = new ArrayList<WayPointsModel>();
                            for (int i = 0; i < Highway_data.length(); i++) {
                                JSONObject w = Highway_data.getJSONObject(i);
                                WayPointsModel post = new WayPointsModel();
                                // A missing key in any waypoint aborts the rest of the load;
                                // waypoints before it are already in the database.
                                post.id = w.getInt("id");
                                post.category_id = w.getString("category_id");
                                post.latitude = w.getString("latitude");
                                post.longitude = w.getString("longitude");
                                post.address = w.getString("address");
                                post.name = w.getString("name");
                                post.fulltime = w.getString("fulltime");
                                post.timings = w.getString("timings");
                                post.side = w.getString("side");
                                post.status = w.getString("status");
                                post.distance = w.getString("distance");
                                post.ruto_offer = w.getString("ruto_offer");
                                post.ruto_suggest = w.getString("ruto_suggest");
                                post.average = w.getString("average");

                                mweb.add(post);
                                dbHandler.addWayPoints(post);
                            }
                            // Handed to the map as HomeFragment hands a planned trip's waypoints.
                            NavigationMap.wayPoints = mweb;
                            // addAll appends to filteredWayPoints, so entries already in it stay,
                            // whereas wayPoints is replaced by the new list.
                            NavigationMap.filteredWayPoints.addAll(mweb);

                            // wLineData holds a JSON object encoded as a string, so it is parsed a
                            // second time; its MapLineData points use keys "Lat" and "Lng", stored
                            // here under "lat" and "lng".
                            JSONObject polylineobj = new JSONObject(user_data.getString("wLineData"));
                            JSONArray polylineArray = polylineobj.getJSONArray("MapLineData");
                            // Cleared so the selected path holds only this route's points, in the
                            // order the server sent them.
                            Singleton.getInstance().mSelectedPathSegments.clear();
                            for (int polylineCount = 0; polylineCount < polylineArray.length(); polylineCount++) {
                                JSONObject jsonObject = polylineArray.getJSONObject(polylineCount);
                                HashMap<String, String> segments = new HashMap<String, String>();
                                segments.put("lat", jsonObject.getString("Lat"));
                                segments.put("lng", jsonObject.getString("Lng"));
                                Singleton.getInstance().mSelectedPathSegments.add(segments);
                            }

                            // The whole path is written in one call once the point list is
                            // complete.
                            dbHandler.addPathforPolyline(Singleton.getInstance().mSelectedPathSegments);

                            // Rest points read the same fields as highway waypoints except
                            // ruto_offer, ruto_suggest and average, and they go only to the
                            // database, not to NavigationMap's lists.
                            for (int i = 0; i < rest_points.length(); i++) {
                                JSONObject w = rest_points.getJSONObject(i);
                                WayPointsModel post = new WayPointsModel();
                                post.id = w.getInt("id");
                                post.category_id = w.getString("category_id");
                                post.latitude = w.getString("latitude");
                                post.longitude = w.getString("longitude");
                                post.address = w.getString("address");
                                post.name = w.getString("name");
                                post.fulltime = w.getString("fulltime");
                                post.timings = w.getString("timings");
                                post.side = w.getString("side");
                                post.status = w.getString("status");
                                post.distance = w.getString("distance");

                                dbHandler.addRestPoints(post);
                            }

                        } else if (status.equals("2")) {
                            // Kept for the toast; any other non-"1" status shows the generic error
                            // text instead.
                            message = jsonObj.getString(TAG_MSG);
                        }
                    } catch (JSONException e) {
                        status = null;
                        e.printStackTrace();
                    }
                } else {
                    LogUtil.e(TAG, "ServiceHandlerCouldn't get any data from the url");
                }
            } catch (Exception e) {
                status = null;
                MessageBuilder.logError(e, MessageBuilder.create("InputStream"), TAG);
            }
            return status;
        }

        @Override
        public void onPostExecute(String status) {
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
            if (!"1".equals(status)) {
                // For example, status "2" shows the server's msg, while null or "0" shows
                // R.string.errormsgs; in both cases navigation does not start.
                Toast.makeText(PassRoutes.this, "2".equals(status) ? message : getString(R.string.errormsgs), Toast.LENGTH_SHORT).show();
                return;
            }

            // The flag is saved synchronously as true before NavigationMap starts.
            SharedPreferences.Editor editor = preferences.edit();editor.putBoolean("isFromSavedRoute", true);editor.commit();
            // Resets trip state held in Singleton before navigation, so filter selections,
            // rest-point progress and alert lists from an earlier trip do not carry over;
            // GetAlertExecuteOnce becomes true and the two boolean flags false.
            Singleton.getInstance().mfilterPosition.clear();
            Singleton.getInstance().mfilterId.clear();
            Singleton.getInstance().navFilterafterApiLoad = false;
            Singleton.getInstance().GetAlertExecuteOnce = true;
            Singleton.getInstance().crossedRestPoint = 0;
            Singleton.getInstance().restPointModel.clear();
            Singleton.getInstance().Flag500Mts.clear();
            Singleton.getInstance().afterNotificationWayPoints.clear();
            Singleton.getInstance().destinationDialog = false;
            // This activity is not finished, so going back from NavigationMap returns to the list.
            startActivity(new Intent(PassRoutes.this,NavigationMap.class));
        }
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // The isFinishing check avoids showing a dialog on a screen that is already closing.
        if (!isConnected && !isFinishing()) {
            Connectivity.showNoConnectionDialog(this);
        }
    }
}
