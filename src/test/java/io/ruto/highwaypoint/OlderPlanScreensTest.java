/*
 * Opens two planning screens directly with plain intents, each set up as its code expects.
 * PlanDriveMain is opened after the plan flow from PlanDriveTest has chosen a start and a
 * destination, so it works from those places. SelectLocation only needs the local server and
 * filters places as text is typed.
 */
package io.ruto.highwaypoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import io.ruto.highwaypoint.activities.HomeActionBarActivity;
import io.ruto.highwaypoint.activities.PlanDriveMain;
import io.ruto.highwaypoint.activities.PlanDrivePickRoute;
import io.ruto.highwaypoint.activities.SelectLocation;

/** The older planning screens nothing starts any more, opened as their code expects. */
@RunWith(RobolectricTestRunner.class)
public class OlderPlanScreensTest {

    /** PlanDriveMain asks for the directions between the places chosen on the plan screen; Drive now picks a route of them. */
    @Test
    public void planDriveMainFetchesDirectionsForTheChosenPlaces() throws Exception {
        // Chennai's coordinates as the GPS fix, so the geocoded start is "Chennai, Tamil Nadu,
        // India".
        HomeActionBarActivity home = PlanDriveTest.homeAt(13.0827, 80.2707);
        PlanDriveTest.tapCity(PlanDriveTest.planScreen(home), "Mysuru");
        // This first pick screen is only waited for, so its route search has completed before
        // PlanDriveMain opens.
        PlanDriveTest.pickScreen();
        Context app = RuntimeEnvironment.getApplication();
        PlanDriveMain main = AppHost.launch(PlanDriveMain.class, new Intent(app, PlanDriveMain.class)).get();
        // Waits until no progress dialog shows, so the directions answer is in before the texts
        // are read.
        PlanDriveTest.untilNoProgress();
        String shown = AppHost.texts(main);
        assertTrue(shown, shown.contains("Chennai, Tamil Nadu, India") && shown.contains("Mysuru"));
        main.findViewById(R.id.driveNow).performClick();
        // Drive now leads to a second pick screen, whose rows include a route via Krishnagiri.
        PlanDrivePickRoute pick = PlanDriveTest.pickScreen();
        assertTrue(PlanDriveTest.rows(pick), PlanDriveTest.rows(pick).contains("Krishnagiri\n6 hours 44 mins | 404 km"));
        int mine = 0;
        // Routes stored on the test server are counted by user_id against the logged-in user's id.
        // Two pick screens were opened above, so exactly two routes are expected.
        for (JsonObject r : AppHost.server.store.routes.values())
            if (r.get("user_id").getAsString().equals(PlanDriveTest.user.get("id").getAsString())) mine++;
        assertEquals(2, mine);
    }

    /** SelectLocation lists a place once the user types, and a tap on it names it. */
    @Test
    public void selectLocationListsAndNamesThePlace() throws Exception {
        // No login here: only the local server is started before the screen opens.
        AppHost.startServer();
        SelectLocation select = AppHost.launch(SelectLocation.class, new Intent(RuntimeEnvironment.getApplication(), SelectLocation.class)).get();
        // Three letters typed; after 300 ms the list holds just one matching place.
        select.<EditText>findViewById(R.id.selectPlaces).setText("Ban");
        AppHost.settle(300);
        RecyclerView list = select.findViewById(R.id.selectlocation_search_view);
        // textsOf ends each text with a newline, so a single row gives "Bangalore\n".
        assertEquals("Bangalore\n", PlanDriveTest.textsOf(list));
        TripsTest.tap(list, list.getChildAt(0));
        assertEquals("Bangalore", ShadowToast.getTextOfLatestToast());
    }
}
