/*
 * Application subclass that installs MultiDex, sets up settings, the network manager and crash
 * reporting, then watches activity lifecycles to drive device location tracking. When a
 * HomeActionBarActivity or PlanDriveTravelto resumes, it keeps a weak reference to that activity
 * and connects a Google Play services client; once connected it reads the last known fix, checks
 * location settings (asking the recent activity to show a resolution dialog if needed) and
 * requests periodic updates with this object as the listener. Each fix that is not flagged as mock
 * is written into SettingsUtils as latitude and longitude strings. The client is torn down when
 * the foreground count reaches zero on a pause of one of those two activity types.
 */
package io.ruto.highwaypoint.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDex;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import io.fabric.sdk.android.Fabric;
import io.ruto.highwaypoint.activities.HomeActionBarActivity;
import io.ruto.highwaypoint.activities.PlanDriveTravelto;
import io.ruto.highwaypoint.networkmanager.RutoManager;

import java.lang.ref.WeakReference;

/**
 * Application class created when the app process starts
 */

public class MyApplication extends Application implements Application.ActivityLifecycleCallbacks,
        LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{
    /**
     * Int constant required by system in location request result
     */
    public final  static int REQUEST_LOCATION_SETTINGS = 1000;
    /**
     * Int constant required by system in case of location permission request result
     */
    public static final int PERMISSION_REQUEST_LOCATION = 1;
    /**
     * Main application class, which is available in whole application and keep it alive till app is destroyed completely.
     * It is required to share information among different activities.
     */
    public static MyApplication mInstance = null;
    /**
     * Instance variable to store logging tag
     */
    public final static String TAG = MyApplication.class.getSimpleName();
    /**
     * Client used to reach Google location services
     */
    public GoogleApiClient mGoogleApiClient;
    /**
     * Instance variable to request location
     */
    public LocationRequest mLocationRequest;
    /**
     * Number of activities currently in the foreground
     */
    public int mForegroundActivities;
    /**
     * Latitude to track change in user location
     */
    public double mLastLat;
    /**
     * Longitude to track change in user location
     */
    public double mLastLong;
    /**
     * Weak reference for the recent activity
     */
    public WeakReference<Activity> mRecentActivityRef;
    /**
     * Number of attempts to connect to Google location services
     */
    public int mRetryCounter;
    /**
     * check app initialization status
     */
    public static boolean mIsInitialized=false;



    // Getter

    public static MyApplication getApplication() {
        // Returns null until onCreate has finished, since mInstance is assigned as its last step;
        // getInstance returns the same field.
        return mInstance;
    }

    /**
     * Installs MultiDex support
     */
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after super.attachBaseContext so the base context exists, and before onCreate so
        // classes in secondary dex files can be loaded during startup.
        MultiDex.install(this);
    }

    /**
     * Called on startup
     */
    @Override
    public void onCreate() {
        // Call super
        super.onCreate();
        // Waiting for activity creation or activity resume
        registerActivityLifecycleCallbacks(this);
        // Initialize user preferences
        SettingsUtils.init(this);
        // Initialize network manager
        RutoManager.initialize(this);

        // System intializations
        Fabric.with(this, new Crashlytics());

        // Instance complete
        mInstance = MyApplication.this;
    }

    /**
     * Checked on every connectGoogleClient call rather than cached, because the user can grant or
     * revoke the permission at any time.
     */
    private boolean checkGPSLocationPermission() {
        return ContextCompat.checkSelfPermission(MyApplication.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestGPSLocationPermission(Activity activity) {
        // connectGoogleClient returns right after this call, so the client is only built on a
        // later call, such as the next resume of a qualifying activity.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_LOCATION);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        unregisterActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Every activity is counted here and uncounted in onActivityPaused, but only the two
        // activity types below start location work.
        mForegroundActivities++;
        LogUtil.d(TAG, "onActivityResumed "+activity.getClass().getSimpleName() + " " + mForegroundActivities);
        if(activity instanceof HomeActionBarActivity || activity instanceof PlanDriveTravelto) {
            // Held weakly so this long-lived object does not keep a finished activity in memory;
            // the activity is needed later to host the permission request and the settings dialog.
            mRecentActivityRef = new WeakReference<>(activity);
            connectGoogleClient();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        mForegroundActivities--;
        LogUtil.d(TAG, "onActivityPaused "+activity.getClass().getSimpleName() + " " + mForegroundActivities);
        // Android pauses the old activity before resuming the next, so the count can reach zero
        // during a switch between activities; a qualifying activity that opens another therefore
        // drops the client, and it is rebuilt only if the next activity is also qualifying.
        if(mForegroundActivities == 0) {
            if(activity instanceof HomeActionBarActivity || activity instanceof PlanDriveTravelto) {
                disconnectGoogleClient();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    public static MyApplication getInstance() {
        return mInstance;
    }

    public void connectGoogleClient() {
        Activity activity = null;

        if (mRecentActivityRef != null) {
            activity = mRecentActivityRef.get();
        }
        // Without a live activity nothing happens, since both the permission request and the
        // settings dialog need one.
        if (activity == null) {
            return;
        }

        // Take permission to check location value and from user (android 6.0 and above)
        if (!checkGPSLocationPermission()) {
            requestGPSLocationPermission(activity);
            return;
        }

        LogUtil.d(TAG, "connectGoogleClient");
        if(mGoogleApiClient == null) {
            // Counts client builds; it limits the retry chain below and is reset to 0 when a
            // connected or connecting client is disconnected, or when the limit is hit.
            mRetryCounter++;
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API).build();
            // Connection is asynchronous; the outcome arrives in onConnected or
            // onConnectionFailed.
            mGoogleApiClient.connect();
        }else {
            if(!mGoogleApiClient.isConnected() && !mGoogleApiClient.isConnecting()) {
                // Example after a failed first connect: the counter is 1, so the dead client is
                // discarded (the counter stays 1 because it was not connected) and the recursive
                // call builds a second client, making it 2. If that also fails, 2 is not below 2,
                // so the counter resets to 0 and the failed client is kept until the next call.
                if(mRetryCounter < 2) {
                    disconnectGoogleClient();
                    connectGoogleClient();
                }
                else{
                    mRetryCounter = 0;
                }
            }
        }
    }

    private void disconnectGoogleClient() {
        LogUtil.d(TAG, "disconnectGoogleClient");
        if(mGoogleApiClient != null) {
            // Listeners come off first so late callbacks from the old client cannot start another
            // retry.
            mGoogleApiClient.unregisterConnectionCallbacks(this);
            mGoogleApiClient.unregisterConnectionFailedListener(this);
            if(mGoogleApiClient.isConnected() || mGoogleApiClient.isConnecting()) {
                mGoogleApiClient.disconnect();
                mRetryCounter = 0;
            }
            // Nulling the client makes the next connectGoogleClient build a fresh one; the request
            // is cleared with it because it belongs to that connection.
            mGoogleApiClient = null;
            mLocationRequest = null;

        }
    }


    @Override
    public void onConnected(@Nullable Bundle bundle) {
        LogUtil.d(TAG, "onConnected");
        // Connection success is the only entry point into location requests.
        triggerLocationRequest();
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onLocationChanged(Location location) {
       // Periodic fixes go through the same mock check and storage as the first one.
       updateLocation(location);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        LogUtil.d(TAG, "onConnectionFailed  " + connectionResult.getErrorMessage());
        // Failures loop back into connectGoogleClient, bounded by mRetryCounter.
        connectGoogleClient();
    }

    /**
     * To trigger connectivity location update request
     */
    private void triggerLocationRequest() {
       try {
           // Get last location for now
           Location location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
           updateLocation(location);
           // Update location again if there are changes
           mLocationRequest = LocationRequest.create();
           mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
           // Updates every 60,000 ms at most 20,000 ms apart, and only after the device has moved
           // at least 50 metres.
           mLocationRequest.setInterval(1000 * 60);
           mLocationRequest.setSmallestDisplacement(50.0f);
           mLocationRequest.setFastestInterval(20 * 1000);
           // Send request to system
           LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);
           builder.setAlwaysShow(true);
           PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
           // The settings check is asynchronous, so the client and activity are looked up again
           // inside the callback rather than captured.
           result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
               @Override
               public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {
                   Status status = locationSettingsResult.getStatus();
                   switch (status.getStatusCode()) {
                       case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                           // Location settings are not satisfied. But could be fixed by showing the
                           // user a dialog.
                           try {
                               Activity activity = null;
                               if (mRecentActivityRef != null) {
                                   activity = mRecentActivityRef.get();
                               }
                               // If the activity is gone, no dialog is shown and no updates are
                               // requested on this path.
                               if (activity == null) {
                                   return;
                               }
                               // Show the dialog by calling startResolutionForResult(),
                               // and check the result in onActivityResult().
                               status.startResolutionForResult(activity, REQUEST_LOCATION_SETTINGS);
                           } catch (IntentSender.SendIntentException e) {
                               LogUtil.d(TAG, "triggerLocationRequest SendIntentException " + e.getMessage());
                               // Ignore the error.
                           }
                           break;
                       case LocationSettingsStatusCodes.SUCCESS:
                           // All location settings are satisfied, so start location updates.
                           try
                           {
                               // The client may have been disconnected and nulled by a pause while
                               // the settings check was pending.
                               if(mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                                   // Passing this object routes each new fix to onLocationChanged.
                                   LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, MyApplication.this);
                               }

                               }
                               catch(SecurityException e)
                               {
                               LogUtil.d(TAG, "triggerLocationRequest SecurityException " + e.getMessage());
                               }


                   }

               }
           });
       }catch (SecurityException e) {
           // Thrown by the location calls when location permission is missing at call time.
           LogUtil.d(TAG, "triggerLocationRequest SecurityException " + e.getMessage());
       }
    }

    /**
     * Update latitude and longitude values
     *
     * @param location the new location
     */
    private void updateLocation(Location location) {
        if(location == null) {
            return;
        }
        // The mock verdict is kept in the shared SettingsUtils flag for other code to read, and a
        // mock fix is never stored.
        SettingsUtils.isLocationFake = new MockLocation(this).isMockLocation(location);
        if(SettingsUtils.isLocationFake) {
            return;
        }
        float accuracy = location.getAccuracy();
        LogUtil.d(TAG, "updateLocation accuracy "+accuracy);
        double flat = location.getLatitude();
        double flong = location.getLongitude();
        double dif = mLastLat -flat;
        // 0.005 degrees of latitude is about 555 metres. Example: previous 12.000 and new 12.004
        // give dif -0.004, inside the band, so longitude is compared next. Either way the new
        // values are saved below.
        if (dif > 0.005 || dif < -0.005) {
            // Major change in latitude
        } else {
            dif = mLastLong - flong;
            if (dif > 0.005 || dif < -0.005) {
                // Major change in longitude
            }else{
                LogUtil.d(TAG, "updateLocation no major diff in lat long  " + mLastLat+ "->"+flat+" "+mLastLong + "->"+ flong);
            }
        }
        mLastLat = flat;
        mLastLong = flong;
        LogUtil.d(TAG, "updateLocation lat long  " + mLastLat+ "->"+flat+" "+mLastLong + "->"+ flong);
        String latString = String.valueOf(flat);
        String longString = String.valueOf(flong);
        // Saved as strings under ct_latitude and ct_longitude, so readers must parse them back to
        // numbers.
        SettingsUtils.getInstance().putValue("ct_latitude", latString);
        SettingsUtils.getInstance().putValue("ct_longitude", longString);

    }

}
