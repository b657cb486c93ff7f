/*
 * Collects the password for the last sign-up step and posts it as a registration request, together
 * with the first name, last name and email already stored in SettingsUtils. onCreate wires the
 * views through getUserPasswordInputs. The text watcher and the show/hide toggle keep input_pwd
 * equal to the field's text. The sign-up button, once validatePassword passes and the device is
 * online, starts RegistrationJsonData. That task shows a blocking progress dialog and calls the
 * service off the main thread. It leaves the parsed result in the activity's status and msg
 * fields, which onPostExecute reads to show either an email verification dialog leading to
 * LoginActivity or a toast.
 */
package io.ruto.highwaypoint.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import io.ruto.highwaypoint.JsonWebservice.ServiceHandler;
import io.ruto.highwaypoint.R;
import io.ruto.highwaypoint.login.LoginActivity;
import io.ruto.highwaypoint.utils.Connectivity;
import io.ruto.highwaypoint.utils.LogUtil;
import io.ruto.highwaypoint.utils.SettingsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SignupPasswordActivity extends AppCompatActivity implements View.OnClickListener {

    public static final String TAG = "SignupPasswordActivity";
    public static final String TAG_STATUS = "status";
    public static final String TAG_MSG = "msg";
    public ProgressDialog pDialog;
    public LinearLayout PwdLayout;
    public Button NextBtn;
    public EditText password;
    public RelativeLayout NextBtnLayout;
    public static ArrayList<HashMap<String, String>> mExperts;
    public ArrayList<String> places;
    /**
     * Copy of the password text that doInBackground sends; the worker thread reads this string
     * rather than the EditText, and it is refreshed on every edit and every show/hide toggle.
     */
    public String input_pwd = "";
    public TextView showCreatePwd;
    public Button signupBack;
    /**
     * Static list that receives one map of id, first_name, last_name, email and role for each
     * successful registration; getUserPasswordInputs replaces it with an empty list.
     */
    public static ArrayList<HashMap<String, String>> LoginHashmap;
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 1;
    /**
     * Written by doInBackground and read by onPostExecute. Only msg gets the empty initializer, so
     * status starts as null, which onPostExecute treats as a server error.
     */
    public String status, msg = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signup_input_activity);
        // SettingsUtils is initialised before anything else so the background task can read the
        // stored sign-up fields through getInstance.
        SettingsUtils.init(this);
        getUserPasswordInputs();

    }

    /**
     * Binds the views, makes the password section visible, relabels the shared NextBtn as "SIGN
     * UP", registers this activity as click listener and creates fresh lists.
     */
    public void getUserPasswordInputs() {
        PwdLayout = findViewById(R.id.PwdLayout);
        NextBtnLayout = findViewById(R.id.NextBtnLayout);
        NextBtn = findViewById(R.id.NextBtn);
        password = findViewById(R.id.reg_pwd);
        signupBack = findViewById(R.id.signupBack);
        showCreatePwd = findViewById(R.id.showCreatePwd);
        showCreatePwd.setOnClickListener(this);

        PwdLayout.setVisibility(View.VISIBLE);
        NextBtn.setText("SIGN UP");
        password.addTextChangedListener(new MyTextWatcher(password));

        NextBtn.setOnClickListener(this);
        signupBack.setOnClickListener(this);

        // Because LoginHashmap is static, this also drops entries left by an earlier instance of
        // the activity.
        mExperts = new ArrayList<>();
        places = new ArrayList<>();
        LoginHashmap = new ArrayList<>();

    }


    @Override
    public void onBackPressed() {
        // The default back handling runs first, then SignUpActivity is started with CLEAR_TOP, so
        // activities above an existing SignUpActivity in the task are removed.
        super.onBackPressed();
        Intent intent = new Intent(this, SignUpActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.signupBack:
                // Unlike the system back key, this button only finishes and starts no other
                // screen.
                finish();
                break;

            case R.id.NextBtn:
                // An empty or blank password stops here, with the error already shown on the
                // field.
                if (!validatePassword()) {
                    return;
                }

                if (!Connectivity.isConnected(this)) {
                    Connectivity.showNoConnectionDialog(this);
                } else {
                    // A new task object is needed on every click, since an AsyncTask can execute
                    // only once; the non-cancelable progress dialog covers the screen until the
                    // result arrives.
                    new RegistrationJsonData().execute();
                }
                break;

            case R.id.showCreatePwd:
                // Toggles between a masked and a plain text password field
                int value = password.getInputType();
                // Compares against the exact flag combination. The masked field (CLASS_TEXT plus
                // VARIATION_PASSWORD) becomes plain CLASS_TEXT with the label "HIDE", and the next
                // click reverses it with the label "SHOW"; an input type carrying any other flag
                // matches neither branch.
                if (value == (InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT)) {
                    showCreatePwd.setTextColor(getResources().getColor(R.color.white));
                    showCreatePwd.setText("HIDE");
                    showCreatePwd.setTextSize(15);
                    NextBtnLayout.setVisibility(View.VISIBLE);
                    validatePassword();
                    input_pwd = password.getText().toString();
                    password.setInputType(InputType.TYPE_CLASS_TEXT);
                } else if (value == InputType.TYPE_CLASS_TEXT) {
                    showCreatePwd.setTextColor(getResources().getColor(R.color.white));
                    showCreatePwd.setText("SHOW");
                    showCreatePwd.setTextSize(15);
                    NextBtnLayout.setVisibility(View.VISIBLE);
                    validatePassword();
                    input_pwd = password.getText().toString();
                    password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                }
                break;
        }

    }

    /**
     * Closes the keyboard through the window token of the view that currently has focus, so the
     * activity must have a focused view when this is called.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(
                activity.getCurrentFocus().getWindowToken(), 0);
    }

    /**
     * The keyboard is forced visible only when the view actually accepted focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Trims before testing, so "   " counts as empty and returns false, while any single non-space
     * character returns true.
     */
    private boolean validatePassword() {
        if (password.getText().toString().trim().isEmpty()) {
            password.setError(getString(R.string.err_msg_password));
            requestFocus(password);
            return false;
        }

        return true;
    }

    /**
     * Only afterTextChanged does work; the switch on the view id means it reacts solely when
     * attached to the reg_pwd field.
     */
    private class MyTextWatcher implements TextWatcher {

        public View view;

        public MyTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {

            switch (view.getId()) {
                case R.id.reg_pwd:
                    showCreatePwd.setTextColor(getResources().getColor(R.color.white));
                    NextBtnLayout.setVisibility(View.VISIBLE);
                    // Runs on every keystroke, so deleting the last character shows the error and
                    // refocuses the field at once.
                    validatePassword();
                    input_pwd = password.getText().toString();
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                runOnUiThread(new Runnable() {
                    @SuppressLint("WrongConstant")
                    @Override
                    public void run() {
                        LogUtil.d(TAG, (grantResults.length == 1
                                && grantResults[0] == PackageManager.PERMISSION_GRANTED) ? "Location::Permission Granted, Now you can access ext data." : "Location::Permission Denied, You cannot access ext data.");
                    }
                });
            }
            break;
            default:
                break;
        }
    }

    public class RegistrationJsonData extends AsyncTask<Void, Void, String> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread; the dialog is kept in the activity field so onPostExecute
            // can dismiss it.
            pDialog = new ProgressDialog(SignupPasswordActivity.this);
            pDialog.setMessage("Loading...");
            pDialog.setCancelable(false);
            pDialog.getWindow().setGravity(Gravity.CENTER);
            pDialog.show();
        }

        @Override
        public String doInBackground(Void[] objects) {
            status = null;
            msg = "";
            try {
                String firstname = SettingsUtils.getInstance().getValue("first_name", "");
                String lastname = SettingsUtils.getInstance().getValue("last_name", "");
                String email = SettingsUtils.getInstance().getValue("email", "");
                String password = input_pwd;

                ServiceHandler serviceHandler = new ServiceHandler();
                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("first_name", firstname));
                params.add(new BasicNameValuePair("last_name", lastname));
                params.add(new BasicNameValuePair("email", email));
                params.add(new BasicNameValuePair("password", password));

                String result = serviceHandler.makeServiceCall(SettingsUtils.Registration, 2, params);

                LogUtil.d(TAG, "result::" + result);

                if (result != null) {
                    try {
                        // The reply's "status" picks the branch. "1" is success with a "data"
                        // object, "2" is validation errors with "msg" mapping each field to a list
                        // of messages, and "0" has a plain "msg" string. A missing status throws
                        // JSONException and skips all branches.
                        JSONObject object = new JSONObject(result.trim());
                        Iterator<String> iterator = object.keys();

                        status = object.getString(TAG_STATUS);
                        if (status.equals("1")) {
                            msg =  object.getString(TAG_MSG);
                            // Keys are scanned for "data", whose value is cast to JSONObject and
                            // copied field by field into one session map.
                            while (iterator.hasNext()) {
                                String key = iterator.next();

                                if (key.equals("data")) {
                                    HashMap<String, String> sessions = new HashMap<>();
                                    JSONObject value = (JSONObject) object.get(key);
                                    sessions.put("id", value.getString("id"));
                                    sessions.put("first_name", value.getString("first_name"));
                                    sessions.put("last_name", value.getString("last_name"));
                                    sessions.put("email", value.getString("email"));
                                    sessions.put("role", value.getString("role"));
                                    LoginHashmap.add(sessions);
                                }
                            }
                        } else if (status.equals("2")) {
                            // Validation errors: one message list per field
                            JSONObject getVal = object.getJSONObject(TAG_MSG);

                            // Only the first message of each field is used, joined by newlines in
                            // the order first_name, last_name, email, password. For example
                            // {"first_name":["required"],"email":["taken"]} yields
                            // "required\ntaken".
                            if (getVal.toString().contains("first_name")) {
                                if (getVal.getJSONArray("first_name").length() > 0) {
                                    msg = (String) getVal.getJSONArray("first_name").get(0);
                                }
                            }
                            if (getVal.toString().contains("last_name")) {
                                if (getVal.getJSONArray("last_name").length() > 0) {
                                    msg += "\n" + (String) getVal.getJSONArray("last_name").get(0);
                                }
                            }

                            if (getVal.has("email")) {
                                if (getVal.getJSONArray("email").length() > 0) {
                                    msg += "\n" + (String) getVal.getJSONArray("email").get(0);
                                }
                            }

                            if (getVal.toString().contains("password")) {
                                if (getVal.getJSONArray("password").length() > 0) {
                                    msg += "\n" + (String) getVal.getJSONArray("password").get(0);
                                }
                            }


                        } else if (status.equals("0")) {
                            msg = object.getString(TAG_MSG);

                        }
                    } catch (JSONException e) {
                        // A parse failure is only printed; the task still returns whatever the
                        // status field holds.
                        e.printStackTrace();
                    }
                } else {
                    LogUtil.e(TAG, "ServiceHandlerCouldn't get any data from the url");
                }

            } catch (Exception e) {
                // Any other failure, including from the service call, is logged and the same
                // status field is returned.
                LogUtil.d(TAG, "InputStream" + e.getLocalizedMessage());
            }
            return status;
        }

        @Override
        public void onPostExecute(String promotions) {
            Toast toast;

            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
            if (promotions != null) {
                if (promotions.equals("1")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SignupPasswordActivity.this);
                    builder.setTitle("Verify your email address");
                    builder.setMessage(msg)
                            .setCancelable(false)
                            .setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, final int id) {
                                            // The dialog cannot be cancelled, so OK is the only
                                            // way out; it opens LoginActivity and finishes this
                                            // screen.
                                            startActivity(new Intent(SignupPasswordActivity.this, LoginActivity.class));
                                            finish();

                                        }
                                    });
                    builder.create().show();
                }

                else {
                    toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);
                    toast.show();

                }
            }else {
                toast = Toast.makeText(SignupPasswordActivity.this, "Error fetching data from server", Toast.LENGTH_SHORT);
                toast.show();
            }
        }
    }

}
