/*
 * Runs a login flow of three screens that take turns in one fragment container. Once
 * READ_PHONE_STATE is granted, it reads the device id, stores it in settings and shows the login
 * screen. After that it switches between the login, OTP verification and registration screens by
 * an integer id. Permission results reach the screen launch through a Handler that holds only a
 * weak reference to the activity. The current screen id is kept in ID, saved across recreation,
 * and decides what the back button does.
 */
package io.ruto.highwaypoint.login;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.login.LoginManager;

import io.ruto.highwaypoint.R;
import io.ruto.highwaypoint.utils.LogUtil;
import io.ruto.highwaypoint.utils.MyApplication;
import io.ruto.highwaypoint.utils.SettingsUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class LoginActivity extends AppCompatActivity implements OnLoginScreenInteractionListener {

    public static final String TAG = LoginActivity.class.getSimpleName();
    /**
     * Request code given to requestPermissions and matched again in onRequestPermissionsResult.
     */
    public static final int REQUEST_PERMISSION = 1000;
    /**
     * Message code the handler reacts to; it is sent once the phone-state permission is granted.
     */
    public static final int MSG_PERMISSION_ALLOWED = 100;
    /**
     * Maps a permission name to its granted flag; onCreate stores READ_PHONE_STATE as false before
     * requesting it, and the result callback sets granted entries to true.
     */
    public HashMap<String,Boolean> mPermissions= new HashMap<String,Boolean>();
    public LoginActivity.LoginActivityHandler mHandler = new LoginActivity
            .LoginActivityHandler(this);
    /**
     * Id of the screen selected last: 1 login, 2 OTP verification, 3 registration; onBackPressed
     * reads it.
     */
    public int ID;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getSupportActionBar()!= null){
            getSupportActionBar().hide();
        }


        setContentView(R.layout.activity_login);
        boolean permission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
        // Three cases: without the permission, it requests it and the launch waits for the result;
        // on first creation with the permission, it launches now; on recreation, super.onCreate
        // has already restored the fragments, so only ID is read back.
        if (!permission) {
            mPermissions.put(Manifest.permission.READ_PHONE_STATE,permission);
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission
                    .READ_PHONE_STATE}, REQUEST_PERMISSION);
        } else if (savedInstanceState == null) {
            launchLoginScreen();
        } else {
            ID = savedInstanceState.getInt("ID");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving ID lets back handling after recreation still know whether the OTP screen is
        // showing.
        outState.putInt("ID", ID);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a queued launch message so it cannot start the login screen on a destroyed
        // activity.
        mHandler.removeMessages(MSG_PERMISSION_ALLOWED);
    }

    /**
     * Sets ID and then replaces the container's fragment with the screen for that id; any other id
     * still overwrites ID but returns without a transaction. Non-null extras become the fragment's
     * arguments. Only the OTP (2) and registration (3) transactions go on the back stack, under
     * names that later calls pop by; login is never stacked.
     */
    @Override
    public void onLoginScreenSelected(int LOGIN_SCREEN_ID, Bundle extras) {
        ID = LOGIN_SCREEN_ID;
        Log.d(TAG, "onLoginScreenSelected "+LOGIN_SCREEN_ID);
        Fragment mFragment = null;
        switch (LOGIN_SCREEN_ID) {
            case 1 :{
                // Choosing login signs out of Facebook and pops both named entries inclusively, so
                // back from login cannot return to registration or OTP.
                LoginManager.getInstance().logOut();
                getSupportFragmentManager().popBackStack("SCREEN_REGISTER",
                        FragmentManager.POP_BACK_STACK_INCLUSIVE);
                getSupportFragmentManager().popBackStack("SCREEN_OTP_VERIFICATION",
                        FragmentManager.POP_BACK_STACK_INCLUSIVE);
                Window window = getWindow();
                if(window != null)
                {
                    // Login and OTP keep the keyboard hidden and do not resize the layout;
                    // registration below shows the keyboard instead.
                    window.setSoftInputMode(WindowManager.LayoutParams
                            .SOFT_INPUT_STATE_HIDDEN|WindowManager.LayoutParams
                            .SOFT_INPUT_ADJUST_NOTHING);
                }
                mFragment = new LoginFragment();
            }
            break;
            case 2:
                Window window = getWindow();
                if(window != null)
                {
                    window.setSoftInputMode(WindowManager.LayoutParams
                            .SOFT_INPUT_STATE_HIDDEN|WindowManager.LayoutParams
                            .SOFT_INPUT_ADJUST_NOTHING);
                }
                mFragment = new OtpVerificationFragment();
            break;
            case 3:
                // Popping any existing registration entry first keeps at most one registration
                // screen on the back stack when it is opened again.
                getSupportFragmentManager().popBackStack("SCREEN_REGISTER",
                        FragmentManager.POP_BACK_STACK_INCLUSIVE);
                window = getWindow();
                if(window != null)
                {
                    window.setSoftInputMode(WindowManager.LayoutParams
                      .SOFT_INPUT_ADJUST_NOTHING|WindowManager.LayoutParams
                            .SOFT_INPUT_STATE_VISIBLE);
                }
                mFragment = new RegistrationFragment();
            break;
            default:
            return;
        }
        if(extras!= null){
            mFragment.setArguments(extras);
        }

        FragmentManager mFragmentManager = getSupportFragmentManager();
        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
        mFragmentTransaction.replace(R.id.fragment_container, mFragment);
        if(LOGIN_SCREEN_ID == 3){
            mFragmentTransaction.addToBackStack("SCREEN_REGISTER");
        }
        if(LOGIN_SCREEN_ID == 2){
            mFragmentTransaction.addToBackStack("SCREEN_OTP_VERIFICATION");
        }
        // Allowing state loss lets the switch happen after state was saved, as from a dialog or
        // handler callback; such a change may be lost on recreation.
        mFragmentTransaction.commitAllowingStateLoss();
    }

    @SuppressLint("HardwareIds")
    private void launchLoginScreen() {
        TelephonyManager tm = (TelephonyManager)
                MyApplication.mInstance.getSystemService
                        (Context.TELEPHONY_SERVICE);
        // Checked again because this method is also reached from the handler message, not only
        // from onCreate.
        int res = ContextCompat.checkSelfPermission(LoginActivity.this, Manifest.permission
                .READ_PHONE_STATE);
        if (res != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // When the id is null the user sees a toast, but the null is still stored under both keys
        // and the login screen still opens.
        String imei = tm.getDeviceId();
        if (imei == null) {
            Toast.makeText(this, "Unable to read phone state properly. PLease try later.",
                    Toast.LENGTH_SHORT).show();
        }
        SettingsUtils.getInstance().putValue("imei", imei);
        SettingsUtils.getInstance().putValue("imei_id", imei);
        onLoginScreenSelected(1, null);
    }

    @Override
    @SuppressWarnings("NullableProblems")
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "onRequestPermissionsResult "+requestCode);
        switch (requestCode) {
            case REQUEST_PERMISSION:
                // Only granted entries are written, so a denied permission keeps the false stored
                // in onCreate; e.g. grantResults {PERMISSION_DENIED} for READ_PHONE_STATE leads to
                // the toast and finish().
                for (int index = 0; index < grantResults.length; index++) {
                    Log.d(TAG, "onRequestPermissionsResult " + permissions[index] + " result " + grantResults[index]);
                    if (grantResults[index] != PackageManager.PERMISSION_GRANTED) {
                        continue;
                    }
                    mPermissions.put(permissions[index],true);
                }
                if (mPermissions.get(Manifest.permission.READ_PHONE_STATE)) {
                    Log.d(TAG, "onRequestPermissionsResult permission granted");
                    // The launch goes through the handler instead of a direct call, so it runs on
                    // a later turn of the main message loop.
                    mHandler.sendEmptyMessage(MSG_PERMISSION_ALLOWED);
                } else {
                    Toast.makeText(LoginActivity.this, R.string
                            .sms_permission_required_to_login, Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Puts the sign-up fields into a bundle under fixed keys, nulls included, and opens
     * registration (id 3) with that bundle as its arguments.
     */
    public void showSignUp(String mobile, String f_name,String l_name,String facebookId,String
            email,String gender) {
        Bundle bundle = new Bundle();
        bundle.putString("mobile_number",mobile);
        bundle.putString("f_name",f_name);
        bundle.putString("l_name",l_name);
        bundle.putString("facebookId",facebookId);
        bundle.putString("email",email);
        bundle.putString("gender",gender);
        onLoginScreenSelected(3, bundle);
    }

    /**
     * A static class holds no implicit reference to the activity, and the weak reference lets the
     * activity be collected while a message is still queued.
     */
    private static class LoginActivityHandler extends Handler {
        public WeakReference<AppCompatActivity> mActivityRef;

        public LoginActivityHandler(AppCompatActivity mActivity) {
            mActivityRef = new WeakReference<>(mActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Removing the rest of the queued launch messages makes a burst of them start the
            // login screen only once.
            removeMessages(MSG_PERMISSION_ALLOWED);
            if (mActivityRef != null) {
                // The cast relies on the handler being built with a LoginActivity, as the field
                // initializer does.
                LoginActivity mActivity = (LoginActivity) mActivityRef.get();
                if (mActivity != null) {
                    launchLoginScreenFor(mActivity);
                }
            }
        }
    }

    public static void launchLoginScreenFor(LoginActivity loginActivity) {
        loginActivity.launchLoginScreen();
    }

    /**
     * Builds a dialog that the back key and outside taps cannot dismiss; Yes signs out of Facebook
     * and shows the login screen, and No only closes the dialog.
     */
    private void showAlertDialog(String message){
        LogUtil.d(TAG,"showAlertDialog");
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setMessage(message);
        builder1.setCancelable(false);

        builder1.setPositiveButton(
                "Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        LoginManager.getInstance().logOut();
                        onLoginScreenSelected(1,null);
                    }
                });

        builder1.setNegativeButton(
                "No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alert11 = builder1.create();
        alert11.show();
    }

    @Override
    public void onBackPressed() {
        // On the OTP screen, back shows the confirmation dialog instead of popping.
        if(ID == 2){
            showAlertDialog("Are you sure?");
        }else {
            super.onBackPressed();
            // After the default back pops an entry, if the new top entry is OTP (for example, when
            // leaving registration opened over OTP), ID becomes 2 again so the next back asks for
            // confirmation; otherwise ID keeps its previous value.
            FragmentManager fm = getSupportFragmentManager();
            int count = fm.getBackStackEntryCount();
            if (count > 0 && "SCREEN_OTP_VERIFICATION".equals(
                    fm.getBackStackEntryAt(count - 1).getName())) {
                ID = 2;
            }
        }
    }
}
