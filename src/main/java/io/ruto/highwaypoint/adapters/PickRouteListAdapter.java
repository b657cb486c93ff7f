/*
 * Drives a ListView of route choices. getView builds a new card for each row with the route
 * summary, duration and distance, and a toll note. Tapping the row expands its details. Tapping
 * the route image resets navigation state in Singleton, records the chosen route and its distance,
 * and opens NavigationMap when the distance is under 601. getData follows a separate path: it
 * turns a PathModel into JSON (polyline points and segments ordered by key), then
 * DownloadWayPointJsonData posts these with the user id and start location, fills
 * NavigationMap.wayPoints from the reply and opens NavigationMap. State is shared through
 * Singleton and NavigationMap's static lists, so getData must run before the task.
 */
package io.ruto.highwaypoint.adapters;

import shared.support.common.helpers.MessageBuilder;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

import io.ruto.highwaypoint.JsonWebservice.ServiceHandler;
import io.ruto.highwaypoint.Model.PathModel;
import io.ruto.highwaypoint.Model.PathSegmentModel;
import io.ruto.highwaypoint.Model.WayPointsModel;
import io.ruto.highwaypoint.R;
import io.ruto.highwaypoint.activities.NavigationMap;
import io.ruto.highwaypoint.activities.PlanDrivePickRoute;
import io.ruto.highwaypoint.utils.Connectivity;
import io.ruto.highwaypoint.utils.ConnectivityReceiver;
import io.ruto.highwaypoint.utils.LogUtil;
import io.ruto.highwaypoint.utils.SettingsUtils;
import io.ruto.highwaypoint.utils.Singleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


public class PickRouteListAdapter extends BaseAdapter implements ConnectivityReceiver.ConnectivityReceiverListener {

    public static final String TAG = "PickRouteListAdapter";
    public static final String TAG_STATUS = "status";
    public static final String TAG_MSG = "msg";
    /**
     * Assigned inside the route image click handler, so it stays null until that image is tapped.
     */
    public SharedPreferences preferences;

    /**
     * Holds the list passed to the constructor, not a copy.
     */
    public ArrayList<PathModel> RouteDetails = new ArrayList<>();

    /**
     * Keeps the last reply re-serialised as JSON text, and is updated only when a reply parses as
     * a JSON object.
     */
    public String resultJsonString = "";
    public ProgressDialog progressDialog;

    /**
     * Static, so each new adapter replaces the inflater shared by all instances with one from its
     * own context.
     */
    public static LayoutInflater inflater = null;

    public Context context;
    public String status;

    /**
     * wayPointArray and mapLineData are built by getData and read by the background task; if the
     * task runs first, both are sent as the text "null".
     */
    public JSONArray wayPointArray;
    public JSONObject mapLineData;
    /**
     * Stays 0 unless set from outside; it picks the route whose distance is sent as kms, and it is
     * itself sent as via.
     */
    public int selectedRouteIndex = 0;


    public PickRouteListAdapter(PlanDrivePickRoute activity, ArrayList<PathModel> RouteList) {
        RouteDetails = RouteList;
        context = activity;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public static ArrayList getRouteDetails(PickRouteListAdapter adapter) {
        return adapter.RouteDetails;
    }

    @Override
    public int getCount() {
        return RouteDetails.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the PathModel.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class Holder {
        public TextView nameText, hourDistanceText, tollText;

        public ImageView routeImage;

        public RelativeLayout parentLayout;
        public LinearLayout routeShopDetailLayout;

    }

    /**
     * Returns the index of the shortest route. Strips " km" and parses the rest, so "12.5 km" and
     * "8 km" give 12.5 and 8 and the result is 1. Ties keep the first index. An empty list returns
     * 0. Text that is still not a plain number, such as "1,200", throws NumberFormatException.
     */
    public int getMinValue(ArrayList<PathModel> array) {
        double minVal = Double.MAX_VALUE;
        int position = 0;
        double tempVal;
        for (int i = 0; i < array.size(); i++) {
            String tempStr = array.get(i).mDistance.replace(" km", "");
            tempVal = Double.parseDouble(tempStr);
            if (minVal > tempVal) {
                minVal = tempVal;
                position = i;
            }
        }
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so each call inflates a new row and holder; with a null parent
        // the root's layout params from the XML are not applied.
        final Holder holder = new Holder();
        View rowView = inflater.inflate(R.layout.card_row_pickroute, null);
        // Any failure while filling the row is printed, and the partly filled row is still
        // returned.
        try {


            holder.nameText = rowView.findViewById(R.id.name);

            holder.hourDistanceText = rowView.findViewById(R.id.hourDistanceKm);
            holder.tollText = rowView.findViewById(R.id.toll_text);
            holder.routeImage = rowView.findViewById(R.id.routeplannerImage);

            holder.parentLayout = rowView.findViewById(R.id.parentLay);
            holder.routeShopDetailLayout = rowView.findViewById(R.id.RouteShopDetailLayout);

            holder.nameText.setText(RouteDetails.get(position).mSummary);

            holder.hourDistanceText.setText(RouteDetails.get(position).mDuration + " | " + RouteDetails.get(position).mDistance);
            if (RouteDetails.get(position).isTollRoad)
                holder.tollText.setText("Note: This Route has tolls");
            else
                holder.tollText.setText("Note: This Route has no tolls");

            // Tapping the row reveals the route details and the route image.
            holder.parentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    holder.routeShopDetailLayout.setVisibility(View.VISIBLE);
                    holder.routeImage.setVisibility(View.VISIBLE);
                }
            });

            SettingsUtils.init(context);
                holder.routeImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        preferences = context.getSharedPreferences("DriveMode",0);
                        String drive = preferences.getString("drive","");
                        // Clears per-trip navigation state in the shared Singleton before a new
                        // navigation starts, so lists and flags left from an earlier trip do not
                        // carry into the next NavigationMap.
                        Singleton.getInstance().navFilterafterApiLoad=false;
                        Singleton.getInstance().GetAlertExecuteOnce = true;
                        Singleton.getInstance().noRouteData = false;
                        Singleton.getInstance().crossedRestPoint = 0;
                        Singleton.getInstance().restPointModel.clear();
                        Singleton.getInstance().Flag500Mts.clear();
                        Singleton.getInstance().afterNotificationWayPoints.clear();

                        Singleton.getInstance().destinationDialog =false;
                        Singleton.getInstance().dialogs.clear();
                        Singleton.getInstance().exitonBackClick = false;



                        if (ConnectivityReceiver.isConnected()) {
                            try {
                                if (ConnectivityReceiver.isConnected()) {
                                    // getRouteDetails returns this same RouteDetails list; when it
                                    // is empty the route_min_msg toast shows instead.
                                    if (getRouteDetails(PickRouteListAdapter.this) != null && getRouteDetails(PickRouteListAdapter.this).size() > 0) {
                                        Singleton.getInstance().routeDetailPosition = position;
                                        Singleton.getInstance().RouteDetailResult = getRouteDetails(PickRouteListAdapter.this);

                                        // Takes the text before the first whitespace and drops
                                        // commas. "1,234 km" becomes 1234.0, which reaches the
                                        // limit and shows route_max_msg; "350 km" becomes 350.0
                                        // and opens NavigationMap.
                                        double routeDistance = Double.parseDouble(RouteDetails.get(position).mDistance.split("\\s+")[0].replace(",", ""));
                                        Singleton.getInstance().polylineDistance= routeDistance;

                                        if (routeDistance < 601.00) {
                                            Intent intent = new Intent(context, NavigationMap.class);
                                            // The drive_later extra is added only when the trip is
                                            // not marked as driving now.
                                            if (!Singleton.getInstance().isDriveNow) {
                                                intent.putExtra("drive_later", true);
                                            }
                                            context.startActivity(intent);
                                        } else
                                            Toast.makeText(context, R.string.route_max_msg, Toast.LENGTH_LONG).show();

                                    } else
                                        Toast.makeText(context, R.string.route_min_msg, Toast.LENGTH_SHORT).show();

                                } else {
                                    Connectivity.showNoConnectionDialog(context);
                                }
                            } catch (NullPointerException e) {
                                // A null field, such as a route without a distance, is only
                                // printed, and no screen opens.
                                e.printStackTrace();
                            }
                        } else {
                            Connectivity.showNoConnectionDialog(context);
                        }


                    }
                });


        } catch (Exception e) {
            e.printStackTrace();
        }

        return rowView;
    }


    /**
     * Stores the chosen model in Singleton, then builds mapLineData as
     * {"MapLineData":[{"Lat":..,"Lng":..},...]} from the model's mPath point maps. It also builds
     * wayPointArray from the mPathSegments groups, then starts the upload when a connection is
     * present.
     */
    public void getData(final PathModel model) {
        final Singleton singletonInstance = Singleton.getInstance();
        singletonInstance.SelectgedpathModel = model;
        singletonInstance.mSelectedLocation = model.mPathSegments;
        singletonInstance.mSelectedPathSegments = model.mPath;
        JSONArray LineDataArr = new JSONArray();
        JSONObject lineDataa;
        mapLineData = new JSONObject();
        try {

            // Each point map must hold parseable "lat" and "lng" strings; a missing or malformed
            // value throws out of getData, because only JSONException is caught here.
            for (HashMap<String, String> hashMap : singletonInstance.mSelectedPathSegments) {
                double latitude = Double.parseDouble(hashMap.get("lat"));
                double longitude = Double.parseDouble(hashMap.get("lng"));
                LatLng coordinatePoint = new LatLng(latitude, longitude);

                lineDataa = new JSONObject();
                lineDataa.put("Lat", latitude);
                lineDataa.put("Lng", longitude);
                LineDataArr.put(lineDataa);
            }

            mapLineData.put("MapLineData", LineDataArr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        wayPointArray = new JSONArray();

        // The TreeSet orders the segment groups by ascending key, so keys {3, 1, 2} are written as
        // 1, 2, 3, whatever order the map iterates in.
        SortedSet<Integer> keys = new TreeSet<Integer>(singletonInstance.mSelectedLocation.keySet());

        JSONArray sortedList = new JSONArray();
        // mSignalsArray is rebuilt with every segment in the same key order used for the JSON.
        singletonInstance.mSignalsArray.clear();
        for (Integer key : keys) {
            ArrayList<PathSegmentModel> valueList = singletonInstance.mSelectedLocation.get(key);
            singletonInstance.mSignalsArray.addAll(valueList);
            JSONObject jsonObject = null;
            for (PathSegmentModel listValues : valueList) {

                jsonObject = new JSONObject();
                try {
                    jsonObject.put("StartLatitude", listValues.mStartLatitude);
                    jsonObject.put("StartLongitude", listValues.mStartLongitude);
                    jsonObject.put("EndLatitude", listValues.mEndLatitude);
                    jsonObject.put("EndLongitude", listValues.mEndLongitude);
                    jsonObject.put("Bearing", listValues.mBearing);
                    jsonObject.put("Distance", listValues.mDistance);
                    jsonObject.put("Duration", listValues.mDuration);
                    sortedList.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
        // All segments go into one inner array, so the request carries [[{...},{...}]].
        wayPointArray.put(sortedList);
        if (Connectivity.isConnected(context))
            new DownloadWayPointJsonData().execute();
        else
            Connectivity.showNoConnectionDialog(context);

    }

    /**
     * Method checking network for connection.
     */
    private void checkConnection() {
        ConnectivityReceiver.isConnected();
    }

    /**
     * Method has been called back when network status is changed.
     *
     * @param isConnected connection.
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Only a lost connection produces a dialog; regaining one does nothing here.
        if (!isConnected)
            Connectivity.showNoConnectionDialog(context);
    }

    //Download Wapoints data asyncTask
    public class DownloadWayPointJsonData extends AsyncTask<Void, Void, String> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Shown until onPostExecute, and it cannot be cancelled, so the user waits for the
            // request to end.
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Fetching Data...");
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setGravity(Gravity.CENTER);
            progressDialog.show();
        }

        @Override
        public String doInBackground(Void... voids) {
            // Reset first, so any path that fails before a status is read returns null.
            status = null;
            try {

                ServiceHandler serviceHandler = new ServiceHandler();
                String baseUrl;
                List<NameValuePair> params;
                String id;
                SharedPreferences sharedPreferences = context.getSharedPreferences("Roto", Context.MODE_PRIVATE);
                // When the stored "Id" is missing, empty or "0", the id is taken from
                // SettingsUtils.
                id = sharedPreferences.getString("Id", "0");
                if (id.isEmpty() || id.equals("0")) {
                    id = SettingsUtils.getInstance().getValue("id", "");
                }
                baseUrl = SettingsUtils.ArrayWayPoints;

                params = new ArrayList<>();

                params.add(new BasicNameValuePair("user_id", "" + id));
                params.add(new BasicNameValuePair("route_id", Singleton.getInstance().routeId));
                params.add(new BasicNameValuePair("wArr", "" + wayPointArray));
                params.add(new BasicNameValuePair("wLineData", "" + mapLineData));
                // An empty RouteDetails throws here; the outer catch reports it and the task
                // returns null.
                params.add(new BasicNameValuePair("kms", RouteDetails.get(selectedRouteIndex).mDistance));
                params.add(new BasicNameValuePair("via", String.valueOf(selectedRouteIndex)));
                // A null start place throws here and ends the same way, returning null.
                params.add(new BasicNameValuePair("lat", "" + Singleton.getInstance().mStartPlacesModel.mLatitude));
                params.add(new BasicNameValuePair("lng", "" + Singleton.getInstance().mStartPlacesModel.mLongitude));

                // request method code passed to ServiceHandler
                int method = 2;
                String result = null;
                result = serviceHandler.makeServiceCall(baseUrl, method, params);
                LogUtil.d(TAG, "result::" + result);
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result.trim());
                        resultJsonString = "" + jsonObject;

                        // The status field is cleared at the start of each call, so a failed call
                        // returns null.
                        status = jsonObject.getString(TAG_STATUS);

                        // On status "1" each data item becomes a WayPointsModel appended to
                        // NavigationMap.wayPoints, which is not cleared here. A missing field
                        // throws JSONException partway through, leaving the items already added
                        // and setting status to null.
                        if (status.equals("1")) {
                            new ArrayList<>();
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                jsonObject = jsonArray.getJSONObject(i);
                                WayPointsModel wmodel = new WayPointsModel();

                                wmodel.id = jsonObject.getInt("id");
                                wmodel.category_id = jsonObject.getString("category_id");
                                wmodel.latitude = jsonObject.getString("latitude");
                                wmodel.longitude = jsonObject.getString("longitude");
                                wmodel.address = jsonObject.getString("address");
                                wmodel.name = jsonObject.getString("name");
                                wmodel.fulltime = jsonObject.getString("fulltime");
                                wmodel.timings = jsonObject.getString("timings");
                                wmodel.side = jsonObject.getString("side");
                                wmodel.status = jsonObject.getString("status");
                                wmodel.distance = jsonObject.getString("distance");
                                NavigationMap.wayPoints.add(wmodel);
                            }

                        } else if (status.equals("2")) {
                            jsonObject.getString(TAG_MSG);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        status = null;
                    }
                } else
                    LogUtil.e(TAG, "ServiceHandlerCouldn't get any data from the url");
            } catch (Exception e) {
                // Any other failure, including network errors, is reported and then null is
                // returned.
                MessageBuilder.report(e, MessageBuilder.create("InputStream"), TAG);
                status = null;
            }

            return status;
        }

        @Override
        public void onPostExecute(String s) {
            // Runs on the UI thread, where the progress dialog shown in onPreExecute is dismissed.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Status "1" clears the filtered list and filter state, refills the list with every
            // downloaded waypoint and opens NavigationMap. "2" or "0" opens it with a toast. null
            // shows only a toast. Any other status just closes the dialog.
            if (s != null && s.equals("1")) {

                NavigationMap.filteredWayPoints.clear();
                Singleton.getInstance().mfilterPosition.clear();
                Singleton.getInstance().mfilterId.clear();
                NavigationMap.filteredWayPoints.addAll(NavigationMap.wayPoints);
                context.startActivity(new Intent(context, NavigationMap.class));
            } else if (s != null && (s.equals("2") || s.equals("0"))) {
                context.startActivity(new Intent(context, NavigationMap.class));
                Toast.makeText(context, "No Way points available", Toast.LENGTH_LONG).show();
            } else if (s == null)
                Toast.makeText(context, "No route data available", Toast.LENGTH_LONG).show();

        }
    }


}
