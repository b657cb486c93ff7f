/*
 * Lets the user review the candidate routes for a planned trip and registers them with the server.
 * onCreate reads the trip (destination, date, time and route list) from the shared Singleton,
 * fills the labels and the route list, then calls validateRoutes. validateRoutes picks the
 * shortest route, computes its bearing and serializes the waypoints of every route, then sends
 * them through RutoNetworkController. The server's reply comes back to onControlSuccess or
 * onControlFail on this activity, which stores the route id, refills Singleton.loadingList or
 * shows a message chosen by the status code. The inner ValidateRouteJsonData task builds a similar
 * request through ServiceHandler and shares the status, message, progressDialog and sharedPref
 * fields with the activity.
 */
package io.ruto.highwaypoint.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import io.ruto.highwaypoint.JsonWebservice.ServiceHandler;
import io.ruto.highwaypoint.Model.PathModel;
import io.ruto.highwaypoint.Model.PathSegmentModel;
import io.ruto.highwaypoint.Model.RouteDataModel;
import io.ruto.highwaypoint.R;
import io.ruto.highwaypoint.adapters.PickRouteListAdapter;
import io.ruto.highwaypoint.network.core.RutoControllerListener;
import io.ruto.highwaypoint.network.core.RutoNetworkController;
import io.ruto.highwaypoint.network.jsonmodel.RouteValidModelJs;
import io.ruto.highwaypoint.utils.Connectivity;
import io.ruto.highwaypoint.utils.ConnectivityReceiver;
import io.ruto.highwaypoint.utils.LogUtil;
import io.ruto.highwaypoint.utils.MyApplication;
import io.ruto.highwaypoint.utils.SessionExpired;
import io.ruto.highwaypoint.utils.SettingsUtils;
import io.ruto.highwaypoint.utils.Singleton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the routes that a user picks between.
 */


public class PlanDrivePickRoute extends AppCompatActivity implements View.OnClickListener, ConnectivityReceiver.ConnectivityReceiverListener, RutoControllerListener {
    public static final String TAG = "PlanDrivePickRoute";
    public Button backButton;
    public TextView startLabel, destinationText, timeText;
    /**
     * The "Roto" preferences, assigned only in onCreate's connected branch; ValidateRouteJsonData
     * reads them through getSharedPref.
     */
    public SharedPreferences sharedPref;
    /**
     * Each of showDialog and onPreExecute replaces this field with a new dialog, and dismissDialog
     * and onPostExecute call isShowing on it, so one of the first two must have run before either
     * of the last two.
     */
    public ProgressDialog progressDialog;
    public ListView listView;
    public PickRouteListAdapter routeListAdapter;
    /**
     * Written by onControlSuccess on the UI thread and by ValidateRouteJsonData's background
     * thread; onPostExecute reads status and message after the background work finishes.
     */
    public String status;
    public String message;
    /**
     * Set to true by setSessionExpired when the background task sees status 5; onPostExecute reads
     * it through isSessionExpired.
     */
    public boolean mSessionExp;
    /**
     * Zero-padded 12-hour time such as "09:05 PM", built in onCreate and sent as _sTime for
     * planned drives; stays empty when mPlanedTime has no colon.
     */
    public String selectedTime = "";


    /**
     * JSON keys that ValidateRouteJsonData reads from the raw server reply.
     */
    public static final String TAG_MSG = "msg";
    public static final String TAG_STATUS = "status";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtil.d(TAG, "onCreate mIsInitialized: " + MyApplication.mIsInitialized);
        // Without app initialization, the whole task stack is cleared and the home activity opens;
        // the return also skips setContentView and the validation step.
        if(!MyApplication.mIsInitialized){
            finishAffinity();
            startActivity(new Intent(PlanDrivePickRoute.this, HomeActionBarActivity.class));
            return;
        }

        // Clears the via-to-route_id map from any earlier visit; ValidateRouteJsonData fills it
        // again.
        Singleton.getInstance().mRouteIdData.clear();
        SettingsUtils.init(this);

        setContentView(R.layout.plan_drive_pickroute);

        // The labels, back button and route list are set up only while connected; otherwise
        // backButton, listView and sharedPref stay null.
        if (ConnectivityReceiver.isConnected()) {
            try {
                Singleton.getInstance().navFilterafterApiLoad = false;
                // Setup also needs a start place whose name is non-empty and not the literal text
                // "null".
                if (!isFinishing() && Singleton.getInstance().mStartPlacesModel != null && ((!Singleton.getInstance().mStartPlacesModel.mPlaceName.isEmpty()) && !Singleton.getInstance().mStartPlacesModel.mPlaceName.equals("null"))) {
                    sharedPref = PlanDrivePickRoute.this.getSharedPreferences("Roto",
                            Context.MODE_PRIVATE);

                    startLabel = (TextView) findViewById(R.id.textView3);
                    startLabel.setText("Your Location");

                    destinationText = (TextView) findViewById(R.id.textView5);
                    destinationText.setText(Singleton.getInstance().mToPlacesModel.mPlaceName);


                    timeText = (TextView) findViewById(R.id.textView7);

                    // Example: "9:5 PM" splits into "9" and "5 PM", the minute part splits into
                    // "5" and "PM", and padding gives "09:05 PM". The minute part must contain a
                    // space before the AM/PM marker, or minTime[1] throws
                    // ArrayIndexOutOfBoundsException, which the NullPointerException catch below
                    // does not handle.
                    String[] time = Singleton.getInstance().mPlanedTime.split(":");
                    if (time.length > 1) {
                        String hour = time[0];
                        String[] minTime = time[1].split(" ");
                        String min = minTime[0];
                        String ampm = minTime[1];

                        // Only single-digit values are padded; "12" and "30" pass through
                        // unchanged.
                        if (hour.length() <= 1) {
                            hour = '0' + hour;
                        }
                        if (min.length() <= 1) {
                            min = '0' + min;
                        }

                        selectedTime = hour + ":" + min + " " + ampm;
                        timeText.setText(getFormattedDate(Singleton.getInstance().mPlanedDate) + " " + hour + ":" + min + " " + ampm);
                    }

                    backButton = (Button) findViewById(R.id.PickRouteBack);
                    backButton.setOnClickListener(this);
                    listView = (ListView) findViewById(R.id.card_List_view);


                    if (Singleton.getInstance().mResult != null || !Singleton.getInstance().mResult.isEmpty()) {
                        routeListAdapter = new PickRouteListAdapter(PlanDrivePickRoute.this, Singleton.getInstance().mResult);
                        listView.setAdapter(routeListAdapter);
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        } else {
            Connectivity.showNoConnectionDialog(this);
        }


        // Validation runs whenever the route result list is non-empty, even when the connectivity
        // check above failed. validateRoutes repeats its own connectivity check.
        try {
            if (!isFinishing() && Singleton.getInstance().mResult != null && !Singleton.getInstance().mResult.isEmpty()) {
                Singleton.getInstance().mRouteIdData.clear();
                validateRoutes();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }


    /**
     * Shows a cancelable progress dialog and sends API_UPDATE_ROUTE_DETAILS with this activity as
     * listener; the reply arrives in onControlSuccess or onControlFail. Unlike
     * ValidateRouteJsonData, it sends no user id, date or time. mResult must be non-empty, which
     * the caller in onCreate checks.
     */
    private void validateRouteData() {

        showDialog();
        String isPlanned;
        // is_planned is "0" for driving now and "1" for a planned trip.
        if (Singleton.getInstance().isDriveNow) {
            isPlanned = "0";
        } else {
            isPlanned = "1";
        }

        // Source, destination, coordinates and bearing all come from the single shortest route.
        int Position = getMinValue(Singleton.getInstance().mResult);
        Location locationA = new Location("");
        Location locationB = new Location("");
        locationA.setLatitude(Singleton.getInstance().mResult.get(Position).mStartLat);
        locationA.setLongitude(Singleton.getInstance().mResult.get(Position).mStartLng);

        locationB.setLatitude(Singleton.getInstance().mResult.get(Position).mEndLat);
        locationB.setLongitude(Singleton.getInstance().mResult.get(Position).mEndLng);

        // Unlike the endpoints, the waypoint JSON covers every route. It is also kept on the
        // Singleton.
        Singleton.getInstance().strWaypoints = getWayPoints();

        String bearing = "" + getBearing(locationA, locationB);
        Bundle bundle = new Bundle();

        bundle.putString("source", Singleton.getInstance().mResult.get(Position).mStartAddress);
        bundle.putString("destination", Singleton.getInstance().mResult.get(Position).mEndAddress);
        bundle.putString("_srcLT", "" + Singleton.getInstance().mResult.get(Position).mStartLat);
        bundle.putString("_srcLG", "" + Singleton.getInstance().mResult.get(Position).mStartLng);
        bundle.putString("_dstLT", "" + Singleton.getInstance().mResult.get(Position).mEndLat);
        bundle.putString("_dstLG", "" + Singleton.getInstance().mResult.get(Position).mEndLng);
        bundle.putString("_ALT", "" + bearing);
        bundle.putString("_WPArr", Singleton.getInstance().strWaypoints);
        bundle.putString("is_planned", isPlanned);

        new RutoNetworkController(this).request(RutoNetworkController.API_UPDATE_ROUTE_DETAILS, this, bundle, false);
    }

    /**
     * The dialog cannot be cancelled. Pressing OK opens the home activity and finishes this one,
     * so status 4 from either request path leaves this screen.
     */
    private void showAlertDialog(String message) {
        LogUtil.d("PlanDrivePickRoute", "showAlertDialog");
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog,
                                int which) {
                dialog.dismiss();
                startActivity(new Intent(PlanDrivePickRoute.this, HomeActionBarActivity.class));
                finish();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }


    /**
     * Returns 0.0 when either end is null. Otherwise the latitudes and longitudes are converted
     * to radians before they are passed to Math.sin and Math.cos.
     */
    public double getBearing(Location begin, Location end) {
        if (begin == null || end == null) {
            return 0.0;
        }
        double lat1 = Math.toRadians(begin.getLatitude());
        double lon1 = Math.toRadians(begin.getLongitude());
        double lat2 = Math.toRadians(end.getLatitude());
        double lon2 = Math.toRadians(end.getLongitude());
        double dLon = lon2 - lon1;
        double y = Math.sin(dLon) * Math.cos(lat2);
        double x = (Math.cos(lat1) * Math.sin(lat2)) - (Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLon));
        double brng = Math.atan2(y, x);
        brng = Math.toDegrees(brng);
        // Example: due west gives atan2 of -90°, so (-90 + 360) % 360 = 270.
        brng = (brng + 360) % 360;
        // Flipping the angle turns 270 into 90 and an eastward 90 into 270; due north comes out as
        // 360, not 0, so results lie in (0, 360].
        brng = 360 - brng;
        return brng;
    }

    /**
     * Expects "yyyy-MM-dd". On a ParseException the calendar keeps the current time, so today's
     * date is formatted instead. The output is the day with its ordinal suffix, the English month
     * name, a comma and the year.
     */
    public String getFormattedDate(String date) {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        try {
            calendar.setTime(formatter.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Date doj = calendar.getTime();


        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        // 11th, 12th and 13th take "th" like the default case
        int day = (dayOfMonth >= 11 && dayOfMonth <= 13) ? 0 : dayOfMonth % 10;
        SimpleDateFormat sdf;
        // Examples: day 22 gives 22 % 10 = 2 and "22nd"; day 31 gives "31st"; day 12 is forced to
        // 0 and gives "12th".
        switch (day) {
            case 1:
                sdf = new SimpleDateFormat("d'st' MMMM, yyyy",
                        Locale.ENGLISH);
                break;
            case 2:
                sdf = new SimpleDateFormat("d'nd' MMMM, yyyy",
                        Locale.ENGLISH);
                break;
            case 3:
                sdf = new SimpleDateFormat("d'rd' MMMM, yyyy",
                        Locale.ENGLISH);
                break;
            default:
                sdf = new SimpleDateFormat("d'th' MMMM, yyyy",
                        Locale.ENGLISH);
                break;
        }
        return sdf.format(doj);

    }

    /**
     * Skipped while the activity is finishing; otherwise progressDialog must already exist from
     * showDialog.
     */
    private void dismissDialog() {
        if (!isFinishing()) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Returns the index of the shortest route. Each mDistance loses its commas and its " km"
     * suffix, so "1,234.5 km" becomes 1234.5. The strict comparison keeps the first of equal
     * distances. An empty list returns 0. Any other unit, such as "800 m", makes
     * Double.parseDouble throw NumberFormatException.
     */
    public int getMinValue(ArrayList<PathModel> list) {
        int minValueFinal = 0;
        double minValue = Double.MAX_VALUE;

        for (int i = 0; i < list.size(); i++) {
            String distance = list.get(i).mDistance;
            if (distance.contains(",")) {
                distance = distance.replace(",", "");
            }
            distance = distance.replace(" km", "");
            if (minValue > Double.parseDouble(distance)) {
                minValue = Double.parseDouble(distance);
                minValueFinal = i;
            }
        }
        return minValueFinal;
    }

    /**
     * Produces a JSON array with one object per route holding Distance, Duration, Via and
     * WayPoints. WayPoints is an array of arrays, one inner array of segment objects per key of
     * mPathSegments. Any JSONException makes the whole result "".
     */
    public String getWayPoints() {
        JSONArray jsonArray = new JSONArray();
        try {
            for (PathModel pathModel : Singleton.getInstance().mResult) {


                HashMap<Integer, ArrayList<PathSegmentModel>> segments = pathModel.mPathSegments;
                JSONObject route = new JSONObject();
                JSONArray waypoints = new JSONArray();

                // HashMap iteration order is unspecified, so the keys are sorted first; keys {2,
                // 0, 1} are emitted as 0, 1, 2.
                TreeSet<Integer> sortedKeys = new TreeSet<Integer>(segments.keySet());

                for (int item : sortedKeys) {
                    ArrayList<PathSegmentModel> pathSegs = segments.get(item);
                    JSONArray point = new JSONArray();

                    for (PathSegmentModel segment : pathSegs) {

                        JSONObject waypoint = new JSONObject();

                        waypoint.put("StartLatitude", segment.mStartLatitude);
                        waypoint.put("StartLongitude", segment.mStartLongitude);
                        waypoint.put("EndLatitude", segment.mEndLatitude);
                        waypoint.put("EndLongitude", segment.mEndLongitude);
                        waypoint.put("Bearing", segment.mBearing);
                        waypoint.put("Distance", segment.mDistance);
                        waypoint.put("Duration", segment.mDuration);

                        point.put(waypoint);

                    }
                    waypoints.put(point);
                }
                route.put("Distance", pathModel.mDistance);
                route.put("Duration", pathModel.mDuration);
                route.put("Via", pathModel.mSummary);
                route.put("WayPoints", waypoints);
                jsonArray.put(route);

            }
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }

        // Concatenation calls JSONArray.toString, giving compact JSON text.
        return "" + jsonArray;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.PickRouteBack:
                finish();
                break;
        }
    }


    /**
     * Only API_UPDATE_ROUTE_DETAILS replies are handled. The status is compared as text: "1"
     * stores the route id and the loading messages; "0" and "3" show the server message; "5" opens
     * the session dialog; "4" shows the alert that returns home; anything else shows the generic
     * error.
     */
    @Override
    public void onControlSuccess(int requestCode, Bundle bundle, Object data) {
        LogUtil.d(TAG, "onControlSuccess:: ");
        if (requestCode == RutoNetworkController.API_UPDATE_ROUTE_DETAILS) {
            dismissDialog();
            RouteValidModelJs routeValidModelJs = (RouteValidModelJs) data;


            status = String.valueOf(routeValidModelJs.status);
            message = routeValidModelJs.msg;
            RouteDataModel routeDataModel = routeValidModelJs.data;

            if (status.equals("1")) {
                RouteDataModel res = routeDataModel;

                Singleton.getInstance().routeId = String.valueOf(res.id);
                SharedPreferences.Editor editor = getSharedPreferences("Roto", Context.MODE_PRIVATE).edit();
                editor.putString("RouteId", Singleton.getInstance().routeId);
                // commit writes synchronously, so RouteId is on disk before this method goes on.
                editor.commit(); // commit changes


                // The loading list is emptied before the server's strings are appended, so entries
                // from an earlier reply do not remain.
                if (Singleton.getInstance().loadingList != null) {
                    Singleton.getInstance().loadingList.clear();
                }

                for (String str : routeValidModelJs.string) {
                    Singleton.getInstance().loadingList.add(String.valueOf(str));
                }

            } else if (status.equals("0") || status.equals("3")) {
                Toast.makeText(PlanDrivePickRoute.this, message, Toast.LENGTH_SHORT).show();
            } else if (status.equals("5")) {
                SessionExpired sessionExpired = new SessionExpired();
                sessionExpired.showSessionDialog(message, this);
            } else if (status.equals("4")) {
                showAlertDialog(message);
            } else {
                Toast.makeText(PlanDrivePickRoute.this, R.string.errormsgs, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Every failure gets the same generic toast; the error code, message and terminating flag are
     * not used.
     */
    @Override
    public void onControlFail(int requestCode, Bundle bundle, String errorMessage, String errorCode, boolean bTerminatingIssue) {
        dismissDialog();
        Toast.makeText(PlanDrivePickRoute.this, R.string.errormsgs, Toast.LENGTH_SHORT).show();
    }

    /**
     * validate selected Routes
     */
    public void validateRoutes() {
        // This check goes through Connectivity, not the ConnectivityReceiver used in onCreate.
        if (Connectivity.isConnected(this)) {
            validateRouteData();
        } else {
            Connectivity.showNoConnectionDialog(this);
        }
    }

    /**
     * Async task class to validate Route Data by sending server request
     */
    public class ValidateRouteJsonData extends AsyncTask<Void, Void, String> {
        /**
         * True only after status 4, so that onPostExecute shows the route alert instead of
         * checking for an expired session.
         */
        public boolean mShowDialog = false;

        /**
         * Runs off the UI thread but writes the outer activity's status, message and mSessionExp
         * fields. If the call returns null or anything throws, status keeps whatever value it held
         * before, and that value is returned.
         */
        @Override
        public String doInBackground(Void... arg0) {


            try {

                String id = "0";

                // The user id comes from "Roto" preference "Id", falling back to SettingsUtils
                // "id" when it is missing, empty or "0". When sharedPref is null this throws; the
                // outer catch logs it and the task returns the old status.
                if (getSharedPref(PlanDrivePickRoute.this).contains("Id")) {
                    id = getSharedPref(PlanDrivePickRoute.this).getString("Id", "0");
                }

                if (id.isEmpty() || id.equals("0")) {
                    id = SettingsUtils.getInstance().getValue("id", "");
                }


                String date = "", time = "";
                String isPlanned;

                // Driving now sends the device's current date and 24-hour time. A planned trip
                // sends the Singleton date and the 12-hour selectedTime with AM/PM.
                if (Singleton.getInstance().isDriveNow) {
                    Calendar c = Calendar.getInstance();
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                    SimpleDateFormat tf = new SimpleDateFormat("HH:mm:ss");
                    date = df.format(c.getTime());
                    time = tf.format(c.getTime());
                    isPlanned = "0";

                } else {
                    date = Singleton.getInstance().mPlanedDate;
                    time = selectedTime;
                    isPlanned = "1";
                }

                ServiceHandler sh = new ServiceHandler();

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                int Position = getMinValue(Singleton.getInstance().mResult);

                Location locationA = new Location("");
                Location locationB = new Location("");
                locationA.setLatitude(Singleton.getInstance().mResult.get(Position).mStartLat);
                locationA.setLongitude(Singleton.getInstance().mResult.get(Position).mStartLng);

                locationB.setLatitude(Singleton.getInstance().mResult.get(Position).mEndLat);
                locationB.setLongitude(Singleton.getInstance().mResult.get(Position).mEndLng);

                Singleton.getInstance().strWaypoints = getWayPoints();

                String bearing = "" + getBearing(locationA, locationB);

                nameValuePairs.add(new BasicNameValuePair("source", Singleton.getInstance().mResult.get(Position).mStartAddress));
                nameValuePairs.add(new BasicNameValuePair("destination", Singleton.getInstance().mResult.get(Position).mEndAddress));
                nameValuePairs.add(new BasicNameValuePair("_srcLT", "" + Singleton.getInstance().mResult.get(Position).mStartLat));
                nameValuePairs.add(new BasicNameValuePair("_srcLG", "" + Singleton.getInstance().mResult.get(Position).mStartLng));
                nameValuePairs.add(new BasicNameValuePair("_dstLT", "" + Singleton.getInstance().mResult.get(Position).mEndLat));
                nameValuePairs.add(new BasicNameValuePair("_dstLG", "" + Singleton.getInstance().mResult.get(Position).mEndLng));

                nameValuePairs.add(new BasicNameValuePair("user_id", id));
                nameValuePairs.add(new BasicNameValuePair("_ALT", "" + bearing));
                nameValuePairs.add(new BasicNameValuePair("_WPArr", Singleton.getInstance().strWaypoints));

                // The date and time are sent only for planned trips.
                if (!Singleton.getInstance().isDriveNow) {
                    nameValuePairs.add(new BasicNameValuePair("_sDate", date));
                    nameValuePairs.add(new BasicNameValuePair("_sTime", time));
                }
                nameValuePairs.add(new BasicNameValuePair("is_planned", isPlanned));

                // 2 selects a POST request
                String result = sh.makeServiceCall(SettingsUtils.SearchRoutes, 2, nameValuePairs);

                LogUtil.d(TAG, "result::" + result);

                if (result != null) {

                    JSONObject jsonObject;
                    try {

                        jsonObject = new JSONObject(result.trim());

                        status = jsonObject.getString(TAG_STATUS);

                        if (status.equals("1")) {

                            // The reply nests the route id under data.data, while the loading
                            // messages ("string") and the routes ("route") sit directly under
                            // data.
                            JSONObject jsonObjectParent = jsonObject.getJSONObject("data");
                            JSONObject jsonObjectRouteId = jsonObjectParent.getJSONObject("data");

                            if (jsonObjectRouteId.has("id")) {
                                int mRouteID = jsonObjectRouteId.getInt("id");
                                Singleton.getInstance().routeId = "" + mRouteID;

                                SharedPreferences.Editor editor = getSharedPref(PlanDrivePickRoute.this).edit();
                                editor.putString("RouteId", Singleton.getInstance().routeId);
                                editor.commit(); // commit changes
                            }

                            if (Singleton.getInstance().loadingList != null) {
                                Singleton.getInstance().loadingList.clear();
                            }

                            JSONArray loadingList = jsonObjectParent.getJSONArray("string");
                            for (int k = 0; k < loadingList.length(); k++) {
                                Object providerObj = loadingList.get(k);
                                Singleton.getInstance().loadingList.add(String.valueOf(providerObj));
                            }

                            JSONArray routeData = jsonObjectParent.getJSONArray("route");

                            for (int m = 0; m < routeData.length(); m++) {
                                JSONObject routeDataObject = routeData.getJSONObject(m);

                                // Matches on the serialized text of the whole object. Each
                                // matching entry maps its via to its route_id, and a repeated via
                                // keeps the last value.
                                if (routeDataObject.toString().contains("route_id")) {
                                    Singleton.getInstance().mRouteIdData.put(String.valueOf(routeDataObject.getString("via")), String.valueOf(routeDataObject.getString("route_id")));
                                }

                            }


                        } else if (status.equals("2")) {

                            message = jsonObject.getString(TAG_MSG);

                        } else if (status.equals("4")) {

                            message = jsonObject.getString(TAG_MSG);
                            mShowDialog = true;

                        } else if (status.equals("5")) {
                            // Status 5 does not read msg, so the session dialog shows whatever
                            // message the field last held.
                            mShowDialog = false;
                            setSessionExpired(PlanDrivePickRoute.this, true);
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    LogUtil.e(TAG, "ServiceHandlerCouldn't get any data from the url");
                }

            } catch (Exception e) {
                LogUtil.e(TAG, "InputStream" + e.getMessage());

            }
            return status;


        }


        /**
         * The route alert takes priority over the session-expired dialog; for any other outcome
         * only the progress dialog is dismissed.
         */
        @Override
        public void onPostExecute(String result) {

            // dismiss the progress dialog
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (mShowDialog) {
                showRouteAlert(PlanDrivePickRoute.this, message);

            } else if (isSessionExpired(PlanDrivePickRoute.this)) {
                SessionExpired sessionExpired = new SessionExpired();
                sessionExpired.showSessionDialog(message, PlanDrivePickRoute.this);
            }
        }

        /**
         * Unlike showDialog, this progress dialog cannot be cancelled by the user.
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(PlanDrivePickRoute.this);
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setGravity(Gravity.CENTER);
            progressDialog.show();
        }
    }

    /**
     * Cancelable, so the user can dismiss it before onControlSuccess or onControlFail does.
     */
    private void showDialog() {
        progressDialog = new ProgressDialog(PlanDrivePickRoute.this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(true);
        progressDialog.getWindow().setGravity(Gravity.CENTER);
        progressDialog.show();
    }

    /**
     * Only a lost connection is reported; reconnecting does not resend the request.
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {

        if (!isConnected) {
            Connectivity.showNoConnectionDialog(this);
        }
    }

    /**
     * Returns the field as it stands, which is null when onCreate's connected branch did not run.
     */
    public static SharedPreferences getSharedPref(PlanDrivePickRoute planDrivePickRoute) {
        return planDrivePickRoute.sharedPref;
    }

    /**
     * Returns the same flag it stores.
     */
    public static boolean setSessionExpired(PlanDrivePickRoute planDrivePickRoute, boolean b) {
        planDrivePickRoute.mSessionExp = b;
        return b;
    }

    /**
     * Shows an AlertDialog, so it must run on the UI thread, as onPostExecute does.
     */
    public static void showRouteAlert(PlanDrivePickRoute planDrivePickRoute, String errMsg) {
        planDrivePickRoute.showAlertDialog(errMsg);
    }

    public static boolean isSessionExpired(PlanDrivePickRoute planDrivePickRoute) {
        return planDrivePickRoute.mSessionExp;
    }
}
