package io.ruto.highwaypoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import io.ruto.highwaypoint.activities.HomeActionBarActivity;
import io.ruto.highwaypoint.service.RutoFirebaseMessagingService;
import io.ruto.highwaypoint.utils.SettingsUtils;
import io.ruto.highwaypoint.utils.Singleton;

/** J6 home, J7 push, J8 notifications, J17 fuel prices, J23 SOS: a logged-in user from Home. */
@RunWith(RobolectricTestRunner.class)
public class HomeAndPushTest {

    private Context app;
    private SharedPreferences prefs;

    @Before
    public void server() throws Exception {
        AppHost.startServer();
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences(app.getString(R.string.app_name), Context.MODE_PRIVATE);
        // the flags a new process starts with
        SettingsUtils.isLocationFake = false;
        SettingsUtils.RATE_US = false;
        SettingsUtils.IS_SESSION = false;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** The device's GPS reports a fix (the fused location client reads it from LocationManager). */
    private void position(double lat, double lng, boolean mock) {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(8);
        fix.setTime(System.currentTimeMillis());
        fix.setMock(mock);
        shadowOf(manager).simulateLocation(fix);
    }

    /** Lets the app run until the condition holds (at most 10 s of app time). */
    private static void until(java.util.function.BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) AppHost.settle(100);
    }

    private HomeActionBarActivity home() {
        HomeActionBarActivity home = AppHost.launch(HomeActionBarActivity.class, new Intent(app, HomeActionBarActivity.class)).get();
        AppHost.settle(3500);
        return home;
    }

    @Test
    public void homeGreetsWithCityWeatherAndWelcomeFlags() throws Exception {
        JsonObject user = AppHost.logIn("asha", "Rao", "9876500001");
        position(13.0600, 80.2500, false);
        HomeActionBarActivity home = home();
        String texts = AppHost.texts(home);
        assertTrue(texts, texts.contains("Asha") && texts.contains("25°C, Clouds in Chennai."));
        assertEquals("Chennai", prefs.getString("city", ""));
        assertEquals("Chennai, Tamil Nadu, India", Singleton.getInstance().mStartPlacesModel.mPlaceName);
        // 1014 carried the position; its answer set the flags
        until(() -> SettingsUtils.RATE_US);
        assertEquals(13.06, user.get("latitude").getAsDouble(), 1e-9);
        assertTrue(SettingsUtils.RATE_US);
        assertEquals("false", prefs.getString("UPDATE_APP_ABOUT", ""));
        assertTrue(Singleton.getInstance().mServeArea, Singleton.getInstance().mServeArea.endsWith("km of Chennai"));
    }
}
