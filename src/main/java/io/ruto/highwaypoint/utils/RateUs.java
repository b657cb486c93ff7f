/*
 * Drives the in-app rating and feedback flow for a host Activity. getAppRateFeedback shows a
 * chooser. Its feedback button opens feedbackpopup, whose submit runs FeedbackOkHttpJsonData to
 * post the text and then shows resDialog or the session-expired dialog. Its rate button calls
 * rateApp, which opens the store page and sends a rated flag through RutoNetworkController.
 * PlaystoreUrlJsonData is a separate path that fetches and saves a store URL before calling
 * RateThisApp. The two AsyncTasks and resDialog share the status, msg, pDialog and mSession
 * fields, so one request's results can be overwritten by another running at the same time.
 */
package io.ruto.highwaypoint.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import io.ruto.highwaypoint.JsonWebservice.OkHttpHandler;
import io.ruto.highwaypoint.JsonWebservice.ServiceHandler;
import io.ruto.highwaypoint.R;
import io.ruto.highwaypoint.network.core.RutoControllerListener;
import io.ruto.highwaypoint.network.core.RutoNetworkController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/* Shows the rate/feedback dialogs; needs an Activity to be passed in. */
public class RateUs implements RutoControllerListener {
    /**
     * Host Activity used as the Context for every dialog, toast, intent and network call here, and
     * as the listener for the rate-us request.
     */
    public Activity mActivity;
    /**
     * Last server status string, written by both tasks' doInBackground and read by resDialog for
     * its title; null after a failed feedback call.
     */
    public String status;
    public static final String TAG_STATUS="status";
    public static final String TAG_MSG="msg";
    /**
     * Message text from the last reply, shown in toasts, in resDialog or in the session dialog.
     */
    public String msg="";
    /**
     * Progress dialog created in each task's onPreExecute and dismissed in its onPostExecute; a
     * second task started meanwhile replaces the reference.
     */
    public ProgressDialog pDialog;
    /**
     * Holds whichever of the chooser or the feedback form was built last, so each click handler
     * dismisses the dialog it belongs to.
     */
    public Dialog dialog;
    /**
     * Set true only when the feedback reply has status 5; onPostExecute then opens the
     * session-expired dialog instead of resDialog.
     */
    public  boolean mSession;
    /**
     * Feedback text read from the edit box on submit and posted by FeedbackOkHttpJsonData.
     */
    public String mFeedback;

    public RateUs(Activity mActivity) {
        this.mActivity = mActivity;
    }
    /**
     * Starts the intent and reports success; any exception, such as ActivityNotFoundException when
     * no app handles it, is printed and becomes false.
     */
    private boolean MyStartActivity(Intent aIntent) {
        try
        {
            mActivity.startActivity(aIntent);
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }

    }
    /**
     * Reads the URL saved under key_playstore_url by rateApp or PlaystoreUrlJsonData and views it;
     * a failed first start is tried once more with the same data, and any exception is only
     * printed.
     */
    public void RateThisApp() {

        String url=SettingsUtils.getInstance().getValue("key_playstore_url","");
        try
        {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            if (!MyStartActivity(i))
            {
                i.setData(Uri.parse(url));
                MyStartActivity(i);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    public void feedbackpopup()

    {
        dialog=new Dialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.alpha(99)));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.custom_feedback);
        Button yes_btn = (Button) dialog.findViewById(R.id.btn_yes);
        yes_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText et=(EditText)dialog.findViewById(R.id.edit);
                et.requestFocus();
                mFeedback=et.getText().toString();
                // Empty input keeps the form open with toast 14; whitespace-only text is not empty
                // and is sent as is.
                if (mFeedback.isEmpty()) Util.showToast(mActivity, 14);
                else {
                    if (Connectivity.isConnected(mActivity)) {
                        new FeedbackOkHttpJsonData().execute();
                    } else {
                        Connectivity.showNoConnectionDialog(mActivity);
                    }
                    // Dismissed in both branches, so text typed while offline is dropped along
                    // with the form.
                    dialog.dismiss();
                    // Hides the keyboard that getAppRateFeedback forced open before this form
                    // appeared.
                    mActivity.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }
            }
        });


        dialog.show();
        // Widens the shown window to the full screen width, with height following the content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    }
    /**
     * Shows a chooser with a feedback and a rate button; each button dismisses the chooser before
     * acting, and the feedback path forces the soft keyboard open so the form's field can take
     * input at once.
     */
    public void getAppRateFeedback(){

        dialog=new Dialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setCancelable(true);
        LayoutInflater inflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.rateus_feedback, null);
        dialog.setContentView(popupView);
        Button feedback=(Button)dialog.findViewById(R.id.feedback_app);
        Button rate_this_app=(Button)dialog.findViewById(R.id.rating_app);
        dialog.show();
        feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                feedbackpopup();

            }
        });
        rate_this_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                rateApp();

            }
        });



    }
     /**
      * Posts mFeedback for the saved user id, turns the JSON reply into status and msg on the
      * background thread, then reports on the UI thread.
      */
     public class FeedbackOkHttpJsonData extends AsyncTask<Void, Void, String> {

         @Override
         public void onPreExecute() {
             // Reset before each post so values from an earlier reply cannot pick the result
             // branch.
             status = null;
             mSession = false;
             pDialog = new ProgressDialog(mActivity);
             pDialog.setMessage("Posting Review");
             pDialog.setCancelable(false);
             pDialog.show();
             super.onPreExecute();
         }

         @Override
        public String doInBackground(Void... arg0) {
            try {

                String user_id = SettingsUtils.getInstance().getValue("id", "");

                OkHttpHandler okHttpHandler=new OkHttpHandler();
                // The user id goes both onto the URL after SettingsUtils.Feedback and into the
                // call's parameters; an empty saved id yields the bare base URL.
                String result=okHttpHandler.makeOkHttpPostCallFeedback((SettingsUtils.Feedback + user_id),user_id,String.valueOf(mFeedback));
                LogUtil.d("RutoAPIRequester","result::"+result);
                if (result != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(result.trim());
                        Iterator iterator = jsonObj.keys();
                        // getString throws JSONException when status is missing, and the catch
                        // below turns that into a null status.
                        status = jsonObj.getString(TAG_STATUS);

                        // Statuses outside 1, 0, 2 and 5 leave msg as it was and still reach
                        // resDialog.
                        if (status.equals("1")) {
                            msg = jsonObj.getString(TAG_MSG);
                            LogUtil.d("RutoAPIRequester",""+msg);

                        } else if (status.equals("0")) {
                            msg = jsonObj.getString(TAG_MSG);

                        } else if (status.equals("2")) {
                            // For status 2, msg holds an object of field-to-error arrays, and the
                            // first error of each present field is taken. Because rating is
                            // checked after user_id, a reply like {user_id:[a], rating:[b]} leaves
                            // msg as b.
                            JSONObject errorResponse = jsonObj.getJSONObject(TAG_MSG);
                            if (errorResponse.toString().contains("user_id")) {

                                JSONArray list = errorResponse.getJSONArray("user_id");
                                if(list.length() > 0) {
                                    msg = (String) list.get(0);
                                }

                            }
                            if (errorResponse.toString().contains("rating")) {

                                JSONArray list = errorResponse.getJSONArray("rating");
                                if(list.length() > 0) {
                                    msg = (String) list.get(0);
                                }

                            }
                        }else if(status.equals("5")){
                            // Status 5 leaves msg untouched and only flags the session, so
                            // onPostExecute switches to the session dialog.
                            mSession = true;
                        }
                    } catch (final JSONException e) {
                        // Print Error if Json is not in correct Format.
                        e.printStackTrace();
                        status = null;
                    }

                } else {
                    LogUtil.e("RutoAPIRequester","ServiceHandlerCouldn't get any data from the url");
                }

            } catch (Exception e) {
                // Any other failure, such as a network exception, also nulls the status so the
                // error toast appears.
                LogUtil.e("RutoAPIRequester","InputStream"+ e.getLocalizedMessage());
                status = null;
            }
            // Null when the call or parsing fails; onPostExecute then shows the error toast.
            return status;
        }

        @Override
        public void onPostExecute(String result) {

            // Checked first so the spinner closes before any toast or dialog is shown.
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
            // mSession is reset before each post, so only a session-expired reply opens the
            // session dialog.
            if (result == null) {
                Toast.makeText(mActivity, R.string.errormsgs, Toast.LENGTH_LONG).show();
            } else if (mSession) {
                new SessionExpired().showSessionDialog(msg,mActivity);
            } else {
                resDialog(msg);
            }
        }
    }
     /**
      * Loads app settings from TermsPolicy_RateRuto with an empty parameter list; on status 1 it
      * saves the data object's play_store_url and then opens it through RateThisApp.
      */
     public class PlaystoreUrlJsonData extends AsyncTask<Void, Void, String> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            pDialog = new ProgressDialog(mActivity);
            pDialog.setMessage("Loading...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        public String doInBackground(Void... arg0) {
            try {
                ServiceHandler sh = new ServiceHandler();
                String imei = SettingsUtils.getInstance().getValue("imei", "");
                // Building Parameters
                ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                String user_id = SettingsUtils.getInstance().getValue("id", "");

                String result = sh.makeServiceCall(SettingsUtils.TermsPolicy_RateRuto, 1, params);
                // A null result is logged as "null" and goes to the null branch below.
                Log.d("result::", "" + result);

                if (result != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(result.trim());
                        Iterator iterator = jsonObj.keys();
                        status = jsonObj.getString(RateUs.TAG_STATUS);

                        if (!status.equals(null) && status.equals("1")) {
                            msg = jsonObj.getString(RateUs.TAG_MSG);
                            // Only the data key is used; its play_store_url replaces the
                            // key_playstore_url value that RateThisApp reads next. If any of the
                            // six fields is missing, getString throws before the URL is saved, so
                            // the old value stays.
                            while (iterator.hasNext()) {
                                String key = (String) iterator.next();
                                if (key.equals("data")) {
                                    HashMap<String, String> hashMap = new HashMap<String, String>();
                                    JSONObject dataObj = (JSONObject) jsonObj.get(key);
                                    hashMap.put("id", dataObj.getString("id"));
                                    hashMap.put("privacy", dataObj.getString("privacy"));
                                    hashMap.put("terms", dataObj.getString("terms"));
                                    hashMap.put("play_store_url", dataObj.getString("play_store_url"));
                                    hashMap.put("created_at", dataObj.getString("created_at"));
                                    hashMap.put("updated_at", dataObj.getString("updated_at"));
                                    SettingsUtils.getInstance().putValue("key_playstore_url", dataObj.getString("play_store_url"));

                                }


                            }


                            System.out.println(msg);

                        } else if (!status.equals(null) && status.equals("0"))
                            msg = jsonObj.getString(RateUs.TAG_MSG);
                        else if (!status.equals(null) && status.equals("2"))
                            msg = jsonObj.getString(RateUs.TAG_MSG);

                    } catch (final JSONException e) {
                        // Print Error if Json is not in correct format.
                        e.printStackTrace();
                    }

                } else {

                    Log.e("ServiceHandler", "Couldn't get any data from the url");
                }

            } catch (Exception e) {
                // A null getLocalizedMessage() is logged as "null".
                Log.d("InputStream", "" + e.getLocalizedMessage());
            }

            return status;
        }

        @Override
        public void onPostExecute(String result) {

            if (pDialog.isShowing())
                pDialog.dismiss();


            // A null result skips the status branches and reaches the error toast.
            if (result != null && result.equals("1") && !result.isEmpty()) {
                pDialog.dismiss();
                RateThisApp();


            } else if (result != null && result.equals("0") && !result.isEmpty()) {
                pDialog.dismiss();


                Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();

            } else if (result != null && result.equals("2") && !result.isEmpty()) {
                pDialog.dismiss();
                Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();

            } else {

                Toast.makeText(mActivity, R.string.errormsgs, Toast.LENGTH_LONG).show();

            }

        }
    }
    /**
     * Shows msg in a non-cancelable box that only its OK button closes, with review_null text for
     * a null message. The title reads the status field, not the argument, so it reflects the last
     * feedback reply: "1" gives Review Posted, anything else Review Not Posted.
     */
    public void resDialog(String msg){
        final Dialog userDialog = new Dialog(mActivity);
        userDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        userDialog.setCancelable(false);
        userDialog.setContentView(R.layout.offerdialogbox);
        TextView text=(TextView)userDialog.findViewById(R.id.offer_msg);
        if(msg!=null){
            text.setText(msg);}
        else{
            text.setText(R.string.review_null);
        }
        TextView textView=(TextView)userDialog.findViewById(R.id.no_conn_title);
        textView.setText("1".equals(status) ? "Review Posted" : "Review Not Posted");

        Button calibrate_btn = (Button) userDialog.findViewById(R.id.ok);
        calibrate_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                userDialog.dismiss();


            }
        });

        userDialog.show();

    }
    /**
     * When online, overwrites key_playstore_url with a fixed store address, opens it and records
     * the rating on the server; when offline it only shows the no-connection dialog.
     */
    public void rateApp(){
        if (Connectivity.isConnected(mActivity))
        {
            SettingsUtils.getInstance().putValue("key_playstore_url","https://play.google.com/store/apps/details?id=io.ruto.highwaypoint");
            RateThisApp();
            rateUsRequester();
       }
        else{


            Connectivity.showNoConnectionDialog(mActivity);
        }

    }
    /**
     * Clears SettingsUtils.RATE_US before sending, then sends the saved id with user_rated set to
     * 1 in a non-cancelable request.
     */
    private void rateUsRequester() {
        LogUtil.d("RutoAPIRequester","rateUsRequester()");
        String user_id = SettingsUtils.getInstance().getValue("id", "");
        Bundle mBundle= new Bundle();
        SettingsUtils.RATE_US = false;
        boolean CANCELABLE =false;
        mBundle.putString("user_id",user_id);
        mBundle.putString("user_rated","1");
        RutoNetworkController mController = new RutoNetworkController(mActivity);
        // Results go to the host Activity, which must implement RutoControllerListener or this
        // cast throws ClassCastException; this object's own callbacks below do not receive them.
        mController.request(RutoNetworkController.API_RATE_US,(RutoControllerListener)mActivity,mBundle,CANCELABLE);

    }

    /**
     * Left empty because the rate-us request reports to the Activity rather than to this object.
     */
    @Override
    public void onControlSuccess(int what, Bundle mBundle, Object obj) {

    }

    @Override
    public void onControlFail(int what, Bundle mBundle, String mErrorMsg, String mErrorCode, boolean sessionExpired) {

    }
}
