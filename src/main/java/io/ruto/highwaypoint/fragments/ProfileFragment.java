/*
 * Builds the account screen, a column of tappable rows that open other activities, show dialogs or
 * place a call, all dispatched through one onClick switch on the view id. The greeting is built
 * from the first and last name held in SettingsUtils, once when the view is inflated and again on
 * every resume. Calls go through callPhone, which asks for CALL_PHONE first and parks the number
 * in mNumber so onRequestPermissionsResult can dial it after the grant. Logging out wipes the
 * "Roto" preferences, the Singleton and SettingsUtils, then restarts LoginActivity in a fresh
 * task.
 */
package io.ruto.highwaypoint.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.facebook.login.LoginManager;

import io.ruto.highwaypoint.R;
import io.ruto.highwaypoint.activities.AboutUs;
import io.ruto.highwaypoint.activities.DraftReviews;
import io.ruto.highwaypoint.activities.HomeActionBarActivity;
import io.ruto.highwaypoint.activities.InviteFriends;
import io.ruto.highwaypoint.activities.PointsAndRewards;
import io.ruto.highwaypoint.activities.Profile;
import io.ruto.highwaypoint.activities.ScanQrCode;
import io.ruto.highwaypoint.login.LoginActivity;
import io.ruto.highwaypoint.utils.Connectivity;
import io.ruto.highwaypoint.utils.LogUtil;
import io.ruto.highwaypoint.utils.RateUs;
import io.ruto.highwaypoint.utils.SettingsUtils;
import io.ruto.highwaypoint.utils.Singleton;

public class ProfileFragment extends Fragment implements View.OnClickListener{

    /**
     * Rows bound in onCreateView; every one registers this fragment as its click listener,
     * including QrCode and passroutes, which are hidden with GONE and so never receive taps.
     */
    public LinearLayout profile,QrCode, rateus, invitefriends, mTutorialMode,logout,aboutus,passroutes,mRewards,mDraft_Reviews,sos;
    public String status;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; it is
     * kept distinct from FLAG_RATEUS_ACT.
     */
    public static final int MY_PERMISSIONS_REQUEST_CALL_PHONE=1002;
    public String msg="";
    public static final String TAG_STATUS = "status";
    public static final String TAG_MSG = "msg";
    public TextView profileName,feedback;
    public String feedbackText1, feedbackText2, feedbackText;
    public String mFeedback;
    public ProgressDialog pDialog;
    public WindowManager.LayoutParams WMLP;
    /**
     * Request code for the PointsAndRewards launch; onActivityResult matches it to decide whether
     * to follow up with the rating prompt.
     */
    public static final int FLAG_RATEUS_ACT = 1001;
    public Dialog dialog;
    /**
     * Number waiting to be dialled. The SOS buttons set it before callPhone, and it is read again
     * after a permission grant because requestPermissions returns before the user answers.
     */
    public String mNumber;
    /**
     * Rebuilds the greeting each time the fragment comes back, so a name changed elsewhere shows
     * without recreating the view. The first-name default and the empty-last-name handling match
     * onCreateView, so with no stored names the text becomes "Hello, Welcome".
     */
    @Override
    public void onResume() {
        super.onResume();
        SettingsUtils.init(getActivity());
        SettingsUtils.getInstance().getValue("id", "");
        String firstName = SettingsUtils.getInstance().getValue("first_name", "Welcome");
        String lastName = SettingsUtils.getInstance().getValue("last_name", "");
        String name = lastName.isEmpty() ? "Hello, " + firstName
                : "Hello, " + firstName + " " + lastName;
        profileName.setText(name);
    }

    /**
     * Inflates the layout, binds the rows, styles the feedback line and sets the first greeting;
     * profileName must be bound here because onResume, which runs later, writes to it.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.profile_fragment, container, false);

        passroutes= view.findViewById(R.id.passRoute);
        mTutorialMode = view.findViewById(R.id.TutorialMode);
        profile = view.findViewById(R.id.Profile);
        QrCode = view.findViewById(R.id.QrCode);
        QrCode.setVisibility(View.GONE);
        rateus = view.findViewById(R.id.RateUs);
        invitefriends = view.findViewById(R.id.InviteFriends);
        aboutus = view.findViewById(R.id.AboutUs);
        logout = view.findViewById(R.id.LogOut);
        profileName = view.findViewById(R.id.profileName);
        sos = view.findViewById(R.id.sos);
        mRewards = view.findViewById(R.id.points_rewards);
        mDraft_Reviews = view.findViewById(R.id.draft_review);

        //first part of string
        feedback =  view.findViewById(R.id.feedbackpop);
        feedbackText1 = "Write to us";

        //second part of string
        feedbackText2 = " to let us know how we are doing.";

        //merging two string
        feedbackText = feedbackText1 + feedbackText2;

        //this is used to get length of word to set span
        int l1 = feedbackText1.length();

        SpannableString ss = new SpannableString(feedbackText);

        //set color to first word by using its length in span method
        ss.setSpan(new ForegroundColorSpan(Color.BLUE), 0, l1 , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        feedback.setText(ss,TextView.BufferType.SPANNABLE);

        // Hidden as well; its click case only writes a log line.
        passroutes.setVisibility(View.GONE);
        passroutes.setOnClickListener(this);
        profile.setOnClickListener(this);
        QrCode.setOnClickListener(this);
        rateus.setOnClickListener(this);
        invitefriends.setOnClickListener(this);
        mTutorialMode.setOnClickListener(this);
        sos.setOnClickListener(this);
        aboutus.setOnClickListener(this);
        logout.setOnClickListener(this);
        feedback.setOnClickListener(this);
        mRewards.setOnClickListener(this);
        mDraft_Reviews.setOnClickListener(this);

        SettingsUtils.init(getActivity());
        // With no stored first name the greeting reads "Hello, Welcome".
        String mTempFirstName = SettingsUtils.getInstance().getValue("first_name", "Welcome");
        String mTempLastName = SettingsUtils.getInstance().getValue("last_name", "");

        String userName=null;

        // An empty last name drops the joining space, so first name X with no last name gives
        // "Hello, X" and not "Hello, X ".
        if(mTempLastName.isEmpty()) {
            userName = "Hello, " + mTempFirstName;
        } else {
            userName = "Hello, " +
                    mTempFirstName
                    + " " +
                    mTempLastName;
        }

        profileName.setText(userName);
        return view;
    }

    /**
     * Rows that need the network (feedback, rate, invite, rewards) check Connectivity first and
     * fall back to the no-connection dialog; the others open their screen directly.
     */
    @Override
    public void onClick(View v) {

        Intent i;
        switch (v.getId())
        {
            case R.id.feedbackpop:
                if (Connectivity.isConnected(getActivity())) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Toggles the soft keyboard with SHOW_FORCED before the RateUs feedback popup
                    // opens; being a toggle, it hides the keyboard if it was already showing.
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    RateUs rateUs = new RateUs(getActivity());
                    rateUs.feedbackpopup();
                } else {

                    Connectivity.showNoConnectionDialog(getActivity());

                }

                break;
            case R.id.Profile:
                i = new Intent(getActivity(), Profile.class);
                startActivity(i);
                break;
            case R.id.QrCode:
                i = new Intent(getActivity(), ScanQrCode.class);
                startActivity(i);
                break;
            case R.id.RateUs:
                if (Connectivity.isConnected(getActivity())) {
                    RateUs r = new RateUs(getActivity());
                    r.getAppRateFeedback();
                } else {
                    Connectivity.showNoConnectionDialog(getActivity());
                }

                break;
            case R.id.sos:
                showSosDialog();
                break;
            case R.id.InviteFriends:
                if (Connectivity.isConnected(getActivity())) {
                    i = new Intent(getActivity(), InviteFriends.class);
                    startActivity(i);
                } else {
                    Connectivity.showNoConnectionDialog(getActivity());
                }
                break;

            case R.id.points_rewards:

                if (Connectivity.isConnected(getActivity())) {
                    Intent intent = new Intent(getActivity(), PointsAndRewards.class);
                    intent.putExtra("webview", "rewards");
                    // Started for a result so that onActivityResult can run the rating prompt when
                    // PointsAndRewards returns.
                    startActivityForResult(intent, FLAG_RATEUS_ACT);
                } else {
                    Connectivity.showNoConnectionDialog(getActivity());
                }


                break;

            case R.id.draft_review:
                i = new Intent(getActivity(), DraftReviews.class);
                startActivity(i);
                break;


            case R.id.TutorialMode:
                // Sets home_my_first_time and navi_my_first_time back to true in the same "Roto"
                // file that logout clears, then opens HomeActionBarActivity.
                SharedPreferences mSharedPref = getActivity().getSharedPreferences("Roto", Context.MODE_PRIVATE);


                mSharedPref.edit().putBoolean("home_my_first_time", true).apply();

                mSharedPref.edit().putBoolean("navi_my_first_time", true).apply();

                i = new Intent(getActivity(), HomeActionBarActivity.class);
                startActivity(i);
                break;
            case R.id.AboutUs:
                i = new Intent(getActivity(), AboutUs.class);
                startActivity(i);

                break;

            case R.id.LogOut:

               // Nothing is cleared here; logout only happens from the dialog's positive button.
               showResultDialog("Are you sure want to Logout?");

                break;
            case R.id.passRoute:
                LogUtil.d("RutoAPIRequester", "Passroute hide");
                break;
        }
    }

    /**
     * Both OK and CANCELED are accepted, so leaving PointsAndRewards with back still counts. The
     * prompt appears only if the static SettingsUtils.RATE_US flag is set at that moment.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == FLAG_RATEUS_ACT && (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED)) {

            if(SettingsUtils.RATE_US){
                RateUs r = new RateUs(getActivity());
                r.getAppRateFeedback();
            }
        }
    }
    /**
     * Skips the dialog while the activity is finishing, so no window is attached to an activity
     * that is going away. Cancel does nothing, and setCancelable(false) blocks back and outside
     * taps, so only the two buttons close it.
     */
    private void showResultDialog(String msg) {

        if(!getActivity().isFinishing()) {
            //show dialog
            new AlertDialog.Builder(getActivity())
                    .setMessage(msg)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // commit writes synchronously, so the cleared "Roto" preferences are
                            // on disk before the login screen starts.
                            SharedPreferences preferences = getActivity().getSharedPreferences("Roto", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor=preferences.edit();
                            editor.putString("Id","0");
                            editor.clear();
                            editor.commit();
                            Singleton.instance = null;
                            SettingsUtils.getInstance().clear();

                            // Written after SettingsUtils.clear so this value is not wiped along
                            // with the rest.
                            SettingsUtils.getInstance().putValue("key_logged_in", "false");
                            Intent intent1 = new Intent(getActivity(), LoginActivity.class);
                            // NEW_TASK with CLEAR_TASK drops the whole back stack, so back from
                            // LoginActivity cannot return to this signed-in screen; the Facebook
                            // session is ended as well before the switch.
                            intent1. addFlags(Intent. FLAG_ACTIVITY_NEW_TASK
                                    | Intent. FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent. FLAG_ACTIVITY_CLEAR_TASK);
                            LoginManager.getInstance().logOut();
                            startActivity(intent1);


                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                        }
                    }).setCancelable(false)
                    .show();
        }
    }

    /**
     * Dials mNumber only when this request code came back granted. Any other outcome, including an
     * empty grantResults array from an interrupted request, shows the toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == MY_PERMISSIONS_REQUEST_CALL_PHONE
                && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // permission granted, place the pending call
            call(mNumber);

        } else {

            Toast.makeText(getActivity(), "Please enable call permission", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Dials at once when CALL_PHONE is already held. Otherwise it requests the permission and
     * leaves the call to onRequestPermissionsResult, which reads mNumber rather than this
     * argument, so callers set mNumber first.
     */
    private void callPhone(String number1) {
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {

            requestPermissions
                    (new String[]{Manifest.permission.CALL_PHONE},
                            MY_PERMISSIONS_REQUEST_CALL_PHONE);

        } else {
            call(number1);
        }
    }

    /**
     * ACTION_CALL dials without a confirmation step, which is why callers hold CALL_PHONE first;
     * resolveActivity guards devices with no handler, where the attempt is only logged.
     */
    private void call(String number2){
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + number2));
        if (callIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(callIntent);
        } else {
            Log.d("RutoAPIRequester", "No Intent available to handle action");
        }
    }

    /**
     * Shows a title-less emergency_dialog centred on screen; each button stores its number in
     * mNumber, dismisses the dialog and goes through callPhone. The dialog is kept in a field so
     * the click handlers can dismiss it.
     */
    private void showSosDialog() {
      final   ImageView Ambulance,Police;
         dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WMLP = dialog.getWindow().getAttributes();
        WMLP.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        // A transparent window background lets the layout's own background show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.emergency_dialog);

       Ambulance =  dialog.findViewById(R.id.Ambulance);
       Police =  dialog.findViewById(R.id.Police);
        dialog.show();


        Ambulance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Assigned before callPhone because the permission path reads the field, not the
                // argument.
                mNumber = "108";
                dialog.dismiss();
                callPhone(mNumber);

            }
        });
        Police.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNumber = "100";
                dialog.dismiss();
                callPhone(mNumber);

            }
        });

    }
    /**
     * Uses its own local dialog, not the dialog field, themed with DialogSlideAnim; the
     * LayoutParams object only carries a MATCH_PARENT width and WRAP_CONTENT height into
     * setLayout.
     */
    public     void showRateusPopup(){



        final Dialog dialog = new Dialog(new ContextThemeWrapper(getActivity(), R.style.DialogSlideAnim));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.rating_dialog);
        dialog.getWindow().setGravity(Gravity.CENTER);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setLayout(lp.width, lp.height);


        dialog.show();
    }




}
