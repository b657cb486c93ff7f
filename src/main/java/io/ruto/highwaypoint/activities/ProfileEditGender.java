/*
 * Lets the user pick a gender from two radio buttons and send it to the server. onCreate reads the
 * user id and stored gender from SettingsUtils and pre-checks the matching button; cGender keeps
 * the stored value while mGender tracks the current choice. The update button finishes at once
 * when the checked button matches cGender. Otherwise it shows a progress dialog and calls
 * updateGender, which sends user_id and gender under API_UPDATE_GENDER. The reply arrives in
 * onControlSuccess, which saves the gender on status 1 and closes the screen for every status
 * except 5.
 */
package io.ruto.highwaypoint.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import io.ruto.highwaypoint.R;
import io.ruto.highwaypoint.network.core.RutoControllerListener;
import io.ruto.highwaypoint.network.core.RutoNetworkController;
import io.ruto.highwaypoint.network.jsonmodel.AlertDataModelJs;
import io.ruto.highwaypoint.utils.Connectivity;
import io.ruto.highwaypoint.utils.SessionExpired;
import io.ruto.highwaypoint.utils.SettingsUtils;

public class ProfileEditGender extends AppCompatActivity implements View.OnClickListener, RutoControllerListener {
    /**
     * These exact strings are sent as the gender value and are compared case-sensitively with
     * cGender in onClick.
     */
    public static final String MALE = "Male";
    public static final String FEMALE = "Female";
    // Layout Views
    public LinearLayout genderLayout;
    public Button updateButton;
    public TextView titleView;
    public RadioButton mMRadio, mFRadio;
    public ImageView backImage;
    /**
     * Filled from the last API_UPDATE_GENDER reply; they start null.
     */
    public String status, message;
    public String mGender;
    public String cGender;
    public String mUser_id;
    public ProgressDialog progressDialog;

    /**
     * Expects progressDialog to have been created by showDialog first.
     */
    public void cancelDialog() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.profileBack:
                finish();
                break;

            case R.id.ProfileUpdateBtn:

                // With neither button checked, a toast asks for a choice and the screen stays
                // open.
                if (!(mMRadio.isChecked()) && !(mFRadio.isChecked())) {
                    Toast.makeText(ProfileEditGender.this, R.string.emptygender, Toast.LENGTH_SHORT).show();
                } else if ((mMRadio.isChecked()) && (cGender.equals(MALE))) {
                    // The checked button matches the stored gender, so the screen closes without a
                    // request.
                    finish();
                } else if ((mFRadio.isChecked()) && (cGender.equals(FEMALE))) {
                    finish();
                } else {
                    // A changed choice is sent only when online; otherwise a no-connection dialog
                    // is shown and nothing is sent.
                    if (Connectivity.isConnected(this)) {
                        showDialog();
                        // Background work to update profile details on server
                        updateGender();
                    } else {
                        Connectivity.showNoConnectionDialog(this);
                    }
                }
                break;

            case R.id.profile_m_gender:
                // Both buttons are set by hand so that exactly one stays checked, and mGender
                // takes the value updateGender will send.
                mMRadio.setChecked(true);
                mFRadio.setChecked(false);
                mGender = MALE;
                break;

            case R.id.profile_f_gender:
                mMRadio.setChecked(false);
                mFRadio.setChecked(true);
                mGender = FEMALE;
                break;


        }
    }

    @Override
    public void onControlFail(int requestCode, Bundle data, String errorCode, String message, boolean isInternetProblem) {
        // The dialog is dismissed for any failing request code, while the error toast is limited
        // to API_UPDATE_GENDER.
        cancelDialog();
        if (requestCode == RutoNetworkController.API_UPDATE_GENDER) {
            //showing an error toast message
            Toast.makeText(getApplicationContext(), R.string.errormsgs, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onControlSuccess(int requestCode, Bundle data, Object resultObject) {
        if (requestCode == RutoNetworkController.API_UPDATE_GENDER) {
            // The cast expects the controller to return an AlertDataModelJs for this request code;
            // the status becomes a string for the literal comparisons.
            AlertDataModelJs genderModels = (AlertDataModelJs) resultObject;
            status = "" + genderModels.status;
            message = genderModels.msg;
            if (status.equals("1")) {
                Toast.makeText(ProfileEditGender.this, message, Toast.LENGTH_SHORT).show();
                SettingsUtils settingsUtils = SettingsUtils.getInstance();
                // The gender is stored with putServiceValues rather than putValue, using mGender,
                // the choice that was sent.
                settingsUtils.putServiceValues("gender", mGender);

            } else if (status.equals("5")) {
                // Status 5 dismisses the dialog itself and returns before the final finish,
                // leaving the session dialog over this screen.
                cancelDialog();
                SessionExpired session = new SessionExpired();
                session.showSessionDialog(message, ProfileEditGender.this);
                return;
            } else {
                Toast.makeText(ProfileEditGender.this, message, Toast.LENGTH_SHORT).show();
            }
            // All other statuses, success or not, dismiss the dialog and close the screen.
            cancelDialog();
            finish();
        }
    }

    /**
     * Sends the stored user id and mGender. mGender must already hold the selection, set either in
     * onCreate or by a radio click.
     */
    private void updateGender() {
        Bundle data = new Bundle();
        data.putString("user_id", mUser_id);
        data.putString("gender", mGender);
        RutoNetworkController controller = new RutoNetworkController(this);
        controller.request(RutoNetworkController.API_UPDATE_GENDER, this, data, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_edit_activities);
        SettingsUtils.init(this);
        genderLayout = (LinearLayout) findViewById(R.id.profileGenderLayout);
        updateButton = (Button) findViewById(R.id.ProfileUpdateBtn);
        titleView = (TextView) findViewById(R.id.profileTitle);
        backImage = (ImageView) findViewById(R.id.profileBack);
        mMRadio = (RadioButton) findViewById(R.id.profile_m_gender);
        mFRadio = (RadioButton) findViewById(R.id.profile_f_gender);

        titleView.setText("Select Gender");
        genderLayout.setVisibility(View.VISIBLE);

        updateButton.setOnClickListener(this);
        backImage.setOnClickListener(this);
        mMRadio.setOnClickListener(this);
        mFRadio.setOnClickListener(this);

        // Both gender fields start from the same stored value. cGender stays fixed as the baseline
        // compared in onClick, while mGender follows radio clicks.
        SettingsUtils settingsUtils = SettingsUtils.getInstance();
        mUser_id = settingsUtils.getValue("id", "");
        mGender = settingsUtils.getValue("gender", "");
        cGender = settingsUtils.getValue("gender", "");

        // Only when a gender is stored does the title switch to edit mode. A value equal to Male,
        // ignoring case, checks the male button; any other non-empty value checks the female
        // button. With none stored, both buttons stay unchecked.
        if (!(mGender).isEmpty() || !(mGender).equals("")) {
            titleView.setText("Edit Gender");
            if (mGender.equalsIgnoreCase(MALE)) {
                mMRadio.setChecked(true);
            } else {
                mFRadio.setChecked(true);
            }
        }

    }

    /**
     * Each call makes a new dialog that the user cannot cancel; the network callbacks are what
     * dismiss it.
     */
    public void showDialog() {
        progressDialog = new ProgressDialog(ProfileEditGender.this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.getWindow().setGravity(Gravity.CENTER);
        progressDialog.show();
    }
}
