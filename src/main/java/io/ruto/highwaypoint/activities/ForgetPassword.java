/*
 * Asks the server to reset the password for an entered email. A tap on findAccountBtn validates
 * the trimmed input, checks connectivity, then runs ForgetPasswordJsonData. Its onPreExecute shows
 * a non-cancelable dialog and copies the trimmed text into email. doInBackground sends that
 * address to SettingsUtils.Forgot_Password and stores the reply's status and msg in fields.
 * onPostExecute dismisses the dialog and shows the outcome: status "1" gives an alert whose OK
 * opens SignUpActivity and closes this screen, while "2" and "0" give a long toast of msg. The
 * task reads and writes the activity's fields through the static accessors at the end.
 */
package io.ruto.highwaypoint.activities;

import shared.support.common.helpers.MessageBuilder;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import io.ruto.highwaypoint.JsonWebservice.ServiceHandler;
import io.ruto.highwaypoint.R;
import io.ruto.highwaypoint.utils.Connectivity;
import io.ruto.highwaypoint.utils.LogUtil;
import io.ruto.highwaypoint.utils.SettingsUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPassword extends AppCompatActivity implements View.OnClickListener {

    public static final String TAG = "ForgetPassword";

    public EditText emailid;

    public Button findAccountBtn;

    public Button forgetPwdBack;

    public ProgressDialog pDialog;

    public String email;

    public String status;

    public String msg = "";

    public static final String TAG_STATUS = "status";
    public static final String TAG_MSG = "msg";

    public static ArrayList<HashMap<String, String>> ForgetPwdHashmap;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget_password);

        emailid = (EditText) findViewById(R.id.forget_pwd_emailid);

        findAccountBtn = (Button) findViewById(R.id.findAccountBtn);

        forgetPwdBack = (Button) findViewById(R.id.forgetPwdBack);

        findAccountBtn.setOnClickListener(this);
        forgetPwdBack.setOnClickListener(this);

    }

    public void onClick(View v) {

        int id = v.getId();

        switch (id) {
            case R.id.findAccountBtn:
                // An invalid address stops here: the field shows an error and no request is sent.
                if (!validateEmail()) {
                    return;
                }
                if (Connectivity.isConnected(ForgetPassword.this)) {
                    new ForgetPasswordJsonData().execute();
                } else {
                    Connectivity.showNoConnectionDialog(ForgetPassword.this);
                }

                break;
            case R.id.forgetPwdBack:
                finish();
                break;

            default:
                break;
        }

    }

    /**
     * TextUtils.isEmpty covers both null and empty input, so only non-empty strings reach
     * Android's email pattern.
     */
    public static boolean isValidEmail(String email) {

        return !TextUtils.isEmpty(email)
                && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * When the view takes focus, the window is asked to keep the soft keyboard shown so the
     * address can be corrected.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            this.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Trims before checking, so surrounding spaces neither fail validation nor reach the server;
     * onPreExecute trims the same way.
     */
    private boolean validateEmail() {
        String email = emailid.getText().toString().trim();

        if (email.isEmpty() || !isValidEmail(email)) {
            emailid.setError(getString(R.string.err_msg_email));
            requestFocus(emailid);
            return false;
        }

        return true;
    }


    /**
     * The result type is the reply's status string, or null when none was parsed.
     */
    public class ForgetPasswordJsonData extends AsyncTask<Void, Void, String> {


        @Override
        public String doInBackground(Void... params) {

            // Clears the status left by any earlier request, so a failed call returns null and
            // onPostExecute shows its error toast rather than an old result.
            setStatus(ForgetPassword.this, null);


            try {

                ServiceHandler sh = new ServiceHandler();
                // Making a request to url and getting response
                ArrayList nameValuePairs = new ArrayList<>();


                // The email is URL-encoded as UTF-8 before being appended, so a plus sign travels
                // as %2B; the nameValuePairs list sent with it is empty.
                String result = sh.makeServiceCall(SettingsUtils.Forgot_Password + URLEncoder.encode(getEmail(ForgetPassword.this), "UTF-8"),
                        1, nameValuePairs);

                LogUtil.d(TAG,"result::" + result);
                if (result != null) {

                    try {

                        JSONObject jobj1 = new JSONObject(result.trim());

                        jobj1.keys();

                        // Status is stored before msg is read, so a reply without msg makes the
                        // JSONException keep the new status alongside the previous message.
                        setStatus(ForgetPassword.this, jobj1.getString(TAG_STATUS));
                        // A status other than "1", "2" or "0" leaves msg unchanged and matches no
                        // branch in onPostExecute, so nothing is shown.
                        if (ForgetPassword.getStatus(ForgetPassword.this).equals("1")) {

                            setMsg(ForgetPassword.this, jobj1.getString(TAG_MSG));

                            LogUtil.d(TAG, "" + getMsg(ForgetPassword.this));

                        } else if (ForgetPassword.getStatus(ForgetPassword.this).equals("2")) {

                            setMsg(ForgetPassword.this, jobj1.getString(TAG_MSG));

                        } else if (ForgetPassword.getStatus(ForgetPassword.this).equals("0")) {

                            setMsg(ForgetPassword.this, jobj1.getString(TAG_MSG));

                        }


                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                } else {
                    LogUtil.e(TAG, "ServiceHandlerCouldn't get any data from the url");
                }

            } catch (Exception e) {

                // Failures from the service call itself end here, before any status is set, so the
                // task returns null.
                MessageBuilder.logError(e, MessageBuilder.start("InputStream"), TAG);
            }
            // Returns the status field, which onPostExecute receives as result.
            return ForgetPassword.getStatus(ForgetPassword.this);

        }

        @Override
        public void onPostExecute(String result) {


            try {

                // pDialog was created in onPreExecute, which runs on the main thread before the
                // background work starts.
                if (pDialog.isShowing())
                    pDialog.dismiss();

                // A null result means no status was parsed, whether from a network failure, an
                // empty reply or malformed JSON.
                if (result != null) {

                    if (result.equals("1")) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(ForgetPassword.this);


                        builder.setTitle("Password sent!");


                        // The alert cannot be cancelled, so OK is the only way out and always
                        // leads to SignUpActivity.
                        builder.setMessage(getMsg(ForgetPassword.this)).setCancelable(
                                false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent(ForgetPassword.this, SignUpActivity.class));
                                finish();

                            }
                        });


                        AlertDialog alert = builder.create();
                        alert.show();
                    } else if (result.equals("2")) {

                        final Toast toast = Toast.makeText(getApplicationContext(), getMsg(ForgetPassword.this), Toast.LENGTH_LONG);
                        toast.show();
                    } else if (result.equals("0")) {

                        final Toast toast = Toast.makeText(getApplicationContext(), getMsg(ForgetPassword.this), Toast.LENGTH_LONG);
                        toast.show();
                    }

                } else {

                    Toast.makeText(ForgetPassword.this,
                            "Error fetching data from server",
                            Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onPreExecute() {


            super.onPreExecute();

            // Each request makes a new dialog and keeps it in pDialog, so onPostExecute dismisses
            // the one for this run.
            pDialog = new ProgressDialog(ForgetPassword.this);
            pDialog.setMessage("Loading...");
            pDialog.setCancelable(false);
            pDialog.getWindow().setGravity(Gravity.CENTER);
            pDialog.show();

            // Same trimmed value that passed validation
            setEmail(ForgetPassword.this, getEmailid(ForgetPassword.this).getText().toString().trim());


        }

    }

    /**
     * Static accessors that let the task read and write this activity's fields; each setter
     * returns the value it stored.
     */
    public static ProgressDialog setPDialog(ForgetPassword forgetPassword, ProgressDialog progressDialog) {
        forgetPassword.pDialog = progressDialog;
        return progressDialog;
    }

    public static ProgressDialog getPDialog(ForgetPassword forgetPassword) {
        return forgetPassword.pDialog;
    }

    public static String setEmail(ForgetPassword forgetPassword, String email) {
        forgetPassword.email = email;
        return email;
    }

    public static String getEmail(ForgetPassword forgetPassword) {
        return forgetPassword.email;
    }

    public static EditText getEmailid(ForgetPassword forgetPassword) {
        return forgetPassword.emailid;
    }

    public static String setStatus(ForgetPassword forgetPassword, String result) {
        forgetPassword.status = result;
        return result;
    }

    public static String getStatus(ForgetPassword forgetPassword) {
        return forgetPassword.status;
    }

    public static String setMsg(ForgetPassword forgetPassword, String s) {

        forgetPassword.msg = s;
        return s;
    }

    public static String getMsg(ForgetPassword forgetPassword) {
        return forgetPassword.msg;
    }
}
