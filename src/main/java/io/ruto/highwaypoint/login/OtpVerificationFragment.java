/*
 * Verifies the OTP the user typed and, on success, saves the user and opens Home. The verify
 * button sends the OTP in one of two ways. RutoManager.requestLoginVerification answers at
 * onLoginConfirmed. A RutoNetworkController request answers at onControlSuccess or onControlFail.
 * Both success paths end in onVerified. The resend button calls RutoManager.regenerateOtp. One
 * progress dialog is shown before each request and dismissed by every callback. mVerifyRequest
 * keeps the latest RutoManager request so onDestroyView can cancel it.
 */
package io.ruto.highwaypoint.login;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import io.ruto.highwaypoint.Model.FacebookVerifyModel;
import io.ruto.highwaypoint.Model.UserDetailsModel;
import io.ruto.highwaypoint.R;
import io.ruto.highwaypoint.activities.HomeActionBarActivity;
import io.ruto.highwaypoint.network.core.RutoControllerListener;
import io.ruto.highwaypoint.network.core.RutoNetworkController;
import io.ruto.highwaypoint.networkmanager.RutoManager;
import io.ruto.highwaypoint.networkmanager.request.BaseRutoRequest;
import io.ruto.highwaypoint.networkmanager.request.LoginRequest;
import io.ruto.highwaypoint.networkmanager.request.LoginVerificationRequest;
import io.ruto.highwaypoint.networkmanager.response.BaseRutoResponse;
import io.ruto.highwaypoint.networkmanager.response.LoginVerificationResponse;
import io.ruto.highwaypoint.utils.LogUtil;
import io.ruto.highwaypoint.utils.RootDevice;
import io.ruto.highwaypoint.utils.SettingsUtils;

/**
 * Screen 2 of the login flow: takes the OTP sent to the mobile number and verifies it, through
 * user/otp-verify for the mobile login and registration, or through user/fb-verify (1028) when the
 * arguments carry a facebookId. A verified user is stored as on the Facebook login and Home opens.
 */
public class OtpVerificationFragment extends Fragment implements View.OnClickListener,
        LoginVerificationRequest.OnSuccessListener, LoginRequest.OnSuccessListener, RutoControllerListener {
    public static final String TAG = OtpVerificationFragment.class.getSimpleName();

    /**
     * The host activity, kept only if it implements OnLoginScreenInteractionListener. It is used
     * only to switch to login screen 3 when the number is not registered.
     */
    public OnLoginScreenInteractionListener mListener;
    public EditText mOtpEditText;
    public TextView mVerifyButton;
    public TextView mResendButton;
    public ProgressDialog mProgressBar;
    /**
     * Latest request from RutoManager, either verification or resend; each new one replaces the
     * previous reference. The Facebook verification goes through RutoNetworkController and is not
     * held here.
     */
    public BaseRutoRequest mVerifyRequest;
    /**
     * Read from the arguments in onViewCreated, defaulting to "" when a key is missing. Both stay
     * null when the fragment has no arguments at all.
     */
    public String mMobileNumber, mRegKey;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host does not implement the interface, mListener stays null and a not-registered
        // answer falls through to the message toast.
        if (context instanceof OnLoginScreenInteractionListener) {
            mListener = (OnLoginScreenInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a late answer cannot switch screens on an activity the fragment has left;
        // onLoginConfirmed checks for null.
        mListener = null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_otp_verification, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mOtpEditText = view.findViewById(R.id.otp_edittext);
        mVerifyButton = view.findViewById(R.id.verify_btn);
        mResendButton = view.findViewById(R.id.resend_btn);
        TextView mobileText = view.findViewById(R.id.otp_mobile_text);
        if (getArguments() != null) {
            mMobileNumber = getArguments().getString("mobile_number", "");
            mRegKey = getArguments().getString("reg_key", "");
        }
        mobileText.setText("Enter the OTP sent to " + mMobileNumber);
        // A new OTP is asked through the login request, which only serves the mobile flow.
        if (isFacebookFlow()) {
            mResendButton.setVisibility(View.GONE);
        }
        mVerifyButton.setOnClickListener(this);
        mResendButton.setOnClickListener(this);
        mOtpEditText.requestFocus();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the pending RutoManager request so Volley does not deliver its answer to a
        // fragment without a view. The dialog is dismissed so it does not outlive the screen.
        if (null != mVerifyRequest) {
            mVerifyRequest.cancel();
            mVerifyRequest = null;
        }
        hideProgressBar();
    }

    /**
     * The Facebook flow is chosen only by the presence of the "facebookId" key, even if its value
     * is null.
     */
    private boolean isFacebookFlow() {
        return getArguments() != null && getArguments().containsKey("facebookId");
    }

    @Override
    public void onClick(View v) {
        if (R.id.verify_btn == v.getId()) {
            // Trimmed, so input of only spaces counts as empty. That shows the field error and
            // starts no request.
            String otp = mOtpEditText.getText().toString().trim();
            if (otp.isEmpty()) {
                mOtpEditText.setError("Enter the OTP");
                return;
            }
            showProgressBar();
            if (isFacebookFlow()) {
                facebookVerifyRequest(otp);
            } else {
                requestVerification(otp);
            }
        } else if (R.id.resend_btn == v.getId()) {
            showProgressBar();
            // The rooted state is sent as "1" or "0".
            String isRooted = new RootDevice().isDeviceRooted() ? "1" : "0";
            mVerifyRequest = RutoManager.regenerateOtp(mMobileNumber, isRooted, this, mErrorListener);
        }
    }

    /**
     * Error listener shared by the RutoManager verification and resend requests. It closes the
     * dialog and shows only the generic message.
     */
    public Response.ErrorListener mErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            LogUtil.d(TAG, "onErrorResponse " + error.getMessage());
            hideProgressBar();
            Toast.makeText(getContext(), R.string.errormsgs, Toast.LENGTH_SHORT).show();
        }
    };

    private void requestVerification(String otp) {
        // Sends device details with the OTP, reg key and number: model, manufacturer, board,
        // device, hardware, total RAM, OS release and display size.
        mVerifyRequest = RutoManager.requestLoginVerification(Build.MODEL, Build.MANUFACTURER, Build.BOARD,
                Build.DEVICE, Build.HARDWARE, getTotalRAM(), Build.VERSION.RELEASE, getDisplaySize(),
                otp, mRegKey, mMobileNumber, this, mErrorListener);
    }

    private void facebookVerifyRequest(String otp) {
        // Profile fields are copied from the arguments as given; a missing key puts null into the
        // bundle. The device fields match the mobile path.
        Bundle param = new Bundle();
        param.putString("facebookId", getArguments().getString("facebookId"));
        param.putString("f_name", getArguments().getString("f_name"));
        param.putString("l_name", getArguments().getString("l_name"));
        param.putString("email", getArguments().getString("email"));
        param.putString("gender", getArguments().getString("gender"));
        param.putString("mobile", mMobileNumber);
        param.putString("otp", otp);
        param.putString("deviceName", Build.MODEL);
        param.putString("deviceManufacturer", Build.MANUFACTURER);
        param.putString("deviceCPU", Build.BOARD);
        param.putString("device", Build.DEVICE);
        param.putString("devicePLatform", Build.HARDWARE);
        param.putString("deviceRAM", getTotalRAM());
        param.putString("deviceOsVersion", Build.VERSION.RELEASE);
        param.putString("deviceDisplaySize", getDisplaySize());
        // This fragment is the RutoControllerListener, so the answer to API_FB_VERIFY comes back
        // to onControlSuccess or onControlFail.
        new RutoNetworkController(getActivity()).request(RutoNetworkController.API_FB_VERIFY, this, param, false);
    }

    private String getTotalRAM() {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ((ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
        // Integer division of bytes by 1048576 gives whole MiB. For example, 3,221,225,472 bytes
        // gives "3072 MB".
        return (memoryInfo.totalMem / 1048576) + " MB";
    }

    private String getDisplaySize() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Height comes first, in the current orientation. A portrait screen 1080 wide and 2340
        // high gives "2340x1080".
        return (metrics.heightPixels + "x" + metrics.widthPixels);
    }

    @Override
    public void onLoginConfirmed(LoginVerificationResponse response) {
        hideProgressBar();
        UserDetailsModel[] users = response.getUserDetailArray();
        // Success needs status 1 and at least one user; only the first user is used. An empty or
        // null array with status 1 falls through to the message branches.
        if (1 == response.getStatus() && users != null && users.length > 0) {
            onVerified(users[0]);
        } else if (LoginVerificationResponse.STATUS_NOT_REGISTERED == response.getStatus() && null != mListener) {
            // The server message is shown, then screen 3 opens carrying the mobile number.
            Toast.makeText(getContext(), response.getMsg(), Toast.LENGTH_SHORT).show();
            Bundle bundle = new Bundle();
            bundle.putString("mobile_number", mMobileNumber);
            mListener.onLoginScreenSelected(3, bundle);
        } else if (null != response.getMsg()) {
            Toast.makeText(getContext(), response.getMsg(), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getContext(), R.string.errormsgs, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onOtpRequestResponse(BaseRutoResponse response) {
        hideProgressBar();
        // The server message is shown whatever the status, or the generic text when the message is
        // null.
        Toast.makeText(getContext(), null != response.getMsg() ? response.getMsg() : getString(R.string.errormsgs),
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onControlSuccess(int apiCode, Bundle args, Object object) {
        hideProgressBar();
        // Cast without checking apiCode. This listener is passed only with API_FB_VERIFY here.
        // Success needs status 1 and a non-empty data list, and the first entry is used.
        FacebookVerifyModel model = (FacebookVerifyModel) object;
        if (1 == model.status && model.data != null && !model.data.isEmpty()) {
            onVerified(model.data.get(0));
        } else {
            Toast.makeText(getActivity(), model.msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onControlFail(int apiCode, Bundle args, String errorCode, String errorMessage, boolean isLoading) {
        hideProgressBar();
        // The error code and message are not shown; the user sees only the generic text.
        Toast.makeText(getActivity(), R.string.errormsgs, Toast.LENGTH_SHORT).show();
    }

    /**
     * Stores the user as LoginFragment does after the Facebook login, then opens Home.
     */
    private void onVerified(UserDetailsModel user) {
        // The user id is saved twice: under "Id" in the "Roto" preferences, and under "id" through
        // SettingsUtils below.
        SharedPreferences preferences = getActivity().getSharedPreferences("Roto", Context.MODE_PRIVATE);
        preferences.edit().putString("Id", "" + user.getId()).apply();

        SettingsUtils.getInstance().putServiceValues("key_logged_in", "true");
        SettingsUtils.getInstance().putServiceValues("id", String.valueOf(user.getId()));
        SettingsUtils.getInstance().putServiceValues("first_name", user.getFirstName());
        SettingsUtils.getInstance().putServiceValues("last_name", user.getLastName());
        SettingsUtils.getInstance().putServiceValues("email", user.getEmail());
        SettingsUtils.getInstance().putServiceValues("mobile", user.getMobile());
        // The user's token is saved under the key "imei".
        SettingsUtils.getInstance().putServiceValues("imei", user.getToken());
        SettingsUtils.getInstance().putServiceValues("paytm", user.getPaytm());
        SettingsUtils.getInstance().putServiceValues("dob", user.getDob());
        SettingsUtils.getInstance().putServiceValues("gender", user.getGender());
        SettingsUtils.getInstance().putServiceValues("city", user.getCity());
        SettingsUtils.getInstance().putServiceValues("state", user.getState());

        startActivity(new Intent(getActivity(), HomeActionBarActivity.class));
        // Finishing the host activity means Back from Home does not return to the login screens.
        getActivity().finish();
    }

    private void showProgressBar() {
        // The dialog is created lazily and dropped on hide, so each show after a hide builds a new
        // one. A second show while visible reuses the current one.
        if (null == mProgressBar) {
            mProgressBar = new ProgressDialog(getContext());
            mProgressBar.setMessage("Verifying...");
            // Not cancelable, so only a callback or onDestroyView can close it while a request
            // runs.
            mProgressBar.setCancelable(false);
        }
        mProgressBar.show();
    }

    private void hideProgressBar() {
        if (null != mProgressBar) {
            mProgressBar.dismiss();
            // Set to null so the next show builds a dialog for the current context.
            mProgressBar = null;
        }
    }
}
