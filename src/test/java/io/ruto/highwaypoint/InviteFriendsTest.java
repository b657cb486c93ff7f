/*
 * Robolectric tests for the invite-friends screen, run against the in-process server that AppHost
 * provides. Each test logs a user in through AppHost, seeds the server store, launches
 * InviteFriends and then reads its visible texts. Each test waits for the main layout (or the end
 * of loading) before asserting, because the screen fills itself from a server reply. Share buttons
 * are checked by reading AppHost.nextStarted after each click.
 */
package io.ruto.highwaypoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import io.ruto.highwaypoint.activities.HomeActionBarActivity;
import io.ruto.highwaypoint.activities.InviteFriends;
import io.ruto.highwaypoint.login.LoginActivity;

/** Invite friends, reached from Home's Profile tab. */
@RunWith(RobolectricTestRunner.class)
public class InviteFriendsTest {

    /**
     * Robolectric's application context, used here only as the Context for building launch
     * intents.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Creates a user in the server store and sets its referred_by to the referrer's id string; the
     * referral table asserted below counts such users as the referrer's friends.
     */
    private static JsonObject friend(String first, String last, String mobile, JsonObject referrer) {
        JsonObject u = AppHost.server.store.newUser(first, last, mobile);
        u.addProperty("referred_by", referrer.get("id").getAsString());
        return u;
    }

    /**
     * Launches InviteFriends directly, not through Home, and waits until the main layout is
     * visible, the activity is finishing, or pDialog is no longer showing, so the wait also ends
     * when a load does not reveal the layout, as in the expired-session case.
     */
    private InviteFriends open() {
        InviteFriends invite = AppHost.launch(InviteFriends.class, new Intent(app, InviteFriends.class)).get();
        ProfileTest.waitFor(() -> invite.findViewById(R.id.invite_main_linear).getVisibility() == View.VISIBLE || invite.isFinishing() || !invite.pDialog.isShowing());
        return invite;
    }

    /** The referrals table and texts from welcome-screen; Refer shares the user's dynamic link; the other rows share the app. */
    @Test
    public void showsReferralsAndSharesTheLink() throws Exception {
        // The logged-in user refers two friends; the third friend is referred by a different user
        // and must not appear, so the expected table has exactly two rows.
        JsonObject user = AppHost.logIn("Asha", "Rao", "9876543210");
        friend("Ravi", "Kumar", "9000000001", user);
        friend("Meena", "", "9000000002", user);
        friend("Someone", "Else", "9000000003", AppHost.server.store.newUser("Other", "User", "9000000004"));

        // Reaches the screen as a user would, through the Profile tab and then the InviteFriends
        // row; Robolectric only records the started intent, so it is checked and then launched by
        // hand.
        HomeActionBarActivity home = AppHost.launch(HomeActionBarActivity.class, new Intent(app, HomeActionBarActivity.class)).get();
        home.findViewById(R.id.profile_screen_tab).performClick();
        AppHost.settle(300);
        home.findViewById(R.id.InviteFriends).performClick();
        Intent started = AppHost.nextStarted();
        assertEquals(InviteFriends.class.getName(), started.getComponent().getClassName());
        InviteFriends invite = AppHost.launch(InviteFriends.class, started).get();
        ProfileTest.waitFor(() -> invite.findViewById(R.id.invite_main_linear).getVisibility() == View.VISIBLE);

        // Expected block: the count 2 and Rs. 50 (two friends at Rs. 25 each), then per friend the
        // first name plus last initial, the amount and a "-" cell; the friend with an empty last
        // name shows the first name alone.
        String shown = AppHost.texts(invite);
        assertTrue(shown, shown.contains("2 friends joined, Rs. 50 earned\nRavi K.\nRs. 25\n-\nMeena\nRs. 25\n-\nREFER AND EARN\n"));

        invite.findViewById(R.id.button_refer).performClick();
        AppHost.settle(100);
        Intent share = AppHost.nextStarted();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Plan your highway drives with Highway Point"));
        Uri shortLink = Uri.parse(text.substring(text.indexOf("https://")));
        Task<PendingDynamicLinkData> opened = FirebaseDynamicLinks.getInstance().getDynamicLink(new Intent(Intent.ACTION_VIEW, shortLink));
        assertEquals(user.get("id").getAsString(), opened.getResult().getLink().getQueryParameter("referralId"));

        // Unlike Refer, these two rows share the fixed store-listing URL rather than the personal
        // link; the first one targets a fixed messaging-app package.
        invite.findViewById(R.id.whatsapp_invite).performClick();
        Intent whatsapp = AppHost.nextStarted();
        assertEquals("com.whatsapp", whatsapp.getComponent().getPackageName());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.roamly.app", whatsapp.getStringExtra(Intent.EXTRA_TEXT));
        invite.findViewById(R.id.email_invite).performClick();
        Intent email = AppHost.nextStarted();
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=com.example.roamly.app"));
    }

    /** Status 3 (nobody joined yet) hides the table; status 5 (session gone) logs the user out. */
    @Test
    public void noReferralsYetAndSessionExpiry() throws Exception {
        // With no friends seeded, the header reads 0 friends and Rs. 0, and the table view is GONE
        // rather than shown empty.
        AppHost.logIn("Asha", "Rao", "9876543210");
        InviteFriends invite = open();
        assertEquals(View.GONE, invite.findViewById(R.id.refer_table).getVisibility());
        assertTrue(AppHost.texts(invite).contains("0 friends joined, Rs. 0 earned\nREFER AND EARN\n"));

        // Deleting the second user's token from the server store makes the next load fail its
        // session check.
        JsonObject other = AppHost.logIn("Ravi", "Kumar", "9000000001");
        AppHost.server.store.tokens.remove(other.get("token").getAsString());
        open();
        // The latest alert is taken as the session alert; pressing its positive button and
        // settling lets the logout start LoginActivity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle(100);
        assertEquals(LoginActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
    }
}
