/*
 * Robolectric tests that drive the account screens through their real activities, with AppHost as
 * the harness and its replacement server as the backend. Each test reaches a screen through
 * AppHost.launch or by following the intent the previous screen started, then acts on it. Effects
 * are checked in three places: shared preferences, toasts and dialogs, and the server's in-memory
 * store of users and tokens. Starting the server before each test also resets the app's
 * singletons, so no test sees another's state.
 */
package io.ruto.highwaypoint;

import static io.ruto.highwaypoint.LaunchAndLoginTest.click;
import static io.ruto.highwaypoint.LaunchAndLoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.ruto.highwaypoint.activities.AboutUs;
import io.ruto.highwaypoint.activities.ForgetPassword;
import io.ruto.highwaypoint.activities.GooglePlusV2Activity;
import io.ruto.highwaypoint.activities.HomeActionBarActivity;
import io.ruto.highwaypoint.activities.SignUpActivity;
import io.ruto.highwaypoint.activities.SignupNameActivity;
import io.ruto.highwaypoint.activities.SignupPasswordActivity;
import io.ruto.highwaypoint.activities.TermsPolicy;
import io.ruto.highwaypoint.login.LoginActivity;
import replacement.ReplacementServer;

/** Terms and privacy, about / tutorial / logout, the older sign-up screens. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    /**
     * The same static server AppHost keeps for the run; tests read and change its store directly.
     */
    private ReplacementServer server;

    @Before
    public void device() throws Exception {
        // Also resets the app's statics and database path, since Robolectric keeps statics between
        // tests.
        server = AppHost.startServer();
        // Phone-state and location permissions are granted up front, so the app's runtime
        // permission prompts never start instead of the screen under test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Gives the telephony shadow a fixed device id, so the app's device-id lookup returns a
        // value rather than none.
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("358240051111120");
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Reads the prefs file named by the app_name string, which is where logIn stores the login
     * keys; a missing key gives null.
     */
    private static String pref(String key) {
        return app().getSharedPreferences(app().getString(R.string.app_name), Context.MODE_PRIVATE).getString(key, null);
    }

    /** The next screen of the app that started (system screens it asks for, such as overlay settings, are passed by). */
    private static <T extends Activity> T next(Class<T> cls) {
        // Intents with no component, such as requests for system settings, are passed over. The
        // app must have started at least one screen, because nextStarted returns null once the
        // queue is empty.
        Intent intent = AppHost.nextStarted();
        while (intent.getComponent() == null) intent = AppHost.nextStarted();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return AppHost.launch(cls, intent).get();
    }

    /** The positive button of the dialog on screen. */
    private static void ok() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may be either the AppCompat or the platform AlertDialog, and the two
        // share no type with getButton, so each needs its own cast.
        if (dialog instanceof androidx.appcompat.app.AlertDialog)
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        else ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Gives the click's follow-up work, such as starting the next screen, time to run on the
        // main looper.
        AppHost.settle(300);
    }

    @Test
    public void termsAndPrivacyFromTheLoginScreen() {
        LoginActivity login = LaunchAndLoginTest.toLogin(null);
        click(login, R.id.terms_of_service);
        String terms = AppHost.texts(next(TermsPolicy.class));
        // texts puts each view's text on its own line, so "Terms of Service\n" means the heading
        // is a whole line and not part of a longer string.
        assertTrue(terms, terms.contains("Terms of Service\n") && terms.contains("Drive safely"));
        click(login, R.id.privacy_policy);
        String privacy = AppHost.texts(next(TermsPolicy.class));
        assertTrue(privacy, privacy.contains("Privacy Policy\n") && privacy.contains("stores your name, mobile number"));
    }

    private HomeActionBarActivity profileTab(String first, String last, String mobile) throws Exception {
        // logIn calls startServer again, which resets the app's singletons, so the Home screen
        // built here reads the new user's prefs.
        AppHost.logIn(first, last, mobile);
        HomeActionBarActivity home = AppHost.launch(HomeActionBarActivity.class, new Intent(app(), HomeActionBarActivity.class)).get();
        click(home, R.id.profile_screen_tab);
        return home;
    }

    @Test
    public void aboutTutorialAndLogoutFromProfile() throws Exception {
        HomeActionBarActivity home = profileTab("Asha", "Rao", "9876500401");
        click(home, R.id.AboutUs);
        assertTrue(AppHost.texts(next(AboutUs.class)).length() > 0);

        // Both first-time flags are cleared first, so the assertions below can show that the
        // tutorial button sets them back to true.
        app().getSharedPreferences("Roto", Context.MODE_PRIVATE).edit()
                .putBoolean("home_my_first_time", false).putBoolean("navi_my_first_time", false).commit();
        click(home, R.id.TutorialMode);
        assertTrue(app().getSharedPreferences("Roto", Context.MODE_PRIVATE).getBoolean("home_my_first_time", false));
        assertTrue(app().getSharedPreferences("Roto", Context.MODE_PRIVATE).getBoolean("navi_my_first_time", false));
        // next() has already consumed the AboutUs intent, so the next intent started is the Home
        // restart that the tutorial triggers.
        assertEquals(HomeActionBarActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());

        // a second user logs out
        home = profileTab("Ravi", "Kumar", "8765400402");
        // A second logIn overwrites the first user's prefs; reading "Ravi" here shows the logout
        // below acts on the current user.
        assertEquals("Ravi", pref("first_name"));
        click(home, R.id.LogOut);
        // Confirms the logout dialog.
        ok();
        next(LoginActivity.class);
        assertEquals("false", pref("key_logged_in"));
        assertNull(pref("first_name"));
        // Logout writes "0" into the separate "Roto" prefs file rather than removing the id.
        assertEquals("0", app().getSharedPreferences("Roto", Context.MODE_PRIVATE).getString("Id", null));
    }

    @Test
    public void googleAccountSignsInOnTheOlderSignUpScreen() {
        shadowOf(AccountManager.get(app())).addAccount(new Account("neha@gmail.example", "com.google"));
        SignUpActivity signUp = AppHost.launch(SignUpActivity.class, new Intent(app(), SignUpActivity.class)).get();
        click(signUp, R.id.continueGoogleLay);
        // The click starts Android's account chooser for a result; the test answers it in place of
        // the system.
        Intent picker = shadowOf(signUp).getNextStartedActivityForResult().intent;
        // the user picks the account in Android's account chooser
        shadowOf(signUp).receiveResult(picker, Activity.RESULT_OK, new Intent()
                .putExtra(AccountManager.KEY_ACCOUNT_NAME, "neha@gmail.example").putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.google"));
        // Two seconds of app time, so the sign-in round trip to the replacement server and the
        // toast after it can finish.
        AppHost.settle(2000);
        assertEquals("Logged In Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("true", pref("key_logged_in"));
        assertEquals("neha@gmail.example", pref("email"));
        // The id the app saved is the server's key for the user, so this checks that the server
        // stored the same email.
        JsonObject user = server.store.users.get(Integer.parseInt(pref("id")));
        assertEquals("neha@gmail.example", user.get("email").getAsString());
    }

    @Test
    public void emailSignUpThenForgottenPassword() {
        SignUpActivity signUp = AppHost.launch(SignUpActivity.class, new Intent(app(), SignUpActivity.class)).get();
        click(signUp, R.id.signup);
        SignupNameActivity name = next(SignupNameActivity.class);
        type(name, R.id.reg_first_name, "Neha");
        type(name, R.id.reg_last_name, "Sharma");
        type(name, R.id.reg_email, "neha.sharma@mail");
        click(name, R.id.NextBtn);
        // "neha.sharma@mail" has no dot in its domain; the screen stays and the field shows the
        // app's email error.
        assertEquals(app().getString(R.string.err_msg_email), ((android.widget.EditText) name.findViewById(R.id.reg_email)).getError().toString());
        type(name, R.id.reg_email, "neha.sharma@mail.example");
        click(name, R.id.NextBtn);
        SignupPasswordActivity password = next(SignupPasswordActivity.class);
        type(password, R.id.reg_pwd, "highway123");
        click(password, R.id.NextBtn);
        JsonObject user = null;
        // Finds the new user by email, since the server picks the id; if several matched, the last
        // one would be kept.
        for (JsonObject u : server.store.users.values()) if ("neha.sharma@mail.example".equals(u.get("email").getAsString())) user = u;
        assertEquals("Neha", user.get("first_name").getAsString());
        ok(); // "Verify your email address"
        next(LoginActivity.class);

        ForgetPassword forget = AppHost.launch(ForgetPassword.class, new Intent(app(), ForgetPassword.class)).get();
        // An unknown address gets a toast and leaves the screen in place; a known address gets a
        // dialog whose OK leads to SignUpActivity.
        type(forget, R.id.forget_pwd_emailid, "nobody@mail.example");
        click(forget, R.id.findAccountBtn);
        AppHost.settle(2000);
        assertEquals("We can't find a user with that email address.", ShadowToast.getTextOfLatestToast());
        type(forget, R.id.forget_pwd_emailid, "neha.sharma@mail.example");
        click(forget, R.id.findAccountBtn);
        AppHost.settle(2000);
        ok();
        next(SignUpActivity.class);
    }

    @Test
    public void googlePlusScreenAsksGoogleSignIn() {
        GooglePlusV2Activity plus = AppHost.launch(GooglePlusV2Activity.class, new Intent(app(), GooglePlusV2Activity.class)).get();
        // The screen asks for Google sign-in as soon as it starts, so no click is needed.
        Intent signIn = shadowOf(plus).getNextStartedActivityForResult().intent;
        assertEquals(GoogleSignInApi.ACTION_SIGN_IN, signIn.getAction());
        shadowOf(plus).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra(GoogleSignInApi.EXTRA_EMAIL, "neha@gmail.example").putExtra(GoogleSignInApi.EXTRA_ID_TOKEN, "token-for-neha"));
        AppHost.settle(200);
        // The app toasts the ID token it receives, which shows the result was read.
        assertEquals("token-for-neha", ShadowToast.getTextOfLatestToast()); // the options ask for an ID token
    }

    @Test
    public void anAnswerOfStatus5EndsTheSession() throws Exception {
        JsonObject user = AppHost.logIn("Asha", "Rao", "9876500501");
        // The token stays in the device's prefs, so the next call the app makes uses a token the
        // server no longer accepts.
        server.store.tokens.remove(user.get("token").getAsString()); // the server no longer knows this session
        AppHost.launch(HomeActionBarActivity.class, new Intent(app(), HomeActionBarActivity.class));
        // Waits up to 100 steps of 100 ms. ProgressDialog is itself an AlertDialog, so the loop
        // keeps going while the latest one is only the loading spinner.
        for (int i = 0; i < 100 && (ShadowAlertDialog.getLatestAlertDialog() == null
                || ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog); i++) AppHost.settle(100);
        assertEquals("Your session has expired. Please log in again.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ok();
        next(LoginActivity.class);
        assertEquals("false", pref("key_logged_in"));
        assertNull(pref("first_name"));
    }
}
