/*
 * Holds the app's server endpoint strings and preference key names as static constants. It also
 * wraps one SharedPreferences file behind a lazily created shared instance. Callers get that
 * instance from getInstance, which builds it on first use, or call init earlier with a context of
 * their own. After that, every read and write goes through the same prefs field. Typed getValue
 * and putValue overloads map straight onto SharedPreferences, and lists are stored as one string
 * joined with a fixed separator and split back on read.
 */
package io.ruto.highwaypoint.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import io.ruto.highwaypoint.Model.WayPointsModel;
import io.ruto.highwaypoint.R;

import java.util.ArrayList;
import java.util.Arrays;

public class SettingsUtils {

    /**
     * Read once from the highwaypoint.api.base system property, falling back to the literal
     * default. Every endpoint constant below is concatenated from this value when the class is
     * initialised. Assigning a new value to this non-final field afterwards changes none of them;
     * for example, Login stays the original base plus user/login.
     */
    public static String API_BASE_URL = System.getProperty("highwaypoint.api.base", "https://www.roadapp.example/server/");
    public static final String IconsUrl = "http://roadapp.example/icons/";

    public static final String TAG = SettingsUtils.class.getSimpleName();
    /**
     * Built from the highwaypoint.googleapis.base system property, or the googleapis default host,
     * with the userinfo path appended.
     */
    public static final String GoogleLoginData = System.getProperty("highwaypoint.googleapis.base", "https://www.googleapis.com") + "/oauth2/v1/userinfo";

    public static final String Registration = API_BASE_URL + "user/register";
    public static final String Login = API_BASE_URL + "user/login";

    public static final String Signup_Email = API_BASE_URL + "user/check-email/";
    public static final String EditProfileNames = API_BASE_URL + "user/edit-profile/";
    public static final String EditProfileEmail = API_BASE_URL + "user/otp-update-email/";
    public static final String EditProfileMobile = API_BASE_URL + "user/otp-add-number/";
    public static final String ChangePassword = API_BASE_URL + "user/change-password/";
    public static final String Categories = API_BASE_URL + "master/categories/";
    public static final String QuickCategories = API_BASE_URL + "master/quick-filter/";
    public static final String SearchRoutes = API_BASE_URL + "routes/search-route";
    public static final String FindWayPoints = API_BASE_URL + "routes/find-data-with-way-points";
    public static final String ArrayWayPoints = API_BASE_URL + "routes/asynchronous";
    public static final String CompleteRoute = API_BASE_URL + "routes/complete/";

    public static final String PastRoute = API_BASE_URL + "routes/past-routes/";
    public static final String SaveRestPoints = API_BASE_URL + "routes/save-rest-point/";
    public static final String PlannedTripDetails = API_BASE_URL + "routes/planned-trip/";
    public static final String GetAllSavedTrip = API_BASE_URL + "routes/saved-trips/";
    public static final String StartPlannerTrip = API_BASE_URL + "routes/start-planned-trips/";
    public static final String RemoveRestPoint = API_BASE_URL + "routes/remove-rest-point/";
    public static final String Forgot_Password = API_BASE_URL + "user/forgot-password/";
    public static final String Custom_Location_places = API_BASE_URL + "search/around-you";
    public static final String Save_For_Later = API_BASE_URL + "routes/save-for-later/";
    public static final String Get_Alerts = API_BASE_URL + "routes/alerts/";
    public static final String Scan_Qr_Code = API_BASE_URL + "routes/discount/";

    public static final String Social_Login = API_BASE_URL + "user/social-login";

    public static final String Rate_Shop = API_BASE_URL + "review/shop/";
    public static final String Feedback = API_BASE_URL + "review/feedback/";
    public static final String TermsPolicy_RateRuto = API_BASE_URL + "master/settings";

    public static final String Loop_NonBlock = API_BASE_URL + "routes/non-blocking/";

    /**
     * Process-wide mutable flags held only in memory, not in the preferences file, so they are
     * false again whenever the process restarts.
     */
    public static boolean isLocationFake = false;

    public static boolean isServerBusy = false;

    /**
     * Key names passed to the getValue and putValue overloads; they name entries inside the
     * preferences file and are not stored values themselves.
     */
    public static final String KEY_FUEL_UPDATE = "key_fuel_update";
    public static final String KEY_FUEL_TIME = "key_fuel_time";
    public static final String KEY_FUEL_DISCLAIMER = "key_fuel_disclaimer";

    public static final String key_id = "id";
    public static final String key_firstname = "first_name";
    public static final String key_lastname = "last_name";
    public static final String key_email = "email";
    public static final String key_mobile = "mobile";
    public static final String key_paytm = "paytm";
    public static final String key_ctLatitude = "ct_latitude";
    public static final String key_ctLongitude = "ct_longitude";
    public static final String key_city = "city";
    public static final String key_state = "state";
    public static final String key_password = "password";
    public static final String key_encrypt = "encrypt";
    public static final String key_imei = "imei";
    public static final String key_notification_channel = "key_notification_channel";
    public static final String KEY_USE_EARN_TERMS = "use_earn_terms";

    public static final String categoryId = "categoryId";
    public static final String shopId = "shopId";
    public static final String shopName = "shopName";

    public static final String FCM_TOKEN = "fcm_token";
    public static final String KEY_FULLNAME = "fullname";
    public static final String KEY_IMEI_ID = "imei_id";

    public static final String key_logged_in = "key_logged_in";
    public static final String KEY_POP_UP = "pop_up";
    public static final String KEY_POP_UP_TITLE = "pop_up_title";
    public static final String KEY_POP_UP_MSG = "pop_up_msg";
    public static final String KEY_POP_UP_ACTION = "pop_up_action";

    public static final String key_dob = "dob";
    public static final String key_gender = "gender";

    public static final String key_facebook_id = "facebook_id";
    public static final String key_referralid = "referral_id";
    public static boolean IS_SESSION = false;

    public static final String key_edit_from = "key_edit_from";

    public static final String key_filterCategoryName = "filterNames";
    public static final String key_filterSelect = "filterNames";
    public static final String Key_Aroundyou_length = "Key_Aroundyou_length";

    public static final String KEY_VERSION_UPDATE = "KEY_VERSION_UPDATE";
    public static final String key_update_msg = "key_update_msg";
    public static final String key_playstore_url = "key_playstore_url";

    public static final String UPDATE_APP_ABOUT = "UPDATE_APP_ABOUT";
    public static final String key_update_app = "key_update_app";
    public static final String key_policy_terms = "key_policy_terms";

    public static final String rate_reviewed = "rate_reviewed";
    public static final String PrivacyPOlicy = "PrivacyPOlicy";
    public static final String TermsofService = "TermsofService";

    public static final String key_filters_api = "key_filters_api";
    public static final String key_around_search = "key_around_search";

    /**
     * Static reference
     */
    public static SettingsUtils sInstance;

    /**
     * Shared preferences reference
     */
    public SharedPreferences prefs;

    /**
     * Another in-memory static flag, separate from anything kept in the preferences file.
     */
    public static boolean RATE_US = false;

    /**
     * @return the shared {@link SettingsUtils} instance, creating it on first use
     */
    public static SettingsUtils getInstance() {

        // The outer test skips the lock once the instance exists, and the inner test stops two
        // threads that both saw null from each creating one.
        if (sInstance == null) {
            synchronized (SettingsUtils.class) {
                if (sInstance == null) {
                    // Uses MyApplication.mInstance as the context, so this path needs that field
                    // set before the first call. If init already ran with another context, this
                    // line is not reached and that earlier instance is kept.
                    SettingsUtils.init(MyApplication.mInstance);
                }
            }
        }
        return sInstance;
    }

    /**
     * Opens the app's private preferences file
     *
     * @param context
     */
    public SettingsUtils(Context context) {
        // The file is named after the app_name string resource and opened in MODE_PRIVATE, so
        // every SettingsUtils built from a context of this app reads and writes the same file.
        prefs = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
    }

    /**
     * Call this method on the first launch of your app. This will initialise all the required objects needed for this
     * class regardless when and where it is initiates for the first time
     *
     * @param context
     */
    public static void init(Context context) {

        // Only the first call creates the instance; later calls are ignored whatever context they
        // pass.
        if (sInstance == null) {
            sInstance = new SettingsUtils(context);
        }
    }

    /**
     * These methods handle the process of reading various primitive types from the {@link SharedPreferences}
     */
    public String getValue(String key, String defValue) {
        // Returns defValue only when the key is absent; an entry blanked by removeService returns
        // the empty string instead.
        return prefs.getString(key, defValue);
    }

    /**
     * Reads the entry twice, once to log it and once to return it; a missing key yields the empty
     * string rather than null.
     */
    public String getServiceValue(String key) {
        LogUtil.d(TAG, prefs.getString(key, ""));
        return prefs.getString(key, "");
    }

    /**
     * Each typed getter throws ClassCastException if the key holds a value of another type, for
     * example reading with the int overload a key written by putValue(key, long).
     */
    public int getValue(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public boolean getValue(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public float getValue(String key, float defValue) {
        return prefs.getFloat(key, defValue);
    }

    public long getValue(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    /**
     * These methods handle reading and saving delimiter-joined lists in the {@link SharedPreferences}
     */
    public ArrayList<String> getListString(String key) {
        // A missing key reads as the empty string, which TextUtils.split turns into an empty list
        // rather than a list holding one empty item. The result is a new mutable ArrayList, so
        // callers can add to it without touching the stored value. An item that itself contains
        // the separator comes back as several items.
        return new ArrayList<>(Arrays.asList(TextUtils.split(prefs.getString(key, ""), "‚‗‚")));
    }

    /**
     * Stores each WayPointsModel as the text of its toString, joined with the separator that
     * getListString splits on, so reading the key back gives strings, not models.
     */
    public void putWayPointListString(String key, ArrayList<WayPointsModel> stringList) {
        // A null key throws NullPointerException before anything is written; a null list fails at
        // toArray.
        checkForNullKey(key);
        Object[] myStringList = stringList.toArray();
        prefs.edit().putString(key, TextUtils.join("‚‗‚", myStringList)).apply();
    }

    /**
     * These methods save or blank out service values synchronously in the {@link SharedPreferences}
     */

    public void putServiceValues(String key, String stringList) {

        // commit writes to disk synchronously before returning, unlike the apply used by putValue,
        // so the value is on disk before the caller continues; its success result is not returned.
        prefs.edit().putString(key, stringList).commit();
    }

    /**
     * Blanks each named entry to the empty string instead of removing it, so contains still
     * reports the key and getServiceValue returns the empty string. Each name gets its own edit
     * and commit: an empty list writes nothing, and a list of ten names does ten synchronous disk
     * writes.
     */
    public void removeService(ArrayList<String> stringList) {
        for (String name : stringList) {
            LogUtil.d(TAG, name);
            prefs.edit().putString(name, "").commit();
        }

    }

    /**
     * These methods handle the process of saving various primitive types to the {@link SharedPreferences}
     */
    public void putValue(String key, String stringList) {

        // apply updates the in-memory values at once and writes to disk in the background, so a
        // later getValue in the same process already sees the new value.
        prefs.edit().putString(key, stringList).apply();
    }

    public void putValue(String key, float value) {

        prefs.edit().putFloat(key, value).apply();
    }

    public void putValue(String key, int value) {

        prefs.edit().putInt(key, value).apply();
    }

    public void putValue(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public void putValue(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    /**
     * Saves a list of strings to the {@link SharedPreferences} as one delimiter-joined string
     */
    public void putListString(String key, ArrayList<String> stringList) {

        checkForNullKey(key);
        // An empty list stores the empty string, which getListString reads back as an empty list.
        // A list holding one empty string also stores the empty string, so it too reads back
        // empty.
        String[] myStringList = stringList.toArray(new String[stringList.size()]);
        prefs.edit().putString(key, TextUtils.join("‚‗‚", myStringList)).apply();
    }

    /**
     * Throws {@link NullPointerException} for a null key
     *
     * @param key
     */
    public void checkForNullKey(String key) {

        // Guard used by both list writers; it throws with no message.
        if (key == null) {
            throw new NullPointerException();
        }
    }

    /**
     * Throws {@link NullPointerException} for a null value
     *
     * @param value
     */
    public void checkForNullValue(String value) {

        if (value == null) {
            throw new NullPointerException();
        }
    }

    /**
     * True for any key written and not cleared, including keys blanked to the empty string by
     * removeService.
     */
    public boolean contains(String key) {
        return prefs.contains(key);
    }

    /**
     * This method handles the process of registering the {@link android.content.SharedPreferences.OnSharedPreferenceChangeListener}
     * to the {@link SharedPreferences}
     *
     * @param listener {@link android.content.SharedPreferences.OnSharedPreferenceChangeListener} object to be registered
     */
    public void registerOnSharedPreferenceChangeListener(
            SharedPreferences.OnSharedPreferenceChangeListener listener) {

        // The framework keeps registered listeners only weakly, so the caller must hold its own
        // reference or the listener can be collected and stop receiving changes.
        prefs.registerOnSharedPreferenceChangeListener(listener);
    }

    /**
     * This method handles the process of unregistering the {@link android.content.SharedPreferences.OnSharedPreferenceChangeListener}
     * to the {@link SharedPreferences}
     *
     * @param listener {@link android.content.SharedPreferences.OnSharedPreferenceChangeListener} object to be unregistered
     */
    public void unregisterOnSharedPreferenceChangeListener(
            SharedPreferences.OnSharedPreferenceChangeListener listener) {

        // Pass the same listener object that was registered.
        prefs.unregisterOnSharedPreferenceChangeListener(listener);
    }

    /**
     * Removes all entries from the {@link SharedPreferences}
     */
    public void clear() {
        // Removes every key in this file, including service values and stored lists, with a
        // background disk write; the static flags and the shared instance are left as they are.
        prefs.edit().clear().apply();
    }

}
