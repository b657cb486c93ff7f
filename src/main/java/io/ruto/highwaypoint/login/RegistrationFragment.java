/*
 * Collects a first and last name, plus a mobile number when the "facebookId" argument is present,
 * and sends them as a registration request. A text watcher enables the register button once the
 * names are filled and, in the Facebook flow, the number has an accepted length. A click first
 * starts the SMS retriever. Whether or not that starts, it sends either a plain registration
 * through RutoManager or a Facebook OTP request through RutoNetworkController. Each response
 * closes the progress dialog, then shows a toast or passes the number and names to the host
 * through onLoginScreenSelected(2, args).
 */
package io.ruto.highwaypoint.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import io.ruto.highwaypoint.Model.FacebookOTPModel;
import io.ruto.highwaypoint.R;
import io.ruto.highwaypoint.network.core.RutoControllerListener;
import io.ruto.highwaypoint.network.core.RutoNetworkController;
import io.ruto.highwaypoint.networkmanager.RutoManager;
import io.ruto.highwaypoint.networkmanager.request.BaseRutoRequest;
import io.ruto.highwaypoint.networkmanager.request.RegistrationRequest;
import io.ruto.highwaypoint.networkmanager.response.BaseRutoResponse;
import io.ruto.highwaypoint.utils.LogUtil;
import io.ruto.highwaypoint.utils.RootDevice;
import io.ruto.highwaypoint.utils.SettingsUtils;

/**
 * Provides the interface to input the details required for Registration
 */
public class RegistrationFragment extends Fragment implements View.OnClickListener, RegistrationRequest.OnSuccessListener, RutoControllerListener {
    public static final String TAG = RegistrationFragment.class.getSimpleName();

    /**
     * Sent under "reg_key" in every bundle handed to the next login screen.
     */
    public static final String REG_KEY = "register";

    //  Lengths of the mobile-number based on the country-code
    public static final int LENGTH_PLAIN_NUMBER = 10;
    /**
     * Lengths 11 and 13 are accepted only with a leading "0" or "+91"; the watcher then checks the
     * digit after that prefix.
     */
    public static final int LENGTH_NATIONAL_NUMBER = 11;
    public static final int LENGTH_INTERNATIONAL_NUMBER = 13;

    public OnLoginScreenInteractionListener mListener;

    public EditText mFirstNameEditText;
    public EditText mLastNameEditText;
    public EditText mMobileNumberEditText;
    public ProgressDialog mProgressBar;
    /**
     * Kept so onDestroyView can cancel a plain registration that is still running.
     */
    public BaseRutoRequest mRegistrationRequest;
    public BaseRutoRequest<BaseRutoResponse> mLoginRequest;
    public String mMobileNumber;

    public TextView mRegisterButton;
    public String referralId;
    /**
     * "1" or "0" from the root check in onViewCreated; both request paths send it as a string.
     */
    public String isRooted;
    public LinearLayout mShowMobile;
    public TextView mDisplayMsg;
    public boolean mIsRootedDev;

    /**
     * Both are overwritten by each onControlSuccess before its switch reads them.
     */
    public String statusCode="0";
    public String errorMessage="Error updating data";


    public TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }


        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        // Check the mobile number fields for validity, and ensure the register button is enabled based on this.
        @Override
        public void afterTextChanged(Editable editable) {
            // With either name empty the button stays disabled, whatever the mobile field holds.
            if (0 == mFirstNameEditText.length() || 0 == mLastNameEditText.length()) {
                mRegisterButton.setEnabled(false);
            } else if (View.VISIBLE == mShowMobile.getVisibility()) {
                editable = mMobileNumberEditText.getText();
                // The increment is the index of the first subscriber digit. "9876543210" gives 0,
                // "09876543210" gives 1, "+919876543210" gives 3, and each of these starts with
                // '9', which enables the button.
                int increment = -1;
                if (LENGTH_PLAIN_NUMBER == editable.length()) {
                    increment = 0;
                } else if (LENGTH_NATIONAL_NUMBER == editable.length() && '0' == editable.charAt(0)) {
                    increment = 1;
                } else if (LENGTH_INTERNATIONAL_NUMBER == editable.length() && '+' == editable.charAt(0) && '9' == editable.charAt(1) && '1' == editable.charAt(2)) {
                    increment = 3;
                }

                if (-1 != increment) {
                    if ('9' == editable.charAt(increment)) {
                        mRegisterButton.setEnabled(true);
                    } else if ('8' == editable.charAt(increment) | '7' == editable.charAt(increment)) {
                        mRegisterButton.setEnabled(true);
                    } else {
                        mRegisterButton.setEnabled(false);
                    }
                } else {
                    mRegisterButton.setEnabled(false);
                }

                // This runs after the prefix check, so any mobile text of length 10, 11 or 13 ends
                // with the button enabled.
                if(mMobileNumberEditText.getText().length() == 10 || mMobileNumberEditText.getText().length() == 11 || mMobileNumberEditText.getText().length() == 13){
                    mRegisterButton.setEnabled(true);
                }
            } else {
                // When the mobile row is hidden, the two names alone enable registration.
                mRegisterButton.setEnabled(true);
            }
        }
    };

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // mListener stays null unless the host activity implements the interface; some navigation
        // below checks for that first.
        if (activity instanceof OnLoginScreenInteractionListener) {
            mListener = (OnLoginScreenInteractionListener) activity;
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_registration, null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The mobile field's watcher is removed as well, even though it is added only in the
        // Facebook flow.
        mFirstNameEditText.removeTextChangedListener(mTextWatcher);
        mLastNameEditText.removeTextChangedListener(mTextWatcher);

        // Cancelling stops a late response from reaching callbacks after the views are gone.
        // Facebook OTP requests are not tracked here.
        if (null != mRegistrationRequest) {
            mRegistrationRequest.cancel();
        }

        mMobileNumberEditText.removeTextChangedListener(mTextWatcher);

        hideProgressBar();
    }

    @Override
    public void onPause() {
        super.onPause();

        hideSoftInput();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public void onRegistrationSuccess(BaseRutoResponse response) {
        hideProgressBar();

        // Status 4 only shows a toast when a listener exists. Status 1 falls through to open the
        // next screen. Any other status shows a toast and sends the host to screen 1.
        if (4 == response.getStatus()){
            if(null != mListener) {
                Toast.makeText(getContext(), response.getMsg(), Toast.LENGTH_LONG).show();
                return;
            }
        } else if (1 != response.getStatus()){
            Toast.makeText(getContext(), response.getMsg(), Toast.LENGTH_LONG).show();
            mListener.onLoginScreenSelected(1, null);
            return;
        }
        // Only the number and reg_key go forward in the plain flow; the names are not passed on.
        if (null != mListener) {
            Bundle args = new Bundle();
            args.putString("mobile_number", mMobileNumber);
            args.putString("reg_key",REG_KEY);
            mListener.onLoginScreenSelected(2, args);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mRegisterButton = view.findViewById(R.id.register_btn);
        mFirstNameEditText = view.findViewById(R.id.firstname_edittext);
        mFirstNameEditText.addTextChangedListener(mTextWatcher);

        // Focus and the keyboard start on the first-name field, but the Facebook branch below
        // moves focus to the mobile field.
        mFirstNameEditText.requestFocus();
        ((InputMethodManager)this.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE))
                .showSoftInput(mFirstNameEditText, InputMethodManager.SHOW_FORCED);

        mLastNameEditText = view.findViewById(R.id.lastname_edittext);
        mLastNameEditText.addTextChangedListener(mTextWatcher);

        mMobileNumberEditText = view.findViewById(R.id.mobilenumber_edittext);
        mShowMobile = view.findViewById(R.id.showMobile);
        mDisplayMsg = view.findViewById(R.id.textView);
        // referralId defaults to an empty string when no referral has been stored, and it is sent
        // with both request types.
        referralId = SettingsUtils.getInstance().getValue("referral_id", "");
        mIsRootedDev = new RootDevice().isDeviceRooted();
        if (getArguments()!= null){
            // In the plain flow this argument is the number that gets registered, because the
            // mobile field stays hidden.
            mMobileNumber = getArguments().getString("mobile_number","");
        }
        isRooted = mIsRootedDev ? "1" : "0";

        //if device is facebook registration flow then change layout appearance
        if (getArguments() != null && getArguments().containsKey("facebookId")){
            // The watcher goes on the mobile field only here, so its edits re-check the button
            // only in the Facebook flow.
            mShowMobile.setVisibility(View.VISIBLE);
            mMobileNumberEditText.requestFocus();
            mFirstNameEditText.setText(getArguments().getString("f_name"));
            mLastNameEditText.setText(getArguments().getString("l_name"));
            mMobileNumberEditText.addTextChangedListener(mTextWatcher);
            // A "NEW_USER" value shows the prompt to enter a number instead of filling the field
            // in.
            if (getArguments() == null || getArguments().getString("mobile_number").equals("NEW_USER")){
                mDisplayMsg.setText(R.string.yourMobile);
            } else {
                mMobileNumberEditText.setText(mMobileNumber);
            }
        } else {
            mShowMobile.setVisibility(View.GONE);
            mDisplayMsg.setText(R.string.yourName);
        }
        mRegisterButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (R.id.register_btn == view.getId()) {
            startSMS();
        }
    }

    //to initialise SMS service once clicked on register button
    private void startSMS() {
        // The success and failure listeners take the same path, so the request is sent whether or
        // not the SMS retriever started.
        Task<Void> task = SmsRetriever.getClient(getActivity()).startSmsRetriever();
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // The field is read only when it is visible; otherwise mMobileNumber keeps the
                // value taken from the arguments.
                if (View.VISIBLE == mShowMobile.getVisibility()) {
                    mMobileNumber = mMobileNumberEditText.getText().toString();
                }
                if(getArguments() != null && getArguments().containsKey("facebookId")){
                    facebookRegisterRequest();
                } else {
                    triggerRegisterRequest();
                }
            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.d(getClass().getSimpleName(),"FAILURE : " + e.getMessage());
                if (View.VISIBLE == mShowMobile.getVisibility()) {
                    mMobileNumber = mMobileNumberEditText.getText().toString();
                }
                if(getArguments() != null && getArguments().containsKey("facebookId")){
                    facebookRegisterRequest();
                } else {
                    triggerRegisterRequest();
                }
            }
        });
    }

    //Triggers when clicked on "Register" button
    private void triggerRegisterRequest() {
        showProgressBar();
        // The response goes to onRegistrationSuccess through this fragment. Network errors close
        // the dialog and show a generic toast.
        mRegistrationRequest = RutoManager.requestRegister(mMobileNumber, referralId, isRooted,
                mFirstNameEditText.getText().toString(), mLastNameEditText.getText().toString(), this, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideProgressBar();
                        LogUtil.d(TAG, "triggerRegisterRequest error " + error.getMessage());
                        Toast.makeText(getContext(), R.string.errormsgs, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void showProgressBar() {
        // The dialog is built lazily and cannot be cancelled. hideProgressBar sets it back to
        // null, so the next show builds a new one on the current context.
        if(null == mProgressBar) {
            mProgressBar = new ProgressDialog(getContext());
            mProgressBar.setMessage("Registration is in progress");
            mProgressBar.setCancelable(false);
        }

        mProgressBar.show();
    }

    private void hideProgressBar() {
        if(null != mProgressBar) {
            mProgressBar .dismiss();
            mProgressBar = null;
        }
    }

    private void hideSoftInput() {
        // With no view there is no window token, so the keyboard is left alone.
        if (null != getView()) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }
    }

    @Override
    public void onControlSuccess(int requestcode, Bundle responseExtras, Object response) {
        // The response is cast straight to FacebookOTPModel, and its numeric status becomes a
        // string for the switch. A status outside 0, 1, 2 and 4 only closes the dialog.
        FacebookOTPModel mOtpModel = (FacebookOTPModel)response;
        statusCode = String.valueOf(mOtpModel.status);
        errorMessage=mOtpModel.msg;
        hideProgressBar();
        switch (statusCode){
            case "0":
                Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
                break;
            case "1":
                // Continue to the next login screen with the entered details
                Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
                Bundle args = new Bundle();
                args.putString("mobile_number", mMobileNumber);
                args.putString("reg_key",REG_KEY);
                args.putString("f_name", mFirstNameEditText.getText().toString());
                args.putString("l_name", mLastNameEditText.getText().toString());
                // The Facebook id, email and gender are copied from this fragment's arguments so
                // the next screen gets the whole profile.
                args.putString("facebookId",getArguments().getString("facebookId"));
                args.putString("email",getArguments().getString("email"));
                args.putString("gender",getArguments().getString("gender"));
                mListener.onLoginScreenSelected(2, args);
                break;
            case "2":
                Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
                break;
            case "4":
                Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
                break;
        }

    }

    @Override
    public void onControlFail(int requestcode, Bundle responseExtras, String message, String response, boolean isFromNetwork) {
            // The failure message passed to this callback is shown, or the generic error when it
            // has none.
            Toast.makeText(getActivity(), response != null ? response : getString(R.string.errormsgs), Toast.LENGTH_SHORT).show();
            hideProgressBar();
    }


    private void facebookRegisterRequest() {
        showProgressBar();
        Bundle param = new Bundle();
        param.putString("mobile", mMobileNumber);
        param.putString("referralId", referralId);
        param.putString("isRooted", isRooted);
        param.putString("first_name",mFirstNameEditText.getText().toString());
        param.putString("last_name",mLastNameEditText.getText().toString());
        param.putString("facebookId",getArguments().getString("facebookId"));
        // The result comes back through onControlSuccess or onControlFail on this fragment.
        new RutoNetworkController(getActivity())
                .request(RutoNetworkController.API_FB_OTP, this, param, false);
    }

}
