/*
 * Lets the user add or change the phone number kept in settings under the "paytm" key, and sends
 * it to the server. onCreate reads the stored number and user id and prefills the field. onClick
 * validates the input, and only a changed number with a working connection triggers showDialog
 * followed by updateNum. The reply comes back through onControlSuccess or onControlFail for event
 * 1011, and both rely on the progress dialog that showDialog created. Status "1" saves the sent
 * number locally, and every outcome except session expiry or a failed request closes the screen.
 */
package io.ruto.highwaypoint.activities;

import android.app.ProgressDialog;
import android.content.Context;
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

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import io.ruto.highwaypoint.R;
import io.ruto.highwaypoint.network.core.RutoControllerListener;
import io.ruto.highwaypoint.network.core.RutoNetworkController;
import io.ruto.highwaypoint.network.jsonmodel.AlertDataModelJs;
import io.ruto.highwaypoint.utils.Connectivity;
import io.ruto.highwaypoint.utils.SessionExpired;
import io.ruto.highwaypoint.utils.SettingsUtils;

public class ProfileEditPaytm extends AppCompatActivity implements View.OnClickListener, RutoControllerListener {

    public static final String TAG = "ProfileEditPaytm";

    public LinearLayout mobileLayout;
    public EditText mobileInput;
    public Button updateButton;
    public TextView titleView;
    public ImageView backButton;

    /**
     * Number read from settings at start; compared with the field text to decide whether anything
     * needs sending.
     */
    public String storedPaytmNumber;
    public String userId;
    public String status, message;
    public ProgressDialog progressDialog;
    /**
     * Trimmed number last sent by updateNum, kept so a successful reply saves exactly what the
     * server received.
     */
    public String number;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_edit_activities);

        mobileLayout = findViewById(R.id.profileMobileLayout);
        EditText countryCode = findViewById(R.id.profile_phoneCode);
        mobileInput = findViewById(R.id.profile_mobilenum);
        updateButton = findViewById(R.id.ProfileUpdateBtn);
        titleView = findViewById(R.id.profileTitle);
        backButton = findViewById(R.id.profileBack);

        mobileLayout.setVisibility(View.VISIBLE);

        titleView.setText("Add Phone Number");

        updateButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        // Must run before the getInstance calls below, which read the stored number and user id
        // with empty-string defaults.
        SettingsUtils.init(this);

        storedPaytmNumber = SettingsUtils.getInstance().getValue("paytm","");
        userId = SettingsUtils.getInstance().getValue("id","");

        // An empty stored value keeps the "Add" title; any saved number switches it to "Edit".
        if (!storedPaytmNumber.isEmpty())
        {
            titleView.setText("Edit Phone Number");
        }

        mobileInput.setText(storedPaytmNumber);

        mobileInput.requestFocus();
    }


    /**
     * Assumes showDialog already ran, since progressDialog is null until then; in this class it is
     * called only from the network callbacks.
     */
    public void cancelDialog() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.ProfileUpdateBtn:
                if (validateMobileNum()) {
                    // An unchanged number skips the request and just hides the keyboard and closes
                    // the screen.
                    if (!mobileInput.getText().toString().equals(storedPaytmNumber)) {

                        if (Connectivity.isConnected(this)) {  // check for Internet Connection
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(mobileInput.getWindowToken(), 0);

                            showDialog();
                            updateNum();

                        } else
                            Connectivity.showNoConnectionDialog(this);
                    } else {

                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mobileInput.getWindowToken(), 0);
                        finish();
                    }
                }
                break;
            case R.id.profileBack:
                finish();
                break;
        }
    }

    /**
     * Accepts only text whose trimmed length is exactly ten characters; for example "12345" fails
     * with err_mobile, while " 9876543210 " trims to ten and passes.
     */
    private boolean validateMobileNum() {
        if (mobileInput.getText().toString().trim().isEmpty()) {
            mobileInput.setError(getString(R.string.err_msg_mobile));
            requestFocus(mobileInput);
            return false;
        }

        else if (mobileInput.getText().toString().trim().length() < 10 || mobileInput.getText().toString().trim().length() > 10) {
            mobileInput.setError(getString(R.string.err_mobile));
            requestFocus(mobileInput);
            return false;
        }
        return true;
    }

    private void requestFocus(View view) {
        // Forces the keyboard open only when the field actually took focus.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    private void updateNum() {
        number = mobileInput.getText().toString().trim();
        Bundle bundle = new Bundle();
        bundle.putString("user_id", userId);
        bundle.putString("number", number);

        // Event id 1011 is what onControlSuccess and onControlFail switch on to recognise this
        // reply.
        new RutoNetworkController(this).request(RutoNetworkController.API_UPDATE_PAYTM, this, bundle, false);
    }


    public void showDialog() {
        progressDialog = new ProgressDialog(this);

        progressDialog.setMessage("Loading...");
        // Not cancelable, so the user cannot dismiss it with back or an outside tap; it is closed
        // only through cancelDialog.
        progressDialog.setCancelable(false);
        progressDialog.getWindow().setGravity(Gravity.CENTER);
        progressDialog.show();
    }

    @Override
    public void onControlSuccess(int eventId, Bundle eventQID, Object data) {
        switch (eventId){
            case RutoNetworkController.API_UPDATE_PAYTM:
                AlertDataModelJs updateAcJsonModel = (AlertDataModelJs)data;
                // The status is turned into a string and matched as "1" for success and "5" for an
                // expired session; any other value shows the server message and still closes the
                // screen.
                status  = String.valueOf(updateAcJsonModel.status);
                message = updateAcJsonModel.msg;
                if (status.equals("1")){
                    Toast.makeText(this,message,Toast.LENGTH_SHORT).show();
                    SettingsUtils.getInstance().putServiceValues("paytm", number);
                }
                else if (status.equals("5")) {
                    // status 5: the session has expired
                    cancelDialog();
                    new SessionExpired().showSessionDialog(message, this);
                    // Returning here skips finish, so the session dialog stays on top of this
                    // activity.
                    return;
                } else {
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                }

                cancelDialog();
                finish();
                break;
        }
    }

    @Override
    public void onControlFail(int eventId, Bundle eventQID, String status, String message, boolean socketError) {
        // Dismissed for every event id, but the activity stays open so the user can try again.
        cancelDialog();
        switch (eventId){
            case RutoNetworkController.API_UPDATE_PAYTM:
                Toast.makeText(getApplicationContext(), R.string.errormsgs, Toast.LENGTH_LONG).show();
                break;
        }
    }
}
