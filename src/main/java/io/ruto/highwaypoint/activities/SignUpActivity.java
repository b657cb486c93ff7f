/*
 * Drives the sign-up screen. It sends taps to the sign-up, login, terms and policy screens, or
 * into a Google account flow, once location permission is held. The Google flow runs in a fixed
 * order. The account picker result (request 1002) reaches onActivityResult. That starts
 * RetrieveTokenTask, which gets an OAuth token and the profile name. RetrieveTokenTask then starts
 * SocilaLoginJsonDataV2, which posts to the social login endpoint, stores the returned user fields
 * and opens HomeActionBarActivity. Alongside this, connectAndCheckLocationSettings and onConnected
 * store the last known coordinates, and GetCityAddressTask reverse geocodes them into a start
 * place and city. The tasks share activity fields (pDialog, status, msg, googleUserJson, userName,
 * currentLocation): background work writes them and the callbacks on the main thread read them.
 */
package io.ruto.highwaypoint.activities;

import shared.support.common.helpers.MessageBuilder;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.collection.ArrayMap;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.plus.Plus;
import com.google.android.material.snackbar.Snackbar;

import io.ruto.highwaypoint.JsonWebservice.ServiceHandler;
import io.ruto.highwaypoint.Model.PlacesModel;
import io.ruto.highwaypoint.R;
import io.ruto.highwaypoint.login.LoginActivity;
import io.ruto.highwaypoint.utils.CategoriesJsonData;
import io.ruto.highwaypoint.utils.Connectivity;
import io.ruto.highwaypoint.utils.ConnectivityReceiver;
import io.ruto.highwaypoint.utils.GPSTracker;
import io.ruto.highwaypoint.utils.LogUtil;
import io.ruto.highwaypoint.utils.SettingsUtils;
import io.ruto.highwaypoint.utils.Singleton;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SignUp activity
 */
public class SignUpActivity extends AppCompatActivity implements View.OnClickListener,
        GoogleApiClient.OnConnectionFailedListener,
        GoogleApiClient.ConnectionCallbacks,
        ConnectivityReceiver.ConnectivityReceiverListener {
    /**
     * Set in saveToolBoothAlertInPref to the private "Roto" preferences file, the same file where
     * the social login stores the user id under "Id".
     */
    public SharedPreferences sharedPref;
    /**
     * Delay in milliseconds before locationRetryRunnable runs once; 6000L means the retry fires
     * six seconds after onCreate.
     */
    public static final long SPLASH_TIME = 6000L;
    public final Context mContext = this;
    /**
     * Request code for the recovery intent that RetrieveTokenTask launches when the token call
     * needs user action; onActivityResult handles it in the same branch as codes 1001 and 1002.
     */
    public static final int REQ_SIGN_IN_REQUIRED = 55664;
    public static final String TAG = "GoogleSignIn";
    public static final String TAG_STATUS = "status";
    public static final String TAG_MSG = "msg";
    /**
     * deviceId holds the most recent GetImei result. googleUserJson holds the raw profile response
     * from RetrieveTokenTask, and a null value there makes that task's onPostExecute report "Sign
     * up failed".
     */
    public String deviceId, googleUserJson;
    /**
     * Status and message of the social login response
     */
    public String status;
    /**
     * Server message from the social login; for status "2" it collects several validation texts
     * joined by newlines, and it is read later on the main thread.
     */
    public String msg = "";
    /**
     * Shared progress dialog: onClick, SocilaLoginJsonDataV2.onPreExecute and
     * GetIdTokenTask.onPreExecute each may assign a new one, and whichever instance is current at
     * the time is the one dismissed.
     */
    public ProgressDialog pDialog;
    /**
     * Static, so every instance of this activity shares them; continueGoogleHashmap is reset in
     * initGoogleSignIn and must exist before a social login succeeds, because each returned "data"
     * object is appended to it.
     */
    public static ArrayList<HashMap<String, String>> mExperts, continueGoogleHashmap;
    public ArrayList<String> places;
    /**
     * Elapsed-realtime timestamp of the last accepted Google tap, used for the 3000 ms debounce in
     * onClick.
     */
    public long mLastClickTime = 0L;
    /**
     * Filled from the profile JSON "name" in RetrieveTokenTask; when it stays empty the account
     * email is sent as the name instead.
     */
    public String userName = "";


    /**
     * GetCityAddressTask
     */
    private class GetCityAddressTask extends AsyncTask<String, Void, String> {
        /**
         * Address text returned by GetAddress; it becomes the task result and is read by
         * onPostExecute.
         */
        public String address;

        @Override
        public String doInBackground(String... params) {


            try {


                // Reads the coordinates that connectAndCheckLocationSettings or onConnected saved
                // as strings; with the empty default, Double.parseDouble in GetAddress throws and
                // the catch below only logs it.
                String currentCTLatlng = SettingsUtils.getInstance().getValue("ct_latitude", "");
                String currentCTLonglng = SettingsUtils.getInstance().getValue("ct_longitude", "");

                // This is computed first, so a failure in any later step still returns the address
                // found here; a failure here leaves the result null.
                address = GetAddress(String.valueOf(currentCTLatlng), currentCTLonglng);

                // A fresh PlacesModel replaces the previous start place on each run; its
                // coordinates come from the currentLocation field rather than the stored strings,
                // and are also saved as "startlat" and "startlng".
                Singleton.getInstance().mStartPlacesModel = new PlacesModel();
                Singleton.getInstance().mStartPlacesModel.mLatitude = currentLocation.getLatitude();
                Singleton.getInstance().mStartPlacesModel.mLongitude = currentLocation.getLongitude();
                SettingsUtils.getInstance().putValue("startlat", String.valueOf(Singleton.getInstance().mStartPlacesModel.mLatitude));
                SettingsUtils.getInstance().putValue("startlng", String.valueOf(Singleton.getInstance().mStartPlacesModel.mLongitude));


                // Must run after the model is created above, because GetCurrentAddress writes the
                // place name and address into that same Singleton model.
                GetCurrentAddress(String.valueOf(currentCTLatlng), currentCTLonglng);

            } catch (Exception e) {
                LogUtil.e(TAG, e.getMessage());
            }

            return address;

        }

        @Override
        public void onPostExecute(String s) {
            super.onPostExecute(s);

            try {

                // Only a non-empty address that contains a comma yields a city, taken as the text
                // before the first comma: "A, B, C" stores "A". Null or empty results are only
                // logged.
                if (s != null && !s.equalsIgnoreCase("")) {
                    if (s.contains(",")) {
                        String city = s.split(",")[0];
                        SettingsUtils.getInstance().putValue("city", city);

                        LogUtil.d(TAG, "address:::" + s);
                    }

                } else {
                    LogUtil.d(TAG, "address:::" + s);
                }


            } catch (Exception e) {
                e.printStackTrace();
            }


        }

    }


    /**
     * Function for loading Social signup data
     */
    public class SocilaLoginJsonDataV2 extends AsyncTask<Map, Void, String> {


        @Override
        public String doInBackground(Map... maps) {

            // The looked-up value is not kept; the token is read again when the form fields are
            // built.
            maps[0].get("token");


            try {
                // Making a request to url and getting response

                ServiceHandler sh = new ServiceHandler();


                // Reuses the cached device id; only when it is empty is GetImei called and its
                // result cached for later requests.
                String imei = SettingsUtils.getInstance().getValue("imei", "");

                if (imei.isEmpty() || imei.equals("")) {
                    imei = GetImei();
                    SettingsUtils.getInstance().putValue("imei", imei);
                }

                //creating List For Storing Key & Values
                List<BasicNameValuePair> list = new ArrayList<>();
                // Form body of the request: "provider" is always "google", "device_type" is always
                // "1", and "social_id" carries the OAuth access token from RetrieveTokenTask
                // rather than an account id.
                list.add(new BasicNameValuePair("name", (String) maps[0].get("name")));
                list.add(new BasicNameValuePair("email", (String) maps[0].get("email")));
                list.add(new BasicNameValuePair("provider", "google"));
                list.add(new BasicNameValuePair("social_id", (String) maps[0].get("token")));
                list.add(new BasicNameValuePair("imei", imei));
                list.add(new BasicNameValuePair("device_type", "1"));

                // Making a request to url and getting response
                String result = sh.makeServiceCall(SettingsUtils.Social_Login, 2, list);
                LogUtil.d(TAG, "result::" + result);
                if (result != null) {
                    try {
                        // The response is trimmed before parsing so that surrounding whitespace or
                        // newlines do not break the JSON parser.
                        JSONObject jObj = new JSONObject(result.trim());
                        Iterator<String> iter = jObj.keys();


                        // status is an activity field, so if the response has no "status" key the
                        // JSONException leaves the value from any earlier attempt in place, and
                        // that value is what gets returned.
                        status = jObj.getString(TAG_STATUS);
                        boolean password_bool = false;
                        if (status.equals("1")) {
                            // Published in Singleton for later screens; getBoolean throws when the
                            // key is missing, which skips the message and user data below.
                            password_bool = jObj.getBoolean("password_bool");
                            Singleton.getInstance().password_bool = password_bool;
                            msg = jObj.getString(TAG_MSG);
                            // The loop walks all keys but only acts on "data"; each field is read
                            // with getString, so one missing field throws and stops the storing of
                            // every field after it.
                            while (iter.hasNext()) {
                                String key = iter.next();
                                if (key.equals("data")) {

                                    HashMap<String, String> map = new HashMap<>();

                                    JSONObject obj = (JSONObject) jObj.get(key);


                                    map.put("id", obj.getString("id"));
                                    map.put("first_name", obj.getString("first_name"));
                                    map.put("last_name", obj.getString("last_name"));
                                    map.put("email", obj.getString("email"));
                                    map.put("mobile", obj.getString("mobile"));
                                    map.put("city", obj.getString("city"));
                                    map.put("state", obj.getString("state"));
                                    map.put("pin_code", obj.getString("pin_code"));
                                    map.put("image", obj.getString("image"));
                                    map.put("address", obj.getString("address"));
                                    map.put("status", obj.getString("status"));
                                    map.put("confirmed", obj.getString("confirmed"));
                                    map.put("role", obj.getString("role"));

                                    String userId = obj.getString("id");
                                    // The user id is written twice, to the "Roto" preferences as
                                    // "Id" and to SettingsUtils as "id"; commit writes
                                    // synchronously, which is acceptable here because this runs
                                    // off the main thread.
                                    SharedPreferences sharedPreferences = getSharedPreferences("Roto", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.putString("Id", "" + obj.getString("id"));
                                    editor.commit();

                                    SettingsUtils.getInstance().putValue("id", userId);
                                    // "fullname" receives only the first name, the same value as
                                    // "first_name".
                                    SettingsUtils.getInstance().putValue("fullname", obj.getString("first_name"));
                                    SettingsUtils.getInstance().putValue("first_name", obj.getString("first_name"));
                                    SettingsUtils.getInstance().putValue("last_name", obj.getString("last_name"));
                                    SettingsUtils.getInstance().putValue("email", obj.getString("email"));
                                    SettingsUtils.getInstance().putValue("mobile", obj.getString("mobile"));
                                    SettingsUtils.getInstance().putValue("city", obj.getString("city"));
                                    SettingsUtils.getInstance().putValue("state", obj.getString("state"));
                                    // Appended and never cleared here, so repeated successful
                                    // logins within one activity instance add one map each.
                                    continueGoogleHashmap.add(map);
                                }
                            }

                            LogUtil.d(TAG, "+msg");
                        } else if (status.equals("2")) {


                            // For status "2", "msg" is an object of string arrays. The first entry
                            // of "name", "email" and "social_id" are joined with newlines:
                            // {"name":["N"],"email":["E"]} gives "N\nE". Without "name", the email
                            // text is appended to whatever msg already held, so an empty msg
                            // becomes "\nE".
                            JSONObject msgObj = jObj.getJSONObject("msg");

                            // Tests the serialized object text rather than the key set, then reads
                            // the array by key.
                            if (msgObj.toString().contains("name")) {

                                if (msgObj.getJSONArray("name").length() > 0) {

                                    msg = (String) msgObj.getJSONArray("name").get(0);
                                }
                            }
                            if (msgObj.has("email")) {
                                if (msgObj.getJSONArray("email").length() > 0) {

                                    msg = msg + "\n" + (String) msgObj.getJSONArray("email").get(0);
                                }
                            }
                            if (msgObj.toString().contains("social_id")) {
                                if (msgObj.getJSONArray("social_id").length() > 0) {

                                    msg = msg + "\n" + (String) msgObj.getJSONArray("social_id").get(0);
                                }
                            }


                        } else if (status.equals("0")) {
                            // Status "0" carries a plain message, which onPostExecute shows in a
                            // toast.
                            msg = jObj.getString(TAG_MSG);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    LogUtil.e(TAG, "ServiceHandlerCouldn't get any data from the url");
                }


            } catch (Exception e) {
                // Any other failure, including network errors, is only logged, and the method
                // still returns whatever status currently holds.
                MessageBuilder.logException(e, MessageBuilder.newBuilder("InputStream"), TAG);
            }

            return status;
        }

        @Override
        public void onPostExecute(String s) {

            try {


                // Closes the dialog opened in onPreExecute before any outcome is shown.
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                // A null status, which happens when no response arrived on a first attempt, throws
                // here; the catch below logs it and no toast appears.
                if (s.equals("1")) {

                    // Categories are fetched in the background unless the stored flag already
                    // equals "filter_api_call".
                    String key_filters_api = SettingsUtils.getInstance().getValue("key_filters_api", "");

                    if(!key_filters_api.equals("filter_api_call")) {
                        CategoriesJsonData categoriesJsonData = new CategoriesJsonData();
                        categoriesJsonData.execute();
                    }

                    Toast.makeText(getApplicationContext(), "Logged In Successfully", Toast.LENGTH_LONG).show();
                    // Login state is stored as the string "true", not as a boolean.
                    SettingsUtils.getInstance().putValue("key_logged_in", "true");

                    startActivity(new Intent(SignUpActivity.this, HomeActionBarActivity.class));


                } else if (s.equals("2")) {
                    pDialog.dismiss();
                    LogUtil.d(TAG, "SocilaLoginJsonDataV2: " + msg);
                    // For status "2", the validation text gathered in msg is only logged; the user
                    // sees a fixed device-id message instead.
                    Toast.makeText(getApplicationContext(), "No IMEI or Unique ID found in Device", Toast.LENGTH_LONG).show();


                } else if (s.equals("0")) {
                    pDialog.dismiss();
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                LogUtil.d(TAG, "googlelogin:" + e);
                e.printStackTrace();
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            // A dialog is shown only while the activity is alive; showing a window for a finishing
            // activity can fail because its window token is gone.
            if (!isFinishing()) {
                pDialog = new ProgressDialog(SignUpActivity.this);
                pDialog.setMessage("Loading...");
                pDialog.setCancelable(false);
                pDialog.show();
            }
        }
    }


    //Background AsyncTask to fetch token
    private class RetrieveTokenTask extends AsyncTask<Account, Void, String> {
        public String accessToken = null;
        public Account account = null;

        @Override
        public String doInBackground(Account... accounts) {
            // Kept in a field so that onPostExecute can send account.name as the email.
            account = accounts[0];

            try {
                // A blocking network call, which is why it runs in doInBackground;
                // GoogleAuthUtil.getToken refuses to run on the main thread.
                accessToken = GoogleAuthUtil.getToken(getApplicationContext(), account, "oauth2:profile email");

            /* Fetch user detail from Google using access token */

                ServiceHandler shh = new ServiceHandler();

                // Making a request to url and getting response
                List<BasicNameValuePair> list = new ArrayList<>();
                // The token is sent as a request parameter to the userinfo endpoint, with method
                // code 1. The base URL can be overridden by the "highwaypoint.googleapis.base"
                // system property and falls back to the public Google APIs host.
                list.add(new BasicNameValuePair("access_token", accessToken));
                googleUserJson = shh.makeServiceCallWOHeader(System.getProperty("highwaypoint.googleapis.base", "https://www.googleapis.com") + "/oauth2/v1/userinfo", 1, list);
                // With no profile response the token is still returned, but onPostExecute checks
                // googleUserJson first and reports failure.
                if (googleUserJson == null) {
                    return accessToken;

                } else {
                    LogUtil.d(TAG, "Google User Data::" + googleUserJson.toString());

                    try {
                        JSONObject object = new JSONObject(googleUserJson.trim());

                        // The display name is taken only when the text mentions "name"; parse
                        // errors are printed and leave userName unchanged.
                        if (object.toString().contains("name")) {
                            userName = object.getString("name");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }


            } catch (IOException e) {
                LogUtil.e(TAG, MessageBuilder.newBuilder("RetrieveTokenTask Error").append(e.getMessage()).toString());
            } catch (UserRecoverableAuthException e) {
                // The recovery intent needs user consent; its result comes back through
                // onActivityResult under REQ_SIGN_IN_REQUIRED.
                startActivityForResult(e.getIntent(), REQ_SIGN_IN_REQUIRED);
            } catch (GoogleAuthException e) {
                LogUtil.e(TAG, MessageBuilder.newBuilder("RetrieveTokenTask Error").append(e.getMessage()).toString());
            }

            return accessToken;
        }

        @Override
        public void onPostExecute(String accessToken) {
            super.onPostExecute(accessToken);

            // googleUserJson is an activity field, so when the token call throws before the
            // request, the value from an earlier run decides this branch. Failure re-enables the
            // Google button that onActivityResult disabled.
            if(googleUserJson == null )
            {
                continueGoogleLayout.setEnabled(true);
                Toast.makeText(mContext, "Sign up failed", Toast.LENGTH_SHORT).show();
                System.err.println("Offline signin");
                LogUtil.e(TAG, "SignupAcivity RetrieveTokenTask Offline signin");
            }

            else if (this.accessToken != null && !this.accessToken.equals("") && this.accessToken.trim().length() >1) {
                Map<String,String> userParams = new ArrayMap<>();
                userParams.put("token",this.accessToken);
                userParams.put("email",account.name);

                // Falls back to the account name (the email) when no profile name was found, so
                // the backend always receives a name.
                userParams.put("name",userName != null && !userName.equals("") && !userName.isEmpty() ? userName : account.name);

                // The social login starts only while connected and while the activity is alive;
                // otherwise the no-connection dialog appears, unless the activity is finishing.
                if (ConnectivityReceiver.isConnected() && !isFinishing()) {
                    SocilaLoginJsonDataV2 data = new SocilaLoginJsonDataV2();
                    data.execute(userParams);
                }else {
                    if(!isFinishing()) {
                        Connectivity.showNoConnectionDialog(SignUpActivity.this);
                    }
                }

            } // If got token then go

        }
    }

    /**
     * Asks for a Google ID token with this app's server client id as the audience, showing pDialog
     * while it runs and reporting only success or failure.
     */
    private class GetIdTokenTask extends AsyncTask<Void, Void, String> {

        @Override
        public String doInBackground(Void... params) {
            String idToken = null;

            // Without GET_ACCOUNTS the task returns "" rather than null, so onPostExecute takes
            // the success branch and shows no error toast.
            if (ContextCompat.checkSelfPermission(SignUpActivity.this, Manifest.permission.GET_ACCOUNTS)
                    != PackageManager.PERMISSION_GRANTED) {
                return "";

            }

            String accountName = Plus.AccountApi.getAccountName(googleSignInClient);
            Account account = new Account(accountName, GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE);
            // Builds the audience scope, "audience:server:client_id:" followed by the
            // server_client_id string resource.
            String scopes = MessageBuilder.newBuilder("audience:server:client_id:").append(getString(R.string.server_client_id)).toString();
            try {
                idToken = GoogleAuthUtil.getToken(getApplicationContext(), account, scopes);
            } catch (IOException e) {
                LogUtil.e(TAG, "Error retrieving ID token.", e);
                // Returning null on either auth or IO failure makes onPostExecute show the "token
                // error" toast.
                return null;
            } catch (GoogleAuthException e) {
                LogUtil.e(TAG, "Error retrieving ID token.", e);
                return null;
            }
            return idToken;
        }

        @Override
        public void onPostExecute(String idToken) {
            LogUtil.i(TAG, "ID token retrieved: " + (idToken != null));
            if (idToken != null) {

                pDialog.dismiss();

                LogUtil.d(TAG, "Log token:received");
            } else {
                pDialog.dismiss();
                LogUtil.d(TAG, "Log token:token error");
                Toast.makeText(getApplicationContext(), "token error", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(SignUpActivity.this);
            pDialog.setMessage("Loading...");
            pDialog.setCancelable(false);
            pDialog.getWindow().setGravity(Gravity.CENTER);
            pDialog.show();
        }



    }

    //Showing No Internet Dialog
    public static Dialog dialog;
    public static WindowManager.LayoutParams params;

    /**
     * Builds a new untitled, non-cancelable dialog from the show_offline layout on each call; its
     * retry button is relabelled "Ok" and only dismisses it.
     */
    public void showNoInternet(boolean connected) {

        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Gravity is set on the live window attributes returned by getAttributes, so the dialog
        // centres without a separate setAttributes call.
        params = dialog.getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));

        dialog.setCancelable(false);
        dialog.setContentView(R.layout.show_offline);

        TextView retry = (TextView) dialog.findViewById(R.id.retryBtn);
        retry.setText("Ok");
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        dialog.show();


    }

    /**
     * Request codes matched in onRequestPermissionsResult; REQUEST_ID_MULTIPLE_PERMISSIONS is the
     * code used by checkPermissions and checkAndRequestPermissions.
     */
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;
    public static final int MY_PERMISSIONS_REQUEST_READPHONESTATE = 2;
    public static final int PERMISSION_WExternalStorage_REQUEST_CODE = 3;
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 4;

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        if (!isConnected) {
            if (!isFinishing()) {
                showNoInternet(false);
            }
        }
    }

    //Declaring SignInButton
    public SignInButton signInButton;

    //Google ApiClient
    public GoogleApiClient googleSignInClient;

    //Signin constant to check the activity result
    public static final int RC_SIGN_IN = 9001;


    /**
     * SignUp activity Widgets
     */
    public LinearLayout signUpLayout;
    /**
     * Disabled in onActivityResult while a token is fetched, and re-enabled only on the
     * RetrieveTokenTask failure path.
     */
    public LinearLayout continueGoogleLayout;
    /**
     * Anchor view for the connection snackbar.
     */
    public LinearLayout rootLayout;
    /**
     * Textview's for SignUp Screen
     */
    public TextView logInText, termsServiceText, privacyPolicyText;


    /**
     * Must run after initializeViews, because it attaches this activity as the click handler on
     * the views found there; every tap ends up in onClick.
     */
    private void initializeListeners() {
        signUpLayout.setOnClickListener(this);
        logInText.setOnClickListener(this);
        continueGoogleLayout.setOnClickListener(this);
        termsServiceText.setOnClickListener(this);
        privacyPolicyText.setOnClickListener(this);
        signInButton.setOnClickListener(this);

    }

    private void initializeViews() {
        signUpLayout = (LinearLayout) findViewById(R.id.signup);
        continueGoogleLayout = (LinearLayout) findViewById(R.id.continueGoogleLay);
        logInText = (TextView) findViewById(R.id.logInText);
        termsServiceText = (TextView) findViewById(R.id.termsService);
        privacyPolicyText = (TextView) findViewById(R.id.privacyPolicy);
        signInButton = (SignInButton) findViewById(R.id.sign_in_button);
        rootLayout = (LinearLayout) findViewById(R.id.signupLay);
    }

    /**
     * Resets mExperts and places to empty lists on each onCreate.
     */
    private void initData() {

        mExperts = new ArrayList<HashMap<String, String>>();
        ArrayList<HashMap<String, String>> mobiles1_mobiles = new ArrayList<HashMap<String, String>>();
        ArrayList<HashMap<String, String>> mobiles1_accessories = new ArrayList<HashMap<String, String>>();
        ArrayList<HashMap<String, String>> mobiles2_mobile = new ArrayList<HashMap<String, String>>();
        ArrayList<HashMap<String, String>> mobiles2_accessories = new ArrayList<HashMap<String, String>>();
        places = new ArrayList<>();
        ArrayList<HashMap<String, String>> places_restaurants = new ArrayList<HashMap<String, String>>();
        ArrayList<HashMap<String, String>> places_tourist = new ArrayList<HashMap<String, String>>();
        ArrayList<HashMap<String, String>> emergency = new ArrayList<HashMap<String, String>>();
        ArrayList<HashMap<String, String>> misc = new ArrayList<HashMap<String, String>>();

    }

    /**
     * initGoogleSignIn
     */
    private void initGoogleSignIn() {
        // Because the list is static, this reset also clears entries added by any earlier instance
        // of the activity.
        continueGoogleHashmap = new ArrayList<HashMap<String, String>>();

        // On API 23 and above, without overlay permission this opens the system overlay settings
        // with request code 1001; the result arrives in onActivityResult's account branch.
        checkDrawOverlayPermission();

        initalizeGoogleApiCline();

        //Setting the dimensions of the sign in button
        ContinueGoogleSignIn();
    }

    private void initalizeGoogleApiCline()
    {
        // The client carries only the LocationServices API, and its callbacks go to this
        // activity's onConnected, onConnectionSuspended and onConnectionFailed; it is not
        // connected here, only in connectAndCheckLocationSettings.
        locationApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * ContinueGoogleSignIn
     */
    public void ContinueGoogleSignIn() {
        //giving sign_in to button type
        signInButton.setSize(SignInButton.SIZE_STANDARD);


    }


    /**
     * Requests, in one prompt, whichever of fine location, phone state and external storage write
     * are missing; it returns true only when all three are already granted.
     */
    private boolean checkAndRequestPermissions() {
        int readState = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        int locationPermissionAccess = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int ThirdPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        List<String> listPermissionsNeeded = new ArrayList<>();
        if (locationPermissionAccess != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (readState != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);
        }

        if (ThirdPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this,
                    listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }

    private void checkConnection() {
        showSnack(ConnectivityReceiver.isConnected());
    }

    // Shows the connection state in a snackbar
    private void showSnack(boolean isConnected) {
        // Chooses text and colour from the connection state: white on connected, red otherwise,
        // applied to the Material snackbar's own text view.
        String message;
        int color;
        if (isConnected) {
            message = "Good! Connected to Internet";
            color = Color.WHITE;
        } else {
            message = "No Active Internet Connection!";
            color = Color.RED;
        }

        Snackbar snackbar = Snackbar.make(rootLayout, message, Snackbar.LENGTH_LONG);
        TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(color);
        snackbar.show();
    }

    private boolean checkGPSLocationPermission() {
        return ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * If the system says a rationale should be shown (the user declined before), only a toast
     * appears and nothing is requested; otherwise fine location is requested under
     * MY_PERMISSIONS_REQUEST_LOCATION.
     */
    private void requesGPSLocationPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                android.Manifest.permission.ACCESS_FINE_LOCATION)) {
            Toast.makeText(SignUpActivity.this, "map access,Please allow in App Settings for additional functionality.", Toast.LENGTH_LONG).show();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                    MY_PERMISSIONS_REQUEST_LOCATION);
        }

    }


    /**
     * onCreate
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here: views come before listeners, and SettingsUtils.init must precede
        // every SettingsUtils.getInstance call below, including the ones in the permission and
        // location paths.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_up);


        initializeViews();
        initializeListeners();
        SettingsUtils.init(this);
        initData();
        initGoogleSignIn();
        GPSTracker gpsTracker = new GPSTracker(SignUpActivity.this);

        // checkPermissions prompts for missing location permissions and returns false. Only when
        // both are already granted are the device id stored and the location check started now;
        // otherwise the delayed retry below is the next attempt.
        if (checkPermissions()) {
            deviceId = GetImei();

            SettingsUtils.getInstance().putValue("imei", deviceId);

            connectAndCheckLocationSettings();

        }

        // Runs once after SPLASH_TIME, and starts the location check again only when no latitude
        // was stored or it was "0.0", the value a zero fix produces.
        locationRetryRunnable = new Runnable() {
            @Override
            public void run() {
                String currentCTLatlng = SettingsUtils.getInstance().getValue("ct_latitude", "");
                if(currentCTLatlng.equals("") || currentCTLatlng.equals("0.0")){

                    connectAndCheckLocationSettings();
                }
            }
        };


        // The Handler is created on the main thread, so the retry runs on the main thread.
        mHandler = new Handler();
        mHandler.postDelayed(locationRetryRunnable, SPLASH_TIME);

        /* Save toolBooth Alert Pop Up in Pref */

        saveToolBoothAlertInPref();

    }
    public Handler mHandler;
    public Runnable locationRetryRunnable;

    private void saveToolBoothAlertInPref()
    {
        // Both alert flags in the "Roto" preferences are set to true on each onCreate, overwriting
        // any earlier value.
        sharedPref = getSharedPreferences("Roto", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("TollBoothAlert", true);
        editor.commit();

        SharedPreferences.Editor editor1 = sharedPref.edit();
        editor1.putBoolean("AccidentZoneAlert", true);
        editor1.commit();
    }

    @Override
    public void onStart() {
        super.onStart();

    }


    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Used only by showProgressDialog and hideProgressDialog, and kept apart from pDialog.
     */
    public ProgressDialog mProgressDialog;

    /**
     * Handles the screen's onClick events
     *
     * @param v clicked view
     */
    @Override
    public void onClick(View v) {
        // Each branch first calls checkPermissions; if a location permission is missing, that call
        // starts the system prompt and returns false, so the user sees a toast and must tap again
        // after granting.
        switch (v.getId()) {
            case R.id.signup:
                if (checkPermissions()) {

                    deviceId = GetImei();
                    SettingsUtils.getInstance().putValue("imei", deviceId);
                    Intent intent = new Intent(SignUpActivity.this, SignupNameActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(mContext, "Please allow all the permissions", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.logInText:
                if (checkPermissions()) {

                    deviceId = GetImei();
                    SettingsUtils.getInstance().putValue("imei", deviceId);
                    Intent intent2 = new Intent(SignUpActivity.this, LoginActivity.class);
                    startActivity(intent2);
                } else {
                    Toast.makeText(mContext, "Please allow all the permissions", Toast.LENGTH_SHORT).show();
                }
                break;


            case R.id.continueGoogleLay:

                if (checkPermissions()) {
                    deviceId = GetImei();
                    SettingsUtils.getInstance().putValue("imei", deviceId);
                    // Debounce: taps within 3000 ms of the last accepted one are dropped, e.g.
                    // taps at 10000 and 12000 ms elapsed leave only the first. The device id has
                    // already been saved by then.
                    if (SystemClock.elapsedRealtime() - mLastClickTime < 3000) {
                        return;
                    }
                    mLastClickTime = SystemClock.elapsedRealtime();
                    if (Connectivity.isConnected(mContext)) {
                        LogUtil.d(TAG, "continueGoogleLay_Box appears");

                        // A dialog is created only when none was ever assigned; once pDialog holds
                        // an instance, even a dismissed one, no new dialog is shown here.
                        if (pDialog == null) {
                            pDialog = new ProgressDialog(mContext);
                            pDialog.setMessage("Loading..");
                            pDialog.setCancelable(false);
                            pDialog.show();
                        }

                        // Without fine location the request is made and the tap ends, so the
                        // picker opens only on a later tap.
                        if(!checkGPSLocationPermission()) {
                            requesGPSLocationPermission();
                            return;

                        }

                        LogUtil.d(TAG, "Permission grantedAccess location from phone");
                        // A location refresh starts before the picker so that coordinates and city
                        // are being stored while the user signs in.
                        connectAndCheckLocationSettings();

                        // The picker lists only Google accounts and always prompts, even with one
                        // account; its result returns under request code 1002.
                        Intent i = AccountPicker.newChooseAccountIntent(null, null, new String[]{GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE}, true, null, null, null, null);
                        startActivityForResult(i, 1002);

                    } else {
                        showNoInternet(false);
                    }
                } else {
                    Toast.makeText(mContext, "Please allow all the permissions", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.termsService:
                if (checkPermissions()) {

                    deviceId = GetImei();
                    SettingsUtils.getInstance().putValue("imei", deviceId);
                    SettingsUtils.getInstance().putValue("key_policy_terms", "terms");
                    Intent intent3 = new Intent(SignUpActivity.this, TermsPolicy.class);
                    startActivity(intent3);
                } else {
                    Toast.makeText(mContext, "Please allow all the permissions", Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.privacyPolicy:
                if (checkPermissions()) {

                    deviceId = GetImei();
                    SettingsUtils.getInstance().putValue("imei", deviceId);
                    SettingsUtils.getInstance().putValue("key_policy_terms", "policy");
                    Intent intent4 = new Intent(SignUpActivity.this, TermsPolicy.class);
                    startActivity(intent4);
                } else {
                    Toast.makeText(mContext, "Please allow all the permissions", Toast.LENGTH_SHORT).show();
                }
                break;

            // Opens the same account picker as the Google layout, but without the debounce, the
            // progress dialog or the location refresh.
            case R.id.sign_in_button:
                if (checkPermissions()) {
                    deviceId = GetImei();
                    SettingsUtils.getInstance().putValue("imei", deviceId);
                    if (Connectivity.isConnected(this)) {
                        Intent i = AccountPicker.newChooseAccountIntent(null, null, new String[]{GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE}, true, null, null, null, null);
                        startActivityForResult(i, 1002);
                    } else {
                        if (!isFinishing()) {
                            showNoInternet(false);
                        }
                    }

                } else {
                    Toast.makeText(mContext, "Please allow all the permissions", Toast.LENGTH_SHORT).show();
                }
                break;

        }
    }

    /**
     * Getting IMEI
     */
    public String GetImei() {
        // Picks a device identifier in priority order: imei, then Build.SERIAL unless it is
        // Build.UNKNOWN, then ANDROID_ID, else null. Because imei is set to null first, the result
        // comes from the serial or ANDROID_ID.
        LogUtil.d(TAG, "Permission grantedAccess read phone state from mobile");
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        imei = null;

        LogUtil.d(TAG, MessageBuilder.newBuilder("IMEI No : ").append(imei).append("\n").toString());


       // Build.SERIAL is the placeholder Build.UNKNOWN on newer platform versions; that value is
       // skipped for ANDROID_ID.
       serialNumber = Build.SERIAL;
        androidId = Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        LogUtil.d(TAG, MessageBuilder.newBuilder("ANDROID_ID : ").append(androidId).append("\n").toString());

        imsi = null;
        LogUtil.d(TAG, MessageBuilder.newBuilder("IMSI No : ").append(imsi).append("\n").toString());

        // The Wi-Fi MAC address is only logged; it never becomes the returned identifier.
        WifiManager wifiMan = (WifiManager) getApplicationContext().getSystemService(
                Context.WIFI_SERVICE);
        WifiInfo wifiInf = wifiMan.getConnectionInfo();
        String macAddress = wifiInf.getMacAddress();
        if (macAddress != null) {
            LogUtil.d(TAG, MessageBuilder.join("MAC Address : ", macAddress, "\n"));
        } else {
            LogUtil.d(TAG, "MAC Address is not available \n");
        }

        if (imei != null) {

            LogUtil.d(TAG, MessageBuilder.newBuilder("Return: DeviceId : ").append(imei).append("\n").toString());

            return imei;


        } else if (serialNumber != null && !Build.UNKNOWN.equals(serialNumber)) {
            LogUtil.d(TAG, MessageBuilder.newBuilder("ReturnBUILD : ").append(serialNumber).append("\n").toString());

            return serialNumber;

        } else if (androidId != null) {
            LogUtil.d(TAG, MessageBuilder.newBuilder("ReturnANDROID_ID : ").append(androidId).append("\n").toString());

            return androidId;
        } else {
            LogUtil.d(TAG, MessageBuilder.newBuilder("Return: DeviceId : ").append(imei).append("\n").toString());
            return imei;

        }
    }

    /**
     * Shared identifier fields; the initial "0" for imei is replaced on every GetImei call.
     */
    public String serialNumber, androidId, imsi, imei = "0";

    /**
     * Reverse geocodes the given coordinates and returns the third address line
     */
    public String GetAddress(String latitude, String longitude) {
        // The coordinates are parsed from strings, so a non-numeric value throws
        // NumberFormatException to the caller instead of reaching the IOException catch. Geocoder
        // is asked for at most one result.
        Geocoder geocoder = new Geocoder(this, Locale.ENGLISH);
        String result;
        try {
            List<Address> addresses = geocoder.getFromLocation(Double.parseDouble(latitude), Double.parseDouble(longitude), 1);
            if (addresses != null) {
                Address fetchedAddress = addresses.get(0);
                StringBuilder strAddress = new StringBuilder("Address:\n");
                for (int i = 0; i < fetchedAddress.getMaxAddressLineIndex(); i++) {
                    strAddress.append(fetchedAddress.getAddressLine(i));
                    strAddress.append("\n");
                }
                addresses.get(0).getAddressLine(0);
                addresses.get(0).getAddressLine(1);
                result = addresses.get(0).getAddressLine(2);
            } else {
                result = "No Address returned!";
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Geocoder IO failure turns into this fixed text, which contains no comma, so callers
            // never store a city from it.
            result = "Can't get Address!";
        }
        return result;
    }

    /**
     * Reverse geocodes the given coordinates and stores the start place name and address
     */
    public String GetCurrentAddress(String latitude, String longitude) {
        // Needs Singleton mStartPlacesModel to exist already; GetCityAddressTask creates it just
        // before calling this.
        Geocoder geocoder = new Geocoder(this, Locale.ENGLISH);
        String result;
        try {
            List<Address> addresses = geocoder.getFromLocation(Double.parseDouble(latitude), Double.parseDouble(longitude), 1);
            if (addresses != null) {
                Address fetchedAddress = addresses.get(0);
                StringBuilder strAddress = new StringBuilder("Address:\n");
                for (int i = 0; i < fetchedAddress.getMaxAddressLineIndex(); i++) {
                    strAddress.append(fetchedAddress.getAddressLine(i));
                    strAddress.append("\n");
                }
                addresses.get(0).getAddressLine(0);
                result = addresses.get(0).getAddressLine(2);
                String placeName = addresses.get(0).getAddressLine(1);
                // String concatenation with "" turns a missing line into the text "null", which is
                // then stored under "startplace".
                Singleton.getInstance().mStartPlacesModel.mPlaceName = "" + placeName;
                SettingsUtils.getInstance().putValue("startplace", Singleton.getInstance().mStartPlacesModel.mPlaceName);
                String area;
                if (addresses.size() > 0) {
                    String locality = "" + addresses.get(0).getLocality();
                    area = "" + addresses.get(0).getAddressLine(1);
                } else {
                    area = "";
                }
                // The area is never empty here because of the "" + prefix, so mAddress is always
                // overwritten when a result exists.
                if (!area.equals("")) {
                    Singleton.getInstance().mStartPlacesModel.mAddress = area + ", " + result;
                }
                if (Singleton.getInstance().mStartPlacesModel == null) {
                    LogUtil.d("address", "null");
                }
            } else {
                result = "No Address returned!";
            }
        } catch (IOException e) {
            e.printStackTrace();
            result = "Can't get Address!";
        }
        return result;
    }

    /**
     * Handles the overlay permission, account picker and sign-in recovery results
     *
     * @param requestCode int
     * @param resultCode  int
     * @param data        Intent
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Handles every result code in one place: the progress dialog is dismissed whatever the
        // request was.
        LogUtil.d(TAG, "Status :" + requestCode);

        if (pDialog != null) {
            pDialog.dismiss();
        }


        // Codes 1001 (overlay settings), 1002 (account picker) and REQ_SIGN_IN_REQUIRED are
        // handled alike; any result carrying KEY_ACCOUNT_NAME with RESULT_OK starts token
        // retrieval. Code 1000 from the location resolution and all others go to super.
        if (requestCode == 1001 || requestCode == 1002 || requestCode == REQ_SIGN_IN_REQUIRED) {
            if (resultCode == RESULT_OK)// If OK
            {
                String accInfo = (String) data.getExtras().get(AccountManager.KEY_ACCOUNT_NAME);


                if (accInfo != null) {
                    // The button stays disabled while the token is fetched, which blocks a second
                    // flow; it is re-enabled only on RetrieveTokenTask's failure branch.
                    continueGoogleLayout.setEnabled(false);
                    if (ConnectivityReceiver.isConnected()) {
                        // The Account is rebuilt from the picker's name and type extras so that
                        // GoogleAuthUtil receives the exact account chosen.
                        Account account = new Account((String) data.getExtras().get(AccountManager.KEY_ACCOUNT_NAME), (String) data.getExtras().get(AccountManager.KEY_ACCOUNT_TYPE));
                        new RetrieveTokenTask().execute(account); //get TOken
                    }else {
                        if(!isFinishing()) {
                            Connectivity.showNoConnectionDialog(SignUpActivity.this);
                        }
                    }
                }
            }
        }
        else{
            super.onActivityResult(requestCode, resultCode, data);
        }



    }

    private void signIn() {
        // Uses the GoogleSignInApi flow with googleSignInClient, and its result returns under
        // RC_SIGN_IN.
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleSignInClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * RevokeAccess
     */
    private void revokeAccess() {
        Auth.GoogleSignInApi.revokeAccess(googleSignInClient).setResultCallback(
                new ResultCallback<Status>() {
                    @Override
                    public void onResult(@NonNull Status status) {
                    }
                });
    }

    /**
     * hideProgressDialog()
     */
    private void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            // hide keeps the instance, so showProgressDialog can show the same dialog again
            // without rebuilding it.
            mProgressDialog.hide();
        }
    }

    private void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage("Loading...");
            mProgressDialog.setIndeterminate(true);
        }

        mProgressDialog.show();
    }

    /**
     * Shows a non-cancelable message with an "Ok" button that only closes it; nothing is shown
     * while the activity is finishing.
     */
    private void showResultDialogFail(String message) {
        if (!isFinishing()) {
            new AlertDialog.Builder(this)
                    .setMessage(message)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                        }
                    })
                    .setCancelable(false)
                    .show();
        }
    }


    public GoogleApiClient locationApiClient;

    /**
     * Connects the location client and asks the settings API whether high-accuracy location is on.
     * On success it stores the last fix and derives the city; when settings need changing it shows
     * the system resolution dialog. Synchronized so that calls from onCreate, the retry runnable
     * and onClick run one at a time on this instance.
     */
    public synchronized void connectAndCheckLocationSettings() {

        if (locationApiClient != null) {


            locationApiClient.connect();


            // Create the LocationRequest object
            LocationRequest locationRequest = new LocationRequest();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            // 30 * 1000 = 30000 ms desired interval and 5 * 1000 = 5000 ms fastest; the request is
            // only used to describe what the settings check must satisfy.
            locationRequest.setInterval(30 * 1000);
            locationRequest.setFastestInterval(5 * 1000);

            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                    .addLocationRequest(locationRequest);
            builder.setAlwaysShow(true); //this is the key ingredient to show dialog always when GPS is off

            PendingResult<LocationSettingsResult> result =
                    LocationServices.SettingsApi.checkLocationSettings(locationApiClient, builder.build());

            result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult(@NonNull LocationSettingsResult result) {
                    final Status status = result.getStatus();
                    final LocationSettingsStates state = result.getLocationSettingsStates();
                    switch (status.getStatusCode()) {
                        // Either fine or coarse permission is enough to continue; with neither,
                        // the callback returns without storing anything.
                        case LocationSettingsStatusCodes.SUCCESS:
                            // All location settings are satisfied. The client can initialize location
                            // requests here.
                            if (ContextCompat.checkSelfPermission(SignUpActivity.this,
                                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                                    && ContextCompat.checkSelfPermission(SignUpActivity.this,
                                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                return;
                            }
                            currentLocation = LocationServices.FusedLocationApi.getLastLocation(
                                    locationApiClient);

                            if (currentLocation != null) {
                                LogUtil.d(TAG, MessageBuilder.newBuilder("Current lat::").append(String.valueOf(currentLocation.getLatitude())).toString());
                                LogUtil.d(TAG, "Current lng::" + String.valueOf(currentLocation.getLongitude()));


                                Singleton.getInstance().mstartCurrentLocation = currentLocation;
                                // Coordinates are stored as decimal strings; GetCityAddressTask
                                // and the retry runnable read them back from "ct_latitude" and
                                // "ct_longitude".
                                SettingsUtils.getInstance().putValue("ct_latitude", String.valueOf(currentLocation.getLatitude()));
                                SettingsUtils.getInstance().putValue("ct_longitude", String.valueOf(currentLocation.getLongitude()));

                                try {
                                    String currentCTLatlng = SettingsUtils.getInstance().getValue("ct_latitude", "");
                                    String currentCTLonglng = SettingsUtils.getInstance().getValue("ct_longitude", "");

                                    // Geocoding here runs synchronously inside the result
                                    // callback, which is why any exception is caught around it.
                                    String address = GetAddress(String.valueOf(currentLocation.getLatitude()), String.valueOf(currentLocation.getLongitude()));
                                    // In practice only the comma test decides: an address "A, B"
                                    // stores "A" as city, while "Can't get Address!" has no comma
                                    // and stores nothing.
                                    if ((!address.equals("") || !address.equals("Can't get Address!")) && address.contains(",")) {
                                        String city = address.split(",")[0];
                                        SettingsUtils.getInstance().putValue("city", city);

                                        LogUtil.d(TAG, "address:::" + address);
                                    }
                                    // The background task repeats the lookup to build the start
                                    // place in Singleton and may write the city again in its
                                    // onPostExecute.
                                    new GetCityAddressTask().execute();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } else {

                                LogUtil.d(TAG, "address:::No location detected");
                            }


                            break;
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            // Location settings are not satisfied. But could be fixed by showing the user
                            // a dialog.
                            try {
                                // Show the dialog by calling startResolutionForResult().
                                status.startResolutionForResult(
                                        SignUpActivity.this,
                                        1000);
                            } catch (IntentSender.SendIntentException e) {
                                // Ignore the error.
                            }
                            break;
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // googleSignInClient is connected only when it is non-null; it is separate from
        // locationApiClient.
        if (googleSignInClient != null) {
            googleSignInClient.connect();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if (googleSignInClient != null && googleSignInClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleSignInClient, (LocationListener) this);

            googleSignInClient.disconnect();
        }

    }

    /**
     * Last known fix, written by onConnected and the settings callback and read by
     * GetCityAddressTask; it stays null when the fused provider has no fix.
     */
    public Location currentLocation;

    /**
     * This callback is called when the Google API Client is successfully connected.
     * This should initiate retrieval of the location.
     */
    @Override
    public void onConnected(Bundle connectionHint) {

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        currentLocation = LocationServices.FusedLocationApi.getLastLocation(
                locationApiClient);

        if (currentLocation != null) {
            LogUtil.d(TAG, MessageBuilder.newBuilder("Current lat::").append(String.valueOf(currentLocation.getLatitude())).toString());
            LogUtil.d(TAG, "Current lng::" + String.valueOf(currentLocation.getLongitude()));


            Singleton.getInstance().mstartCurrentLocation = currentLocation;
            SettingsUtils.getInstance().putValue("ct_latitude", String.valueOf(currentLocation.getLatitude()));
            SettingsUtils.getInstance().putValue("ct_longitude", String.valueOf(currentLocation.getLongitude()));

            try {
                String currentCTLatlng = SettingsUtils.getInstance().getValue("ct_latitude", "");
                String currentCTLonglng = SettingsUtils.getInstance().getValue("ct_longitude", "");

                String address = GetAddress(String.valueOf(currentLocation.getLatitude()), String.valueOf(currentLocation.getLongitude()));
                if ((!address.equals("") || !address.equals("Can't get Address!")) && address.contains(",")) {
                    String city = address.split(",")[0];
                    SettingsUtils.getInstance().putValue("city", city);

                    LogUtil.d(TAG, "address:::" + address);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Unlike the settings callback, the background task is started outside the try, so it
            // still runs when the synchronous geocoding threw.
            new GetCityAddressTask().execute();

        } else {

            LogUtil.d(TAG, "address:::No location detected");
        }

    }

    /**
     * Connection failures are not acted on; the delayed retry from onCreate is the only further
     * attempt, and it runs only while no latitude is stored.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {

    }

    @Override
    public void onConnectionSuspended(int cause) {
        // The connection to Google Play services was lost for some reason.

        LogUtil.i(TAG, "Connection suspended");
    }

    @Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
		switch(requestCode){
			case MY_PERMISSIONS_REQUEST_READPHONESTATE:
				Runnable readRunnable=new Runnable() {
					@Override
					public void run() {
						LogUtil.d(TAG, grantResults.length == 2 && grantResults[1] == PackageManager.PERMISSION_GRANTED ? "Location::Permission Granted, Now you can access read ph data." : "Location::Permission Denied, You cannot access read ph data.");
					}
				};
				runOnUiThread(readRunnable);

				break;

			case MY_PERMISSIONS_REQUEST_LOCATION:
				Runnable locationRunnable=new Runnable() {
					@Override
					public void run() {
						LogUtil.d(TAG,grantResults.length == 1
                                && grantResults[0] == PackageManager.PERMISSION_GRANTED ?"Location::Permission Granted, Now you can access ext data.":"Location::Permission Denied, You cannot access ext data.");

					}
				};
				runOnUiThread(locationRunnable);


				break;
			case  PERMISSION_WExternalStorage_REQUEST_CODE:
				Runnable wExternalStorageRunnable=new Runnable() {
					@Override
					public void run() {
						LogUtil.d(TAG,grantResults.length == 3
                                && grantResults[2] == PackageManager.PERMISSION_GRANTED ?"Location::Permission Granted, Now you can access ext data.":"Location::Permission Denied, You cannot access ext data.");

					}
				};
				runOnUiThread(wExternalStorageRunnable);
				break;
			case REQUEST_ID_MULTIPLE_PERMISSIONS:
				Runnable idMultiplePermissionRunnable=new Runnable() {
					@Override
					public void run() {
						LogUtil.d(TAG,grantResults.length == 1
                                && grantResults[0] == PackageManager.PERMISSION_GRANTED ?"Location::Permission Granted, Now you can access ext data.":"Location::Permission Denied, You cannot access ext data.");

					}
				};
				runOnUiThread(idMultiplePermissionRunnable);

				break;


		}
	}

    /**
     * Both location permissions are requested together by checkPermissions; the rest of the code
     * accepts either one as sufficient when reading the location.
     */
    public String[] locationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * Returns true only when fine and coarse location are both granted; otherwise it starts an
     * asynchronous system prompt for the missing ones under REQUEST_ID_MULTIPLE_PERMISSIONS and
     * returns false straight away.
     */
    private boolean checkPermissions() {
        List<String> listPermissionsNeeded = new ArrayList<>();

        for (String permission : locationPermissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(permission);
            }
        }

        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(SignUpActivity.this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        }else {



            return true;
        }

    }

    @Override
    public void onBackPressed() {
        // super finishes this activity, and then the home screen is launched, so the app moves to
        // the background rather than returning to an earlier screen.
        super.onBackPressed();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Below API 23 overlay drawing needs no grant and true is returned. Otherwise, when it is not
     * granted, the system settings page for this package opens under request code 1001 and false
     * is returned.
     */
    public boolean checkDrawOverlayPermission() {
        /** check if we already  have permission to draw over other apps */
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (!Settings.canDrawOverlays(this)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse(MessageBuilder.newBuilder("package:").append(getPackageName()).toString()));
            startActivityForResult(intent, 1001);
            return false;
        }

        return true;
    }

    /**
     * Opens the general overlay settings page without a package URI and without waiting for a
     * result; nothing happens below API 23.
     */
    public void initDrawOverLayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(SignUpActivity.this)) {
                Intent myIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                startActivity(myIntent);
            }
        }
    }
}
