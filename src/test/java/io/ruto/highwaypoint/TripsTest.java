/*
 * Robolectric tests that plan a Chennai to Bengaluru drive, reopen it from YourTripsActivity's
 * past tab and from PassRoutes, and check the NavigationMap screen's texts. Work that finishes
 * after a UI call is polled with PlanDriveTest.until, and the test launches the captured map
 * intent through AppHost itself. Each test then cuts the route off at the shared AppHost server
 * and checks that a second tap starts no map while the route kept in DBHandler stays.
 */
package io.ruto.highwaypoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.ruto.highwaypoint.activities.HomeActionBarActivity;
import io.ruto.highwaypoint.activities.NavigationMap;
import io.ruto.highwaypoint.activities.PassRoutes;
import io.ruto.highwaypoint.activities.YourTripsActivity;
import io.ruto.highwaypoint.fragments.ScheduledTripsFragment;
import io.ruto.highwaypoint.utils.DBHandler;
import replacement.ReplacementServer;

/** The trips a user planned, listed and opened again. */
@RunWith(RobolectricTestRunner.class)
public class TripsTest {

    /** A logged-in user in Chennai who plans a drive to Bengaluru through Home's plan screens. */
    private static void droveChennaiToBengaluru() throws Exception {
        HomeActionBarActivity home = PlanDriveTest.homeAt(13.0827, 80.2707);
        PlanDriveTest.tapCity(PlanDriveTest.planScreen(home), "Bengaluru");
        PlanDriveTest.pickScreen();
    }

    /**
     * Returns the list of the attached ScheduledTripsFragment whose tripListType equals type; here
     * type 2 holds past trips and type 1 scheduled ones, and no match fails the test.
     */
    private static RecyclerView tripList(YourTripsActivity trips, int type) {
        for (Fragment f : trips.getSupportFragmentManager().getFragments())
            if (f instanceof ScheduledTripsFragment && ((ScheduledTripsFragment) f).tripListType == type)
                return f.getView().findViewById(R.id.savedroutes_list);
        throw new AssertionError("no list " + type);
    }

    @Test
    public void yourTripsListsThePastTripAndOpensIt() throws Exception {
        droveChennaiToBengaluru();
        // the phone is turned on the trips screen: both tabs come back with their own lists
        YourTripsActivity trips = AppHost.launch(YourTripsActivity.class, new Intent(RuntimeEnvironment.getApplication(), YourTripsActivity.class)).recreate().get();
        // The lists fill after launch, so this polls until the past tab's adapter holds a row
        // before any count is checked.
        PlanDriveTest.until(() -> tripList(trips, 2).getAdapter().getItemCount() > 0);
        // nothing saved for later: the scheduled tab stays empty
        assertEquals(0, tripList(trips, 1).getAdapter().getItemCount());
        // Shows the pager's second page and waits 500 ms so its rows are laid out before their
        // texts are read.
        trips.<ViewPager>findViewById(R.id.pager).setCurrentItem(1);
        AppHost.settle(500);
        String shown = AppHost.texts(trips);
        assertTrue(shown, shown.contains("Chennai, Tamil Nadu, India\nBengaluru, Karnataka, India"));

        RecyclerView past = tripList(trips, 2);
        assertEquals(1, past.getAdapter().getItemCount());
        past.getChildAt(0).performClick();
        // A one-slot array, since the lambda cannot assign a local; the NavigationMap intent that
        // ends the wait stays in map[0].
        Intent[] map = {null};
        PlanDriveTest.until(() -> (map[0] = PlanDriveTest.started(NavigationMap.class)) != null);
        // The intent alone is not enough: no progress dialog may still be showing once it is sent.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) assertFalse("still fetching", d instanceof ProgressDialog && d.isShowing());
        // The started intent is only recorded, so the test launches NavigationMap with it and
        // waits a second for its places to appear.
        NavigationMap drive = AppHost.launch(NavigationMap.class, map[0]).get();
        AppHost.settle(1000);
        shown = AppHost.texts(drive);
        // the trip's destination and the places along it, first the ones at its start
        assertTrue(shown, shown.contains("Towards Bengaluru, Karnataka, India") && shown.contains("Dhaba 48 Chennai\n") && shown.contains("Cashback available"));

        // the server out of reach: the stored route stays and the map does not open again
        int port = AppHost.server.port();
        AppHost.server.stop();
        try {
            tripList(trips, 2).getChildAt(0).performClick();
            PlanDriveTest.untilNoProgress();
        } finally {
            // Restarting on the same port in finally keeps the server where later tests expect it,
            // even when the tap or the wait throws.
            AppHost.server = ReplacementServer.start(port);
        }
        // The failed fetch must start no second map, and the route stored locally in DBHandler
        // must still be there.
        assertEquals(null, PlanDriveTest.started(NavigationMap.class));
        assertFalse(DBHandler.getHelper(RuntimeEnvironment.getApplication()).getRoutePath().isEmpty());
    }

    @Test
    public void passRoutesListsThePastTripAndOpensIt() throws Exception {
        droveChennaiToBengaluru();
        PassRoutes routes = AppHost.launch(PassRoutes.class, new Intent(RuntimeEnvironment.getApplication(), PassRoutes.class)).get();
        // Waits for laid-out child rows, not the adapter count, because tap below needs a real
        // child view with a position.
        PlanDriveTest.until(() -> routes.<RecyclerView>findViewById(R.id.pastroute_recycler_view).getChildCount() > 0);
        String shown = AppHost.texts(routes);
        assertTrue(shown, shown.contains("Chennai, Tamil Nadu, India\nBengaluru, Karnataka, India"));
        RecyclerView list = routes.findViewById(R.id.pastroute_recycler_view);
        tap(list, list.getChildAt(0));
        Intent[] map = {null};
        PlanDriveTest.until(() -> (map[0] = PlanDriveTest.started(NavigationMap.class)) != null);
        NavigationMap drive = AppHost.launch(NavigationMap.class, map[0]).get();
        AppHost.settle(1000);
        shown = AppHost.texts(drive);
        assertTrue(shown, shown.contains("Towards Bengaluru, Karnataka, India") && shown.contains("Dhaba 48 Chennai\n"));

        // Emptying the server's route store makes the trip unknown there, so the next tap must end
        // in the toast, not a map.
        AppHost.server.store.routes.clear();
        tap(list, list.getChildAt(0));
        PlanDriveTest.until(() -> "This trip is not available any more".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, PlanDriveTest.started(NavigationMap.class));
        assertFalse(DBHandler.getHelper(RuntimeEnvironment.getApplication()).getRoutePath().isEmpty());
    }

    /** A finger's tap on a view inside the list. */
    static void tap(RecyclerView list, View child) {
        // Left and top are relative to the list, so this is the row's centre in the list's
        // coordinates: a 1080 by 200 row at top 0 gives 540, 100.
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        // The up follows the down by 50 ms at the same point, so the list sees a short tap rather
        // than a long press or a drag.
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
        list.dispatchTouchEvent(down);
        list.dispatchTouchEvent(up);
    }
}
