/*
 * Robolectric tests that take a logged-in user through Home, push messages, the notification list,
 * fuel prices, session expiry, mock positions, pushed pop-ups and SOS calls, against the local
 * server that AppHost starts. Each test logs in with AppHost.logIn, feeds GPS fixes through
 * position, launches screens with AppHost.launch and follows the intents they start with
 * AppHost.nextStarted. It then checks screen text, the app's shared preferences, the push table
 * that DBHandler keeps, or the server's store. The app answers asynchronously, so the until and
 * home helpers let it run through AppHost.settle before anything is read.
 */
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
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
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
import org.robolectric.shadows.ShadowToast;

import io.ruto.highwaypoint.Model.PushNotificationModel;
import io.ruto.highwaypoint.activities.DisplayPushNotification;
import io.ruto.highwaypoint.activities.FuelRateList;
import io.ruto.highwaypoint.activities.HomeActionBarActivity;
import io.ruto.highwaypoint.activities.HomeActivity;
import io.ruto.highwaypoint.activities.InviteFriends;
import io.ruto.highwaypoint.activities.PointsAndRewards;
import io.ruto.highwaypoint.activities.ProfileEditEmail;
import io.ruto.highwaypoint.activities.ProfileEditPaytm;
import io.ruto.highwaypoint.activities.PushNotification;
import io.ruto.highwaypoint.login.LoginActivity;
import io.ruto.highwaypoint.utils.DBHandler;
import io.ruto.highwaypoint.service.RutoFirebaseMessagingService;
import io.ruto.highwaypoint.utils.SettingsUtils;
import io.ruto.highwaypoint.utils.Singleton;

/** Home, push, notifications, fuel prices, SOS: a logged-in user from Home. */
@RunWith(RobolectricTestRunner.class)
public class HomeAndPushTest {

    /**
     * Application context, set again in server() before every test.
     */
    private Context app;
    /**
     * The preferences file named by the app_name string; the tests read the keys the app writes
     * there, such as city, fcm_token, key_fuel_update and key_logged_in.
     */
    private SharedPreferences prefs;

    /**
     * Runs before every test: the server starts first, so any screen launched afterwards has
     * something to call.
     */
    @Before
    public void server() throws Exception {
        AppHost.startServer();
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences(app.getString(R.string.app_name), Context.MODE_PRIVATE);
        // the flags a new process starts with
        SettingsUtils.isLocationFake = false;
        SettingsUtils.RATE_US = false;
        SettingsUtils.IS_SESSION = false;
        // Only fine location is granted here; CALL_PHONE stays ungranted, so
        // sosDialsAmbulanceOrPolice first sees the app ask for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** The device's GPS reports a fix (the fused location client reads it from LocationManager). */
    private void position(double lat, double lng, boolean mock) {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is switched on before each fix, so the app finds it enabled when the
        // fix is reported.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(8);
        // Stamped with the wall clock, so each fix counts as current when it is delivered.
        fix.setTime(System.currentTimeMillis());
        // Only mockedPositionShowsAWarningInsteadOfTheWelcomeCall passes true, to make the fix
        // look faked.
        fix.setMock(mock);
        shadowOf(manager).simulateLocation(fix);
    }

    /** Lets the app run until the condition holds (at most 10 s of app time). */
    private static void until(java.util.function.BooleanSupplier condition) {
        // Up to 100 rounds of 100 ms, checking the condition before each round. It returns quietly
        // when time runs out, so every caller asserts the result itself.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) AppHost.settle(100);
    }

    /**
     * Launches a fresh Home and gives it 3.5 s of app time, so its startup calls to the server
     * have answered before the test reads the screen or the store.
     */
    private HomeActionBarActivity home() {
        HomeActionBarActivity home = AppHost.launch(HomeActionBarActivity.class, new Intent(app, HomeActionBarActivity.class)).get();
        AppHost.settle(3500);
        return home;
    }

    @Test
    public void homeGreetsWithCityWeatherAndWelcomeFlags() throws Exception {
        // The name is logged in as "asha", yet the screen is expected to show "Asha".
        JsonObject user = AppHost.logIn("asha", "Rao", "9876500001");
        position(13.0600, 80.2500, false);
        HomeActionBarActivity home = home();
        // Waits for the weather line, which appears only after the city has been resolved from the
        // fix.
        until(() -> AppHost.texts(home).contains(" in Chennai."));
        String texts = AppHost.texts(home);
        assertTrue(texts, texts.contains("Asha") && texts.contains("25°C, Clouds in Chennai."));
        assertEquals("Chennai", prefs.getString("city", ""));
        assertEquals("Chennai, Tamil Nadu, India", Singleton.getInstance().mStartPlacesModel.mPlaceName);
        // 1014 carried the position; its answer set the flags
        until(() -> SettingsUtils.RATE_US);
        // Latitude and visit count are joined into one string, e.g. "13.06 1", so a failure shows
        // both values at once.
        assertEquals(13.06 + " 1", user.get("latitude").getAsDouble() + " " + user.get("home_visits").getAsInt());
        assertTrue(SettingsUtils.RATE_US);
        assertEquals("false", prefs.getString("UPDATE_APP_ABOUT", ""));
        // The value itself is the failure message, so a wrong serve area shows what was received.
        assertTrue(Singleton.getInstance().mServeArea, Singleton.getInstance().mServeArea.endsWith("km of Chennai"));

        // the user drives on to Bengaluru with Home open: the weather follows the city
        position(12.9716, 77.5946, false);
        // Home stays open while the fix moves; the weather line must follow without a relaunch.
        until(() -> AppHost.texts(home).contains(" in Bengaluru."));
        assertTrue(AppHost.texts(home), AppHost.texts(home).contains(" in Bengaluru."));
    }

    /** A push as the backend sends it: a notification part plus the data keys the app reads. */
    private static RemoteMessage.Builder push(String id, String title, String url, String action, String expiryDate) {
        // Each message carries both a notification part and the data keys, with the data body
        // matching the notification text.
        RemoteMessage.Builder b = new RemoteMessage.Builder("highwaypoint").setNotification(title, title + ": tap to read")
                .addData("notification_id", id).addData("title", title).addData("body", title + ": tap to read")
                .addData("received_date", "2026-12-18").addData("date_expiry", expiryDate).addData("time_expiry", "23:59:59")
                .addData("action", action);
        // With a null url the key is left out entirely; that is how push 33 is built without a
        // page.
        return url == null ? b : b.addData("url", url);
    }

    /**
     * Lists stored ids in the DBHandler's order, with "*" after each one whose getPushClick is
     * true, e.g. "34* 31*".
     */
    private static String ids(java.util.List<PushNotificationModel> list) {
        StringBuilder sb = new StringBuilder();
        for (PushNotificationModel p : list) sb.append(p.getId()).append(p.getPushClick() ? "*" : "").append(' ');
        return sb.toString().trim();
    }

    /**
     * Fails unless the next started activity is of the expected class, then launches it with that
     * very intent.
     */
    private static <T extends Activity> T follow(Class<T> expected) {
        Intent next = AppHost.nextStarted();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return AppHost.launch(expected, next).get();
    }

    /**
     * Empties the queue of started activities, so the next nextStarted call returns only what the
     * following action starts; it relies on nextStarted returning null once the queue is empty.
     */
    private static void drainStarted() {
        while (AppHost.nextStarted() != null) ;
    }

    @Test
    public void pushTokenSentOnceAndMessageOpensItsPage() throws Exception {
        JsonObject user = AppHost.logIn("Ravi", "Kumar", "9876500002");
        RutoFirebaseMessagingService fcm = Robolectric.setupService(RutoFirebaseMessagingService.class);
        fcm.onNewToken("fcm-ravi-1");
        home();
        // The app marks fcm_token as "UPDATED" once the server has taken the token handed to
        // onNewToken.
        until(() -> "UPDATED".equals(prefs.getString("fcm_token", "")));
        assertEquals("fcm-ravi-1", AppHost.server.store.fcmTokens.get(user.get("id").getAsString()));
        // The store is cleared before a second Home; if it is still empty afterwards, Home did not
        // send the token again.
        AppHost.server.store.fcmTokens.clear();
        home();
        assertTrue("sent once", AppHost.server.store.fcmTokens.isEmpty());

        // Two distinct pages, so the opened notification can be told apart from the others by its
        // URL.
        String page = AppHost.server.base() + "/news/toll-rates", closed = AppHost.server.base() + "/news/ghat-road";
        fcm.onMessageReceived(push("31", "Toll rates revised", page, "0", "2099-12-31").build());
        fcm.onMessageReceived(push("32", "Diwali offer", page, "0", "2020-11-15").build()); // expired
        fcm.onMessageReceived(push("33", "Road works", null, "0", "2099-12-31").build()); // no url: not shown
        fcm.onMessageReceived(push("34", "Ghat road closed", closed, "0", "2099-12-31").build());
        // Only 31 and 34 are kept: 32 has expired and 33 has no url. Both carry a star, and the
        // newer one comes first.
        assertEquals("34* 31*", ids(DBHandler.getHelper(app).getAllPushNotifications()));
        java.util.List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Exactly one notification is on the device, and it is the last push, 34.
        assertEquals(1, shown.size());
        assertEquals("Ghat road closed default", shown.get(0).extras.getString(Notification.EXTRA_TITLE) + " " + shown.get(0).getChannelId());

        // the user taps it: Home opens with its extras and shows its page
        drainStarted();
        // Replays the intent saved in the notification's PendingIntent, as a tap on the
        // notification would.
        AppHost.launch(HomeActionBarActivity.class, shadowOf(shown.get(0).contentIntent).getSavedIntent());
        DisplayPushNotification display = follow(DisplayPushNotification.class);
        assertEquals(closed, shadowOf(display.webView).getLastLoadedUrl());
        // Opening 34 clears its star, while 31 keeps its own.
        assertEquals("34 31*", ids(DBHandler.getHelper(app).getAllPushNotifications()));

        // a push that carries data alone is kept as well
        fcm.onMessageReceived(new RemoteMessage.Builder("highwaypoint").addData("notification_id", "35").addData("title", "Fog on the ghat road")
                .addData("body", "Drive slowly").addData("url", page).addData("received_date", "2026-12-18").addData("date_expiry", "2099-12-31")
                .addData("time_expiry", "23:59:59").addData("action", "0").build());
        // The data-only push 35 is stored at the head of the list, with a star.
        assertEquals("35* 34 31*", ids(DBHandler.getHelper(app).getAllPushNotifications()));
    }

    @Test
    public void notificationListOpensAPageOrTheFuelPrices() throws Exception {
        AppHost.logIn("Meena", "Iyer", "9876500003");
        RutoFirebaseMessagingService fcm = Robolectric.setupService(RutoFirebaseMessagingService.class);
        String tips = AppHost.server.base() + "/news/monsoon-tips";
        // Action "1" marks the fuel push; its row must open the fuel price list instead of a web
        // page.
        fcm.onMessageReceived(push("41", "Fuel prices revised", tips, "1", "2099-12-31").build());
        fcm.onMessageReceived(push("42", "Monsoon driving tips", tips, "0", "2099-12-31").build());
        HomeActionBarActivity home = home();
        TextView badge = home.findViewById(R.id.notification_count);
        // The badge counts both stored pushes.
        assertEquals("2", badge.getText().toString());
        drainStarted();
        ((View) badge.getParent()).performClick();
        PushNotification list = follow(PushNotification.class);
        String texts = AppHost.texts(list);
        assertTrue(texts, texts.contains("Fuel prices revised") && texts.contains("Monsoon driving tips") && texts.contains("expires on: 2099-12-31"));

        RecyclerView rows = list.findViewById(R.id.recycler_view);
        assertEquals(2, rows.getChildCount());
        // Rows whose title starts with "Fuel" must open FuelRateList; every other row opens
        // DisplayPushNotification with the push's url as its "url" extra.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            boolean fuel = ((TextView) row.findViewById(R.id.title)).getText().toString().startsWith("Fuel");
            row.performClick();
            Intent next = AppHost.nextStarted();
            assertEquals((fuel ? FuelRateList.class : DisplayPushNotification.class).getName(), next.getComponent().getClassName());
            if (!fuel) assertEquals(tips, next.getStringExtra("url"));
        }
        // Row order is not fixed here, so "42 41" is rewritten as "41 42". Neither id keeps a star
        // after both rows have been tapped.
        assertEquals("41 42", ids(DBHandler.getHelper(app).getAllPushNotifications()).replace("42 41", "41 42"));
    }

    private String fuelRows(FuelRateList screen) {
        // Waits until the list has rows, then returns all of the screen's text.
        until(() -> ((RecyclerView) screen.findViewById(R.id.fuel_list)).getChildCount() > 0);
        return AppHost.texts(screen);
    }

    /** The drawable a city's row shows as its petrol or diesel mark (an image drawn over the background hides it). */
    private static int mark(FuelRateList screen, String city, int sign) {
        // Searches only the list's laid-out children for the row whose city name matches. It reads
        // the image's drawable, or its background when none is set, and returns the resource id
        // that drawable was made from; it throws if the city is not on screen.
        RecyclerView list = screen.findViewById(R.id.fuel_list);
        for (int i = 0; i < list.getChildCount(); i++)
            if (((TextView) list.getChildAt(i).findViewById(R.id.city_name)).getText().toString().equals(city)) {
                android.widget.ImageView mark = list.getChildAt(i).findViewById(sign);
                return shadowOf(mark.getDrawable() != null ? mark.getDrawable() : mark.getBackground()).getCreatedFromResId();
            }
        throw new AssertionError(city + " not listed");
    }

    @Test
    public void fuelPricesNearbyNearestFirstWithTheirChanges() throws Exception {
        AppHost.logIn("Kiran", "Gowda", "9876500004");
        position(12.9800, 77.6000, false); // Bengaluru
        HomeActionBarActivity home = home();
        // Switches Home to its drive tab, whose service grid holds the fuel prices entry as its
        // first cell.
        home.findViewById(R.id.drive_screen_tab).performClick();
        AppHost.settle(500);
        drainStarted();
        GridView services = home.findViewById(R.id.ruto_service);
        services.getChildAt(0).findViewById(R.id.service_lay).performClick();
        FuelRateList screen = follow(FuelRateList.class);
        String texts = fuelRows(screen);
        // a rise, a fall and no change each show their own mark
        assertEquals(R.drawable.green_dot, mark(screen, "Bengaluru", R.id.p_sign));
        assertEquals(R.drawable.up, mark(screen, "Hosur", R.id.d_sign));
        assertEquals(R.drawable.down, mark(screen, "Krishnagiri", R.id.p_sign));
        // Positions in the screen text prove the order nearest first: Bengaluru, then Hosur, then
        // Krishnagiri.
        int bengaluru = texts.indexOf("Bengaluru"), hosur = texts.indexOf("Hosur"), krishnagiri = texts.indexOf("Krishnagiri");
        assertTrue(texts, 0 <= bengaluru && bengaluru < hosur && hosur < krishnagiri);
        assertTrue(texts, !texts.contains("Kurnool")); // over 300 km away
        assertTrue(texts, texts.contains("102.86") && texts.contains("0.25") && texts.contains("0.15"));
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("within 300 km"));
        // After a download the app sets the update flag back to "false".
        assertEquals("false", prefs.getString("key_fuel_update", ""));
    }

    @Test
    public void fuelPricesComeFromTheCopyWithinADay() throws Exception {
        JsonObject user = AppHost.logIn("Kiran", "Gowda", "9876500005");
        position(13.0827, 80.2707, false); // Chennai
        home();
        assertTrue(fuelRows(AppHost.launch(FuelRateList.class, new Intent(app, FuelRateList.class)).get()).contains("Chennai\n102.63\n0.18"));
        home();
        assertEquals("false", prefs.getString("key_fuel_update", ""));

        // the server now ends the session, yet within the day the stored copy is shown without asking it
        AppHost.server.store.tokens.remove(user.get("token").getAsString());
        // The dialog count is taken before the launch; if it is unchanged afterwards, no
        // session-expired dialog appeared, so the server was not asked.
        int dialogs = ShadowDialog.getShownDialogs().size();
        FuelRateList cached = AppHost.launch(FuelRateList.class, new Intent(app, FuelRateList.class)).get();
        assertTrue(fuelRows(cached).contains("Chennai\n102.63\n0.18"));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        // a day later Home marks the prices for a new download
        prefs.edit().putString("key_fuel_time", String.valueOf(System.currentTimeMillis() - 25 * 3600 * 1000L)).commit();
        AppHost.launch(HomeActionBarActivity.class, new Intent(app, HomeActionBarActivity.class));
        // Read with no settle: Home sets the flag while it is being created.
        assertEquals("true", prefs.getString("key_fuel_update", ""));
    }

    @Test
    public void expiredSessionAsksToLogInAgain() throws Exception {
        JsonObject user = AppHost.logIn("Kiran", "Gowda", "9876500006");
        // The token is removed before any screen has loaded, so the very first fuel request is
        // refused.
        AppHost.server.store.tokens.remove(user.get("token").getAsString());
        AppHost.launch(FuelRateList.class, new Intent(app, FuelRateList.class));
        // ProgressDialog is an AlertDialog too, so the loading spinner is skipped and the wait
        // holds until the real message dialog appears.
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your session has expired. Please log in again.", shadowOf(dialog).getMessage().toString());
        drainStarted();
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle(100);
        assertEquals(LoginActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
        // Confirming the dialog logs the user out and opens LoginActivity.
        assertEquals("false", prefs.getString("key_logged_in", ""));
    }

    @Test
    public void mockedPositionShowsAWarningInsteadOfTheWelcomeCall() throws Exception {
        JsonObject user = AppHost.logIn("Asha", "Rao", "9876500007");
        position(13.0600, 80.2500, true);
        home();
        android.app.AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Fake Location Detected", shadowOf(warning).getTitle().toString());
        // An empty ct_latitude shows the faked position was not stored.
        assertEquals("", prefs.getString("ct_latitude", ""));
        AppHost.settle(1000);
        // The server never recorded a visit, so the welcome call was not sent.
        assertFalse(user.has("home_visits"));
    }

    @Test
    public void pushedPopUpOpensTheScreenOfItsAction() throws Exception {
        AppHost.logIn("Asha", "Rao", "9876500008");
        // the phone is turned on Home: only the Home on screen shows each pop-up
        HomeActionBarActivity home = AppHost.launch(HomeActionBarActivity.class, new Intent(app, HomeActionBarActivity.class)).recreate().get();
        AppHost.settle(3500);
        RutoFirebaseMessagingService fcm = Robolectric.setupService(RutoFirebaseMessagingService.class);
        // a pop-up without its message is not kept
        fcm.onMessageReceived(push("0", "Offer", "x", "0", "2099-12-31").addData("pop_up", "1").addData("pop_up_title", "Offer").addData("pop_up_action", "Open").build());
        assertEquals("", prefs.getString("pop_up_title", ""));
        // Indexed by pop_up action. Index 0 is unused, and 5 and 6 stay null because those actions
        // switch Home's tab or open a store link instead of starting an app screen.
        Class<?>[] screens = {null, FuelRateList.class, InviteFriends.class, PointsAndRewards.class, ProfileEditPaytm.class, null, null, PushNotification.class, ProfileEditEmail.class};
        for (int action = 1; action <= 8; action++) {
            drainStarted();
            int shown = ShadowDialog.getShownDialogs().size();
            fcm.onMessageReceived(push("0", "Offer", "x", "0", "2099-12-31").addData("pop_up", String.valueOf(action)).addData("pop_up_title", "Pop-up " + action)
                    .addData("pop_up_msg", "See what is new").addData("pop_up_action", "Open").build());
            AppHost.settle(200);
            // Each push must show exactly one new dialog on the Home on screen.
            assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
            Dialog popUp = ShadowDialog.getLatestDialog();
            assertEquals("Pop-up " + action, ((TextView) popUp.findViewById(R.id.title)).getText().toString());
            popUp.findViewById(R.id.action).performClick();
            AppHost.settle(200);
            Intent next = AppHost.nextStarted();
            // Action 5 starts no screen and only moves Home's pager; action 6 starts a market link
            // for the app's own package.
            if (action == 5) assertEquals(HomeActionBarActivity.AROUND_YOU_TAB_POSITION, home.mViewPager.getCurrentItem());
            else if (action == 6) assertEquals("market://details?id=io.ruto.highwaypoint", next.getDataString());
            else assertEquals(screens[action].getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void sosDialsAmbulanceOrPolice() throws Exception {
        AppHost.logIn("Asha", "Rao", "9876500009");
        // Registers a dialer for each number, so the ACTION_CALL intents for 108 and 100 resolve
        // to an activity.
        for (String number : new String[]{"108", "100"}) { // the phone app of the device
            ResolveInfo dialer = new ResolveInfo();
            dialer.activityInfo = new ActivityInfo();
            dialer.activityInfo.packageName = "com.android.dialer";
            dialer.activityInfo.name = "com.android.dialer.CallActivity";
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)), dialer);
        }
        HomeActionBarActivity home = home();
        home.findViewById(R.id.profile_screen_tab).performClick();
        AppHost.settle(500);
        drainStarted();
        // without the call permission the app asks for it and dials nothing
        home.findViewById(R.id.sos).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.Ambulance).performClick();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, AppHost.nextStarted().getAction());
        assertNull(AppHost.nextStarted());
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);

        // Once the permission is granted, each button must start a call straight away: Ambulance
        // dials 108, Police dials 100.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        for (int button : new int[]{R.id.Ambulance, R.id.Police}) {
            home.findViewById(R.id.sos).performClick();
            ShadowDialog.getLatestDialog().findViewById(button).performClick();
            Intent call = AppHost.nextStarted();
            assertEquals(Intent.ACTION_CALL + " tel:" + (button == R.id.Ambulance ? "108" : "100"), call.getAction() + " " + call.getDataString());
        }
    }

    @Test
    public void olderHomeScreenShowsWeatherAndSendsItsCalls() throws Exception {
        JsonObject user = AppHost.logIn("Asha", "Rao", "9876500010");
        position(12.3000, 76.6400, false); // Mysuru
        home(); // the position and city Home stored
        // The older Home is launched only after home() has stored the position and city, which it
        // reads to show the weather line.
        HomeActivity older = AppHost.launch(HomeActivity.class, new Intent(app, HomeActivity.class)).get();
        until(() -> AppHost.texts(older).contains("in Mysuru."));
        assertTrue(AppHost.texts(older), AppHost.texts(older).contains("Asha\n") && AppHost.texts(older).contains("26°C, Clear in Mysuru."));
        until(() -> AppHost.server.store.fcmTokens.containsKey(user.get("id").getAsString()));
        // The older Home sends the token that FirebaseInstanceId reports, with no onNewToken call.
        assertEquals(com.google.firebase.iid.FirebaseInstanceId.getInstance().getToken(), AppHost.server.store.fcmTokens.get(user.get("id").getAsString()));
    }
}
