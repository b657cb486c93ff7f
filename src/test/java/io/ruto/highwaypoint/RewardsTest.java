/*
 * Tests the Profile tab: rating the app, sending "Write to us" feedback, and the Points & Rewards
 * page built from what the user did. The @Before method logs in, opens Home, drains the activities
 * Home starts by itself, and switches to the Profile tab, so each test starts there. Feedback and
 * ratings are checked both in the result dialog and in the server's store. The sessionDialog
 * helper is shared with ReviewsTest; this class borrows until and waypoint from it.
 */
package io.ruto.highwaypoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.ruto.highwaypoint.activities.HomeActionBarActivity;
import io.ruto.highwaypoint.activities.PointsAndRewards;
import io.ruto.highwaypoint.dialogs.PopUpResumeDrive;
import io.ruto.highwaypoint.utils.SettingsUtils;

/** Rate the app and send feedback, points and rewards, from the Profile tab. */
@RunWith(RobolectricTestRunner.class)
public class RewardsTest {

    private Context app;
    private JsonObject user;
    /**
     * Home screen on the Profile tab, opened before each test and used by all of them.
     */
    private HomeActionBarActivity home;

    @Before
    public void profile() throws Exception {
        user = AppHost.logIn("Asha", "Rao", "9876500021");
        app = RuntimeEnvironment.getApplication();
        home = AppHost.launch(HomeActionBarActivity.class, new Intent(app, HomeActionBarActivity.class)).get();
        AppHost.settle(500);
        while (AppHost.nextStarted() != null) ;
        // Selecting the Profile tab makes the RateUs, feedbackpop and points_rewards views
        // reachable through home.findViewById.
        home.findViewById(R.id.profile_screen_tab).performClick();
        AppHost.settle(300);
    }

    private static String shown(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** Feedback typed into the "Write to us" dialog and sent; the dialog the app shows next. */
    private Dialog sendFeedback(String text) {
        home.findViewById(R.id.feedbackpop).performClick();
        Dialog write = ShadowDialog.getLatestDialog();
        ((EditText) write.findViewById(R.id.edit)).setText(text);
        write.findViewById(R.id.btn_yes).performClick();
        ReviewsTest.until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.offer_msg) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void rateTheAppAndSendFeedback() {
        home.findViewById(R.id.RateUs).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rating_app).performClick();
        // Tapping rating_app must start a view intent to the app's store page.
        Intent store = AppHost.nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=io.ruto.highwaypoint", store.getDataString());
        // The server records the rating against the user's id; the wait allows that request time
        // to arrive.
        ReviewsTest.until(() -> AppHost.server.store.ratedApp.contains(user.get("id").getAsInt()));
        assertTrue(AppHost.server.store.ratedApp.contains(user.get("id").getAsInt()));

        // "Write to us" with nothing written is refused by the app
        home.findViewById(R.id.feedbackpop).performClick();
        Dialog write = ShadowDialog.getLatestDialog();
        // With the field left empty the app refuses locally. It shows a toast and keeps the dialog
        // open, which is dismissed so the next getLatestDialog returns a new dialog.
        write.findViewById(R.id.btn_yes).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Please enter your feedback!"));
        assertTrue(write.isShowing());
        write.dismiss();

        assertEquals("Thank you for your feedback, Asha", shown(sendFeedback("Please add EV chargers near Hosur"), R.id.offer_msg));
        // The feedback is read from the last entry, so earlier entries in the store do not affect
        // the check.
        assertEquals("Please add EV chargers near Hosur", AppHost.server.store.appFeedback.get(AppHost.server.store.appFeedback.size() - 1).get("feedback").getAsString());
    }

    @Test
    public void feedbackBranches() {
        // 0: only blanks; 5: the server no longer knows the session
        Dialog refused = sendFeedback("   ");
        assertEquals("Please write your feedback", shown(refused, R.id.offer_msg));
        assertEquals("Review Not Posted", shown(refused, R.id.no_conn_title));
        // Removing the token makes the next feedback request arrive with a session the server no
        // longer knows.
        AppHost.server.store.tokens.remove(user.get("token").getAsString());
        home.findViewById(R.id.feedbackpop).performClick();
        Dialog write = ShadowDialog.getLatestDialog();
        ((EditText) write.findViewById(R.id.edit)).setText("Great app");
        write.findViewById(R.id.btn_yes).performClick();
        assertTrue(sessionDialog().isShowing());
    }

    /** The session-expired dialog, once shown (its OK is the logout). */
    static android.app.AlertDialog sessionDialog() {
        // A ProgressDialog is also an AlertDialog, so it is excluded to avoid returning the
        // loading spinner in place of the session dialog.
        ReviewsTest.until(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
        return (android.app.AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void pointsAndRewardsFromWhatTheUserDid() throws Exception {
        // a quick rating after a stop earns points; without stars it is refused and earns none
        PopUpResumeDrive stop = new PopUpResumeDrive(ReviewsTest.waypoint(153), home, crossed -> { });
        // The first quick rating is sent with no stars and answered with "Review Not Posted". Its
        // OK is tapped so the next RateShop opens a clean dialog.
        stop.RateShop(false);
        ShadowDialog.getLatestDialog().findViewById(R.id.RateShopbutton).performClick();
        ReviewsTest.until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.offer_msg) != null);
        assertEquals("Review Not Posted", shown(ShadowDialog.getLatestDialog(), R.id.no_conn_title));
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        stop.RateShop(false);
        Dialog rate = ShadowDialog.getLatestDialog();
        ((RatingBar) rate.findViewById(R.id.ratingBar_restaurant)).setRating(5);
        rate.findViewById(R.id.RateShopbutton).performClick();
        ReviewsTest.until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.offer_msg) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();

        home.findViewById(R.id.points_rewards).performClick();
        // Points & Rewards is started for a result, which is answered below to check what Home
        // does on return.
        Intent started = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(PointsAndRewards.class.getName(), started.getComponent().getClassName());
        assertEquals("rewards", started.getStringExtra("webview"));
        PointsAndRewards rewards = AppHost.launch(PointsAndRewards.class, started).get();
        // The page is ready once HTML has been loaded into the web view.
        ReviewsTest.until(() -> shadowOf(rewards.mRewards).getLastLoadDataWithBaseURL() != null);
        assertTrue(AppHost.texts(rewards).contains("Points & Rewards"));
        String page = OffersTest.webText(rewards.mRewards);
        // Only the five-star quick rating counts, so the total is 2 points and the refused attempt
        // adds nothing.
        assertTrue(page, page.contains("Total points: <b>2</b>") && page.contains("Rating: Spice Route Kitchen Bengaluru"));

        // back to Profile: the fragment gets the result and asks for an app rating when Home was told to
        rewards.findViewById(R.id.button_back).performClick();
        assertTrue(rewards.isFinishing());
        // The dialog before the result is kept so that a newly shown rate-us dialog can be told
        // apart from an old one. The assert requires one to appear exactly when
        // SettingsUtils.RATE_US is true.
        Dialog before = ShadowDialog.getLatestDialog();
        shadowOf(home).receiveResult(started, Activity.RESULT_CANCELED, null);
        AppHost.settle(300);
        Dialog after = ShadowDialog.getLatestDialog();
        assertEquals(SettingsUtils.RATE_US, after != before && after.findViewById(R.id.rating_app) != null);
    }

    @Test
    public void rewardsBranches() {
        // no actions yet: the page says how to earn; an expired session shows the session dialog
        home.findViewById(R.id.points_rewards).performClick();
        Intent started = shadowOf(home).getNextStartedActivityForResult().intent;
        PointsAndRewards empty = AppHost.launch(PointsAndRewards.class, started).get();
        ReviewsTest.until(() -> shadowOf(empty.mRewards).getLastLoadDataWithBaseURL() != null);
        assertTrue(OffersTest.webText(empty.mRewards).contains("No points yet"));
        // Relaunching with the same intent after the token is removed must show the session dialog
        // and keep the screen open.
        AppHost.server.store.tokens.remove(user.get("token").getAsString());
        PointsAndRewards expired = AppHost.launch(PointsAndRewards.class, started).get();
        android.app.AlertDialog session = sessionDialog();
        assertFalse(expired.isFinishing());
        assertEquals("Your session has expired. Please log in again", ((TextView) session.findViewById(android.R.id.message)).getText().toString());
        assertTrue(session.isShowing());
    }
}
