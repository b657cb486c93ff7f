package io.ruto.highwaypoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import io.ruto.highwaypoint.activities.FilterActivity;
import io.ruto.highwaypoint.activities.HomeActionBarActivity;
import io.ruto.highwaypoint.activities.NavigationMap;
import io.ruto.highwaypoint.activities.PlanDrivePickRoute;
import io.ruto.highwaypoint.activities.PlanDriveTravelto;
import io.ruto.highwaypoint.utils.Singleton;

/** Drive mode and save for later, from a route picked in the app, with positions fed as a car moves. */
@RunWith(RobolectricTestRunner.class)
public class DriveModeTest {

    private static long clock = 1_000_000;

    /** A GPS fix, ten seconds after the previous one (the app asks for fixes 5 s and 10 m apart). */
    static void drive(double lat, double lng) {
        Context app = RuntimeEnvironment.getApplication();
        ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(5);
        fix.setSpeed(20);
        clock += 10_000;
        fix.setTime(clock);
        fix.setElapsedRealtimeNanos(clock * 1_000_000L);
        gps.simulateLocation(fix);
        AppHost.settle(300);
    }

    private static String text(View v) {
        return ((android.widget.TextView) v).getText().toString();
    }

    /** Logged in at Bengaluru: Home → Plan drive → Chennai → the route list. */
    private static PlanDrivePickRoute pickRoute() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        drive(12.9716, 77.5946);
        HomeActionBarActivity home = AppHost.launch(HomeActionBarActivity.class, new Intent(app, HomeActionBarActivity.class)).get();
        AppHost.settle(1000);
        home.findViewById(R.id.plandrive_holder).performClick();
        PlanDriveTravelto travel = AppHost.launch(PlanDriveTravelto.class, AppHost.nextStarted()).get();
        await(() -> Singleton.getInstance().mStartPlacesModel != null);
        GridView cities = travel.findViewById(R.id.major_cities);
        View chennai = cities.getAdapter().getView(0, null, cities);
        chennai.findViewById(R.id.city_layout).performClick();
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        PlanDrivePickRoute pick = AppHost.launch(PlanDrivePickRoute.class, AppHost.nextStarted()).get();
        await(() -> !"0".equals(Singleton.getInstance().routeId));
        return pick;
    }

    /** The first route of the list opened on the drive map, its waypoints loaded. */
    private static NavigationMap openDriveMap(PlanDrivePickRoute pick) {
        ListView routes = pick.findViewById(R.id.card_List_view);
        routes.getAdapter().getView(0, null, routes).findViewById(R.id.routeplannerImage).performClick();
        Intent started = AppHost.nextStarted();
        assertEquals(NavigationMap.class.getName(), started.getComponent().getClassName());
        mapController = AppHost.launch(NavigationMap.class, started);
        await(() -> Singleton.getInstance().isWaypointFetched);
        return mapController.get();
    }

    /** The drive map openDriveMap opened last, to move through its lifecycle as the system does. */
    private static org.robolectric.android.controller.ActivityController<NavigationMap> mapController;

    static NavigationMap openDriveMap() throws Exception {
        return openDriveMap(pickRoute());
    }

    /** Lets the app run until the condition holds (the server's answers take real time), at most about 10 s of app time. */
    static boolean await(java.util.function.BooleanSupplier condition) {
        for (int i = 0; i < 40 && !condition.getAsBoolean(); i++) AppHost.settle(250);
        return condition.getAsBoolean();
    }

    /** A dialog on screen now that shows the text, or null. */
    static android.app.Dialog showing(String text) {
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs())
            if (d.isShowing() && AppHost.texts(d.getWindow().getDecorView()).contains(text)) return d;
        return null;
    }

    /** The dialog on top now, or null. */
    private static android.app.Dialog dialog() {
        return org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    /** Along the straight Bengaluru → Chennai road, from one longitude to another, a fix about every 200 m. */
    private static void driveEast(double fromLng, double toLng) {
        for (double lng = fromLng; lng <= toLng; lng += 0.0018)
            drive(12.9716 + (lng - 77.5946) * (13.0827 - 12.9716) / (80.2707 - 77.5946), lng);
    }

    /** The route's waypoints show on the map and in the list; driving along raises offers and alerts and ends the trip. */
    @Test
    public void driveAlongThePickedRoute() throws Exception {
        JsonObject user = AppHost.logIn("Ravi", "Kumar", "9876543210");
        NavigationMap map = openDriveMap();
        JsonObject route = AppHost.server.store.routes.get(AppHost.server.store.driving.get(user.get("id").getAsInt()));
        String shown = AppHost.texts(map);
        assertTrue(shown, shown.contains("Towards Chennai") && shown.contains("290 kms"));
        assertTrue(shown, shown.contains("Spice Route Kitchen Bengaluru\n") && shown.contains("0.7 Kms"));
        assertTrue(NavigationMap.getGoogleMap(map).getMarkers().size() > 2);
        // the route's line is drawn from here to Chennai
        java.util.List<com.google.android.gms.maps.model.Polyline> lines = NavigationMap.getGoogleMap(map).getPolylines();
        java.util.List<com.google.android.gms.maps.model.LatLng> line = lines.get(lines.size() - 1).getPoints();
        assertEquals(12.9716, line.get(0).latitude, 0.01);
        assertEquals(80.2707, line.get(line.size() - 1).longitude, 0.01);

        // the car waits at the start until the app has sent its position there and shows the offers ahead
        for (int i = 0; i < 120 && !AppHost.texts(map).contains("Spice Route Kitchen Bengaluru\nOffer available\n"); i++) AppHost.settle(250);
        assertEquals(12.9716, route.get("last_lat").getAsDouble(), 0.01);
        driveEast(77.5946, 77.6100);
        assertEquals("Offers available on Spice Route Kitchen Bengaluru\n1 Km ahead\n", AppHost.texts(dialog().getWindow().getDecorView()));
        assertEquals("Spice Route Kitchen Bengaluru ahead",
                shadowOf(org.robolectric.shadows.ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());

        driveEast(77.6100, 77.6960);
        android.app.Dialog toll = dialog();
        assertEquals("Toll Booth 1 Km Ahead", text(toll.findViewById(R.id.textView19)));
        assertEquals("Single Trip Charge Rs.85", text(toll.findViewById(R.id.textView20)));
        assertEquals("Round Trip Charge Rs.130", text(toll.findViewById(R.id.textView21)));
        // the waypoints passed have left the list
        assertFalse(AppHost.texts(map).contains("Spice Route Kitchen Bengaluru"));
        dialog().findViewById(R.id.toll_dismiss).performClick();
        await(() -> AppHost.server.store.tollReviews.containsKey(user.get("id").getAsInt()));
        assertEquals("[124]", String.valueOf(AppHost.server.store.tollReviews.get(user.get("id").getAsInt())));
        assertEquals("279.1 kms", text(map.findViewById(R.id.live_km_update)));

        // at Chennai
        drive(13.0700, 80.2600);
        drive(13.08260, 80.27060);
        drive(13.08275, 80.27080);
        drive(13.08262, 80.27066);
        assertTrue(AppHost.texts(dialog().getWindow().getDecorView()).contains("You have reached your destination\n"));
        dialog().findViewById(R.id.button_yes).performClick();
        assertTrue(await(() -> "Trip completed, thank you for driving with Highway Point".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
        assertEquals(HomeActionBarActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
        assertTrue(route.has("completed"));
        // the finished map leaves no trip to resume
        mapController.pause().stop();
        HomeActionBarActivity home = AppHost.launch(HomeActionBarActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActionBarActivity.class)).get();
        assertEquals(View.GONE, home.findViewById(R.id.resumedrive_lyt).getVisibility());
    }

    /** Quick filter: the grid's category replaces the default categories on the map's list. */
    @Test
    public void quickFilterShowsTheChosenCategory() throws Exception {
        AppHost.logIn("Ravi", "Kumar", "9876543210");
        NavigationMap map = openDriveMap();
        assertTrue(AppHost.texts(map).contains("Spice Route Kitchen Bengaluru"));
        GridView grid = map.findViewById(R.id.gridView1);
        await(() -> grid.getAdapter() != null);
        map.findViewById(R.id.quickfilterLinear).performClick();
        AppHost.settle(1000);
        int fuel = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            if (AppHost.texts(grid.getAdapter().getView(i, null, grid)).equals("Fuel\n")) fuel = i;
        grid.performItemClick(grid.getAdapter().getView(fuel, null, grid), fuel, 0);
        NavigationMap.getGoogleMap(map).getOnMapClickListener().onMapClick(new com.google.android.gms.maps.model.LatLng(12.97, 77.6));
        AppHost.settle(3000);
        String shown = AppHost.texts(map);
        assertTrue(shown, shown.contains("Ganga Fuels Bengaluru\n1.1 Kms") && shown.contains("Sri Balaji Petroleum Bengaluru"));
        assertFalse(shown, shown.contains("Spice Route Kitchen Bengaluru"));
    }

    /** Rest point: reaching a rest point added on the map offers to pause the trip, which then waits to be resumed. */
    @Test
    public void restPointOffersAPause() throws Exception {
        AppHost.logIn("Ravi", "Kumar", "9876543210");
        NavigationMap map = openDriveMap();
        tapAdd(map, 1);
        assertEquals("Rest Point saved", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // off the highway to the food court
        drive(12.9690, 77.5990);
        drive(12.9665, 77.6020);
        drive(12.9640, 77.6045);
        android.app.Dialog pause = showing("Reached Malgudi Food Court Bengaluru. Pause Trip ?");
        pause.findViewById(R.id.button_yes).performClick();
        AppHost.settle(500);
        assertTrue(showing("Trip paused. Tap to resume your trip") != null);
        assertEquals(Singleton.getInstance().routeId, map.getSharedPreferences("Roto", Context.MODE_PRIVATE).getString("PauseTripId", ""));
        resumeFromHome();
    }

    /** The Home key leaves the drive map with no pause asked for; Home resumes the trip the user was on. */
    @Test
    public void homeKeyLeavesTheTripToResume() throws Exception {
        AppHost.logIn("Ravi", "Kumar", "9876543210");
        openDriveMap();
        mapController.pause().stop();
        resumeFromHome();
    }

    /** Home offers to resume the paused trip, which reopens the drive map. */
    private static void resumeFromHome() {
        HomeActionBarActivity home = AppHost.launch(HomeActionBarActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActionBarActivity.class)).get();
        assertEquals(View.VISIBLE, home.findViewById(R.id.resumedrive_lyt).getVisibility());
        home.findViewById(R.id.resumedrive_holder).performClick();
        Intent[] resumed = {null};
        assertTrue(await(() -> {
            Intent next = AppHost.nextStarted();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(NavigationMap.class.getName())) resumed[0] = next;
            return resumed[0] != null;
        }));
    }

    /** Navigate: Google Maps drives with the app's back button over it; leaving the map hands the drive to the service. */
    @Test
    public void navigateHandsTheDriveToTheServices() throws Exception {
        AppHost.logIn("Ravi", "Kumar", "9876543210");
        PlanDrivePickRoute pick = pickRoute();
        ListView routes = pick.findViewById(R.id.card_List_view);
        routes.getAdapter().getView(0, null, routes).findViewById(R.id.routeplannerImage).performClick();
        org.robolectric.android.controller.ActivityController<NavigationMap> controller = AppHost.launch(NavigationMap.class, AppHost.nextStarted());
        await(() -> Singleton.getInstance().isWaypointFetched);
        NavigationMap map = controller.get();

        // while the map is in front, the service stays out of the foreground
        assertEquals("io.ruto.action.stopforeground", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());
        map.findViewById(R.id.navigateNew).performClick();
        Intent maps = AppHost.nextStarted();
        assertEquals("google.navigation:q=Chennai", maps.getData().toString());
        Intent backButton = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(io.ruto.highwaypoint.utils.NavigationBackButtonService.class.getName(), backButton.getComponent().getClassName());
        controller.pause();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(io.ruto.highwaypoint.service.NavigationMapService.class.getName(), service.getComponent().getClassName());

        // the overlay's button brings the map back, which takes the drive over again
        io.ruto.highwaypoint.utils.NavigationBackButtonService overlay =
                org.robolectric.Robolectric.buildService(io.ruto.highwaypoint.utils.NavigationBackButtonService.class, backButton).create().get();
        overlay.child.findViewById(R.id.imageView22).performClick();
        assertEquals(NavigationMap.class.getName(), AppHost.nextStarted().getComponent().getClassName());
        controller.resume();
        AppHost.settle(500);
        assertEquals(io.ruto.highwaypoint.utils.NavigationBackButtonService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    /** FilterActivity: it lists the server's categories; a wider alert distance raises the toll alert earlier. */
    @Test
    public void filtersWidenTheAlertDistance() throws Exception {
        AppHost.logIn("Ravi", "Kumar", "9876543210");
        NavigationMap map = openDriveMap();
        // 2.5 km before the Krishnagiri toll plaza: outside the default 1.1 km
        driveEast(77.6770, 77.6790);
        assertFalse(AppHost.texts(dialog().getWindow().getDecorView()).contains("Toll Booth"));

        GridView grid = map.findViewById(R.id.gridView1);
        await(() -> grid.getAdapter() != null);
        map.findViewById(R.id.quickfilterLinear).performClick();
        AppHost.settle(1000);
        int last = grid.getAdapter().getCount() - 1;
        assertEquals("All Filters\n", AppHost.texts(grid.getAdapter().getView(last, null, grid)));
        grid.performItemClick(grid.getAdapter().getView(last, null, grid), last, 0);
        Intent started = shadowOf(map).getNextStartedActivityForResult().intent;
        FilterActivity filters = AppHost.launch(FilterActivity.class, started).get();
        await(() -> AppHost.texts(filters).contains("Restaurant"));
        String shown = AppHost.texts(filters);
        assertTrue(shown, shown.contains("Food\nRestaurant\n") && shown.contains("Rated 4.0+"));
        android.widget.SeekBar seekbar = filters.findViewById(R.id.seekbar);
        seekbar.setProgress(3);
        shadowOf(seekbar).getOnSeekBarChangeListener().onProgressChanged(seekbar, 3, true);
        filters.findViewById(R.id.apply_filter).performClick();
        assertTrue(filters.isFinishing());
        shadowOf(map).receiveResult(started, android.app.Activity.RESULT_OK, shadowOf(filters).getResultIntent());
        AppHost.settle(2000);

        driveEast(77.6808, 77.6830);
        assertEquals("Toll Booth 3 Km Ahead", text(dialog().findViewById(R.id.textView19)));

        // the filters applied again, the seekbar left alone: the 3 km stay
        map.findViewById(R.id.quickfilterLinear).performClick();
        AppHost.settle(1000);
        grid.performItemClick(grid.getAdapter().getView(last, null, grid), last, 0);
        Intent again = shadowOf(map).getNextStartedActivityForResult().intent;
        FilterActivity refilter = AppHost.launch(FilterActivity.class, again).get();
        await(() -> AppHost.texts(refilter).contains("Restaurant"));
        refilter.findViewById(R.id.select_all_checkbox).performClick();
        refilter.findViewById(R.id.apply_filter).performClick();
        assertEquals(3100, shadowOf(refilter).getResultIntent().getIntExtra("CUSTOM_ALERT", 0));
    }

    /** Branches: a mock position is refused; an expired session completes no trip. */
    @Test
    public void mockPositionAndExpiredSession() throws Exception {
        JsonObject user = AppHost.logIn("Ravi", "Kumar", "9876543210");
        NavigationMap map = openDriveMap();
        Context app = RuntimeEnvironment.getApplication();
        Location fake = new Location(LocationManager.GPS_PROVIDER);
        fake.setLatitude(12.9750);
        fake.setLongitude(77.6100);
        fake.setMock(true);
        clock += 10_000;
        fake.setTime(clock);
        fake.setElapsedRealtimeNanos(clock * 1_000_000L);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fake);
        AppHost.settle(500);
        assertTrue(AppHost.texts(dialog().getWindow().getDecorView()).startsWith("Fake Location Detected\n"));
        assertEquals("290 kms", text(map.findViewById(R.id.live_km_update)));

        // the token is no longer valid when the car arrives
        AppHost.server.store.tokens.remove(user.get("token").getAsString());
        drive(13.08260, 80.27060);
        drive(13.08275, 80.27080);
        drive(13.08262, 80.27066);
        dialog().findViewById(R.id.button_yes).performClick();
        assertTrue(await(() -> showing("Your session has expired, please log in again") != null));
        JsonObject route = AppHost.server.store.route(Singleton.getInstance().routeId);
        assertEquals(user.get("id").getAsString(), route.get("user_id").getAsString());
        assertFalse(route.has("completed"));
    }

    /** Branch: a server that serves too many drives answers "busy"; the map shows the message and no waypoints. */
    @Test
    public void busyServerLoadsNoWaypoints() throws Exception {
        AppHost.logIn("Ravi", "Kumar", "9876543210");
        PlanDrivePickRoute pick = pickRoute();
        AppHost.server.store.maxDrives = 0;
        try {
            NavigationMap map = openDriveMap(pick);
            assertEquals("Server is busy, please try again in a few minutes\n", AppHost.texts(dialog().getWindow().getDecorView()).replaceAll("(?s)(minutes\n).*", "$1"));
            assertFalse(AppHost.texts(map).contains("Kms"));
        } finally {
            AppHost.server.store.maxDrives = 100;
        }
    }

    /** A planned (later) drive: rest points picked on the map are kept with the trip, which is saved for later. */
    @Test
    public void saveAPlannedTripForLater() throws Exception {
        JsonObject user = AppHost.logIn("Ravi", "Kumar", "9876543210");
        PlanDrivePickRoute pick = pickRoute();
        // a drive planned for later, as PlanDriveMain's date and time pickers leave it (nothing wires them to a view)
        Singleton.getInstance().isDriveNow = false;
        NavigationMap map = openDriveMap(pick);
        JsonObject route = AppHost.server.store.route(Singleton.getInstance().routeId);
        tapAdd(map, 0);
        assertEquals("Rest point added", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        tapAdd(map, 1);
        tapAdd(map, 0);
        assertEquals("Rest point removed", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals("[\"161\"]", route.get("rest_points").toString());
        // while the map is in front, the service stays out of the foreground
        assertEquals("io.ruto.action.stopforeground", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());
        map.findViewById(R.id.navigateNew).performClick();
        assertTrue(await(() -> "Trip has been saved for later".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
        assertEquals(HomeActionBarActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
        assertTrue(route.get("saved").getAsBoolean());
    }

    /** Taps the add / remove rest point button of a row of the map's waypoint list. */
    static void tapAdd(NavigationMap map, int position) {
        androidx.recyclerview.widget.RecyclerView list = map.findViewById(R.id.sub_recycler_view);
        androidx.recyclerview.widget.RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(position));
        list.getAdapter().bindViewHolder(row, position);
        org.robolectric.shadows.ShadowToast.reset();
        row.itemView.findViewById(R.id.img_add).performClick();
        await(() -> org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null);
    }
}
