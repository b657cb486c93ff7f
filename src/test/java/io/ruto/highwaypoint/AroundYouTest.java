/*
 * Robolectric tests that drive the Around-you search from the Home tab, with AppHost's replacement
 * server answering every request. homeAt feeds a simulated GPS fix and opens the tab; each screen
 * the app then starts is followed with AppHost.started and launched, and results are passed back
 * to the opener with receiveResult. Lists are read position by position, scrolled into view first,
 * and each row is flattened to one line with parts joined by '|'. fetched waits out the progress
 * dialog the app shows during each server call, and search feeds the search box as a keyboard
 * would. Assertions cover list contents, dialog texts, the intents started, and what the app saves
 * in SettingsUtils.
 */
package io.ruto.highwaypoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.ruto.highwaypoint.activities.AroundYouSearch;
import io.ruto.highwaypoint.activities.AroundyouList;
import io.ruto.highwaypoint.activities.FilterActivity;
import io.ruto.highwaypoint.activities.HomeActionBarActivity;
import io.ruto.highwaypoint.activities.RatingActivity;
import io.ruto.highwaypoint.activities.SelectLocation;
import io.ruto.highwaypoint.login.LoginActivity;
import io.ruto.highwaypoint.utils.SettingsUtils;

/** Search around you: Home's "Around you" tab, the list, its filter, terms and rating, the place search. */
@RunWith(RobolectricTestRunner.class)
public class AroundYouTest {

    /**
     * The Robolectric application, used for permissions, system services and prefs.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void server() throws Exception {
        // Also resets the app's statics, so each test starts with no saved filter or searches left
        // by another.
        AppHost.startServer();
    }

    /** Home of the logged-in user standing at lat/lng (the fix the device's location hands on), on the Around you tab. */
    private ActivityController<HomeActionBarActivity> homeAt(double lat, double lng) {
        // Without these grants the app would ask for location permission instead of reading the
        // fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        // The fix is fed to the shadow LocationManager before Home starts, so it is already the
        // last known location when the app asks for one.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        ActivityController<HomeActionBarActivity> home = AppHost.launch(HomeActionBarActivity.class, new Intent(app, HomeActionBarActivity.class));
        // A further second after launch, so the location and startup calls are done before the tab
        // is clicked.
        AppHost.settle(1000);
        home.get().findViewById(R.id.aroundyou_screen_tab).performClick();
        AppHost.settle(300);
        return home;
    }

    /** The texts of every row of a list, scrolled through from the top, one row per line. */
    private static String listed(Activity activity, int recyclerId) {
        RecyclerView list = activity.findViewById(recyclerId);
        StringBuilder sb = new StringBuilder();
        // Each row ends with '\n', so an empty list gives "" and split("\n") counts rows, because
        // split drops the trailing empty string.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) sb.append(rowTexts(scrollTo(list, i))).append('\n');
        return sb.toString();
    }

    /** The list row whose texts hold the name, scrolled into view. */
    private static View row(Activity activity, int recyclerId, String name) {
        RecyclerView list = activity.findViewById(recyclerId);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Rows are bound only when on screen, so each one is scrolled to before it is read.
            View row = scrollTo(list, i);
            if (rowTexts(row).contains(name)) return row;
        }
        // Fails the test when no row contains the name.
        throw new AssertionError(name + " not listed");
    }

    private static View scrollTo(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // Lets the RecyclerView lay out and bind the row; without this,
        // findViewHolderForAdapterPosition returns null.
        AppHost.settle(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String rowTexts(View row) {
        StringBuilder sb = new StringBuilder();
        collect(row, sb);
        // Joins a row's texts with '|'. Every text is followed by a separator, so each row string
        // ends with '|', as in "RESTAURANT|Dhaba 48 Chennai|3.5/5 , Distance: 0.65kms|".
        return sb.toString().replace('\n', '|');
    }

    private static String dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        StringBuilder sb = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        // Unlike AppHost.texts, this neither trims text nor shows hints, and it adds a line even
        // for an empty TextView, so an empty view in a row appears as "||".
        if (v instanceof android.widget.TextView) sb.append(((android.widget.TextView) v).getText()).append('\n');
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collect(((android.view.ViewGroup) v).getChildAt(i), sb);
    }

    /** Lets the app run until the "Fetching ..." progress dialog it shows while asking the server has closed. */
    private static void fetched() {
        // Up to 100 steps of 200 ms, that is 20 seconds of app time. It also returns at once when
        // the latest dialog is not a ProgressDialog or there is no dialog at all.
        for (int i = 0; i < 100; i++) {
            AppHost.settle(200);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (!(dialog instanceof ProgressDialog) || !dialog.isShowing()) return;
        }
        throw new AssertionError("still fetching");
    }

    /** Types into the search box the user tapped and presses the keyboard's search key. */
    private static void search(AroundYouSearch search, String text) {
        EditText box = search.findViewById(R.id.searchPlaces);
        box.requestFocus();
        shadowOf(search).setCurrentFocus(box); // Robolectric's activity reports focus only as told
        box.setText(text);
        // Triggers the box's editor-action listener as the keyboard's search key would; focus is
        // set first so the app sees the box as the focused view.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        fetched();
    }

    @Test
    public void placesAroundYouFilteredRatedAndSearched() throws Exception {
        AppHost.logIn("Asha", "Rao", "9840016016");
        ActivityController<HomeActionBarActivity> home = homeAt(13.0827, 80.2707); // Chennai centre
        home.get().findViewById(R.id.aroundyou_find).performClick();
        fetched();
        // started skips any other intents the Home screen started and returns the list's intent,
        // which is then launched with its extras.
        AroundyouList list = AppHost.launch(AroundyouList.class, AppHost.started(AroundyouList.class)).get();
        String shown = listed(list, R.id.aroundyou_recycler_view);
        // the saved filter starts at restaurants: the two within 5 km, nearest first
        assertTrue(shown, shown.startsWith("RESTAURANT|Dhaba 48 Chennai|3.5/5 , Distance: 0.65kms|"));
        assertTrue(shown, shown.contains("\nRESTAURANT|Green Leaf Veg Chennai|4.0/5 , Distance: 1.11kms|"));
        // Only two restaurants are listed, so the Tiffin Centre and the other categories are
        // excluded here.
        assertEquals(shown, 2, shown.split("\n").length);

        // the filter: every category
        list.findViewById(R.id.filterImageList).performClick();
        Intent filterIntent = AppHost.started(FilterActivity.class);
        FilterActivity filter = AppHost.launch(FilterActivity.class, filterIntent).get();
        // The filter screen also loads from the server before its checkboxes can be used.
        fetched();
        filter.findViewById(R.id.select_all_checkbox).performClick();
        filter.findViewById(R.id.apply_filter).performClick();
        assertTrue(filter.isFinishing());
        // Robolectric does not return results between activities by itself, so the filter's result
        // intent is passed back to the list by hand.
        shadowOf(list).receiveResult(filterIntent, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        AppHost.settle(500);
        shown = listed(list, R.id.aroundyou_recycler_view);
        for (String place : new String[]{"Lifeline Hospital Chennai", "Highway Fuel Point Chennai", "Canara ATM Chennai", "Chai Point Stall Chennai"})
            assertTrue(shown, shown.contains(place));
        assertTrue(shown, shown.contains("HOSPITAL/CLINIC") && shown.contains("FUEL") && shown.contains("ATM"));
        // All categories are now shown, yet this place is still left out, so the distance limit
        // applies regardless of category.
        assertFalse(shown, shown.contains("Highway Tiffin Centre")); // 11.6 km away

        // the promo's terms, then rating the shop
        row(list, R.id.aroundyou_recycler_view, "Dhaba 48 Chennai").findViewById(R.id.promo_tc).performClick();
        assertTrue(dialogTexts().contains("Promo terms: the promo is given by the shop"));
        row(list, R.id.aroundyou_recycler_view, "Dhaba 48 Chennai").findViewById(R.id.rateShopAroundList).performClick();
        Intent rate = AppHost.started(RatingActivity.class);
        // The rating screen gets the shop's id and name from the row as string extras.
        assertEquals("144", rate.getStringExtra("shop_id"));
        assertEquals("Dhaba 48 Chennai", rate.getStringExtra("shop_name"));
        // Only checks that the map button can be clicked; nothing about it is asserted.
        list.findViewById(R.id.locateAroundyouMap).performClick();

        // a named place: an empty search finds nothing, a name finds it near here first
        home.get().findViewById(R.id.aroundyou_search).performClick();
        // Home is paused and stopped as it would be under the search screen, so the restart below
        // runs its return-to-screen code.
        home.pause().stop();
        AroundYouSearch search = AppHost.launch(AroundYouSearch.class, AppHost.started(AroundYouSearch.class)).get();
        search(search, "");
        // An empty query leaves the result list empty.
        assertEquals("", listed(search, R.id.aroundyou_search_view));
        search(search, "malgudi");
        shown = listed(search, R.id.aroundyou_search_view);
        // Both Malgudi entries must be listed, and the one near here comes first.
        assertTrue(shown, shown.indexOf("Malgudi Food Court Bengaluru") < shown.indexOf("Malgudi Food Court, Karnataka highway"));
        row(search, R.id.aroundyou_search_view, "Malgudi Food Court Bengaluru").performClick();
        assertTrue(search.isFinishing());
        // Restarting Home after the pick is what shows the picked place under "Previous searches".
        home.restart().resume();
        AppHost.settle(300);
        String tab = AppHost.texts(home.get());
        assertTrue(tab, tab.contains("Previous searches\nMalgudi Food Court Bengaluru"));
        // The pick also starts a list; started skips ahead to that list's intent.
        list = AppHost.launch(AroundyouList.class, AppHost.started(AroundyouList.class)).get();
        // the picked place, with no shop, offer or category of its own, shifts no shop's offer or id
        View dhaba = row(list, R.id.aroundyou_recycler_view, "Dhaba 48 Chennai");
        assertTrue(rowTexts(dhaba), rowTexts(dhaba).contains("Free coffee with meals"));
        dhaba.findViewById(R.id.rateShopAroundList).performClick();
        // Still 144, the same id as before the pick, so adding the picked place changed no shop's
        // id.
        assertEquals("144", AppHost.started(RatingActivity.class).getStringExtra("shop_id"));
    }

    @Test
    public void noPlacesAroundAndExpiredSession() throws Exception {
        String token = AppHost.logIn("Ravi", "Kumar", "9840016017").get("token").getAsString();
        // No place in the server's data lies near this fix.
        ActivityController<HomeActionBarActivity> home = homeAt(15.4909, 73.8278); // Panaji: no places in the data
        home.get().findViewById(R.id.aroundyou_find).performClick();
        fetched();
        AroundyouList list = AppHost.launch(AroundyouList.class, AppHost.started(AroundyouList.class)).get();
        // The list screen still opens, with no rows and a dialog in place of results.
        assertEquals("", listed(list, R.id.aroundyou_recycler_view));
        assertTrue(dialogTexts().contains("No places match your filter"));

        // The device keeps its stored token, so the next find is refused by the server.
        AppHost.server.store.tokens.remove(token); // the server no longer knows the device's token
        home.get().findViewById(R.id.aroundyou_find).performClick();
        fetched();
        // The session-expired dialog appears after the progress dialog closes, so fetched returns
        // with it as the latest dialog.
        assertTrue(dialogTexts(), dialogTexts().contains("Your session has expired. Please log in again"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle(300);
        AppHost.started(LoginActivity.class);
        // The default is "" here, so a removed key would also fail this assertion; logout must
        // store "false".
        assertEquals("false", app.getSharedPreferences(app.getString(R.string.app_name), Context.MODE_PRIVATE).getString("key_logged_in", ""));
    }

    @Test
    public void aPickedPlaceKeepsItsOwnRatingAndPhoto() throws Exception {
        AppHost.logIn("Asha", "Rao", "9840016019");
        ActivityController<HomeActionBarActivity> home = homeAt(13.0827, 80.2707);
        home.get().findViewById(R.id.aroundyou_search).performClick();
        AroundYouSearch search = AppHost.launch(AroundYouSearch.class, AppHost.started(AroundYouSearch.class)).get();
        // the city comes first, with no rating or photo of its own
        search(search, "chennai");
        row(search, R.id.aroundyou_search_view, "Dhaba 48 Chennai").performClick();
        // The saved lists start with the picked shop's own rating and photo, not those of the city
        // row listed above it.
        assertEquals("3.5", SettingsUtils.getInstance().getListString("nearBy_shopRating").get(0));
        assertTrue(SettingsUtils.getInstance().getListString("nearBy_shopPhoto").get(0).endsWith("photo_reference=place-144"));
    }

    @Test
    public void theCityOpensSelectLocation() throws Exception {
        AppHost.logIn("Meena", "Iyer", "9840016018");
        ActivityController<HomeActionBarActivity> home = homeAt(12.9716, 77.5946); // Bengaluru
        home.get().findViewById(R.id.aroundyou_city).performClick();
        SelectLocation select = AppHost.launch(SelectLocation.class, AppHost.started(SelectLocation.class)).get();
        ((EditText) select.findViewById(R.id.selectPlaces)).setText("Ban");
        AppHost.settle(300);
        View row = row(select, R.id.selectlocation_search_view, "Bangalore");
        RecyclerView list = select.findViewById(R.id.selectlocation_search_view);
        // The centre of the row in the list's own coordinates, since the touch events go to the
        // list.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        // A DOWN and an UP 50 ms later at the same point make a tap through the list's touch
        // handling, as a finger would, instead of calling performClick on the row.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals("Bangalore", ShadowToast.getTextOfLatestToast());
    }
}
