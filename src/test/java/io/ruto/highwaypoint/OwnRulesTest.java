package io.ruto.highwaypoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;

import io.ruto.highwaypoint.MapJSONParser.DataParser;
import io.ruto.highwaypoint.Model.Pathlatlong;
import io.ruto.highwaypoint.Model.PushNotificationModel;
import io.ruto.highwaypoint.Model.WayPointsModel;
import io.ruto.highwaypoint.activities.HomeActionBarActivity;
import io.ruto.highwaypoint.activities.PlanDrivePickRoute;
import io.ruto.highwaypoint.activities.PushNotification;
import io.ruto.highwaypoint.service.RutoFirebaseMessagingService;
import io.ruto.highwaypoint.utils.DBHandler;
import io.ruto.highwaypoint.utils.MyApplication;
import io.ruto.highwaypoint.utils.Singleton;

/** Rules of the app's own helper classes, seen through the first-commit code that uses them. */
@RunWith(RobolectricTestRunner.class)
public class OwnRulesTest {

    private Context app;

    @Before
    public void server() throws Exception {
        AppHost.startServer();
        app = RuntimeEnvironment.getApplication();
    }

    private static WayPointsModel shop(int id) {
        WayPointsModel m = new WayPointsModel();
        m.setId(id);
        m.category_id = "3";
        m.latitude = "12.9716";
        m.longitude = "77.5946";
        m.address = "NH 48, Krishnagiri";
        m.name = "Highway Dhaba";
        m.fulltime = "1";
        m.timings = "06:00-23:00";
        m.side = "left";
        m.status = "1";
        m.distance = "42.5";
        m.setRating("4.5");
        m.setAverage("4.2");
        m.setGRating("4.0");
        m.setRuto_offer("10% off");
        m.setIsRutoSuggest("1");
        return m;
    }

    private String rawRows(String table) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(DBHandler.DB_PATH + DBHandler.DATABASE_NAME, null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = db.rawQuery("SELECT * FROM " + table, null);
        StringBuilder sb = new StringBuilder();
        while (c.moveToNext())
            for (int i = 0; i < c.getColumnCount(); i++) sb.append(c.getString(i)).append('|');
        c.close();
        db.close();
        return sb.toString();
    }

    @Test
    public void dbKeepsWaypointsRestPointsAndRouteEncrypted() {
        DBHandler db = DBHandler.getHelper(app);
        db.addRestPoints(shop(7));
        db.addWayPoints(shop(8));
        Pathlatlong route = new Pathlatlong(0, "Chennai", "Bengaluru", "13.0827", "80.2707", "12.9716", "77.5946");
        route.setStartAddress("Anna Salai, Chennai");
        route.setStartDate("2026-12-18");
        route.setStartTime("09:30 AM");
        route.setEndAddress("MG Road, Bengaluru");
        route.setEndDate("2026-12-18");
        route.setEndTime("03:45 PM");
        db.addStartEndPlace(route);

        for (WayPointsModel back : new WayPointsModel[]{db.getAllRestPoints().get(0), db.getAllWaypoints().get(0)}) {
            WayPointsModel sent = shop(back.getId());
            assertEquals(sent.name + sent.address + sent.latitude + sent.longitude + sent.timings + sent.distance + sent.getRuto_offer() + sent.getIsRutoSuggest(),
                    back.name + back.address + back.latitude + back.longitude + back.timings + back.distance + back.getRuto_offer() + back.getIsRutoSuggest());
        }
        assertEquals("4.5 4.2 4.0", db.getAllRestPoints().get(0).getRating() + " " + db.getAllRestPoints().get(0).getAverage() + " " + db.getAllRestPoints().get(0).getG_rating());
        Pathlatlong back = db.getRoutePath().get(0);
        assertEquals("Chennai Bengaluru 13.0827 80.2707 12.9716 77.5946 Anna Salai, Chennai 2026-12-18 09:30 AM MG Road, Bengaluru 2026-12-18 03:45 PM",
                back.getStartName() + " " + back.getEndname() + " " + back.getStartlatitude() + " " + back.getStartlongitude() + " "
                        + back.getEndlatitude() + " " + back.getEndlongitude() + " " + back.getStartAddress() + " " + back.getStartDate() + " "
                        + back.getStartTime() + " " + back.getEndaddress() + " " + back.getEnddate() + " " + back.getEndtime());

        String stored = rawRows(DBHandler.TABLE_RESTPOINTS) + rawRows(DBHandler.TABLE_NAVROUTES) + rawRows(DBHandler.TABLE_ROUTE);
        for (String plain : new String[]{"Highway Dhaba", "Krishnagiri", "12.9716", "77.5946", "06:00", "10% off", "Chennai", "Bengaluru", "2026-12-18", "09:30"})
            assertFalse(plain + " stored in plain text", stored.contains(plain));
    }

    /** A Directions answer with two alternatives; the second warns of tolls. */
    private static final String DIRECTIONS = "{\"status\":\"OK\",\"routes\":["
            + route("NH 48", "345 km", "5 hours 10 mins", "[]",
                step(13.0827, 80.2707, 12.9165, 79.1325, "{eznA{z|hNvm_@vh}E", 140000, 7200, "Head west on <b>NH 48</b>")
                + "," + step(12.9165, 79.1325, 12.9716, 77.5946, "cwymAcq~aNkwIzjkH", 205000, 11400, "Continue onto <b>NH 48</b>"))
            + "," + route("NH 44 and NH 48", "362 km", "5 hours 45 mins", "[\"This route has tolls.\"]",
                step(13.0827, 80.2707, 12.9716, 77.5946, "{eznA{z|hNrrkBbopKg|uAndxB", 362000, 20700, "Take <b>NH 44</b>"))
            + "]}";

    private static String route(String summary, String distance, String duration, String warnings, String steps) {
        return "{\"summary\":\"" + summary + "\",\"warnings\":" + warnings + ",\"legs\":[{"
                + "\"start_address\":\"Chennai, Tamil Nadu, India\",\"end_address\":\"Bengaluru, Karnataka, India\","
                + "\"start_location\":{\"lat\":13.0827,\"lng\":80.2707},\"end_location\":{\"lat\":12.9716,\"lng\":77.5946},"
                + "\"distance\":{\"text\":\"" + distance + "\",\"value\":0},\"duration\":{\"text\":\"" + duration + "\",\"value\":0},"
                + "\"steps\":[" + steps + "]}]}";
    }

    private static String step(double lat1, double lng1, double lat2, double lng2, String points, int metres, int seconds, String html) {
        return "{\"start_location\":{\"lat\":" + lat1 + ",\"lng\":" + lng1 + "},\"end_location\":{\"lat\":" + lat2 + ",\"lng\":" + lng2 + "},"
                + "\"polyline\":{\"points\":\"" + points + "\"},\"distance\":{\"value\":" + metres + "},\"duration\":{\"value\":" + seconds + "},"
                + "\"html_instructions\":\"" + html + "\"}";
    }

    private static String points(int route) {
        StringBuilder sb = new StringBuilder();
        for (HashMap<String, String> p : Singleton.getInstance().mResult.get(route).mPath) sb.append(p.get("lat")).append(',').append(p.get("lng")).append(' ');
        return sb.toString().trim();
    }

    @Test
    public void pickRouteListsEachParsedRoute() throws Exception {
        // as PlanDriveTravelto's ParserTask sets it before starting the pick screen
        Singleton.getInstance().mResult = new DataParser().parse(new JSONObject(DIRECTIONS));
        Singleton.getInstance().mToPlacesModel.mPlaceName = "Bengaluru";
        MyApplication.mIsInitialized = true; // as HomeActionBarActivity leaves it on the way to planning
        PlanDrivePickRoute screen = AppHost.launch(PlanDrivePickRoute.class, new Intent(app, PlanDrivePickRoute.class)).get();

        // tapping a row reveals its toll note
        screen.listView.getChildAt(1).performClick();
        AppHost.settle(200);
        String texts = AppHost.texts(screen);
        screen.listView.getChildAt(0).performClick();
        AppHost.settle(200);
        texts += AppHost.texts(screen);
        assertTrue(texts, texts.contains("NH 48\n5 hours 10 mins | 345 km\nNote: This Route has no tolls"));
        assertTrue(texts, texts.contains("NH 44 and NH 48\n5 hours 45 mins | 362 km\nNote: This Route has tolls"));
        // the polyline the map draws: both steps' points, in order
        assertEquals("13.0827,80.2707 12.9165,79.1325 12.9165,79.1325 12.9716,77.5946", points(0));
        assertEquals("13.0827,80.2707 12.5266,78.215 12.9716,77.5946", points(1));
        // the waypoint JSON sent with request 1023 carries one group per step
        JSONObject first = new JSONArray(Singleton.getInstance().strWaypoints).getJSONObject(0);
        assertEquals("NH 48 2 140000", first.getString("Via") + " " + first.getJSONArray("WayPoints").length() + " "
                + first.getJSONArray("WayPoints").getJSONArray(0).getJSONObject(0).getString("Distance"));
    }

    private static RemoteMessage push(String id, String dateExpiry, String timeExpiry) {
        return new RemoteMessage.Builder("sender").setNotification("Fuel prices", "Petrol down by Rs. 2")
                .addData("notification_id", id).addData("title", "Fuel prices").addData("body", "Petrol down by Rs. 2")
                .addData("url", "http://127.0.0.1/offer").addData("received_date", "2026-12-01")
                .addData("date_expiry", dateExpiry).addData("time_expiry", timeExpiry).addData("action", "0").build();
    }

    private static String ids(ArrayList<PushNotificationModel> list) {
        StringBuilder sb = new StringBuilder();
        for (PushNotificationModel p : list) sb.append(p.getId()).append(' ');
        return sb.toString().trim();
    }

    @Test
    public void expiredPushIsDroppedCurrentOneKept() {
        app.getSharedPreferences(app.getString(R.string.app_name), Context.MODE_PRIVATE).edit().putString("key_logged_in", "true").commit();
        RutoFirebaseMessagingService service = Robolectric.setupService(RutoFirebaseMessagingService.class);
        service.onMessageReceived(push("11", "2020-01-01", "10:00:00"));
        service.onMessageReceived(push("12", "2099-12-31", "23:59:59"));
        assertEquals("12", ids(DBHandler.getHelper(app).getAllPushNotifications()));

        // a stored push that has since expired is removed when the list is opened
        PushNotificationModel old = new PushNotificationModel();
        old.setId("10");
        old.setDate_expiry("2021-06-30");
        old.setmExpiryTime("00:00:00");
        DBHandler.getHelper(app).insertPushMessage(old);
        PushNotification list = AppHost.launch(PushNotification.class, new Intent(app, PushNotification.class)).get();
        assertEquals("12", ids(list.activeNotifications));
        assertEquals("12", ids(DBHandler.getHelper(app).getAllPushNotifications()));
    }

    @Test
    public void homeShowsWeatherInCelsius() {
        app.getSharedPreferences(app.getString(R.string.app_name), Context.MODE_PRIVATE).edit()
                .putString("key_logged_in", "true").putString("city", "Chennai").commit();
        HomeActionBarActivity home = AppHost.launch(HomeActionBarActivity.class, new Intent(app, HomeActionBarActivity.class)).get();
        AppHost.settle(1000);
        assertTrue(AppHost.texts(home), AppHost.texts(home).contains("25°C, Clouds in Chennai."));
    }
}
