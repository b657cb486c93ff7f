/*
 * Part of the map activity that runs trip navigation. It computes intermediate map positions
 * between two coordinates, ends a trip, and reacts to a side drawer. Ending a trip goes through
 * ClosePopup: onPreExecute shows a blocking dialog, doInBackground stops location updates and
 * clears the stored trip data, and onPostExecute dismisses the dialog and opens
 * HomeActionBarActivity. The drawer listener turns off the map controls while the drawer is open,
 * turns them back on when it closes, and then posts message 11 to the UI handler. Both inner
 * classes work through the activity's public fields and its static accessors.
 */
package io.ruto.highwaypoint.activities;
import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import io.ruto.highwaypoint.network.core.RutoControllerListener;
import io.ruto.highwaypoint.networkmanager.request.CategoryListRequest;
import io.ruto.highwaypoint.utils.ConnectivityReceiver;
import io.ruto.highwaypoint.utils.DBHandler;
import io.ruto.highwaypoint.utils.ISessionExp;
import io.ruto.highwaypoint.utils.IWayPointListener;
import io.ruto.highwaypoint.utils.LogUtil;
import io.ruto.highwaypoint.utils.SettingsUtils;
import io.ruto.highwaypoint.utils.Tips;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implementing all these interfaces lets the activity itself be registered as the callback for
 * location, map, connection, speech, dialog, connectivity, click and list events.
 */
public class NavigationMap extends FragmentActivity implements LocationListener,
        IWayPointListener,
        OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks,
        ISessionExp,
        GoogleApiClient.OnConnectionFailedListener,
        TextToSpeech.OnInitListener,
        DialogInterface.OnDismissListener,
        ConnectivityReceiver.ConnectivityReceiverListener,
        RutoControllerListener,
        View.OnClickListener,
        GoogleMap.OnCameraMoveStartedListener,
        AdapterView.OnItemClickListener,
        CategoryListRequest.OnSuccessListener,
        LocationSource {

    public Marker currentMarker;
    public LatLng startLatLng, destinationLatLng;
    public int currentPathIndex;
    public TextView countdownTextView;
    public GoogleApiClient googleApiClient;
    public DBHandler dbHandler;
    public LinearLayout mNavLay;
    public JSONArray pathArray;
    public LocationRequest locationRequest;
    public JSONObject routeJsonObject;
    /**
     * Created in ClosePopup.onPreExecute and dismissed in onPostExecute, so a new dialog replaces
     * this field each time a ClosePopup runs.
     */
    public ProgressDialog progressDialog;
    public ImageView locateImage, toggleBtn;
    public RelativeLayout rLayoutPath;
    public LinearLayout bottomLayout2;
    public String mResponseMsg;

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
