/*
 * Robolectric tests for the start-up and sign-in flows, each starting at SplashActivity against a
 * fresh ReplacementServer from AppHost.startServer. Setup grants READ_PHONE_STATE and sets a fixed
 * device id, and teardown clears the Facebook profile that the Facebook tests install through
 * LoginManager.setAccountProfile. The helpers form a pipeline: toLogin walks Splash to Intro to
 * LoginActivity, type and click drive views, and shown reports the current fragment. enterOtp
 * reads the OTP straight from the server store, and assertHomeOpenedFor checks the Home start and
 * the saved preferences. Tests edit the server store directly to set up each server branch, then
 * assert on toasts, the fragment shown and the stored records.
 */
package io.ruto.highwaypoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.ruto.highwaypoint.activities.HomeActionBarActivity;
import io.ruto.highwaypoint.activities.IntroScreenActivity;
import io.ruto.highwaypoint.activities.SplashActivity;
import io.ruto.highwaypoint.login.LoginActivity;
import io.ruto.highwaypoint.login.LoginFragment;
import io.ruto.highwaypoint.login.OtpVerificationFragment;
import io.ruto.highwaypoint.login.RegistrationFragment;
import replacement.ReplacementServer;

/** Launch, log in with mobile + OTP, register, continue with Facebook, from SplashActivity on. */
@RunWith(RobolectricTestRunner.class)
public class LaunchAndLoginTest {

    /**
     * Backend for the current test; its store exposes users, OTPs keyed by mobile, tokens and
     * latestVersionCode, and tests change it directly to force each branch.
     */
    private ReplacementServer server;

    /**
     * Runs before every test, so each test gets its own server; the permission is granted before
     * the device id is set so the app can read the id.
     */
    @Before
    public void device() throws Exception {
        server = AppHost.startServer();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
                .setDeviceId("358240051111110");
    }

    /**
     * Clears the fake Facebook account after each test, so a profile set by one test cannot make
     * Continue with Facebook succeed in the next.
     */
    @After
    public void noFacebookAccount() {
        LoginManager.setAccountProfile(null);
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Reads a string from the preferences file named after the app_name resource; returns null
     * when the key is absent.
     */
    private static String pref(String key) {
        return app().getSharedPreferences(app().getString(R.string.app_name), Context.MODE_PRIVATE).getString(key, null);
    }

    /** Splash (launched with the given data, or as the launcher does) → Intro → "Get started" → the login screen. */
    static LoginActivity toLogin(Uri link) {
        // A null link imitates a launcher start with MAIN plus LAUNCHER; otherwise the link
        // arrives as VIEW data, the way a tapped referral link is delivered.
        Intent launch = link == null
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, link);
        AppHost.launch(SplashActivity.class, launch.setClass(app(), SplashActivity.class));
        // settle(3500) gives the splash time to finish and start Intro; each started intent is
        // then launched by hand, since Robolectric does not follow startActivity.
        AppHost.settle(3500);
        IntroScreenActivity intro = AppHost.launch(IntroScreenActivity.class, AppHost.nextStarted()).get();
        intro.findViewById(R.id.get_started).performClick();
        return AppHost.launch(LoginActivity.class, AppHost.nextStarted()).get();
    }

    /**
     * setText fires the field's text watchers, which is how tests observe buttons enabling or
     * disabling as the input changes.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Fails with the resource entry name if the view is disabled, so a test cannot pass by
     * pressing a button a user could not press; then settles 1500 for the server reply and the UI
     * update.
     */
    static void click(Activity a, int id) {
        assertTrue("enabled " + a.getResources().getResourceEntryName(id), a.findViewById(id).isEnabled());
        a.findViewById(id).performClick();
        AppHost.settle(1500);
    }

    /**
     * Class of the fragment in fragment_container, which tells the login, OTP and registration
     * screens apart.
     */
    static Class<?> shown(LoginActivity login) {
        return login.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getClass();
    }

    /** Types the OTP the server sent to this mobile (as the SMS would bring it) and verifies it. */
    private void enterOtp(LoginActivity login, String mobile) {
        // The OTP map is keyed by the bare 10-digit mobile, so callers pass the number without +91
        // or a leading 0 even when a prefix was typed.
        assertEquals(OtpVerificationFragment.class, shown(login));
        type(login, R.id.otp_edittext, server.store.otps.get(mobile));
        click(login, R.id.verify_btn);
    }

    /**
     * A successful sign-in must start Home and save the logged-in flag, first name and user id,
     * plus the user's token under the key imei.
     */
    private void assertHomeOpenedFor(String firstName, JsonObject user) {
        assertEquals(HomeActionBarActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
        assertEquals("true", pref("key_logged_in"));
        assertEquals(firstName, pref("first_name"));
        assertEquals(user.get("id").getAsString(), pref("id"));
        assertEquals(user.get("token").getAsString(), pref("imei"));
    }

    @Test
    public void launchStoresReferralAndUpdateFlagAndShowsIntroPages() {
        // Setting 89 above the app's 88 makes the splash store the update flag and message; the
        // finally block restores 88 even if the launch throws.
        server.store.latestVersionCode = 89; // a newer version than the app's 88 is out
        LoginActivity login;
        try {
            // The referral URL with id 41 is encoded as the link parameter of a dynamic-link URL;
            // the splash must unwrap it and save 41 as referral_id.
            login = toLogin(Uri.parse("https://DYNAMIC_LINK_PREFIX.app.goo.gl/?link="
                    + Uri.encode("https://www.referral.example/?referralId=41")));
        } finally {
            server.store.latestVersionCode = 88;
        }
        assertEquals("41", pref("referral_id"));
        assertEquals("true", pref("key_update_app"));
        assertEquals("A new version of the app is available", pref("key_update_msg"));
        assertNotNull(pref("KEY_VERSION_UPDATE"));
        assertEquals(LoginFragment.class, shown(login));
        assertTrue(AppHost.texts(login).contains("Continue with Facebook"));
    }

    @Test
    public void introHasThreePages() {
        AppHost.launch(SplashActivity.class, new Intent(app(), SplashActivity.class));
        AppHost.settle(3500);
        IntroScreenActivity intro = AppHost.launch(IntroScreenActivity.class, AppHost.nextStarted()).get();
        ViewPager pager = intro.findViewById(R.id.pager);
        // Exactly three intro pages; moving to index 2, the last, checks that the pager accepts
        // the final page.
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        AppHost.settle(200);
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void registeredUsersLogInWithTheirOtp() {
        JsonObject asha = server.store.newUser("Asha", "Rao", "9876500001");
        JsonObject ravi = server.store.newUser("Ravi", "Kumar", "8765400002");

        LoginActivity login = toLogin(null);
        type(login, R.id.mobilenumber_edittext, "9876500001");
        click(login, R.id.login_btn);
        enterOtp(login, "9876500001");
        assertHomeOpenedFor("Asha", asha);

        // a second user on a fresh start, typing the number with +91
        app().getSharedPreferences(app().getString(R.string.app_name), Context.MODE_PRIVATE).edit().clear().commit();
        // Clearing preferences makes the second pass start like a fresh install; typing
        // +918765400002 checks that the prefix is dropped, since the OTP is found under
        // 8765400002.
        login = toLogin(null);
        type(login, R.id.mobilenumber_edittext, "+918765400002");
        click(login, R.id.login_btn);
        enterOtp(login, "8765400002");
        assertHomeOpenedFor("Ravi", ravi);
    }

    @Test
    public void theOtpScreenStaysThroughARotation() {
        JsonObject asha = server.store.newUser("Asha", "Rao", "9876500003");
        // A separate controller built from the login intent lets recreate() simulate a
        // configuration change after the OTP has been requested.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, toLogin(null).getIntent()).setup();
        type(controller.get(), R.id.mobilenumber_edittext, "9876500003");
        click(controller.get(), R.id.login_btn);
        // recreate() rebuilds the activity; the enterOtp call below asserts that the OTP fragment
        // survived it.
        LoginActivity login = controller.recreate().get();
        AppHost.settle(500);
        // back on the OTP screen still asks first
        login.onBackPressed();
        // The dialog is dismissed without a choice, so the flow stays on the OTP screen for
        // enterOtp.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        enterOtp(login, "9876500003");
        assertHomeOpenedFor("Asha", asha);
    }

    @Test
    public void newMobileRegistersWithTheReferralOfItsLink() {
        JsonObject inviter = server.store.newUser("Meena", "Iyer", "9876500011");
        // A plain referral link, not wrapped, carries the inviter's id; the final assertion checks
        // that it reaches the new user's referred_by.
        LoginActivity login = toLogin(Uri.parse("https://www.referral.example/?referralId=" + inviter.get("id").getAsString()));
        // The number typed with a leading 0 is looked up later as 9123400012, so the 0 must be
        // stripped before it reaches the server.
        type(login, R.id.mobilenumber_edittext, "09123400012");
        click(login, R.id.register_btn);
        assertEquals(RegistrationFragment.class, shown(login));
        type(login, R.id.firstname_edittext, "Karthik");
        assertFalse(login.findViewById(R.id.register_btn).isEnabled()); // no last name yet
        type(login, R.id.lastname_edittext, "Subramanian");
        // This register_btn is the registration form's own button: it submits the names and moves
        // on to OTP entry.
        click(login, R.id.register_btn);
        click(login, R.id.resend_btn); // the SMS did not come: a new OTP for the waiting sign-up
        assertEquals("OTP sent to 9123400012", toast());
        enterOtp(login, "9123400012");

        JsonObject user = server.store.userByMobile("9123400012");
        assertHomeOpenedFor("Karthik", user);
        assertEquals(inviter.get("id").getAsString(), user.get("referred_by").getAsString());
    }

    @Test
    public void facebookNewUserConfirmsAMobileAndLogsInAgainWithFacebook() {
        // A Facebook profile with no matching account leads to registration, with the name shown
        // and only a mobile left to confirm.
        LoginManager.setAccountProfile(new Profile("fb1001", "Divya", "Menon", "divya@mail.example", "female"));
        LoginActivity login = toLogin(null);
        click(login, R.id.continueFacebookLay);
        assertEquals(RegistrationFragment.class, shown(login)); // status 6: a new Facebook user
        assertTrue(AppHost.texts(login).contains("Divya"));
        type(login, R.id.mobilenumber_edittext, "9988700021");
        click(login, R.id.register_btn);
        enterOtp(login, "9988700021");
        JsonObject user = server.store.userByMobile("9988700021");
        assertHomeOpenedFor("Divya", user);
        // Confirming the mobile stores the Facebook id and email on the new user's server record.
        assertEquals("fb1001", user.get("social_id").getAsString());
        assertEquals("divya@mail.example", user.get("email").getAsString());

        // the next time Facebook alone logs the same user in (status 1)
        app().getSharedPreferences(app().getString(R.string.app_name), Context.MODE_PRIVATE).edit().clear().commit();
        // With preferences cleared and the same profile still set, Facebook alone now opens Home,
        // without any OTP step.
        login = toLogin(null);
        click(login, R.id.continueFacebookLay);
        assertHomeOpenedFor("Divya", user);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void loginFormAndServerBranches() {
        server.store.newUser("Asha", "Rao", "9876500101");
        LoginActivity login = toLogin(null);
        click(login, R.id.login_btn); // nothing typed: the server refuses it with its message
        assertEquals("Please enter a valid 10-digit mobile number", toast());
        // The button enables only for a valid-looking number: 98765 is too short, and 5876500101
        // has ten digits but starts with 5.
        type(login, R.id.mobilenumber_edittext, "98765");
        assertFalse(login.findViewById(R.id.login_btn).isEnabled());
        type(login, R.id.mobilenumber_edittext, "5876500101"); // Indian mobiles start 6–9
        assertFalse(login.findViewById(R.id.login_btn).isEnabled());

        type(login, R.id.mobilenumber_edittext, "9000000199"); // status 3: not registered → register screen
        click(login, R.id.login_btn);
        assertEquals("This mobile number is not registered. Please register.", toast());
        assertEquals(RegistrationFragment.class, shown(login));

        // status 1, then a wrong OTP is refused, then resends until the server is busy (status 4)
        login = toLogin(null);
        type(login, R.id.mobilenumber_edittext, "9876500101");
        click(login, R.id.login_btn);
        String otp = server.store.otps.get("9876500101");
        // Picks a code certain to differ from the stored OTP: 1111 if the real one happens to be
        // 0000, otherwise 0000.
        type(login, R.id.otp_edittext, otp.equals("0000") ? "1111" : "0000");
        click(login, R.id.verify_btn);
        assertEquals("Invalid OTP. Please try again.", toast());
        assertEquals(OtpVerificationFragment.class, shown(login));
        click(login, R.id.resend_btn);
        assertEquals("OTP sent to 9876500101", toast());
        // Login plus three resends make four OTP requests for this mobile, and by the fourth the
        // server answers with its busy message.
        click(login, R.id.resend_btn);
        click(login, R.id.resend_btn);
        assertEquals("Too many OTP requests. Please try again in a few minutes.", toast());
        login = toLogin(null);
        type(login, R.id.mobilenumber_edittext, "9876500101");
        click(login, R.id.login_btn);
        // The limit outlasts the screen, so a new login for the same mobile gets the busy message
        // and stays on LoginFragment.
        assertEquals("Too many OTP requests. Please try again in a few minutes.", toast());
        assertEquals(LoginFragment.class, shown(login));
    }

    @Test
    public void registeringAKnownMobileGoesBackToLogin() {
        // The mobile already exists, so the server refuses only once the names are submitted, and
        // the app returns to the login fragment.
        server.store.newUser("Asha", "Rao", "9876500201");
        LoginActivity login = toLogin(null);
        type(login, R.id.mobilenumber_edittext, "9876500201");
        click(login, R.id.register_btn);
        type(login, R.id.firstname_edittext, "Asha");
        type(login, R.id.lastname_edittext, "R");
        click(login, R.id.register_btn);
        assertEquals("This mobile number is already registered. Please log in.", toast());
        assertEquals(LoginFragment.class, shown(login));
    }

    @Test
    public void facebookBranches() {
        // 3: a mobile user with the same email confirms that mobile, which links Facebook to the account
        JsonObject asha = server.store.newUser("Asha", "Rao", "9876500301");
        // The email is added after newUser so that the Facebook email matches this mobile user;
        // registration then opens with that user's mobile filled in.
        asha.addProperty("email", "asha@mail.example");
        LoginManager.setAccountProfile(new Profile("fb3001", "Asha", "Rao", "asha@mail.example", "female"));
        LoginActivity login = toLogin(null);
        click(login, R.id.continueFacebookLay);
        assertEquals(RegistrationFragment.class, shown(login));
        assertEquals("9876500301", ((EditText) login.findViewById(R.id.mobilenumber_edittext)).getText().toString());
        click(login, R.id.register_btn);
        enterOtp(login, "9876500301");
        assertHomeOpenedFor("Asha", asha);
        assertEquals("fb3001", asha.get("social_id").getAsString());

        // 0: the linked account is disabled
        app().getSharedPreferences(app().getString(R.string.app_name), Context.MODE_PRIVATE).edit().clear().commit();
        // Status 0 on the stored user makes the Facebook login end with the disabled toast while
        // the screen stays on LoginFragment.
        asha.addProperty("status", 0);
        login = toLogin(null);
        click(login, R.id.continueFacebookLay);
        assertEquals("Your account is disabled. Please contact support.", toast());
        assertEquals(LoginFragment.class, shown(login));

        // 2: Facebook gave no first name
        LoginManager.setAccountProfile(new Profile("fb3002", null, "Nameless", null, null));
        login = toLogin(null);
        click(login, R.id.continueFacebookLay);
        assertEquals("Facebook did not share your id and name. Please allow them and try again.", toast());

        // 4: one Facebook account trying again and again
        LoginManager.setAccountProfile(new Profile("fb3003", "Vijay", "S", null, "male"));
        // Three Facebook logins with one profile each reach registration, which sets up the "Too
        // many attempts" answer checked at the end.
        for (int i = 0; i < 3; i++) {
            login = toLogin(null);
            click(login, R.id.continueFacebookLay);
            assertEquals(RegistrationFragment.class, shown(login)); // 6: new user
        }
        type(login, R.id.mobilenumber_edittext, "9876500301"); // fb-otp 0: Asha's mobile is linked to her Facebook
        click(login, R.id.register_btn);
        // The failed confirmation leaves the registration screen in place, so the user can enter a
        // different mobile.
        assertEquals("This mobile number is linked to another Facebook account", toast());
        assertEquals(RegistrationFragment.class, shown(login));
        login = toLogin(null);
        click(login, R.id.continueFacebookLay);
        assertEquals("Too many attempts. Please try again in a few minutes.", toast());
        assertEquals(LoginFragment.class, shown(login));
    }
}
