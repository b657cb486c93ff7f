/*
 * Lets the user pick a drive destination, either from the place autocomplete box or from a grid of
 * preset cities, then fetches driving routes from the current start point to it and opens the
 * route picker. The chosen destination goes into Singleton.mToPlacesModel and into the endplace,
 * endlat and endlng settings. The start point comes from a reverse geocode of the stored
 * ct_latitude and ct_longitude, run in fetchCityNameUsingGoogleMap and saved by getAddress into
 * Singleton.mStartPlacesModel. getRoutes builds a Directions URL from both models, FetchUrl
 * downloads it, ParserTask turns it into PathModel routes held in Singleton.mResult, and fetchTime
 * stamps the plan before PlanDrivePickRoute starts. A change to either stored coordinate reruns
 * the reverse geocode, with a bounded number of retries.
 */
package io.ruto.highwaypoint.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocompleteFragment;
import com.google.android.gms.location.places.ui.PlaceSelectionListener;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import io.ruto.highwaypoint.MapJSONParser.DataParser;
import io.ruto.highwaypoint.Model.MajorCities;
import io.ruto.highwaypoint.Model.PathModel;
import io.ruto.highwaypoint.Model.PlacesModel;
import io.ruto.highwaypoint.R;
import io.ruto.highwaypoint.adapters.MajorCitiesGridAdapter;
import io.ruto.highwaypoint.utils.Connectivity;
import io.ruto.highwaypoint.utils.LogUtil;
import io.ruto.highwaypoint.utils.MyApplication;
import io.ruto.highwaypoint.utils.SettingsUtils;
import io.ruto.highwaypoint.utils.Singleton;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click, place-selection, grid-item and preference-change listener, so every
 * callback below reads and writes the same Singleton models.
 */
public class PlanDriveTravelto extends AppCompatActivity implements View.OnClickListener,
        PlaceSelectionListener, MajorCitiesGridAdapter.MajorCityAdapterItem,
        SharedPreferences.OnSharedPreferenceChangeListener {

    public static final String TAG = "PlanDriveTravelto";
    public PlaceAutocompleteFragment autocompleteFragment;
    public EditText placeSearchInput;
    public Button backButton, frontButton;
    public TextView startPlaceView, mServeArea, addressView;
    /**
     * Southwest and northeast corners of the box passed to the autocomplete fragment in onCreate;
     * setBoundsBias only favours suggestions inside it and does not exclude places outside.
     */
    public static final LatLngBounds BOUNDS_INDIA = new LatLngBounds(new LatLng(23.63936, 68.14712), new LatLng(28.20453, 97.34466));
    /**
     * Each dialog is created in its task's onPreExecute and dismissed in that task's
     * onPostExecute; pDialogF covers the download and pDialogs covers the parsing.
     */
    public ProgressDialog pDialogs, pDialogF;
    public GridView gridView;
    /**
     * DriveMode preferences and their editor, opened in onCreate and written by fetchTime.
     */
    public SharedPreferences driveMode;
    public SharedPreferences.Editor edit;
    /**
     * Last address text returned by the reverse geocode; null until one succeeds, and overwritten
     * with each task's result in onPostExecute.
     */
    public String mFetchedAddress;
    public MajorCitiesGridAdapter majorCitiesGridAdapter;

    /**
     * Kept so onDestroy can cancel a running reverse geocode; fetchLocation replaces it with a new
     * task on each call.
     */
    public fetchCityNameUsingGoogleMap mFetchLocationTask;
    /**
     * Counts consecutive failed reverse geocodes; set to zero in onCreate and again after a
     * success.
     */
    public int mRetryCount;
    /**
     * With 4, a failure at count 0 retries with count 1, and so on until a failure at count 4, so
     * five attempts run in total before the error dialog appears.
     */
    public static final int MAX_RETRY_COUNT = 4;

    /**
     * Downloads the Directions response for one URL off the UI thread and hands the raw body to a
     * new ParserTask.
     */
    private class FetchUrl extends AsyncTask<String, Void, String> {

        @Override
        public String doInBackground(String... url) {
            // Stays empty if the download throws; downloadUrl also catches its own errors and
            // returns an empty body, which ParserTask then cannot read as a JSON object.
            String data = "";
            try {
                data = downloadUrl(url[0]);
                LogUtil.d(TAG, "Background Task data" + data.toString());
            } catch (Exception e) {
                LogUtil.d(TAG, "Background Task" + e.toString());
            }
            return data;
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // The download dialog is dismissed before the parser starts, because the parser's
                // own onPreExecute shows the second dialog.
                if (pDialogF.isShowing()) {
                    pDialogF.dismiss();
                }
                // Parsing runs as its own task so the JSON work also stays off the UI thread;
                // onPostExecute runs on the UI thread, where starting a new AsyncTask is allowed.
                ParserTask parserTask = new ParserTask();
                parserTask.execute(result);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            pDialogF = new ProgressDialog(PlanDriveTravelto.this);
            pDialogF.setMessage("Fetching Route...");
            pDialogF.setCancelable(false);
            pDialogF.show();
        }

    }

    /**
     * Reads the whole response line by line and joins the lines with no separator, which the JSON
     * parser does not need. Any failure while connecting or reading is logged and leaves the
     * result empty. Only closing the stream in the finally block can still pass an IOException to
     * the caller.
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
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            data = sb.toString();
            LogUtil.d(TAG, "downloadUrl" + data.toString());
            br.close();

        } catch (Exception e) {
            LogUtil.d(TAG, "Exception" + e.toString());
        } finally {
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
     * Turns the Directions JSON into a list of PathModel routes with DataParser and, when at least
     * one route exists, opens the route picker.
     */
    private class ParserTask extends
            AsyncTask<String, Integer, ArrayList<PathModel>> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            pDialogs = new ProgressDialog(PlanDriveTravelto.this);
            pDialogs.setMessage("Fetching Route...");
            pDialogs.setCancelable(false);
            pDialogs.show();
        }

        @Override
        public ArrayList<PathModel> doInBackground(String... jsonData) {
            JSONObject jObject;
            // Remains null if the body is not valid JSON or parsing fails, for example on the
            // empty body FetchUrl passes on after a failed download.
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
                LogUtil.d(TAG, "ParserTask" + e.toString());
                e.printStackTrace();
            }
            return routes;
        }

        @Override
        public void onPostExecute(ArrayList<PathModel> result) {
            if (pDialogs.isShowing()) {
                pDialogs.dismiss();
            }
            try {
                // clear empties the previous list in place before the field is pointed at the new
                // one, so any other reference to that same list also sees it empty.
                if (Singleton.getInstance().mResult != null && !Singleton.getInstance().mResult.isEmpty()) {
                    Singleton.getInstance().mResult.clear();
                }
                Singleton.getInstance().mResult = result;
                // Only a non-empty route list stamps the time and opens PlanDrivePickRoute. A null
                // result makes size() throw inside the try; the throw is caught, so the user stays
                // on this screen.
                if (Singleton.getInstance().mResult.size() > 0) {
                    fetchTime();
                    Intent intent = new Intent(PlanDriveTravelto.this, PlanDrivePickRoute.class);
                    startActivity(intent);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Reads both start and destination from Singleton, so mStartPlacesModel must already be set by
     * getAddress, and mToPlacesModel by a destination pick, before this runs. Without a connection
     * no task starts and the shared no-connection dialog is shown instead.
     */
    public void getRoutes() {
        String url = makeURL(Singleton.getInstance().mStartPlacesModel.mLatitude,
                Singleton.getInstance().mStartPlacesModel.mLongitude,
                Singleton.getInstance().mToPlacesModel.mLatitude,
                Singleton.getInstance().mToPlacesModel.mLongitude);
        if (Connectivity.isConnected(PlanDriveTravelto.this)) {
            FetchUrl FetchUrl = new FetchUrl();
            FetchUrl.execute(url);
        } else {
            Connectivity.showNoConnectionDialog(PlanDriveTravelto.this);
        }
    }

    public String makeURL(double sourcelat, double sourcelog, double destlat, double destlog) {
        StringBuilder urlString = new StringBuilder();
        // The host comes from the highwaypoint.google.base system property when it is set, so the
        // same path can be sent to another server.
        urlString.append(System.getProperty("highwaypoint.google.base", "https://maps.googleapis.com") + "/maps/api/directions/json");
        urlString.append("?origin=");// from
        urlString.append(Double.toString(sourcelat));
        urlString.append(",");
        urlString
                .append(Double.toString(sourcelog));
        urlString.append("&destination=");// to
        urlString
                .append(Double.toString(destlat));
        urlString.append(",");
        urlString.append(Double.toString(destlog));
        // alternatives=true asks the Directions service for more than one route when it can find
        // them, which gives PlanDrivePickRoute a choice.
        urlString
                .append("&sensor=false&alternatives=true&optimizeWaypoints=true");
        urlString.append("&key=YOUR_API_KEY");
        return urlString.toString();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only the location-settings request is handled. On RESULT_OK the app's Google client is
        // reconnected now that the settings allow it; a cancel is only logged.
        switch (requestCode) {
            case MyApplication.REQUEST_LOCATION_SETTINGS:
                switch (resultCode) {
                    case RESULT_OK:
                        LogUtil.d(TAG, "LocationSettingsResult received all request");
                        // All required changes were successfully made
                        MyApplication.mInstance.connectGoogleClient();
                        break;

                    case RESULT_CANCELED:
                        LogUtil.d(TAG, "LocationSettingsResult unable to get all the settings request");
                        break;
                }
                break;
        }
    }

    @Override
    public void onAdapterItemClick(String name, double latitude, double longitude) {
        if (name != null && latitude != 0 && longitude != 0) {
            Singleton.getInstance().mToPlacesModel = new PlacesModel();
            Singleton.getInstance().mToPlacesModel.mLatitude = latitude;
            Singleton.getInstance().mToPlacesModel.mLongitude = longitude;
            Singleton.getInstance().mToPlacesModel.mPlaceName = name;
            autocompleteFragment.setText(name);
            // Saving the destination under endplace, endlat and endlng matches what
            // onPlaceSelected stores for an autocomplete pick.
            SettingsUtils.getInstance().putValue("endplace", Singleton.getInstance().mToPlacesModel.mPlaceName);
            SettingsUtils.getInstance().putValue("endlat", String.valueOf(Singleton.getInstance().mToPlacesModel.mLatitude));
            SettingsUtils.getInstance().putValue("endlng", String.valueOf(Singleton.getInstance().mToPlacesModel.mLongitude));

            Singleton.getInstance().mToPlacesModel.mAddress = Singleton.getInstance().mToPlacesModel.mPlaceName;
            if (!name.equals("")) {
                Singleton.getInstance().mToPlacesModel.mAddress = Singleton.getInstance().mToPlacesModel.mAddress + "," + name;
            }
            if (Singleton.getInstance().mToPlacesModel != null) {
                // isFinishing keeps network tasks and their progress dialogs from starting on an
                // activity that is already closing.
                if (!isFinishing()) {
                    getRoutes();
                }
            } else {
                Toast.makeText(this, "please select valid address", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Clearing the destination means a later visit to this screen starts with no destination
        // chosen.
        Singleton.getInstance().mToPlacesModel = null;
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.TravelBack:

                onBackPressed();

                break;

            case R.id.TravelFront:

                // onPlaceSelected builds mPlaceName as place.getName() + "", which gives the text
                // "null" when the name is missing, so that text is treated as no destination.
                if (Singleton.getInstance().mToPlacesModel != null && !Singleton.getInstance().mToPlacesModel.mPlaceName.equalsIgnoreCase("null")) {
                    if (!isFinishing()) {
                        getRoutes();
                    }
                } else {
                    Toast.makeText(this, "please select valid address", Toast.LENGTH_SHORT).show();
                }

                break;

            // The start place view is hidden in onCreate; a click on it only logs.
            case R.id.editstartPlace:

                LogUtil.d(TAG, "Not Editable");
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plan_drive_travelto);
        mFetchLocationTask = null;

        LogUtil.d(TAG, "onCreate mIsInitialized: " + MyApplication.mIsInitialized);
        // If the application has not finished its setup, the activities of this task are closed
        // and the home screen is started; the return skips all of the view setup below.
        if (!MyApplication.mIsInitialized) {
            finishAffinity();
            Intent intent = new Intent(this, HomeActionBarActivity.class);
            startActivity(intent);
            return;
        }
        addressView = (TextView) findViewById(R.id.textView2);
        mRetryCount = 0;
        mFetchedAddress = null;
        // SettingsUtils must be initialised before the listener is registered and before any
        // getValue call below.
        SettingsUtils.init(this);
        SettingsUtils.getInstance().registerOnSharedPreferenceChangeListener(this);
        autocompleteFragment = (PlaceAutocompleteFragment) getFragmentManager().findFragmentById(R.id.place_fragment);
        View autocompleteFragmentView = autocompleteFragment.getView();
        // gridView must be found before getCitiesList runs, because that method sets the grid's
        // adapter.
        gridView = (GridView) findViewById(R.id.major_cities);
        // The fragment's inner views are looked up by the Places library's own ids, and each is
        // null-checked because the fragment's layout decides whether it exists.
        if (autocompleteFragmentView != null) {
            //get a reference to the child EditText, UISearchBar
            placeSearchInput = (EditText) autocompleteFragmentView.findViewById(R.id.place_autocomplete_search_input);
            if (null != placeSearchInput) {
                placeSearchInput.setBackgroundResource(R.drawable.shape_edit_text_bg);
                placeSearchInput.setTextColor(Color.WHITE);
                placeSearchInput.setHintTextColor(Color.WHITE);
            }
            //hide the search button
            View cross = autocompleteFragmentView.findViewById(R.id.place_autocomplete_search_button);
            if (cross != null) {
                cross.setVisibility(View.GONE);
            }
        }

        //Seeding data
        getCitiesList();
        autocompleteFragment.setOnPlaceSelectedListener(this);
        autocompleteFragment.setHint("Enter your destination");
        autocompleteFragment.setBoundsBias(BOUNDS_INDIA);

        // Mode 0 is Context.MODE_PRIVATE; the editor is kept for fetchTime.
        driveMode = getSharedPreferences("DriveMode", 0);
        edit = driveMode.edit();

        backButton = (Button) findViewById(R.id.TravelBack);
        frontButton = (Button) findViewById(R.id.TravelFront);
        startPlaceView = (TextView) findViewById(R.id.editstartPlace);
        mServeArea = (TextView) findViewById(R.id.serving_area);
        // A service-area text held in Singleton takes priority; otherwise the default string
        // resource is shown.
        String serviceArea = Singleton.getInstance().mServeArea;
        if (serviceArea != null) {
            mServeArea.setText(serviceArea);
        } else {
            mServeArea.setText(R.string.service_area_msg);
        }

        startPlaceView.setVisibility(View.GONE);
        backButton.setOnClickListener(this);
        frontButton.setOnClickListener(this);
        // fetch location only when a stored lat long is available
        String initialLatitude = SettingsUtils.getInstance().getValue("ct_latitude", "");
        String initialLongitude = SettingsUtils.getInstance().getValue("ct_longitude", "");
        // With no stored coordinates nothing is fetched here; a later write of ct_latitude or
        // ct_longitude reaches onSharedPreferenceChanged, which then starts the fetch.
        if (!initialLatitude.isEmpty() && !initialLongitude.isEmpty()) {
            fetchLocation();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request code 1 is the only one handled. The result is applied on the UI thread, and only
        // a single granted permission reconnects the Google client.
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (grantResults.length == 1 &&
                                grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            LogUtil.d("Location::", "Permission Granted, Now you can access ext data.");
                            MyApplication.mInstance.connectGoogleClient();
                        } else {
                            LogUtil.d("Location::", "Permission Denied, You cannot access ext data.");
                        }
                    }
                });
                break;
            }
        }
    }

    @Override
    public void onError(Status status) {
        Toast toast = null;
        if (status != null) {
            toast = Toast.makeText(this, "Place selection failed: " + status.getStatusMessage(),
                    Toast.LENGTH_SHORT);
        } else {
            toast = Toast.makeText(this, R.string.errormsgs,
                    Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // The toolbar home button clears the destination like onBackPressed, but finishes
            // without the default back handling.
            case android.R.id.home: {
                Singleton.getInstance().mToPlacesModel = null;
                if (!isFinishing()) {
                    finish();
                }
                return true;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    @Override
    public void onPlaceSelected(Place place) {
        LatLng latlongs = place.getLatLng();
        Geocoder geocoder = new Geocoder(PlanDriveTravelto.this, Locale.getDefault());
        List<Address> addresses = null;
        try {
            addresses = geocoder.getFromLocation(latlongs.latitude, latlongs.longitude, 1);
        } catch (IOException e) {
            LogUtil.e(TAG, "onPlaceSelected Exception " + e.getMessage());
            e.printStackTrace();
        }
        if (addresses != null) {
            Singleton.getInstance().mToPlacesModel = new PlacesModel();
            Singleton.getInstance().mToPlacesModel.mLatitude = latlongs.latitude;
            Singleton.getInstance().mToPlacesModel.mLongitude = latlongs.longitude;
            Singleton.getInstance().mToPlacesModel.mPlaceName = place.getName() + "";
            SettingsUtils.getInstance().putValue("endplace", Singleton.getInstance().mToPlacesModel.mPlaceName);
            SettingsUtils.getInstance().putValue("endlat", String.valueOf(Singleton.getInstance().mToPlacesModel.mLatitude));
            SettingsUtils.getInstance().putValue("endlng", String.valueOf(Singleton.getInstance().mToPlacesModel.mLongitude));
            String address;
            // Takes the second address line of the first match; an empty match list adds no
            // suffix. For example, a place named X whose line is Y gives mAddress X,Y.
            if (addresses.size() > 0) {
                address = (addresses.get(0).getAddressLine(1) + "");
            } else {
                address = "";
            }
            Singleton.getInstance().mToPlacesModel.mAddress = Singleton.getInstance().mToPlacesModel.mPlaceName;
            if (!address.equals("")) {
                Singleton.getInstance().mToPlacesModel.mAddress = Singleton.getInstance().mToPlacesModel.mAddress + "," + address;
            }
            if (Singleton.getInstance().mToPlacesModel != null) {
                if (!isFinishing()) {
                    getRoutes();
                }
            } else {
                Toast.makeText(this, "please select valid address", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Reverse geocodes the stored ct_latitude and ct_longitude through the Geocoding web service
     * and returns the start address text. It returns null on any failure, which lets onPostExecute
     * retry.
     */
    private class fetchCityNameUsingGoogleMap extends AsyncTask<Bundle, String, String> {

        @Override
        public String doInBackground(Bundle... arg0) {
            String cityName = null;
            String formattedAddress = null;
            String latitude = SettingsUtils.getInstance().getValue("ct_latitude", "");
            String longitude = SettingsUtils.getInstance().getValue("ct_longitude", "");
            LogUtil.d(TAG, "fetchCityNameUsingGoogleMap fetching address from present lat and long");
            // The coordinates go into the query exactly as stored text, so stored values 13.0 and
            // 80.0 give latlng=13.0,80.0&language=en.
            String url = System.getProperty("highwaypoint.google.base", "https://maps.googleapis.com") + "/maps/api/geocode/json?latlng="
                    + latitude + "," + longitude
                    + "&language=en"
                    + "&key=YOUR_API_KEY";
            HttpURLConnection connection = null;
            try {
                StringBuilder stringBuilder = new StringBuilder();
                java.net.URL url_map = new URL(url);
                connection = (HttpURLConnection) url_map.openConnection();
                InputStream inputStream = new BufferedInputStream(connection.getInputStream());
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                String data = stringBuilder.toString();
                JSONObject jsonObject = new JSONObject(data);
                String Status = jsonObject.getString("status");
                JSONArray array = (JSONArray) jsonObject.get("results");

                // A status other than OK, or an OK response whose first result cannot be read,
                // ends in a null return and so counts as a failed attempt.
                if (Status.equalsIgnoreCase("OK")) {
                    //Read formatted address
                    JSONObject e = array.getJSONObject(0);
                    formattedAddress = e.getString("formatted_address");

                    JSONObject place = e;
                    JSONArray placearray = e.getJSONArray("address_components");

                    // cityName is taken only from a component whose first type is locality, with
                    // long_name preferred over short_name; getAddress uses it only when no
                    // formatted address was read.
                    int i = 0;
                    while (i < placearray.length()) {
                        JSONObject family = placearray.getJSONObject(i);
                        if (place.has("types")) {
                            String types = family.getJSONArray("types").getString(0);
                            if ("locality".equals(types)) {
                                if (family.has("long_name")) {
                                    //Read city name
                                    cityName = family.getString("long_name");
                                } else if (family.has("short_name")) {
                                    cityName = family.getString("short_name");
                                }
                            }
                            LogUtil.d(TAG, "fetchCityNameUsingGoogleMap CityName " + cityName + ", formatted address " + formattedAddress);
                            return getAddress(cityName, formattedAddress, latitude, longitude);
                        }
                        ++i;
                    }
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "fetchCityNameUsingGoogleMapException while fetching address from lat and long " + e.getMessage());
            } finally {
                // The connection is released on every path, including the early return from inside
                // the loop, since finally also runs on return.
                if (connection != null) connection.disconnect();
            }
            return null;
        }

        @Override
        public void onPostExecute(String fetchedAddress) {
            // isDestroyed exists only from API 17, so older devices check isFinishing alone;
            // either way a closed activity ignores the result and starts no retry.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (isFinishing() || isDestroyed()) {
                    LogUtil.d(TAG, "fetchCityNameUsingGoogleMap activity finished so returning");
                    return;
                }
            } else {
                if (isFinishing()) {
                    LogUtil.d(TAG, "fetchCityNameUsingGoogleMap activity finished so returning");
                    return;
                }
            }

            mFetchedAddress = fetchedAddress;
            // Success resets the retry count and sets the label. Failure retries while the count
            // is below MAX_RETRY_COUNT; after that it shows a dialog that closes the activity.
            if (mFetchedAddress != null) {
                mRetryCount = 0;
                addressView.setText("Your Location");
                updateAddress();
                LogUtil.d(TAG, "fetchCityNameUsingGoogleMap returned address : " + mFetchedAddress);
            } else {
                LogUtil.d(TAG, "fetchCityNameUsingGoogleMap returned address is null. Retry count " + mRetryCount);
                if (MAX_RETRY_COUNT > mRetryCount) {
                    mRetryCount++;
                    fetchLocation();
                } else {
                    LogUtil.d(TAG, "fetchCityNameUsingGoogleMap reached maximum retries. Show dialog and exit");
                    showUnableToFetchLocationDialog();
                }
            }


        }
    }

    /**
     * Builds the start place from the geocoded text and the coordinates that were queried, stores
     * it as Singleton.mStartPlacesModel and returns the text used as the fetched address. The
     * formatted address takes priority over the city name; with neither, null is returned and the
     * start place is left unchanged. It runs on the background thread, and parseDouble throws on
     * non-numeric coordinates, which the caller's catch turns into a null result.
     */
    private String getAddress(String cityName, String formattedAddress, String latitude,
                              String longitude) {
        LogUtil.d(TAG, "getAddress Current lat::" + latitude);
        LogUtil.d(TAG, "getAddress Current lng::" + longitude);

        PlacesModel placesModel = new PlacesModel();
        placesModel.mLatitude = Double.parseDouble(latitude);
        placesModel.mLongitude = Double.parseDouble(longitude);
        SettingsUtils.getInstance().putValue("ct_latitude", latitude);
        SettingsUtils.getInstance().putValue("ct_longitude", longitude);

        // Using formatted address
        if (formattedAddress != null) {
            placesModel.mPlaceName = formattedAddress;
            placesModel.mAddress = formattedAddress;
            Singleton.getInstance().mStartPlacesModel = placesModel;
            return formattedAddress;
        }
        // Using city name
        else if (cityName != null) {
            placesModel.mPlaceName = cityName;
            placesModel.mAddress = cityName;
            Singleton.getInstance().mStartPlacesModel = placesModel;
            // Only the city-name path saves city, which updateAddress later reads.
            SettingsUtils.getInstance().putValue("city", cityName);
            return cityName;
        } else {
            return null;
        }
    }

    /**
     * Seeds the destination grid with twelve fixed cities and their coordinates, and passes this
     * activity to the adapter as its MajorCityAdapterItem callback. Always returns true.
     */
    private boolean getCitiesList() {
        ArrayList<MajorCities> majorCitiesArrayList = new ArrayList<>();
        MajorCities majorCities = new MajorCities();
        majorCities.setCityName("Chennai");
        majorCities.setCityLatitude(13.082680199999997);
        majorCities.setCityLongitude(80.2707184);
        majorCitiesArrayList.add(majorCities);

        majorCities = new MajorCities();
        majorCities.setCityName("Coimbatore");
        majorCities.setCityLatitude(11.016844500000001);
        majorCities.setCityLongitude(76.9558321);
        majorCitiesArrayList.add(majorCities);

        majorCities = new MajorCities();
        majorCities.cityName = "Kochi";
        majorCities.cityLatitude = 9.9312328;
        majorCities.cityLongitude = 76.26730409999999;
        majorCitiesArrayList.add(majorCities);

        majorCities = new MajorCities();
        majorCities.cityName = "Thiruvananthapuram";
        majorCities.cityLatitude = 8.524139100000001;
        majorCities.cityLongitude = 76.9366376;
        majorCitiesArrayList.add(majorCities);

        majorCities = new MajorCities();
        majorCities.cityName = "Bengaluru";
        majorCities.cityLatitude = 12.971598699999998;
        majorCities.cityLongitude = 77.5945627;
        majorCitiesArrayList.add(majorCities);

        majorCities = new MajorCities();
        majorCities.cityName = "Mysuru";
        majorCities.cityLatitude = 12.295810399999999;
        majorCities.cityLongitude = 76.6393805;
        majorCitiesArrayList.add(majorCities);

        majorCities = new MajorCities();
        majorCities.cityName = "Visakhapatnam";
        majorCities.cityLatitude = 17.6868159;
        majorCities.cityLongitude = 83.2184815;
        majorCitiesArrayList.add(majorCities);

        majorCities = new MajorCities();
        majorCities.cityName = "Tirupati";
        majorCities.cityLatitude = 13.628755700000001;
        majorCities.cityLongitude = 79.4191795;
        majorCitiesArrayList.add(majorCities);

        majorCities = new MajorCities();
        majorCities.cityName = "Hyderabad";
        majorCities.cityLatitude = 17.385044;
        majorCities.cityLongitude = 78.486671;
        majorCitiesArrayList.add(majorCities);

        majorCities = new MajorCities();
        majorCities.cityName = "Secunderabad";
        majorCities.cityLatitude = 17.439929499999998;
        majorCities.cityLongitude = 78.4982741;
        majorCitiesArrayList.add(majorCities);

        majorCities = new MajorCities();
        majorCities.cityName = "Goa";
        majorCities.cityLatitude = 15.299326499999998;
        majorCities.cityLongitude = 74.12399599999999;
        majorCitiesArrayList.add(majorCities);

        majorCities = new MajorCities();
        majorCities.cityName = "Puducherry";
        majorCities.cityLatitude = 11.913859799999999;
        majorCities.cityLongitude = 79.8144722;
        majorCitiesArrayList.add(majorCities);

        majorCitiesGridAdapter = new MajorCitiesGridAdapter(PlanDriveTravelto.this, majorCitiesArrayList, this);
        gridView.setAdapter(majorCitiesGridAdapter);
        return true;
    }

    /**
     * The dialog cannot be cancelled, so the user can leave it only through OK, which finishes
     * this activity.
     */
    private void showUnableToFetchLocationDialog() {
        // 1. Instantiate an AlertDialog.Builder with its constructor
        AlertDialog.Builder builder = new AlertDialog.Builder(PlanDriveTravelto.this);
        builder.setCancelable(false);
        // 2. Chain together various setter methods to set the dialog characteristics
        builder.setMessage("Unable to fetch the current location. Please try again after sometime.");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PlanDriveTravelto.this.finish();
            }
        });
        AlertDialog dialog = builder.show();
        dialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d(TAG, "onDestroy ");
        // Unregistering stops later coordinate writes from starting fetches here. Cancelling a
        // pending reverse geocode means it gets onCancelled instead of onPostExecute, so no retry
        // or dialog follows.
        SettingsUtils.getInstance().unregisterOnSharedPreferenceChangeListener(this);
        if (null != mFetchLocationTask) {
            LogUtil.d(TAG, "onDestroy fetch location task has been created so cancelling it ");
            mFetchLocationTask.cancel(true);
            mFetchLocationTask = null;
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the two start-coordinate keys start a new reverse geocode; every other key,
        // including endplace and city, is ignored.
        if (key.equals("ct_latitude") || key.equals("ct_longitude")) {
            LogUtil.d(TAG, "onSharedPreferenceChanged");
            fetchLocation();
        }
    }

    private void fetchLocation() {
        mFetchLocationTask = new fetchCityNameUsingGoogleMap();
        // Runs on the shared thread pool instead of the default serial executor, so it does not
        // wait behind FetchUrl or ParserTask.
        mFetchLocationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    //============================================
    //Update Address from Pref
    //============================================
    public void updateAddress() {
        String text = addressView.getText().toString();
        LogUtil.d(TAG, "updateAddress " + text);
        // Any existing label is left alone; only an empty label or the text "null" is replaced.
        // With no saved city, the default "" still passes the check below, so the label becomes
        // Your Location.
        if (!text.isEmpty() && !text.equals("null")) {
            return;
        }
        String prefCity = SettingsUtils.getInstance().getValue("city", "");
        LogUtil.d(TAG, "updateAddress city " + prefCity);
        if (!prefCity.equals("null")) {
            addressView.setText("Your Location");
        }


    }

    private void fetchTime() {
        // Marks the plan as drive-now in both Singleton and the DriveMode drive setting before the
        // route picker opens.
        Singleton.getInstance().isDriveNow = true;
        edit.putString("drive", "now");
        edit.apply();
        Calendar calanderinstance = Calendar.getInstance();
        SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        // "hh" with "a" gives 12-hour text with a marker, for example 02:05 PM.
        // apiTimeFormatter gives 14:05:00 for the same moment.
        SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
        SimpleDateFormat apiTimeFormatter = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
        // All three strings are formatted from the same Calendar instance, so the date, display
        // time and API time describe one moment.
        Singleton.getInstance().mPlanedDate = simpledateformat.format(calanderinstance.getTime());
        Singleton.getInstance().mPlanedTime = simpleDateFormat1.format(calanderinstance.getTime());
        Singleton.getInstance().mPlanedApiTime = apiTimeFormatter.format(calanderinstance.getTime());
    }
}
