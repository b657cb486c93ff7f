/*
 * Lets the user edit their first and last name. onCreate loads both stored names into their
 * fields. The update button requires each trimmed field to be non-empty. If either raw text
 * differs from its stored name and the device is online, it hides the keyboard, shows a progress
 * dialog and sends both names with the user id under API_EDIT_NAME. RutoNetworkController reports
 * to onControlSuccess or onControlFail, and both dismiss the dialog; on status 1 the names are
 * saved to SettingsUtils, and unchanged names close the screen without a request.
 */
package io.ruto.highwaypoint.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import io.ruto.highwaypoint.Model.EditProfileModel;
import io.ruto.highwaypoint.R;
import io.ruto.highwaypoint.network.core.RutoControllerListener;
import io.ruto.highwaypoint.network.core.RutoNetworkController;
import io.ruto.highwaypoint.utils.Connectivity;
import io.ruto.highwaypoint.utils.LogUtil;
import io.ruto.highwaypoint.utils.SessionExpired;
import io.ruto.highwaypoint.utils.SettingsUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This activity used for editing user Name
 *
 */
public class ProfileEditName extends AppCompatActivity implements View.OnClickListener, RutoControllerListener {

    public static final String TAG = "ProfileEditName";
    public static final String TAG_STATUS = "status";
    public static final String TAG_MSG = "msg";
    public static ArrayList<HashMap<String, String>> ProfileHashmap;
    // Layout Views
    public LinearLayout nameLayout;

    public TextView titleView;
    public ImageView backImage;
    public EditText firstNameField, lastNameField;
    public Button updateButton;
    public ProgressDialog progressDialog;
    /**
     * newFirstName and newLastName hold what was last sent or saved; currentFirstName and
     * currentLastName are the stored baseline read in onCreate.
     */
    public String newFirstName, newLastName,
            currentFirstName, currentLastName;

    /**
     * Replaced by each API_EDIT_NAME reply; the defaults remain until one arrives.
     */
    public String status = "0";
    public String message = "Error updating data";

    /**
     * This Method used for editText focus
     *
     * @param view
     */
    private void requestFocus(View view) {
        // The soft-input mode is changed only when the view accepted focus, so the keyboard opens
        // on the field with the error.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Sends the field text as typed, without trimming, so leading or trailing spaces reach the
     * server even though validation trims before checking for emptiness. The user id is read with
     * an empty default.
     */
    private void updateProfileName() {
        newFirstName = firstNameField.getText().toString();
        newLastName = lastNameField.getText().toString();
        SettingsUtils settingsUtils = SettingsUtils.getInstance();
        String userId = settingsUtils.getValue("id", "");

        Bundle data = new Bundle();
        data.putString("first_name", newFirstName);
        data.putString("last_name", newLastName);
        data.putString("user_id", userId);
        RutoNetworkController controller = new RutoNetworkController(this);
        // This activity is the listener, so the reply returns through onControlSuccess or
        // onControlFail with API_EDIT_NAME.
        controller.request(RutoNetworkController.API_EDIT_NAME, this, data, false);
    }

    private boolean validateFirstName() {
        // Whitespace-only input counts as empty: "  " trims to "" and fails.
        if (firstNameField.getText().toString().trim().isEmpty()) {
            firstNameField.setError(getString(R.string.err_msg_name));
            requestFocus(firstNameField);
            return false;
        }
        return true;
    }

    private boolean validateLastName() {
        // Same rule as the first name, with its own error text on the last-name field.
        if (lastNameField.getText().toString().trim().isEmpty()) {
            lastNameField.setError(getString(R.string.err_msg_lastname));
            requestFocus(lastNameField);
            return false;

        }
        return true;
    }

    /**
     * This method is used for remove dialog from main Activity
     */
    public void cancelDialog() {
        // progressDialog must already exist from showDialog.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        InputMethodManager imm;
        switch (view.getId()) {

            case R.id.ProfileUpdateBtn:

                // The first name is checked first; if it fails, the last name is not checked, so
                // only one error shows at a time.
                if (!validateFirstName()) {
                    return;
                } else if (!validateLastName()) {
                    return;
                } else if (!(firstNameField.getText().toString().equals(currentFirstName)) ||
                        !(lastNameField.getText().toString().equals(currentLastName))) {

                    // A change in either name is enough to send both. The break keeps the update
                    // case from falling into finish, so the screen waits for the reply.
                    if (Connectivity.isConnected(this)) {
                        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(firstNameField.getWindowToken(), 0);
                        showDialog();
                        // Background work to update name data on server
                        updateProfileName();
                    } else {
                        Connectivity.showNoConnectionDialog(this);
                    }
                    break;
                }
                // Both names unchanged: the keyboard is hidden and control falls through to the
                // back case, which closes the screen.
                imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(firstNameField.getWindowToken(), 0);
            case R.id.profileBack:
                finish();
                break;
        }
    }

    /**
     * Failures dismiss the dialog and show an error toast. The screen stays open.
     */
    @Override
    public void onControlFail(int requestCode, Bundle data, String errorCode, String message, boolean isInternetProblem) {
        // Runs for any request code, unlike onControlSuccess, which checks it.
        cancelDialog();
        Toast.makeText(getApplicationContext(), R.string.errormsgs, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onControlSuccess(int requestCode, Bundle data, Object resultObject) {
        // The raw result is logged before the request code is checked.
        LogUtil.d(TAG, "onControlSuccess() resultObject: " + resultObject);
        if (requestCode == RutoNetworkController.API_EDIT_NAME) {
            EditProfileModel editProfileModel = (EditProfileModel) resultObject;
            status = "" + editProfileModel.status;
            message = editProfileModel.msg;

            // The dialog is dismissed before branching, so the session dialog below appears
            // without it.
            cancelDialog();
            if (status.equals("1")) {
                Toast.makeText(ProfileEditName.this, message, Toast.LENGTH_SHORT).show();
                // The saved values are re-read from the fields without trimming, matching what
                // updateProfileName sent.
                newFirstName = firstNameField.getText().toString();
                newLastName = lastNameField.getText().toString();

                SettingsUtils settingsUtils = SettingsUtils.getInstance();
                settingsUtils.putValue("first_name", newFirstName);
                settingsUtils.putValue("last_name", newLastName);

            } else if (status.equals("3") || status.equals("0") || status.equals("2")) {
                Toast.makeText(ProfileEditName.this, message, Toast.LENGTH_SHORT).show();
            } else if (status.equals("5")) {
                // Status 5 returns before finish, so the session dialog stays over this screen;
                // every other status closes the screen after its toast.
                SessionExpired session = new SessionExpired();
                session.showSessionDialog(message, ProfileEditName.this);
                return;
            } else {
                Toast.makeText(ProfileEditName.this, message, Toast.LENGTH_SHORT).show();
            }
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_edit_activities);
        nameLayout = (LinearLayout) findViewById(R.id.profileNameLayout);
        firstNameField = (EditText) findViewById(R.id.profile_firstname);
        lastNameField = (EditText) findViewById(R.id.profile_lastname);
        updateButton = (Button) findViewById(R.id.ProfileUpdateBtn);
        titleView = (TextView) findViewById(R.id.profileTitle);
        backImage = (ImageView) findViewById(R.id.profileBack);

        nameLayout.setVisibility(View.VISIBLE);
        titleView.setText("Edit Name");
        updateButton.setOnClickListener(this);
        backImage.setOnClickListener(this);

        ProfileHashmap = new ArrayList<>();

        // init must come before the getInstance calls; missing names default to empty fields.
        SettingsUtils.init(this);
        currentFirstName = SettingsUtils.getInstance().getValue("first_name", "");
        currentLastName = SettingsUtils.getInstance().getValue("last_name", "");

        firstNameField.setText(currentFirstName);
        lastNameField.setText(currentLastName);

    }


    /**
     * Each call makes a new dialog that the user cannot cancel, so only the network callbacks
     * dismiss it.
     */
    public void showDialog() {
        progressDialog = new ProgressDialog(ProfileEditName.this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.getWindow().setGravity(Gravity.CENTER);
        progressDialog.show();

    }

}
