/*
 * Walks the profile screens under Robolectric for a fresh logged-in user from the test server.
 * openProfile reaches Profile from Home's Profile tab, and edit taps a row, pauses and stops
 * Profile, then launches the edit screen from the started intent. back restarts and resumes
 * Profile so it shows the saved values. Forms are driven in two ways: tapUpdate for input a form
 * refuses by itself, and update, which waits up to 10 s for a toast or the screen closing.
 * Assertions check visible texts, field errors, toasts, the server's copy of the user and saved
 * settings.
 */
package io.ruto.highwaypoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.ruto.highwaypoint.activities.HomeActionBarActivity;
import io.ruto.highwaypoint.activities.Profile;
import io.ruto.highwaypoint.activities.ProfileEditName;
import io.ruto.highwaypoint.activities.SignUpActivity;
import io.ruto.highwaypoint.login.LoginActivity;
import io.ruto.highwaypoint.utils.SettingsUtils;

/** The profile a user reaches from Home's Profile tab, its edit screens and change password. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private Context app;
    /**
     * The server's record for the account; server-side edits show in it, so assertions read
     * updated fields from it.
     */
    private JsonObject user;

    @Before
    public void logIn() throws Exception {
        // A new login before each test, so every test starts from a fresh account.
        user = AppHost.logIn("Asha", "Rao", "9876543210");
        app = RuntimeEnvironment.getApplication();
    }

    /** Home → Profile tab → "Profile" row: the Profile screen. */
    private ActivityController<Profile> openProfile() {
        HomeActionBarActivity home = AppHost.launch(HomeActionBarActivity.class, new Intent(app, HomeActionBarActivity.class)).get();
        // The tab is tapped and settled first so the Profile row below can be clicked.
        home.findViewById(R.id.profile_screen_tab).performClick();
        AppHost.settle(300);
        home.findViewById(R.id.Profile).performClick();
        // The intent Home's row sent opens Profile. The controller is kept so tests can drive
        // Profile's lifecycle.
        return AppHost.launch(Profile.class, AppHost.started(Profile.class));
    }

    /** Taps a row of Profile, opens the edit screen it starts; Profile pauses meanwhile. */
    private Activity edit(ActivityController<Profile> profile, int row) {
        profile.get().findViewById(row).performClick();
        Intent intent = AppHost.nextStarted();
        // Profile is paused and stopped as if covered by the edit screen, so back can restart and
        // resume it afterwards.
        profile.pause().stop();
        try {
            // The edit screen's class comes from the intent's component name, so one helper opens
            // every edit screen.
            return AppHost.launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    /** Taps Update and waits for the server's answer: a toast or the screen closing. */
    private static void update(Activity screen) {
        // Toasts are counted before the tap, so only a new toast ends the wait, even one whose
        // text matches an older toast.
        int toasts = ShadowToast.shownToastCount();
        screen.findViewById(R.id.ProfileUpdateBtn).performClick();
        waitFor(() -> screen.isFinishing() || ShadowToast.shownToastCount() > toasts);
    }

    /** Taps Update on a form that refuses its input by itself (no request). */
    private static void tapUpdate(Activity screen) {
        screen.findViewById(R.id.ProfileUpdateBtn).performClick();
        AppHost.settle(100);
    }

    static void waitFor(java.util.function.BooleanSupplier done) {
        // Polls every 200 ms, up to 10 000 ms of settled time, then asserts so a timeout fails as
        // "timed out" rather than in a later check.
        for (int t = 0; t < 10000 && !done.getAsBoolean(); t += 200) AppHost.settle(200);
        assertTrue("timed out", done.getAsBoolean());
    }

    private static String error(Activity screen, int field) {
        // String.valueOf turns a missing error into the text "null", so comparisons with an
        // expected message still work.
        return String.valueOf(((EditText) screen.findViewById(field)).getError());
    }

    /** The date picker of ProfileEditDob: the user sets a date and taps OK. */
    private static void pickDate(Activity dob, int year, int month, int day) {
        dob.findViewById(R.id.choose_dob).performClick();
        AppHost.settle(100);
        // The picker is the latest dialog shown after tapping choose_dob.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is 0-based as in Calendar, so month 0 is January.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle(100);
    }

    private static void back(ActivityController<Profile> profile) {
        // Restart, start and resume replay a return to Profile from the edit screen.
        profile.restart().start().resume();
        AppHost.settle(100);
    }

    /** Name, email, date of birth, gender, Paytm and mobile edited (each form first refuses a slip); each shows on Profile and the server holds it. */
    @Test
    public void editsTheProfileFieldByField() {
        ActivityController<Profile> profile = openProfile();
        // Profile first shows the full name on a line of its own.
        assertTrue(AppHost.texts(profile.get()), AppHost.texts(profile.get()).contains("Asha Rao\n"));

        Activity name = edit(profile, R.id.editNameText);
        // A first name of only a space is refused by the form with a field error.
        type(name, R.id.profile_firstname, " ");
        tapUpdate(name);
        assertEquals(app.getString(R.string.err_msg_name), error(name, R.id.profile_firstname));
        type(name, R.id.profile_firstname, "Asha");
        type(name, R.id.profile_lastname, "Rao Kumar");
        update(name);
        assertTrue(name.isFinishing());
        back(profile);

        Activity email = edit(profile, R.id.editEmailText);
        // An address with no dot after the @ is refused locally.
        type(email, R.id.profile_email, "asha@example");
        tapUpdate(email);
        assertEquals(app.getString(R.string.err_msg_email), error(email, R.id.profile_email));
        type(email, R.id.profile_email, "asha.rao@example.com");
        update(email);
        assertEquals("Email updated", ShadowToast.getTextOfLatestToast());
        back(profile);

        Activity dob = edit(profile, R.id.editdob);
        // A date in the future is refused with a toast, not a field error.
        pickDate(dob, java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) + 1, 0, 5);
        assertEquals(app.getString(R.string.invalidate), ShadowToast.getTextOfLatestToast());
        pickDate(dob, 1990, 0, 5);
        update(dob);
        back(profile);

        Activity gender = edit(profile, R.id.editgender);
        // Update with no gender chosen toasts instead of sending.
        tapUpdate(gender);
        assertEquals(app.getString(R.string.emptygender), ShadowToast.getTextOfLatestToast());
        gender.findViewById(R.id.profile_f_gender).performClick();
        update(gender);
        back(profile);

        Activity paytm = edit(profile, R.id.editPaytmText);
        // Nine digits are refused by the form; the ten-digit number below is accepted.
        type(paytm, R.id.profile_mobilenum, "987654321");
        tapUpdate(paytm);
        assertEquals(app.getString(R.string.err_mobile), error(paytm, R.id.profile_mobilenum));
        type(paytm, R.id.profile_mobilenum, "9123456780");
        update(paytm);
        back(profile);

        Activity mobile = edit(profile, R.id.editMobileText);
        // Five digits are refused the same way as on the payment form.
        type(mobile, R.id.profile_mobilenum, "99887");
        tapUpdate(mobile);
        assertEquals(app.getString(R.string.err_mobile), error(mobile, R.id.profile_mobilenum));
        type(mobile, R.id.profile_mobilenum, "9988776655");
        update(mobile);
        // The mobile screen closes after saving.
        assertTrue(mobile.isFinishing());
        back(profile);

        String shown = AppHost.texts(profile.get());
        // Each value must end a line, so it cannot pass by matching only the start of a longer
        // line.
        for (String value : new String[]{"Asha Rao Kumar", "asha.rao@example.com", "5/1/1990", "Female", "9123456780", "9988776655"})
            assertTrue(value + " in\n" + shown, shown.contains(value + "\n"));
        assertEquals("Rao Kumar", user.get("last_name").getAsString());
        assertEquals("asha.rao@example.com", user.get("email").getAsString());
        assertEquals("5/1/1990", user.get("dob").getAsString());
        assertEquals("Female", user.get("gender").getAsString());
        assertEquals("9123456780", user.get("paytm").getAsString());
        // The record is found by the new mobile number, so the server moved the account to it.
        assertEquals(user, AppHost.server.store.userByMobile("9988776655"));

        // the alert toggles: off stays off when Profile opens again
        profile.get().findViewById(R.id.checkbox_toll).performClick();
        // A second Profile instance reads the toggles back: toll is off after the tap, accident is
        // left on.
        Profile again = AppHost.launch(Profile.class, new Intent(app, Profile.class)).get();
        assertFalse(((CheckBox) again.findViewById(R.id.checkbox_toll)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.checkbox_accident)).isChecked());
    }

    /** Change password: the old one checked by the server, then the user signs in anew. */
    @Test
    public void changesThePassword() {
        // The server holds a known old password before the form is used.
        AppHost.server.store.setPassword(user.get("id").getAsInt(), "highway1");
        Activity pwd = edit(openProfile(), R.id.editChangepwdText);
        type(pwd, R.id.profile_old_pwd, "highway1");
        type(pwd, R.id.profile_new_pwd, "tollfree2");
        type(pwd, R.id.profile_confirm_pwd, "tollfree");
        tapUpdate(pwd);
        // A confirmation that differs from the new password is refused locally.
        assertEquals(app.getString(R.string.err_confirmmatch_password), error(pwd, R.id.profile_confirm_pwd));
        type(pwd, R.id.profile_confirm_pwd, "tollfree2");
        update(pwd);

        assertEquals("Password changed", ShadowToast.getTextOfLatestToast());
        assertTrue(AppHost.server.store.passwordIs(user.get("id").getAsInt(), "tollfree2"));
        // After the change the app starts the sign-up screen and sets the logged-in setting to
        // "false".
        assertEquals(SignUpActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
        assertEquals("false", SettingsUtils.getInstance().getValue("key_logged_in", ""));
    }

    /** Server answers the forms branch on: 2 refused (screen stays or closes unsaved), 3 first password, 5 session gone. */
    @Test
    public void serverAnswersTheFormsBranchOn() throws Exception {
        int id = user.get("id").getAsInt();
        AppHost.server.store.setPassword(id, "highway1");
        // A second account already owns the email the first user will try.
        AppHost.server.store.newUser("Ravi", "Kumar", "9000000001").addProperty("email", "ravi@example.com");
        ActivityController<Profile> profile = openProfile();

        Activity email = edit(profile, R.id.editEmailText);
        type(email, R.id.profile_email, "ravi@example.com");
        update(email);
        assertEquals("The email has already been taken.", ShadowToast.getTextOfLatestToast());
        // The refused email is not saved locally: the setting reads "", not the "?" default.
        assertEquals("", SettingsUtils.getInstance().getValue("email", "?"));
        back(profile);

        Activity pwd = edit(profile, R.id.editChangepwdText);
        type(pwd, R.id.profile_old_pwd, "highway9");
        type(pwd, R.id.profile_new_pwd, "tollfree2");
        type(pwd, R.id.profile_confirm_pwd, "tollfree2");
        update(pwd);
        assertEquals("The old password is incorrect.", ShadowToast.getTextOfLatestToast());
        // A wrong old password keeps the form open and leaves the server's password unchanged.
        assertFalse(pwd.isFinishing());
        assertTrue(AppHost.server.store.passwordIs(id, "highway1"));

        // With no password stored, the same submission counts as setting a first one.
        AppHost.server.store.passwords.remove(id);
        // The form is still open with its fields filled, so it is submitted again unchanged.
        update(pwd);
        assertEquals("Password set", ShadowToast.getTextOfLatestToast());
        assertTrue(AppHost.server.store.passwordIs(id, "tollfree2"));

        // a session the server no longer knows: the session dialog logs the user out
        AppHost.logIn("Asha", "Rao", "9876543211");
        // The server keys this session's token by the value saved under "imei", so removing it
        // ends the session.
        AppHost.server.store.tokens.remove(SettingsUtils.getInstance().getValue("imei", ""));
        // ProfileEditName is launched directly, since this branch needs no Profile screen behind
        // it.
        Activity name = AppHost.launch(ProfileEditName.class, new Intent(app, ProfileEditName.class)).get();
        type(name, R.id.profile_firstname, "Ashwini");
        name.findViewById(R.id.ProfileUpdateBtn).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Session expired! Please login again.".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // The session dialog's positive button logs the user out and starts the login screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle(100);
        assertEquals(LoginActivity.class.getName(), AppHost.started(LoginActivity.class).getComponent().getClassName());
        assertEquals("false", SettingsUtils.getInstance().getValue("key_logged_in", ""));
    }
}
