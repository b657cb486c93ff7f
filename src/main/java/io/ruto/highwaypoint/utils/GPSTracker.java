/*
 * The constructor does all the work. Nothing is registered when the location service is absent,
 * when a last known fix was found, or when no provider is enabled. Otherwise only a single update
 * is requested.
 */
package io.ruto.highwaypoint.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Takes the current position from Android's LocationManager and saves it under ct_latitude and
 * ct_longitude as MyApplication does. The last known fix of the GPS or network provider is used;
 * without one, a single update is requested and saved when it arrives. Mocked fixes are not saved.
 */
public class GPSTracker implements LocationListener {

    public static final String TAG = "GPSTracker";

    /**
     * Kept for the mock check in onLocationChanged, which may run after the constructor when a
     * requested update arrives.
     */
    public Context mContext;

    public GPSTracker(Context context) {
        mContext = context;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return;
        }
        try {
            // The order sets the preference: GPS is tried before network, both for the last known
            // fix and for the single update.
            String[] providers = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
            for (String provider : providers) {
                if (!locationManager.isProviderEnabled(provider)) {
                    continue;
                }
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    // A cached fix goes through the same mock check and saving as a fresh one.
                    onLocationChanged(location);
                    return;
                }
            }
            for (String provider : providers) {
                if (locationManager.isProviderEnabled(provider)) {
                    // Delivered on the main looper, so the calling thread needs no looper of its
                    // own. Only the first enabled provider is asked.
                    locationManager.requestSingleUpdate(provider, this, Looper.getMainLooper());
                    return;
                }
            }
        } catch (SecurityException e) {
            // Thrown when location permission is missing; nothing is saved and no update is
            // requested.
            LogUtil.d(TAG, "GPSTracker SecurityException " + e.getMessage());
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if (new MockLocation(mContext).isMockLocation(location)) {
            // A mocked fix is ignored, so the previously saved coordinates stay.
            return;
        }
        LogUtil.d(TAG, "onLocationChanged " + location.getLatitude() + "," + location.getLongitude());
        // Saved as decimal strings, for example "12.9716".
        SettingsUtils.getInstance().putValue("ct_latitude", String.valueOf(location.getLatitude()));
        SettingsUtils.getInstance().putValue("ct_longitude", String.valueOf(location.getLongitude()));
    }

    /**
     * Status and provider changes are not used; only the position matters.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
