/*
 * Lets the user add or change a mobile number, using an AsyncTask that calls ServiceHandler
 * directly. onCreate loads the stored number into the field and titles the screen "Add" or "Edit"
 * depending on whether one exists. The update button validates the number and, when online, runs
 * EditProfileMobileJsonData. Its onPreExecute shows a progress dialog and captures the number;
 * doInBackground puts it in the request path and parses the JSON reply into the outer status and
 * message fields; onPostExecute dismisses the dialog and reacts to the returned status. A status
 * of 1 also copies the returned profile into MobileHashmap and SettingsUtils before the screen
 * closes.
 */
package io.ruto.highwaypoint.activities;

import shared.support.common.helpers.MessageBuilder;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import io.ruto.highwaypoint.JsonWebservice.ServiceHandler;
import io.ruto.highwaypoint.R;
import io.ruto.highwaypoint.utils.Connectivity;
import io.ruto.highwaypoint.utils.LogUtil;
import io.ruto.highwaypoint.utils.SessionExpired;
import io.ruto.highwaypoint.utils.SettingsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity used for editing user Mobile no
 *
 */
public class ProfileEditMobile extends AppCompatActivity implements View.OnClickListener {

    public static final String TAG = "ProfileEditMobile";
    public static final String TAG_STATUS = "status";
    public static final String TAG_MSG = "msg";
    /**
     * A static list, recreated in onCreate; each status-1 reply that carries a data object appends
     * one map of profile fields.
     */
    public static ArrayList<HashMap<String, String>> MobileHashmap;
    public ProgressDialog progressDialog;
    // Layout Views
    public LinearLayout mobileLayout;
    public TextView titleView;
    public ImageView backImage;
    public EditText mobileField;
    public Button updateButton;
    /**
     * newMobile is the raw field text captured on the UI thread in onPreExecute and read by
     * doInBackground; currentMobile is the stored number loaded in onCreate.
     */
    public String newMobile, currentMobile;

    /**
     * Shared between the background task and the UI thread: doInBackground writes them and
     * onPostExecute reads them. Both keep their previous values when a reply is null or fails to
     * parse.
     */
    public String status = "0";
    public String message = "Error updating data";

    /**
     * This Method used for editText focus
     *
     * @param view
     */
    private void requestFocus(View view) {
        // The soft-input mode is changed only when the view accepted focus, which forces the
        // keyboard visible for correction.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * This method used for mobile number validation
     *
     * @return true if the mobile number is valid
     */
    private boolean validateMobileNum() {
        String mobile = mobileField.getText().toString().trim();

        // An empty number gets the missing-number error. Otherwise the trimmed text must be at
        // least 10 characters long: "98765 4321" (10 characters including the space) passes, while
        // "987654321" (9) fails. Only the length is checked.
        if (mobile.isEmpty()) {
            mobileField.setError(getString(R.string.err_msg_mobile));
            requestFocus(mobileField);
            return false;
        }

        if (mobileField.getText().toString().trim().length() < 10) {
            mobileField.setError(getString(R.string.err_mobile));
            requestFocus(mobileField);
            return false;
        } else {
            return true;
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.ProfileUpdateBtn:

                // No comparison with currentMobile is made here, so an unchanged valid number is
                // still sent.
                if (!validateMobileNum()) {
                    return;
                } else if (Connectivity.isConnected(this)) {
                    // Background work to update mobile data on server
                    new EditProfileMobileJsonData().execute();
                } else {
                    Connectivity.showNoConnectionDialog(this);
                }
                break;

            case R.id.profileBack:
                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_edit_activities);
        mobileLayout = (LinearLayout) findViewById(R.id.profileMobileLayout);
        EditText mCode = (EditText) findViewById(R.id.profile_phoneCode);
        mobileField = (EditText) findViewById(R.id.profile_mobilenum);
        updateButton = (Button) findViewById(R.id.ProfileUpdateBtn);
        titleView = (TextView) findViewById(R.id.profileTitle);
        backImage = (ImageView) findViewById(R.id.profileBack);

        mobileLayout.setVisibility(View.VISIBLE);
        titleView.setText("Add Phone Number");
        updateButton.setOnClickListener(this);
        backImage.setOnClickListener(this);
        // The static list starts empty each time the activity is created.
        MobileHashmap = new ArrayList<>();

        SettingsUtils.init(this);
        // init must run before getInstance. With the empty default, the title stays "Add Phone
        // Number" and the field starts blank.
        currentMobile = SettingsUtils.getInstance().getValue("mobile", "");

        if (!(currentMobile).isEmpty()) {
            titleView.setText("Edit Phone Number");
        }
        mobileField.setText(currentMobile);

    }

    /**
     * It is an asynctask to send the user input details to server
     */
    public class EditProfileMobileJsonData extends AsyncTask<Void, Void, String> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread, so the dialog is shown and the field is read
            // before doInBackground starts. The captured text is not trimmed, unlike the text
            // validateMobileNum checked.
            progressDialog = new ProgressDialog(ProfileEditMobile.this);
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setGravity(Gravity.CENTER);
            progressDialog.show();
            newMobile = mobileField.getText().toString();

        }

        @Override
        public String doInBackground(Void... arg0) {

            try {
                // Creating service handler class instance
                ServiceHandler sh = new ServiceHandler();
                ArrayList params = new ArrayList<>();
                String providerId = SettingsUtils.getInstance().getValue("id", "");
                // The id and number are joined into the URL path: id 42 and 9876543210 give the
                // suffix "42/9876543210", appended to SettingsUtils.EditProfileMobile. The params
                // list stays empty.
                String pid = providerId + "/" + newMobile;

                // Making a request to url and getting response
                String jsonStr = sh.makeServiceCall(SettingsUtils.EditProfileMobile + pid, 1, params);

                LogUtil.d(TAG, "result::" + jsonStr);
                // A null reply is only logged and leaves status and message as they were.
                if (jsonStr != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(jsonStr.trim());
                        Iterator<String> iterator = jsonObj.keys();

                        // getString throws JSONException when status is missing; the inner catch
                        // logs it, and the previous status is returned.
                        status = jsonObj.getString(TAG_STATUS);

                        if (status.equals("1")) {
                            message = jsonObj.getString(TAG_MSG);
                            // Keys are walked to find "data", and only that key is used. Its
                            // object must carry every listed field; otherwise getString throws,
                            // and neither the map nor the settings below are written.
                            while (iterator.hasNext()) {
                                String currentDynamicKey = iterator.next();
                                if (currentDynamicKey.equals("data")) {
                                    HashMap<String, String> map = new HashMap<>();
                                    JSONObject jsonObject = (JSONObject) jsonObj.get(currentDynamicKey);

                                    map.put("id", jsonObject.getString("id"));
                                    map.put("first_name", jsonObject.getString("first_name"));
                                    map.put("last_name", jsonObject.getString("last_name"));
                                    map.put("email", jsonObject.getString("email"));
                                    map.put("mobile", jsonObject.getString("mobile"));
                                    map.put("city", jsonObject.getString("city"));
                                    map.put("state", jsonObject.getString("state"));
                                    map.put("pin_code", jsonObject.getString("pin_code"));
                                    map.put("image", jsonObject.getString("image"));
                                    map.put("address", jsonObject.getString("address"));
                                    map.put("status", jsonObject.getString("status"));
                                    map.put("confirmed", jsonObject.getString("confirmed"));
                                    map.put("role", jsonObject.getString("role"));
                                    MobileHashmap.add(map);

                                    // Seven of the fields are saved to settings; pin_code, image,
                                    // address, status, confirmed and role are kept only in the
                                    // map.
                                    SettingsUtils settingsUtils = SettingsUtils.getInstance();
                                    settingsUtils.putValue("id", jsonObject.getString("id"));
                                    settingsUtils.putValue("first_name", jsonObject.getString("first_name"));
                                    settingsUtils.putValue("last_name", jsonObject.getString("last_name"));
                                    settingsUtils.putValue("email", jsonObject.getString("email"));
                                    settingsUtils.putValue("mobile", jsonObject.getString("mobile"));
                                    settingsUtils.putValue("city", jsonObject.getString("city"));
                                    settingsUtils.putValue("state", jsonObject.getString("state"));
                                }
                            }
                        } else if (status.equals("0")) {
                            message = jsonObj.getString(TAG_MSG);
                        } else if (status.equals("2")) {
                            // For status 2, msg is first read as a string and then as an object.
                            // When its text contains "mobile", the first entry of its mobile array
                            // becomes the message, though onPostExecute shows a fixed text for
                            // this status.
                            message = jsonObj.getString(TAG_MSG);

                            JSONObject jsonObject1 = jsonObj.getJSONObject("msg");
                            if (jsonObject1.toString().contains("mobile")) {
                                JSONArray jsonArray = jsonObject1.getJSONArray("mobile");
                                if (jsonArray.length() > 0) {
                                    message = (String) jsonArray.get(0);
                                }
                            }
                        } else if (status.equals("5")) {
                            message = jsonObj.getString(TAG_MSG);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    LogUtil.e(TAG, "ServiceHandlerCouldn't get any data from the url");
                }

            } catch (Exception e) {

                // Any other failure, including one raised by the request itself, is logged, and
                // the current status is returned.
                MessageBuilder.logException(e, MessageBuilder.start("InputStream"), TAG);
            }
            // The value returned is the outer status field, so onPostExecute receives either the
            // parsed code or the value left from before.
            return status;
        }

        @Override

        public void onPostExecute(String status) {

            // The dialog is closed before any outcome is handled.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // Only status 1 closes the screen. Status 0 shows the server message, 2 a fixed
            // duplicate-number text, 5 the session dialog, and any other value a generic error;
            // all of these leave the screen open for another try.
            if (status.equals("1")) {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                finish();
            } else if (status.equals("0")) {
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
            } else if (status.equals("2")) {
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), "The mobile has already been taken.", Toast.LENGTH_LONG).show();
            } else if (status.equals("5")) {
                progressDialog.dismiss();
                SessionExpired session = new SessionExpired();
                session.showSessionDialog(message, ProfileEditMobile.this);
            } else {
                Toast.makeText(getApplicationContext(), R.string.errormsgs, Toast.LENGTH_LONG).show();
            }
        }

    }

}
