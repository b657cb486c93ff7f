/*
 * Shows a chosen trip's start and destination, downloads driving directions between them, and
 * leads on to route selection either right away or at a date and time the user picks. Trip data
 * lives in the Singleton: onCreate reads the start and destination models from it, and the planned
 * date, times and parsed routes are written back to it for PlanDrivePickRoute to use. Route
 * loading is a chain of two AsyncTasks. FetchUrl downloads the directions JSON off the main
 * thread, and its onPostExecute starts ParserTask, which turns that JSON into PathModel objects
 * stored as mResult. Scheduling runs DatePickerFragment and then TimePickerFragment, which opens
 * the route screen; each step checks connectivity and shows a dialog instead when offline.
 */
package io.ruto.highwaypoint.activities;

import shared.support.common.helpers.MessageBuilder;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import io.ruto.highwaypoint.MapJSONParser.DataParser;
import io.ruto.highwaypoint.Model.PathModel;
import io.ruto.highwaypoint.R;
import io.ruto.highwaypoint.utils.Connectivity;
import io.ruto.highwaypoint.utils.LogUtil;
import io.ruto.highwaypoint.utils.MyApplication;
import io.ruto.highwaypoint.utils.Singleton;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

public class PlanDriveMain extends FragmentActivity implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    public static final String TAG = " PlanDriveMain";
    public SharedPreferences driveMode;
    public SharedPreferences.Editor edit;
    public Button drivePlanBack;
    public ImageView driveNow;
    public ImageView pickTime;
    public TextView txtFromAddress;
    public TextView txtToAddress;
    public TextView editfromPlace;
    public TextView editToPlace;
    public ProgressDialog pDialog;
    /**
     * pDialogF belongs to the download step and pDialogs to the parse step. Each is replaced with
     * a new dialog every time its task starts, through the static setters below.
     */
    public ProgressDialog pDialogF;
    public ProgressDialog pDialogs;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plan_drive_main);
        LogUtil.d(TAG, "onCreate " + "mIsInitialized: " + MyApplication.mIsInitialized);
        // When the app is not initialized, the whole task stack is closed and the home screen is
        // relaunched. The return stops setup, so no view on this screen is wired.
        if (!MyApplication.mIsInitialized) {
            finishAffinity();
            startActivity(new Intent(PlanDriveMain.this, HomeActionBarActivity.class));
            return;
        }
        try {
            // Skips setup when the activity is already finishing, so no download starts for a
            // screen that is going away.
            if (!PlanDriveMain.this.isFinishing()) {
                if (Singleton.getInstance().mStartPlacesModel != null) {
                    // The name must be neither empty nor the text "null" for the setup to run. If
                    // mPlaceName or mToPlacesModel is null, the NullPointerException is caught
                    // below and the screen stays unwired.
                    if (!Singleton.getInstance().mStartPlacesModel.mPlaceName.isEmpty() && !Singleton.getInstance().mStartPlacesModel.mPlaceName.equals("null")) {
                        initializeViews();
                        getRoutes();
                    }
                }
            }
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }


    }

    /**
     * Requires both mStartPlacesModel and mToPlacesModel in the Singleton, and copies their names
     * into the two address fields. Also opens the "DriveMode" preferences editor that the Drive
     * Now click writes to, so edit stays null until this has run.
     */
    private void initializeViews() {
        txtFromAddress = (TextView) findViewById(R.id.textView3);
        txtFromAddress.setText(Singleton.getInstance().mStartPlacesModel.mPlaceName);
        txtToAddress = (TextView) findViewById(R.id.textView5);
        txtToAddress.setText(Singleton.getInstance().mToPlacesModel.mPlaceName);
        drivePlanBack = (Button) findViewById(R.id.driveplanBack);
        driveNow = (ImageView) findViewById(R.id.driveNow);
        pickTime = (ImageView) findViewById(R.id.pickTime);
        editfromPlace = (TextView) findViewById(R.id.editfromPlace);
        editToPlace = (TextView) findViewById(R.id.editToPlace);
        // These two views still get listeners below, but a GONE view receives no clicks, so their
        // onClick cases are not reached from the screen.
        pickTime.setVisibility(View.GONE);
        editfromPlace.setVisibility(View.GONE);
        drivePlanBack.setOnClickListener(this);
        driveNow.setOnClickListener(this);
        pickTime.setOnClickListener(this);
        editfromPlace.setOnClickListener(this);
        editToPlace.setOnClickListener(this);
        driveMode = getSharedPreferences("DriveMode", MODE_PRIVATE);
        edit = driveMode.edit();
    }

    @Override
    public void onClick(View v) {
        // Back and the destination edit control both just close this screen; only Drive Now does
        // real work.
        switch (v.getId()) {

            case R.id.driveplanBack:
                finish();
                break;
            case R.id.driveNow:
                if (Connectivity.isConnected(this)) {
                    Singleton.getInstance().isDriveNow = true;
                    // apply() writes asynchronously, so the "drive" = "now" flag may reach disk
                    // after the next activity has started.
                    edit.putString("drive", "now");
                    edit.apply();
                    // One Calendar instance feeds all three formats, so date, display time and API
                    // time describe the same moment.
                    Calendar calendar = Calendar.getInstance();
                    SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                    // hh is the 12-hour clock, paired with "am"/"pm". For example, 14:05 formats
                    // as "02:05 PM", 12-hour text like that TimePickerFragment writes into the
                    // same field.
                    SimpleDateFormat simpletimeFormat = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
                    // 24-hour time with seconds for mPlanedApiTime; 14:05:09 stays "14:05:09".
                    SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
                    Singleton.getInstance().mPlanedDate = simpledateformat.format(calendar.getTime());
                    Singleton.getInstance().mPlanedTime = simpletimeFormat.format(calendar.getTime());
                    Singleton.getInstance().mPlanedApiTime = formatTime.format(calendar.getTime());
                    startActivity(new Intent(PlanDriveMain.this, PlanDrivePickRoute.class));
                } else {
                    Connectivity.showNoConnectionDialog(this);
                }
                break;
            // Both cases only log; their views are hidden in initializeViews.
            case R.id.pickTime:
                LogUtil.d(TAG, "Hide Later");
                break;
            case R.id.editfromPlace:
                LogUtil.d(TAG, "Edit hide");
                break;
            case R.id.editToPlace: {
                finish();
                break;
            }
        }
    }

    /**
     * The GoogleApiClient callbacks have empty bodies, so connection events change nothing here.
     */
    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Starts the scheduling chain: the date chosen in this fragment opens the time picker, which
     * opens the route screen.
     */
    public void showDatePickerDialog(View v) {
        DialogFragment newFragment = new DatePickerFragment();
        FragmentManager fm = getSupportFragmentManager();
        newFragment.show(fm, "datePicker");
    }

    public void showTimePickerDialog() {
        DialogFragment newFragment = new TimePickerFragment();
        FragmentManager fm = getSupportFragmentManager();
        newFragment.show(fm, "timePicker");
    }


    /**
     * These static accessors let the inner tasks reach the dialog fields and the download method,
     * with the activity passed in explicitly.
     */
    public static ProgressDialog getPDialogF(PlanDriveMain planDriveMain) {
        return planDriveMain.pDialogF;
    }


    public static ProgressDialog setPDialogF(PlanDriveMain planDriveMain, ProgressDialog pDialogF) {
        planDriveMain.pDialogF = pDialogF;
        return pDialogF;
    }

    /**
     * Delegates to downloadUrl, so a failed request usually yields an empty string rather than an
     * exception.
     */
    public static String fetchRouteData(PlanDriveMain planDriveMain, String url) throws IOException {
        return planDriveMain.downloadUrl(url);
    }

    public static ProgressDialog getPDialogs(PlanDriveMain planDriveMain) {
        return planDriveMain.pDialogs;
    }

    public static ProgressDialog setPDialogs(PlanDriveMain planDriveMain, ProgressDialog pDialogs) {
        planDriveMain.pDialogs = pDialogs;
        return pDialogs;
    }


    /**
     * Coordinates come straight from the two Singleton models. When offline, only the
     * no-connection dialog is shown and no retry is scheduled.
     */
    public void getRoutes() {
        String url = makeURL(Singleton.getInstance().mStartPlacesModel.mLatitude, Singleton.getInstance().mStartPlacesModel.mLongitude, Singleton.getInstance().mToPlacesModel.mLatitude, Singleton.getInstance().mToPlacesModel.mLongitude);
        if (Connectivity.isConnected(this)) {
            FetchUrl fetchUrl = new FetchUrl();
            fetchUrl.execute(url);
        } else {
            Connectivity.showNoConnectionDialog(this);
        }

    }

    /**
     * The host comes from the system property "highwaypoint.google.base", defaulting to the Maps
     * API host. For example, (12.5, 77.25) to (13.0, 77.5) gives
     * ".../maps/api/directions/json?origin=12.5,77.25&destination=13.0,77.5&sensor=false&alternatives=true&..."
     * Double.toString keeps the ".0", and alternatives=true asks for more than one route.
     */
    public String makeURL(double sourcelat, double sourcelog, double destlat, double destlog) {
        StringBuilder urlString = MessageBuilder.concat(System.getProperty("highwaypoint.google.base", "https://maps.googleapis.com") + "/maps/api/directions/json",
                "?origin=");// from
        urlString.append(Double.toString(sourcelat));
        urlString.append(",");
        urlString.append(Double.toString(sourcelog));
        urlString.append("&destination=");// to
        urlString.append(Double.toString(destlat));
        urlString.append(",");
        urlString.append(Double.toString(destlog));
        urlString.append("&sensor=false&alternatives=true&optimizeWaypoints=true");
        urlString.append("&key=YOUR_API_KEY");
        return urlString.toString();
    }

    /**
     * Reads the response body line by line and joins the lines with no separator, which drops only
     * whitespace between JSON tokens. Any exception while opening or reading, including the one
     * getInputStream throws for an HTTP error status, is logged, and "" is returned. Only an
     * IOException from closing the stream reaches the caller.
     */
    private String downloadUrl(String strUrl) throws IOException {
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(strUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();
            iStream = urlConnection.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));
            StringBuffer sb = new StringBuffer();

            String line = "";
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            data = sb.toString();
            LogUtil.d(TAG, "downloadUrl" + data.toString());
            br.close();
        } catch (Exception e) {
            LogUtil.d(TAG, "Exception" + e.toString());
        } finally {
            // Runs on success and failure alike, so the stream is closed and the connection
            // released even when reading stopped partway.
            if (iStream != null) {
                iStream.close();
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return data;
    }

    /**
     * Runs as onPreExecute on the UI thread, then doInBackground on a worker thread, then
     * onPostExecute back on the UI thread, where the parse task is started.
     */
    private class FetchUrl extends AsyncTask<String, Void, String> {

        /**
         * Get Route data
         *
         * @param url It comprises of source, destination and other parameters
         */
        @Override
        public String doInBackground(String... url) {
            // Only url[0] is used. Any failure leaves data as "", which is still handed on for
            // parsing.
            String data = "";
            try {
                data = PlanDriveMain.fetchRouteData(PlanDriveMain.this, url[0]);
                LogUtil.d(TAG, "Background Task data" + data.toString());
            } catch (Exception e) {
                LogUtil.d(TAG, "Background Task" + e.toString());
            }
            return data;
        }

        /**
         * After fetching data, dismisses the progress dialog and starts parsing the result
         *
         * @param result result after entire execution
         */
        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                // The download dialog is closed before ParserTask starts, and ParserTask shows its
                // own. An empty result is still parsed, and the parse step turns that into a null
                // route list.
                if (PlanDriveMain.getPDialogF(PlanDriveMain.this).isShowing()) {
                    PlanDriveMain.getPDialogF(PlanDriveMain.this).dismiss();
                }
                ParserTask parserTask = new ParserTask();
                parserTask.execute(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // A fresh non-cancelable dialog blocks the screen until onPostExecute dismisses it.
            PlanDriveMain.setPDialogF(PlanDriveMain.this, new ProgressDialog(PlanDriveMain.this));
            PlanDriveMain.getPDialogF(PlanDriveMain.this).setMessage("Fetching Route...");
            PlanDriveMain.getPDialogF(PlanDriveMain.this).setCancelable(false);
            PlanDriveMain.getPDialogF(PlanDriveMain.this).show();
        }
    }

    /**
     * A class to parse the route data in JSON format
     */
    private class ParserTask extends AsyncTask<String, Integer, ArrayList<PathModel>> {

        /**
         * Parse JSON data and extract data
         *
         * @param jsonData Json data
         */
        @Override
        public ArrayList<PathModel> doInBackground(String... jsonData) {
            JSONObject jObject;
            // Stays null when parsing fails. For example, the "" from a failed download makes new
            // JSONObject throw JSONException, which is caught and logged.
            ArrayList<PathModel> routes = null;
            try {
                jObject = new JSONObject(jsonData[0]);
                LogUtil.d(TAG, "ParserTask" + jsonData[0].toString());
                DataParser parser = new DataParser();
                LogUtil.d(TAG, "ParserTask" + parser.toString());
                // Starts parsing data
                routes = parser.parse(jObject);
                LogUtil.d(TAG, "ParserTaskExecuting routes");
                LogUtil.d(TAG, "ParserTask" + routes.toString());
            } catch (Exception e) {
                LogUtil.d(TAG, MessageBuilder.from("ParserTask").append(e.toString()).toString());
                e.printStackTrace();
            }
            return routes;
        }


        /**
         * Executes in UI thread, after the parsing process
         *
         * @param result ArrayList
         */
        @Override
        public void onPostExecute(ArrayList<PathModel> result) {
            // Dismissed before anything else so the dialog closes even if storing the result
            // throws.
            if (PlanDriveMain.getPDialogs(PlanDriveMain.this).isShowing()) {
                PlanDriveMain.getPDialogs(PlanDriveMain.this).dismiss();
            }
            try {
                // The previous list is emptied in place before the reference is replaced, so any
                // other holder of that same list sees it emptied. A null result leaves mResult
                // null.
                if (Singleton.getInstance().mResult != null) {
                    if (!Singleton.getInstance().mResult.isEmpty()) {
                        Singleton.getInstance().mResult.clear();
                    }
                }
                Singleton.getInstance().mResult = result;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Same setup as the download dialog, kept in the separate pDialogs field.
            PlanDriveMain.setPDialogs(PlanDriveMain.this, new ProgressDialog(PlanDriveMain.this));
            PlanDriveMain.getPDialogs(PlanDriveMain.this).setMessage("Fetching Route...");
            PlanDriveMain.getPDialogs(PlanDriveMain.this).setCancelable(false);
            PlanDriveMain.getPDialogs(PlanDriveMain.this).show();
        }
    }

    /**
     * First step of scheduling a later drive: picks the date, then hands off to
     * TimePickerFragment.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedIS) {

            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this, year, month, day);
            // The minimum is now minus one second, so today can still be chosen but every earlier
            // day is disabled.
            datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
            return datePickerDialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Day-first with a 1-based, unpadded month, so 5 March 2030 shows as "5/3/2030".
            Toast.makeText(getActivity(), day + "/" + (month + 1) + "/" + year, Toast.LENGTH_LONG).show();
            // The month is zero-based, hence the +1. Month and day are zero-padded, so 5 March
            // becomes "2030-03-05", the same "yyyy-MM-dd" form that the Drive Now path produces.
            Singleton.getInstance().mPlanedDate = String.format(Locale.ENGLISH, "%d-%02d-%02d", year, month + 1, day);
            // mPlanedDate is stored before this check, so it keeps the chosen date even when the
            // offline dialog stops the chain here.
            if (Connectivity.isConnected(getActivity())) {
                TimePickerFragment fragment = new TimePickerFragment();
                FragmentManager fm = getFragmentManager();
                fragment.show(fm, "timePicker");
            } else {
                Connectivity.showNoConnectionDialog(getActivity());
            }
        }
    }

    /**
     * Last step of scheduling: stores the chosen time and opens PlanDrivePickRoute.
     */
    public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedIS) {
            final Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);
            // Starts at the current hour and minute; false selects the 12-hour AM/PM picker.
            // onTimeSet still receives the hour as 0–23.
            return new TimePickerDialog(getActivity(), this, hour, minute,
                    false);
        }


        @Override
        public void onTimeSet(TimePicker view, int hour, int minute) {
            String am = "am";
            // This converts to 12-hour text. 13:07 becomes "1:7 pm" (minutes are not padded).
            // 12:xx stays "12:xx pm", and 0:xx stays "0:xx am". Only mPlanedTime is set here, not
            // mPlanedApiTime.
            if (hour > 11) {
                am = "pm";
                hour = hour > 12 ? hour - 12 : hour;
            }

            // When offline, mPlanedTime is left unchanged and the route screen is not opened,
            // although the date step has already stored its date.
            if (Connectivity.isConnected(getActivity())) {
                Singleton.getInstance().mPlanedTime = hour + ":" + minute + " " + am;
                startActivity(new Intent(getActivity(), PlanDrivePickRoute.class));
            } else {
                Connectivity.showNoConnectionDialog(getActivity());
            }
        }
    }

}
