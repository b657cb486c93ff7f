/*
 * Lets the user change the account email. onCreate loads the stored email into the field. The
 * update button validates the trimmed text; if the text differs from the stored value and the
 * device is online, it shows a non-cancelable progress dialog and sends the email through
 * RutoNetworkController under API_EDIT_EMAIL. This activity is the listener, so the reply returns
 * to onControlSuccess or onControlFail, and both dismiss that dialog; showDialog must therefore
 * run before the request. On a status of 1 the new email is written to SettingsUtils under
 * "email", and the status and message fields keep the last reply.
 */
package io.ruto.highwaypoint.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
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
import io.ruto.highwaypoint.utils.SessionExpired;
import io.ruto.highwaypoint.utils.SettingsUtils;

/**
 * This activity used for editing user Email
 *
 */
public class ProfileEditEmail extends AppCompatActivity implements View.OnClickListener, RutoControllerListener {

    public static final String TAG = "ProfileEditEmail";
    public static final String TAG_STATUS = "status";
    public static final String TAG_MSG = "msg";
    // Layout Views
    public LinearLayout emailLayout;
    public EditText emailField;
    public Button updateButton;
    public TextView titleView;
    public ImageView backImage;

    public ProgressDialog progressDialog;
    /**
     * newEmail is the value sent and later saved; currentEmail is the stored email read in
     * onCreate and is the baseline for deciding whether an update is needed.
     */
    public String newEmail, currentEmail;

    /**
     * Overwritten from each edit-email reply in onControlSuccess; these initial values remain only
     * until the first reply arrives.
     */
    public String status = "0";
    public String message = "Error updating data";

    /**
     * This method used for email validation
     *
     * @param email the email address to check
     * @return true if the email is not empty and well formed
     */
    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * This method moves focus to the given view and shows the keyboard
     *
     * @param view the view to focus
     */
    private void requestFocus(View view) {
        // The soft-input mode is changed only when the view actually accepted focus, so the
        // keyboard is forced visible for this window only in that case.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * This method is used for updating email to server
     */
    private void updateProfileEmail() {
        // The trimmed field text is what gets sent, the same text that validation checks.
        newEmail = emailField.getText().toString().trim();
        SettingsUtils settingsUtils = SettingsUtils.getInstance();
        // The user id comes from stored settings, read with an empty-string default.
        String providerId = settingsUtils.getValue("id", "");

        Bundle data = new Bundle();
        data.putString("emailid", newEmail);
        data.putString("user_id", providerId);
        RutoNetworkController controller = new RutoNetworkController(this);
        // Passing this activity as listener routes the reply to onControlSuccess or onControlFail
        // with API_EDIT_EMAIL as the request code.
        controller.request(RutoNetworkController.API_EDIT_EMAIL, this, data, false);
    }

    /**
     * This method is used for validating whether the email is correct or not
     *
     * @return true if the email is valid
     */

    private boolean validateEmail() {
        String email = emailField.getText().toString().trim();

        // Either failure sets the same error on the field and moves focus there, so the keyboard
        // opens for correction.
        if (email.isEmpty() || !isValidEmail(email)) {
            emailField.setError(getString(R.string.err_msg_email));
            requestFocus(emailField);
            return false;
        }
        return true;
    }

    /**
     * This method is used for remove dialog from main Activity
     */
    public void cancelDialog() {
        // progressDialog is created by showDialog; this is called only from the network callbacks,
        // which follow showDialog in onClick.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        InputMethodManager imm;

        // Only the update button and the back image register this listener in onCreate.
        switch (view.getId()) {

            case R.id.ProfileUpdateBtn:

                if (!validateEmail()) {
                    return;

                } else if (!(emailField.getText().toString().equals(currentEmail))) {
                    // Reached only when the raw field text differs from currentEmail. The break
                    // below keeps control from reaching finish, so the screen stays open for the
                    // reply or the no-connection dialog.
                    if (Connectivity.isConnected(this)) {
                        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(emailField.getWindowToken(), 0);
                        showDialog();
                        // Background work to update email data on server
                        updateProfileEmail();
                    } else
                        Connectivity.showNoConnectionDialog(this);
                    break;
                }

                // Email unchanged: the keyboard is hidden and control falls through into the
                // profileBack case, closing the screen without a request.
                imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(emailField.getWindowToken(), 0);
            case R.id.profileBack:
                finish();

                break;
        }
    }

    @Override
    public void onControlFail(int requestCode, Bundle data, String errorCode, String message, boolean isInternetProblem) {

        // Failures for other request codes are ignored and leave the dialog as it is.
        if (requestCode == RutoNetworkController.API_EDIT_EMAIL) {
            cancelDialog();
            //showing an error toast message
            Toast.makeText(getApplicationContext(), R.string.errormsgs, Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void onControlSuccess(int requestCode, Bundle data, Object resultObject) {
        if (requestCode == RutoNetworkController.API_EDIT_EMAIL) {
            // The cast expects the controller to deliver an EditProfileModel for this request
            // code. The status is turned into a string so it can be compared with the literal
            // codes below.
            EditProfileModel editProfileModel = (EditProfileModel) resultObject;
            status = "" + editProfileModel.status;
            message = editProfileModel.msg;


            // The dialog is dismissed before branching, so every outcome, including the session
            // dialog, starts with it gone.
            cancelDialog();

            if (status.equals("1")) {
                Toast.makeText(ProfileEditEmail.this, message, Toast.LENGTH_SHORT).show();

                // The saved value is re-read from the field and trimmed, as in updateProfileEmail.
                newEmail = emailField.getText().toString().trim();

                SettingsUtils settingsUtils = SettingsUtils.getInstance();
                settingsUtils.putValue("email", newEmail);
            } else if (status.equals("3") || status.equals("0") || status.equals("2")) {
                Toast.makeText(ProfileEditEmail.this, message, Toast.LENGTH_SHORT).show();
            } else if (status.equals("5")) {
                // Status 5 opens the session dialog and returns before finish, so the activity
                // remains underneath it.
                SessionExpired session = new SessionExpired();
                session.showSessionDialog(message, ProfileEditEmail.this);
                return;
            } else {
                Toast.makeText(ProfileEditEmail.this, message, Toast.LENGTH_SHORT).show();
            }
            // Every other status, success or error, closes the screen after its toast.
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_edit_activities);
        // SettingsUtils is initialised with this context before getInstance is used below and in
        // later clicks.
        SettingsUtils.init(this);
        emailLayout = (LinearLayout) findViewById(R.id.profileEmailLayout);
        emailField = (EditText) findViewById(R.id.profile_email);
        updateButton = (Button) findViewById(R.id.ProfileUpdateBtn);
        titleView = (TextView) findViewById(R.id.profileTitle);
        backImage = (ImageView) findViewById(R.id.profileBack);


        // The shared layout holds several edit sections; only the email section is made visible
        // here.
        emailLayout.setVisibility(View.VISIBLE);
        titleView.setText("Edit Email");
        updateButton.setOnClickListener(this);
        backImage.setOnClickListener(this);

        // get editing email address
        SettingsUtils settingsUtils = SettingsUtils.getInstance();
        // With the empty default, a missing email leaves the field blank, and any valid entry then
        // counts as a change.
        currentEmail = settingsUtils.getValue("email", "");

        emailField.setText(currentEmail);

    }


    /**
     * Creates a fresh dialog on each call, replacing the reference that cancelDialog uses. It
     * cannot be cancelled by the user, so only the network callbacks close it.
     */
    public void showDialog() {
        progressDialog = new ProgressDialog(ProfileEditEmail.this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.getWindow().setGravity(Gravity.CENTER);
        progressDialog.show();

    }

}
