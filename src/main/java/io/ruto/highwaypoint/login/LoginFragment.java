/*
 * Runs a login screen with two paths: a typed mobile number sent to the server through
 * RutoManager, and a Facebook login whose profile and device details are posted through
 * RutoNetworkController. The number path runs from the click handler to startSMS and then
 * requestLogin, and the status in onOtpRequestResponse decides whether mListener is asked to
 * switch screens. The Facebook path runs from the SDK callback to getUserData, getDeviceInfo,
 * updateProfile and finally onControlSuccess. That last step reads the facebookId, f_name and
 * related fields filled earlier, so the steps must run in that order. The text watcher enables or
 * disables the login and register buttons as the number is typed. onActivityResult must forward
 * results to callbackManager, or the Facebook callbacks never fire.
 */
package io.ruto.highwaypoint.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;

import io.ruto.highwaypoint.Model.FacebookLoginModel;
import io.ruto.highwaypoint.Model.UserDetailsModel;
import io.ruto.highwaypoint.R;
import io.ruto.highwaypoint.activities.HomeActionBarActivity;
import io.ruto.highwaypoint.activities.TermsPolicy;
import io.ruto.highwaypoint.network.core.RutoControllerListener;
import io.ruto.highwaypoint.network.core.RutoNetworkController;
import io.ruto.highwaypoint.networkmanager.RutoManager;
import io.ruto.highwaypoint.networkmanager.request.BaseRutoRequest;
import io.ruto.highwaypoint.networkmanager.request.LoginRequest;
import io.ruto.highwaypoint.networkmanager.response.BaseRutoResponse;
import io.ruto.highwaypoint.utils.RootDevice;
import io.ruto.highwaypoint.utils.SettingsUtils;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A {@link Fragment} that lets the user log in with a mobile number or with Facebook.
 */
public class LoginFragment extends Fragment implements View.OnClickListener, LoginRequest.OnSuccessListener, RutoControllerListener {
    public static final String TAG = LoginFragment.class.getSimpleName();
    /**
     * 13 characters: three prefix characters plus ten digits. afterTextChanged accepts this length
     * only when the text starts with '+', '9', '1'.
     */
    public static final int LENGTH_INTERNATIONAL_NUMBER = 3 + 10;
    /**
     * 11 characters: a leading '0' plus ten digits.
     */
    public static final int LENGTH_NATIONAL_NUMBER = 1 + 10;
    /**
     * Ten digits with no prefix. The text watcher checks the first digit only for these exact
     * lengths.
     */
    public static final int LENGTH_PLAIN_NUMBER = 10;
    public LoginButton mFBloginButton;
    public static final String PERMISSION = "email";
    /**
     * facebookId and the name, email and gender fields are filled from the Graph response in
     * getUserData and read later by updateProfile and the sign-up calls in onControlSuccess. A
     * field absent from the response keeps its earlier value. mobileNumber is set from the server
     * model in onControlSuccess.
     */
    public String facebookId,f_name,l_name,email,gender,mobileNumber;

    /**
     * Kept so onDestroyView can cancel a login request that is still in flight.
     */
    public BaseRutoRequest<BaseRutoResponse> mLoginRequest;

    public OnLoginScreenInteractionListener mListener;
    /**
     * Progress dialog for the number login. showProgressBar creates it lazily and hideProgressBar
     * sets it back to null, so the next show builds a new one.
     */
    public ProgressDialog mProgressBar;
    /**
     * Dialog for the Facebook path. showDialog opens it on each successful SDK login, and
     * cancelDialog closes it once the server answers or fails.
     */
    public ProgressDialog loadingDialog;
    public EditText mMobileNumberEditText;
    public EditText mPasswordEditText;
    /**
     * Computed in onViewCreated and sent to the server as "1" or "0" by requestLogin.
     */
    public boolean mIsRootedDev;

    public TextView mLoginButton;
    public TextView mRegisterButton;
    public TextView mShowButton;
    /**
     * status and message are overwritten from the server model in onControlSuccess before its
     * switch reads them.
     */
    public String status="0";
    public String message="Error updating data";
    public ArrayList<UserDetailsModel> userDetails;
    public LinearLayout continueFacebookLay;
    public CallbackManager callbackManager;
    /**
     * Filled by getDeviceInfo just before updateProfile copies them into the request bundle.
     */
    public String deviceName,deviceManufacturer,device,deviceCPU,devicePLatform,deviceOsVersion,deviceRAM,deviceDisplaySize;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_login, null);

        // A stored "false" login flag logs the Facebook SDK out, so the button starts without an
        // old session. An empty or "true" value leaves the session alone.
        if(SettingsUtils.getInstance().getValue("key_logged_in", "").equals("false")){
            LoginManager.getInstance().logOut();
        }
        // Keeps the keyboard hidden when the screen opens, even though the number field requests
        // focus.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        mLoginButton = (TextView) view.findViewById(R.id.login_btn);
        continueFacebookLay = (LinearLayout)view.findViewById(R.id.continueFacebookLay);
        continueFacebookLay.setEnabled(true);
        // Must exist before registerCallback below. onActivityResult feeds it the SDK's results.
        callbackManager = CallbackManager.Factory.create();
        mFBloginButton = (LoginButton) view.findViewById(R.id.fb_login);
        // Only the email permission is requested. The email field asked for in getUserData depends
        // on it.
        mFBloginButton.setReadPermissions(Arrays.asList(PERMISSION));
        // Ties the SDK login to this fragment, so its activity result arrives in this fragment's
        // onActivityResult.
        mFBloginButton.setFragment(this);

        mFBloginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {


            @Override
            public void onSuccess(LoginResult loginResult) {
                // The loading dialog opened here stays up until onControlSuccess or onControlFail
                // calls cancelDialog.
                showDialog();
                continueFacebookLay.setEnabled(true);
                handleLoginResult(loginResult);
            }

            @Override
            public void onCancel() {
                // Cancel and error both re-enable the custom layout and log the SDK out, so a
                // later attempt starts without a stale session.
                continueFacebookLay.setEnabled(true);
                LoginManager.getInstance().logOut();
            }

            @Override
            public void onError(FacebookException error) {
                continueFacebookLay.setEnabled(true);
                LoginManager.getInstance().logOut();
            }
        });

        // The visible layout forwards taps to the hidden SDK LoginButton. It disables itself
        // first, so further taps do nothing until one of the callbacks above re-enables it.
        continueFacebookLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                continueFacebookLay.setEnabled(false);
                mFBloginButton.performClick();
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mMobileNumberEditText = (EditText) view.findViewById(R.id.mobilenumber_edittext);
        // The login and register buttons get their enabled state only from this watcher.
        // onDestroyView removes it again.
        mMobileNumberEditText.addTextChangedListener(mTextWatcher);
        mMobileNumberEditText.requestFocus();
        mPasswordEditText = (EditText) view.findViewById(R.id.password_edittext);
        mShowButton = (TextView) view.findViewById(R.id.show_btn);


        mRegisterButton = (TextView) view.findViewById(R.id.register_btn);
        TextView terms_of_service = (TextView) view.findViewById(R.id.terms_of_service);
        TextView privacy_policy = (TextView) view.findViewById(R.id.privacy_policy);
        terms_of_service.setOnClickListener(this);
        privacy_policy.setOnClickListener(this);
        mRegisterButton.setOnClickListener(this);
        mLoginButton.setOnClickListener(this);
        mShowButton.setOnClickListener(this);

        // Checked once each time the view is created.
        mIsRootedDev = (new RootDevice().isDeviceRooted());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling the pending request keeps its listeners from running against a destroyed
        // view. hideProgressBar then closes any open dialog.
        if (null != mLoginRequest) {
            mLoginRequest.cancel();
            mLoginRequest = null;
        }
        hideProgressBar();
        mMobileNumberEditText.removeTextChangedListener(mTextWatcher);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Every navigation call checks mListener for null, so after detach those calls are
        // skipped.
        mListener = null;
    }

    private void handleLoginResult(LoginResult loginResult){
        getUserData(loginResult);
    }

    private void getUserData(LoginResult loginResult){
        // Asks the Graph API for the logged-in user's profile, using the token from the login
        // result. The request runs asynchronously, and its callback continues the Facebook path.
        GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                new GraphRequest.GraphJSONObjectCallback(){

                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {

                        try {
                            // Each field is copied only if present. Once the fields are copied,
                            // the device info is gathered and the server request is sent.
                            if (object != null) {

                                if(object.has("id"))
                                    facebookId = (String) object.get("id");

                                if(object.has("first_name"))
                                    f_name = (String) object.get("first_name");

                                if(object.has("last_name"))
                                    l_name = (String) object.get("last_name");

                                if(object.has("email"))
                                    email = (String) object.get("email");

                                if(object.has("gender"))
                                    gender = (String) object.get("gender");

                                getDeviceInfo();
                                updateProfile();

                            }else{
                                // A null profile ends the path here with a toast. No server
                                // request is made.
                                Toast.makeText(getActivity(),"Please try again",Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

        Bundle parameters = new Bundle();
        // This field list must match the keys read in the callback above.
        parameters.putString("fields", "id,email,first_name,last_name,gender");
        request.setParameters(parameters);
        request.executeAsync();
    }

    private void getDeviceInfo() {

        // Plain Build values. RAM and display size come from the two helpers below.
        deviceName = android.os.Build.MODEL;
        deviceManufacturer =  android.os.Build.MANUFACTURER;
        deviceCPU = Build.BOARD;
        device = Build.DEVICE;
        devicePLatform = Build.HARDWARE;
        deviceRAM = getTotalRAM();
        deviceOsVersion = android.os.Build.VERSION.RELEASE;
        deviceDisplaySize = getDisplaySize();
    }

    /**
     * Reports the default display as height x width in pixels. For example, a 1080-wide, 2340-tall
     * window gives "2340x1080". The metrics follow the current rotation, so landscape swaps the
     * two numbers.
     */
    private String getDisplaySize() {

        DisplayMetrics metrics = new DisplayMetrics();
        Activity activity = getActivity();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return (metrics.heightPixels +  "x" + metrics.widthPixels);
    }

    /**
     * Reads the first line of /proc/meminfo, normally the MemTotal line in kB, and formats it in
     * the largest unit whose value exceeds 1. An IOException leaves load empty, so the request
     * carries an empty RAM value.
     */
    private String getTotalRAM() {

        RandomAccessFile reader = null;
        String load ="";
        // "#.##" keeps at most two decimals and drops trailing zeros, so 4.0 prints as "4".
        DecimalFormat twoDecimalForm = new DecimalFormat("#.##");
        double totRam = 0;
        String lastValue = "";
        try {
            reader = new RandomAccessFile("/proc/meminfo", "r");
            String line = reader.readLine();

            // The loop keeps the last run of digits on the line. For "MemTotal: 3809140 kB" that
            // is 3809140.
            Pattern p = Pattern.compile("(\\d+)");
            Matcher m = p.matcher(line);
            String value = "";
            while (m.find()) {
                value = m.group(1);
            }
            reader.close();

            // Example: 3809140 kB gives tb ≈ 0.0035 and gb ≈ 3.63, so the result is "3.63 GB". The
            // mb value of about 3720 is never reached because GB is checked first.
            totRam = Double.parseDouble(value);
            double mb = totRam / 1024.0;
            double gb = totRam / 1048576.0;
            double tb = totRam / 1073741824.0;

            if (tb > 1) {
                lastValue = twoDecimalForm.format(tb).concat(" TB");
            } else if (gb > 1) {
                lastValue = twoDecimalForm.format(gb).concat(" GB");
            } else if (mb > 1) {
                lastValue = twoDecimalForm.format(mb).concat(" MB");
            } else {
                lastValue = twoDecimalForm.format(totRam).concat(" KB");
            }

            load = lastValue;

        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return load;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is set only if the host implements the interface. Otherwise every
        // navigation call is skipped.
        if (context instanceof OnLoginScreenInteractionListener) {
            mListener = (OnLoginScreenInteractionListener) context;
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.login_btn:
                // Login first starts the SMS retriever. requestLogin then runs whichever way that
                // task ends.
                startSMS();
                break;
            case R.id.terms_of_service:
                // The shared value "key_policy_terms" is written before TermsPolicy starts:
                // "terms" here and "policy" in the next case.
                SettingsUtils.getInstance().putValue("key_policy_terms", "terms");
                intent = new Intent();
                intent.setClass(getActivity(), TermsPolicy.class);
                startActivity(intent);
                break;
            case R.id.privacy_policy:
                SettingsUtils.getInstance().putValue("key_policy_terms", "policy");
                intent = new Intent();
                intent.setClass(getActivity(), TermsPolicy.class);
                startActivity(intent);
                break;
            case R.id.register_btn:
                // Passes the typed number, prefix included, with screen code 3, the same code a
                // status-3 login reply uses.
                if (null != mListener) {
                    Bundle bundle = new Bundle();
                    bundle.putString("mobile_number", mMobileNumberEditText.getText().toString());
                    mListener.onLoginScreenSelected(3, bundle);
                }
                break;
            case R.id.show_btn:
                // The button label holds the state. When it shows the hide text, the password is
                // visible, so a tap masks it again. Changing the transformation can move the
                // cursor, so the selection is then put back at the end.
                if (mShowButton.getText().equals(getString(R.string.hide))) {
                    mShowButton.setText(R.string.show);
                    mPasswordEditText.setTransformationMethod(new PasswordTransformationMethod());
                } else {
                    mShowButton.setText(R.string.hide);
                    mPasswordEditText.setTransformationMethod(null);
                }
                mPasswordEditText.setSelection(mPasswordEditText.length());
                break;

        }
    }

    @Override
    public void onOtpRequestResponse(BaseRutoResponse response) {
        // Called by the login request on a server reply. The progress dialog is hidden before
        // branching on the status.
        Log.d(TAG, "onOtpRequestResponse " + response.toString());

        hideProgressBar();

        // Status 1 sends the typed number with screen code 2, status 3 toasts and sends it with
        // code 3, and status 4 only toasts.
        if (1 == response.getStatus()) {
            if (null != mListener) {
                Bundle bundle = new Bundle();
                bundle.putString("mobile_number", mMobileNumberEditText.getText().toString());
                mListener.onLoginScreenSelected(2, bundle);
            }
        } else if (3 == response.getStatus()) {
            // User does not exist yet: go to registration
            if (null != mListener){
                Toast.makeText(getContext(), response.getMsg(),Toast.LENGTH_SHORT).show();
                Bundle bundle = new Bundle();
                bundle.putString("mobile_number", mMobileNumberEditText.getText().toString());
                mListener.onLoginScreenSelected(3, bundle);
            }

        } else if (4 == response.getStatus()) {
            if (null != mListener) {
                Toast.makeText(getContext(), response.getMsg(), Toast.LENGTH_SHORT).show();
            }
        } else {
            String errorMsg = response.getMsg();
            // Any other status shows the server message. The generic error text is used instead
            // when the message or the listener is null.
            if (null == mListener ||  null == errorMsg) {
                Toast.makeText(getContext(), R.string.errormsgs, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void requestLogin() {
        // Tell the server whether the device is rooted
        String isRooted;
        if (mIsRootedDev) {
            isRooted = "1";
        } else {
            isRooted = "0";
        }

        // The dialog is shown before sending. Both onOtpRequestResponse and the error listener
        // below hide it.
        showProgressBar();

        // The typed text is sent as is. Replies arrive in onOtpRequestResponse because this
        // fragment is the success listener, and the handle is kept for cancellation in
        // onDestroyView.
        mLoginRequest = RutoManager.requestLogin(mMobileNumberEditText.getText().toString(), isRooted,this, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error is logged and shown only as the generic error text, never the
                // Volley message.
                String errorMsg = error.getMessage();
                Log.d(TAG, "requestLogin onErrorResponse " + errorMsg);

                Toast toastMessage = Toast.makeText(getContext(), R.string.errormsgs, Toast.LENGTH_SHORT);
                toastMessage.show();

                hideProgressBar();
            }
        });
    }

    private void showProgressBar() {
        // Created lazily and not cancelable, so the user cannot close it while the request is
        // pending.
        if (null == mProgressBar) {
            mProgressBar = new ProgressDialog(getContext());
            mProgressBar.setMessage("Verifying...");
            mProgressBar.setCancelable(false);
        }

        mProgressBar.show();
    }

    private void hideSoftInput() {
        // Uses the number field's window token to close the keyboard.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mMobileNumberEditText.getWindowToken(), 0);
    }

    private void hideProgressBar() {
        // The null check lets the reply handlers and onDestroyView all call this when no dialog
        // exists. Setting the field to null makes showProgressBar build a new dialog next time.
        if (null != mProgressBar) {
            mProgressBar.hide();
            mProgressBar.cancel();
            mProgressBar = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The keyboard is hidden on both pause and resume.
        hideSoftInput();
    }

    @Override
    public void onResume() {
        super.onResume();
        hideSoftInput();
    }

    /**
     * Validate the mobile number according to expected length.
     */
    public TextWatcher mTextWatcher = new TextWatcher() {


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            // positionToCheck is the index of the first digit after any prefix, or -1 when the
            // length and prefix match none of the three forms. For example, "+919876543210" gives
            // index 3, and its '9' enables both buttons. "05876543210" gives index 1, and its '5'
            // disables them. Any 12-character text disables them.
            int positionToCheck = -1;
            if (LENGTH_PLAIN_NUMBER == s.length()) {
                positionToCheck = 0;
            } else if (LENGTH_NATIONAL_NUMBER == s.length() && '0' == s.charAt(0)) {
                positionToCheck = 1;
            } else if (LENGTH_INTERNATIONAL_NUMBER == s.length() && '+' == s.charAt(0) && '9' == s.charAt(1) && '1' == s.charAt(2)) {
                positionToCheck = 3;
            }

            if (-1 == positionToCheck) {
                mLoginButton.setEnabled(false);
                mRegisterButton.setEnabled(false);
            } else {
                // Only a first digit of 6, 7, 8 or 9 enables the buttons.
                if (s.charAt(positionToCheck) == '9'
                        || s.charAt(positionToCheck) == '8'
                        || s.charAt(positionToCheck) == '7'
                        || s.charAt(positionToCheck) == '6'
                        ) {

                    mLoginButton.setEnabled(true);
                    mRegisterButton.setEnabled(true);
                } else {

                    mRegisterButton.setEnabled(false);
                    mLoginButton.setEnabled(false);
                }
            }
        }
    };

    private void startSMS(){
        // Starts the Play services SMS retriever. The login request is sent after success or
        // failure alike, and a failure is only logged.
        Task<Void> task = SmsRetriever.getClient(getActivity()).startSmsRetriever();
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                requestLogin();
            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {

                Log.d(getClass().getSimpleName(), "FAILURE : "+e.getMessage());
                requestLogin();
            }
        });
    }


    public void showDialog() {

        // Builds a new dialog on each call and replaces the field, so cancelDialog closes only the
        // latest one.
        loadingDialog = new ProgressDialog(getActivity());
        loadingDialog.setMessage("Loading...");
        loadingDialog.setCancelable(false);
        loadingDialog.getWindow().setGravity(Gravity.CENTER);
        loadingDialog.show();
    }

    public void cancelDialog() {
        // Expects showDialog to have run first, since loadingDialog is read without a null check.
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding here is what triggers the FacebookCallback registered in onCreateView.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onControlSuccess(int controlCode, Bundle args, Object objects) {
        switch (controlCode) {

            case RutoNetworkController.API_FB_LOGIN: {
                // Only API_FB_LOGIN is handled. objects is cast to FacebookLoginModel, and its
                // numeric status becomes a string for the switch below.
                FacebookLoginModel register_model = (FacebookLoginModel) objects;
                status = String.valueOf(register_model.status);
                message = register_model.msg;
                userDetails = register_model.data;
                mobileNumber = register_model.mobile;
                cancelDialog();
                // Cast without a check, so the host activity is expected to be a LoginActivity.
                LoginActivity loginActivity = ((LoginActivity)getActivity());
                // "1" stores the first user's details and opens the home screen. "0" and "2" toast
                // and log the SDK out. "3" and "6" pass the profile to showSignUp, "3" with the
                // server's mobile number and "6" with "NEW_USER". "4" only toasts, and other
                // values do nothing.
                switch (status){
                    case "0": Toast.makeText(getActivity(),message,Toast.LENGTH_SHORT).show();
                        LoginManager.getInstance().logOut();
                        break;
                    case "1": SharedPreferences preferences = getActivity().getSharedPreferences("Roto", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        // Reads the first entry of data, so status "1" expects at least one user.
                        editor.putString("Id", ""+userDetails.get(0).getId());
                        editor.apply();

                        // The "true" written here is the flag onCreateView compares against
                        // "false".
                        SettingsUtils.getInstance().putServiceValues("key_logged_in", "true");
                        SettingsUtils.getInstance().putServiceValues("id", String.valueOf(userDetails.get(0).getId()));
                        SettingsUtils.getInstance().putServiceValues("first_name", userDetails.get(0).getFirstName());
                        SettingsUtils.getInstance().putServiceValues("last_name", userDetails.get(0).getLastName());
                        SettingsUtils.getInstance().putServiceValues("email", userDetails.get(0).getEmail());
                        SettingsUtils.getInstance().putServiceValues("mobile", userDetails.get(0).getMobile());
                        SettingsUtils.getInstance().putServiceValues("imei", userDetails.get(0).getToken());
                        SettingsUtils.getInstance().putServiceValues("paytm", userDetails.get(0).getPaytm());
                        SettingsUtils.getInstance().putServiceValues("dob", userDetails.get(0).getDob());
                        SettingsUtils.getInstance().putServiceValues("gender", userDetails.get(0).getGender());
                        SettingsUtils.getInstance().putServiceValues("city", userDetails.get(0).getCity());
                        SettingsUtils.getInstance().putServiceValues("state", userDetails.get(0).getState());

                        Intent i = new Intent(getActivity(), HomeActionBarActivity.class);
                        startActivity(i);
                        // Finishing the host removes the login screens from the back stack.
                        getActivity().finish();

                        break;
                    case "2" : Toast.makeText(getActivity(),message,Toast.LENGTH_SHORT).show();
                        LoginManager.getInstance().logOut();
                        break;
                    case "3" :
                        loginActivity.showSignUp(mobileNumber,f_name,l_name,facebookId,email,gender);
                        break;
                    case "4" :  Toast.makeText(getActivity(),message,Toast.LENGTH_SHORT).show();
                        break;
                    case "6" :
                        loginActivity.showSignUp("NEW_USER",f_name,l_name,facebookId,email,gender);
                        break;
                    default:break;

                }


                break;
            }

        }
    }

    @Override
    public void onControlFail(int controlCode, Bundle args, String errorType, String errorMessage, boolean isSilentError) {
        // Shows the error message, or the generic text when it is null. Then it logs the SDK out
        // and closes the loading dialog.
        Snackbar.make(getActivity().findViewById(android.R.id.content), errorMessage != null ? errorMessage : getString(R.string.errormsgs), Snackbar.LENGTH_SHORT).show();
        LoginManager.getInstance().logOut();
        cancelDialog();
    }

    /**
     * Packs the profile fields and device info under fixed keys and sends them as an API_FB_LOGIN
     * request with this fragment as listener. The reply comes back to onControlSuccess or
     * onControlFail.
     */
    private void updateProfile() {

        Bundle bundle = new Bundle();
        bundle.putString("f_name",f_name);
        bundle.putString("l_name",l_name);
        bundle.putString("id",facebookId);
        bundle.putString("email",email);
        bundle.putString("gender",gender);

        bundle.putString("deviceName",deviceName);
        bundle.putString("deviceManufacturer",deviceManufacturer);
        bundle.putString("deviceCPU",deviceCPU);
        bundle.putString("device",device);
        bundle.putString("devicePLatform",devicePLatform);
        bundle.putString("deviceRAM",deviceRAM);
        bundle.putString("deviceOsVersion",deviceOsVersion);
        bundle.putString("deviceDisplaySize",deviceDisplaySize);

        RutoNetworkController rutoNetworkController = new RutoNetworkController(getActivity());
        rutoNetworkController.request(RutoNetworkController.API_FB_LOGIN, this, bundle, false);
    }
}
