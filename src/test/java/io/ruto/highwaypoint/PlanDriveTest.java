/*
 * Plans drives end to end under Robolectric. A user is logged in with a simulated GPS fix, and
 * Home's plan button opens the destination screen. A grid city or a typed town is chosen, and the
 * pick screen lists the routes of the directions answer. Most helpers are static and shared with
 * other test classes, and they keep state across calls: user holds the logged-in account, started
 * consumes the queue of started intents, and until and untilNoProgress let time pass for
 * asynchronous work. The tests check route rows, what the test server stored, the 600 km limit and
 * how search-route refusal codes are shown.
 */
package io.ruto.highwaypoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.ruto.highwaypoint.activities.HomeActionBarActivity;
import io.ruto.highwaypoint.activities.NavigationMap;
import io.ruto.highwaypoint.activities.PlanDrivePickRoute;
import io.ruto.highwaypoint.activities.PlanDriveTravelto;
import io.ruto.highwaypoint.utils.Singleton;

import java.util.function.BooleanSupplier;

/** Plan a drive from the current position and pick a route. */
@RunWith(RobolectricTestRunner.class)
public class PlanDriveTest {

    /** A logged-in user at this position (the device's GPS fix), on Home. */
    static JsonObject user;

    static HomeActionBarActivity homeAt(double lat, double lng) throws Exception {
        // The server's record for the account; searchRouteRefusals changes its status through this
        // reference and sees the effect on the next search.
        user = AppHost.logIn("Asha", "Rao", "9876543210");
        Context app = RuntimeEnvironment.getApplication();
        // Both location permissions are granted before Home starts, so it can read the fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        // An accurate fix stamped with the current time, so it is not treated as stale.
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The fix is simulated before Home launches, so it is already the last known GPS location
        // when Home asks.
        shadowOf(manager).simulateLocation(fix);
        HomeActionBarActivity home = AppHost.launch(HomeActionBarActivity.class, new Intent(app, HomeActionBarActivity.class)).get();
        // 1000 ms lets Home settle its first location and layout work.
        AppHost.settle(1000);
        return home;
    }

    /** The next started activity of this class (others the app started meanwhile are passed over). */
    static Intent started(Class<? extends Activity> cls) {
        // Consumes the queue: intents of other classes are dropped, not put back, so a later call
        // cannot see them. Returns null once the queue runs out.
        for (Intent i = AppHost.nextStarted(); i != null; i = AppHost.nextStarted())
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) return i;
        return null;
    }

    /** Home's plan button → the destination screen, with the start geocoded. */
    static PlanDriveTravelto planScreen(HomeActionBarActivity home) {
        home.findViewById(R.id.plandrive_holder).performClick();
        Intent plan = started(PlanDriveTravelto.class);
        // Fails here if the plan button started no destination screen.
        assertNotNull(plan);
        PlanDriveTravelto screen = AppHost.launch(PlanDriveTravelto.class, plan).get();
        // Polls the shared Singleton, which the screen fills once the start is geocoded; the wait
        // gives up after 15 s.
        until(() -> Singleton.getInstance().mStartPlacesModel != null); // the start, geocoded
        return screen;
    }

    /** Taps the city of the major-cities grid with this name. */
    static void tapCity(PlanDriveTravelto screen, String name) {
        GridView grid = screen.findViewById(R.id.major_cities);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each cell is built fresh from the adapter with no recycled view, so the tap goes to
            // that cell's own listener.
            View cell = grid.getAdapter().getView(i, null, grid);
            if (textsOf(cell).contains(name)) {
                cell.findViewById(R.id.city_layout).performClick();
                return;
            }
        }
        // Reaching here means no cell's texts contained the name.
        throw new AssertionError("no city " + name);
    }

    /** The pick screen the directions answer leads to, once search-route has answered. */
    static PlanDrivePickRoute pickScreen() {
        // A one-slot array lets the lambda keep the intent it found, since lambdas may only
        // capture effectively final locals.
        Intent[] pick = {null};
        // Each poll consumes started intents, so other activities started meanwhile are passed
        // over.
        until(() -> (pick[0] = started(PlanDrivePickRoute.class)) != null);
        assertNotNull(pick[0]);
        PlanDrivePickRoute screen = AppHost.launch(PlanDrivePickRoute.class, pick[0]).get();
        // The pick screen runs its own request, and rows are read only after its progress dialog
        // has gone.
        untilNoProgress();
        return screen;
    }

    /** Lets the app run until the condition holds, at most 15 s. */
    static void until(BooleanSupplier done) {
        // Up to 150 rounds of 100 ms, stopping early once done holds. A timeout returns silently,
        // so callers assert afterwards.
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) AppHost.settle(100);
    }

    /** Lets the app run until no progress dialog shows. */
    static void untilNoProgress() {
        // The first 300 ms gives a progress dialog time to appear; without it the check could pass
        // before the request even starts.
        AppHost.settle(300);
        until(() -> {
            // Only a ProgressDialog still showing keeps the wait going; alerts and other dialogs
            // do not.
            for (Dialog d : ShadowDialog.getShownDialogs())
                if (d instanceof ProgressDialog && d.isShowing()) return false;
            return true;
        });
    }

    static String rows(PlanDrivePickRoute screen) {
        ListView list = screen.findViewById(R.id.card_List_view);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh, tapped so its details show, then added as its visible texts
            // followed by "--\n", e.g. "Vellore\n4 hours 50 mins | 290 km\nNote: This Route has
            // tolls\n--\n".
            View row = list.getAdapter().getView(i, null, list);
            row.findViewById(R.id.parentLay).performClick(); // a tap shows the row's details
            sb.append(textsOf(row)).append("--\n");
        }
        return sb.toString();
    }

    /** Visible texts of a view and its children, one per line. */
    static String textsOf(View v) {
        // A hidden view adds nothing, not even its children's texts, so details count only once
        // they are shown.
        if (v.getVisibility() != View.VISIBLE) return "";
        StringBuilder sb = new StringBuilder();
        // Texts are trimmed, and empty TextViews add no blank line.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(((TextView) v).getText().toString().trim()).append('\n');
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) sb.append(textsOf(((android.view.ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    static void tapRoute(PlanDrivePickRoute screen, int position) {
        ListView list = screen.findViewById(R.id.card_List_view);
        // Taps the route image of the row at a 0-based position, on a freshly built view of that
        // row.
        list.getAdapter().getView(position, null, list).findViewById(R.id.routeplannerImage).performClick();
    }

    @Test
    public void planFromChennaiToAGridCityAndToATypedTown() throws Exception {
        HomeActionBarActivity home = homeAt(13.0827, 80.2707);
        PlanDriveTravelto plan = planScreen(home);

        // no destination chosen yet: the app says so
        plan.findViewById(R.id.TravelFront).performClick();
        // Tapping on with no destination chosen makes the screen toast instead of searching.
        assertEquals("please select valid address", ShadowToast.getTextOfLatestToast());

        // destination from the grid: Bengaluru
        tapCity(plan, "Bengaluru");
        PlanDrivePickRoute pick = pickScreen();
        String routes = rows(pick);
        assertTrue(routes, routes.contains("Vellore\n4 hours 50 mins | 290 km\nNote: This Route has tolls"));
        // The Bengaluru answer gives exactly three routes.
        assertEquals(3, pick.<ListView>findViewById(R.id.card_List_view).getAdapter().getCount());
        // routeId is the id the app saved after search-route; the server's record for it holds
        // both ends as geocoded names.
        JsonObject stored = AppHost.server.store.route(routeId(pick));
        assertEquals("Chennai, Tamil Nadu, India -> Bengaluru, Karnataka, India", stored.get("source").getAsString() + " -> " + stored.get("destination").getAsString());
        // Tapping the second route's image starts the map screen.
        tapRoute(pick, 1);
        Intent map = started(NavigationMap.class);
        assertNotNull(map);

        // destination typed into the place search: Mandya
        plan = planScreen(home);
        EditText search = plan.findViewById(R.id.place_autocomplete_search_input);
        search.setText("Mandya");
        // The IME search action submits the typed town as the keyboard's search key would.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        pick = pickScreen();
        routes = rows(pick);
        assertTrue(routes, routes.contains("Krishnagiri\n6 hours 11 mins | 371 km\nNote: This Route has no tolls"));
        assertTrue(routes, routes.contains("Vellore\n6 hours 35 mins | 395 km\nNote: This Route has tolls"));
        assertEquals("Mandya, Karnataka, India", AppHost.server.store.route(routeId(pick)).get("destination").getAsString());
    }

    static String message(Dialog dialog) {
        // Reads the dialog's message TextView at android.R.id.message, where an AlertDialog shows
        // its message.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static String routeId(Activity any) {
        // Empty when no route id was saved, which the refused-search case relies on.
        return any.getSharedPreferences("Roto", Context.MODE_PRIVATE).getString("RouteId", "");
    }

    @Test
    public void routeOf601KmOrMoreIsRefused() throws Exception {
        PlanDriveTravelto plan = planScreen(homeAt(13.0827, 80.2707));
        tapCity(plan, "Goa");
        PlanDrivePickRoute pick = pickScreen();
        // The Goa route via Anantapur is 707 km, above the 600 km limit.
        assertTrue(rows(pick), rows(pick).contains("Anantapur\n11 hours 47 mins | 707 km"));
        tapRoute(pick, 0);
        assertEquals("Routes longer than 600 km are not supported yet.", ShadowToast.getTextOfLatestToast());
        // Null means no map screen was among the intents started since the last check.
        assertNull(started(NavigationMap.class));
    }

    /** search-route: 0 (account not active) toasts, 4 (route outside the served area) alerts and goes Home, 5 (session gone) asks to log in. */
    @Test
    public void searchRouteRefusals() throws Exception {
        HomeActionBarActivity home = homeAt(9.9252, 78.1198); // Madurai
        // With the server-side account set to status 0, search-route answers 0.
        user.addProperty("status", 0);
        tapCity(planScreen(home), "Kochi");
        PlanDrivePickRoute pick = pickScreen();
        assertEquals("Your account is not active, please contact support", ShadowToast.getTextOfLatestToast());
        // A refused search saves no route id.
        assertEquals("", routeId(pick));

        // Active again, the same Kochi search now meets the served-area refusal.
        user.addProperty("status", 1);
        tapCity(planScreen(home), "Kochi");
        pickScreen();
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("Highway Point does not serve this route yet", message(alert));
        // button1 is the alert's positive button; pressing it sends the user Home.
        alert.findViewById(android.R.id.button1).performClick();
        AppHost.settle(200);
        assertNotNull(started(HomeActionBarActivity.class));

        // Removing the user's token from the server's store makes the next search answer as a
        // session that is gone.
        AppHost.server.store.tokens.remove(user.get("token").getAsString());
        tapCity(planScreen(home), "Kochi");
        pickScreen();
        assertEquals("Your session has expired, please log in again", message(ShadowDialog.getLatestDialog()));
    }
}
