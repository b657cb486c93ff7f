/*
 * Shows either the terms of service or the privacy policy, chosen by the "key_policy_terms"
 * preference ("terms" or "policy"), and fetches the text from the server each time the screen
 * opens. onCreate wires the views, stores a device identifier from GetImei in preferences, reads
 * the choice, sets the header and, when connected, calls getData. getData shows a blocking
 * progress dialog and asks RutoNetworkController for API_TERMS_POLICY with this activity as
 * listener; onControlSuccess or onControlFail then dismisses that dialog and either fills
 * contentsText or reports the error. The nested AsyncTask is a second loader that parses raw JSON
 * itself and shares pDialog, statusCode and errorMessage with the activity.
 */
package io.ruto.highwaypoint.activities;

import shared.support.common.helpers.MessageBuilder;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import io.ruto.highwaypoint.JsonWebservice.ServiceHandler;
import io.ruto.highwaypoint.Model.TermsPolicyModel;
import io.ruto.highwaypoint.R;
import io.ruto.highwaypoint.network.core.RutoControllerListener;
import io.ruto.highwaypoint.network.core.RutoNetworkController;
import io.ruto.highwaypoint.network.jsonmodel.TermsPolicyModelJs;
import io.ruto.highwaypoint.utils.Connectivity;
import io.ruto.highwaypoint.utils.LogUtil;
import io.ruto.highwaypoint.utils.SessionExpired;
import io.ruto.highwaypoint.utils.SettingsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class TermsPolicy extends AppCompatActivity implements View.OnClickListener, RutoControllerListener{
    public static final String TAG = "TermsPolicy";
    public static final String TAG_STATUS = "status";
    public static final String TAG_MSG = "msg";

    /**
     * statusCode and errorMessage hold the last server reply as strings; the defaults stand until
     * a response overwrites them, so on a fresh activity a failed AsyncTask fetch reports "0" with
     * "Error fetching data".
     */
    public String statusCode = "0";
    public String errorMessage = "Error fetching data";
    /**
     * Created by getData or onPreExecute and dismissed in the callbacks; those callbacks
     * dereference it, so they rely on one of those having run first.
     */
    public ProgressDialog pDialog;

    public TextView TermsPolicyHeader;
    public Button termsBack;
    public WebView view;

    /**
     * Static, so it is shared by every instance of the activity; the AsyncTask appends one map per
     * "data" object it parses.
     */
    public static ArrayList<HashMap<String, String>> TermsPolicyHashmap;

    /**
     * Expected to be "terms" or "policy"; any other value leaves the layout's header text and
     * makes the success paths return without setting contentsText.
     */
    public String policy_terms;
    public TextView contentsText;
    public String IMEIdeviceid;
    /**
     * Starts as "0", but GetImei sets it to null before reading it.
     */
    public String imeistring = "0";
    public String imsistring;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.terms_policy);

        //Initializing Views
        initializeViews();

        //Load data from Shared Preference
        loadDataFromPref();

        //set data to UI
        setUIFromPref();
    }

    /**
     * SettingsUtils.init runs here, before any getInstance call in this class, because
     * initializeViews is the first step of onCreate. The WebView is built in code and appended to
     * TermsPolicyLayout; the fetched text itself goes into contentsText.
     */
    private void initializeViews(){
        SettingsUtils.init(this);
        TermsPolicyHeader = (TextView) findViewById(R.id.TermsPolicyHeader);
        contentsText = (TextView) findViewById(R.id.contentsText);
        termsBack = (Button) findViewById(R.id.termsBack);
        termsBack.setOnClickListener(this);
        // The same identifier is stored under both "imei" and "imei_id"; it is null when neither
        // the serial nor ANDROID_ID gives a value.
        IMEIdeviceid = GetImei();
        SettingsUtils.getInstance().putValue("imei", IMEIdeviceid);
        SettingsUtils.getInstance().putValue("imei_id", IMEIdeviceid);
        view = new WebView(this);
        view.setBackgroundColor(getResources().getColor(R.color.slightwhite));
        view.setVerticalScrollBarEnabled(false);
        LinearLayout layout = (LinearLayout) findViewById(R.id.TermsPolicyLayout);
        layout.addView(view);
    }

    private void loadDataFromPref(){
        policy_terms = SettingsUtils.getInstance().getValue("key_policy_terms", "");
    }

    private void setUIFromPref(){
        // Matching is exact; the "" default from loadDataFromPref matches neither branch, so the
        // header keeps its layout text.
        if(policy_terms.equals("terms")){
            TermsPolicyHeader.setText("Terms of Service");
        }else if(policy_terms.equals("policy")){
            TermsPolicyHeader.setText("Privacy Policy");
        }

        // Without a connection only the dialog is shown: no request is made and pDialog stays
        // null.
        if (Connectivity.isConnected(TermsPolicy.this)) {
            getData();
        } else {
            Connectivity.showNoConnectionDialog(TermsPolicy.this);
        }


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.termsBack:
                finish();
                break;
        }
    }

    /**
     * The dialog is non-cancelable, so the user waits until a listener callback dismisses it. The
     * request bundle carries the stored "id" preference as "user_id", or "" if none is stored.
     */
    private void getData() {
        pDialog = new ProgressDialog(TermsPolicy.this);
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(false);
        pDialog.show();

        Bundle bundle = MessageBuilder.bundleOf("user_id", SettingsUtils.getInstance().getValue("id", ""));
        RutoNetworkController networkController = new RutoNetworkController(this);
        networkController.request(RutoNetworkController.API_TERMS_POLICY,this,bundle, false);
    }

    @Override
    public void onControlSuccess(int requestType, Bundle data, Object object) {
        LogUtil.d(TAG,"onControlSuccess:: ");
        // Dismissed before branching so that every outcome, including the early return below,
        // clears the loading dialog.
        if (pDialog.isShowing())
            pDialog.dismiss();

        switch (requestType) {
            // Only API_TERMS_POLICY is handled; any other request type passes through with no UI
            // change.
            case RutoNetworkController.API_TERMS_POLICY: {
                TermsPolicyModelJs loginRespModel = (TermsPolicyModelJs) object;
                // The status is turned into a String to compare with the string codes below; for
                // example a status of 1 becomes "1" and takes the success branch.
                statusCode = String.valueOf(loginRespModel.status);
                errorMessage = loginRespModel.msg;
                if (statusCode.equals("1")) {
                    TermsPolicyModel data1 = loginRespModel.data;
                    String str;
                    // Both texts are cached regardless of which one is shown, and the chosen one
                    // is then read back. If policy_terms is neither value, the method returns
                    // after caching, leaving contentsText unchanged.
                    SettingsUtils.getInstance().putValue("TermsofService", data1.terms);
                    SettingsUtils.getInstance().putValue("PrivacyPOlicy", data1.privacy);
                    if (policy_terms.equals("terms")) {
                        str = SettingsUtils.getInstance().getValue("TermsofService", "");
                    } else if (policy_terms.equals("policy")) {
                        str = SettingsUtils.getInstance().getValue("PrivacyPOlicy", "");
                    } else {
                        return;
                    }
                    contentsText.setText(str);
                } else if (statusCode.equals("0") || statusCode.equals("3")) {
                    Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
                    finish();
                } else if (statusCode.equals("5")) {
                    new SessionExpired().showSessionDialog(errorMessage, this);
                } else if (statusCode.equals("4")){
                    showAlertDialog(errorMessage);
                }else{
                    Toast.makeText(TermsPolicy.this, R.string.errormsgs, Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            }
        }
    }

    @Override
    public void onControlFail(int requestType, Bundle arg1, String cause, String errorMsg, boolean errorCodeAvailable) {
        LogUtil.d(TAG,"onControlFail:: ");
        if (pDialog.isShowing())
            pDialog.dismiss();
        Toast.makeText(this, R.string.errormsgs, Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Non-cancelable, so the back key cannot close it; the only way out is OK, which dismisses it
     * and finishes the activity.
     */
    private void showAlertDialog(String msg) {
        LogUtil.d(TAG, "showAlertDialog");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                dialog.dismiss();
                                finish();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Returns the first usable of: the value in imeistring, Build.SERIAL, then ANDROID_ID.
     * imeistring is cleared just above, so the serial is returned whenever it is non-null and
     * not Build.UNKNOWN.
     */
    public String GetImei(){
        LogUtil.d(TAG,"Permission grantedAccess read phone state from mobile");
            TelephonyManager Tmanager=(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        imeistring = null;
        imsistring = null;

        String buildParams = "";

        // Build.SERIAL is the fixed Build.UNKNOWN on newer Android releases; that value is skipped
        // below in favour of ANDROID_ID.
        buildParams = Build.SERIAL;
        // ANDROID_ID is the last fallback, used only when the serial is null or Build.UNKNOWN.
        String android_id = Settings.Secure.getString(this.getContentResolver(),Settings.Secure.ANDROID_ID);
        LogUtil.d(TAG,"ANDROID_ID : "+android_id+"\n");
        String address= null;
        WifiManager manager = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = manager.getConnectionInfo();
        address = info.getMacAddress();
        if (address == null)
            LogUtil.d(TAG,"MAC Address is not available \n");
        else {
            LogUtil.d(TAG,"MAC Address : " + address + "\n");
        }
        if (imeistring != null) {
            LogUtil.d(TAG,"Return: DeviceId : " + imeistring + "\n");
            return imeistring;
        }
        if (buildParams != null && !Build.UNKNOWN.equals(buildParams)) {
            LogUtil.d(TAG,"ReturnBUILD : " + buildParams + "\n");
            return buildParams;
        }
        if (android_id != null) {
            LogUtil.d(TAG,"ReturnANDROID_ID : " + android_id + "\n");
            return android_id;
        }
        // Reached only when the serial is unusable and ANDROID_ID is null; the result is then null.
        LogUtil.d(TAG,"Return: DeviceId : " + imeistring + "\n");
        return imeistring;
    }

    /**
     * onPreExecute shows pDialog on the UI thread; doInBackground fetches
     * SettingsUtils.TermsPolicy_RateRuto and writes statusCode, errorMessage and preferences from
     * the worker thread; onPostExecute renders on the UI thread from the returned code.
     */
    public class TermsPolicyJsonData extends AsyncTask<Void, Void, String> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(TermsPolicy.this);
            pDialog.setMessage("Loading...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        public String doInBackground(Void... arg0) {
            try {
                    ServiceHandler sh = new ServiceHandler();

                    // Making a request to url and getting response
                    ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

                    // An empty parameter list is sent; a null reply skips parsing and leaves
                    // statusCode as it was.
                    String jsonStr = sh.makeServiceCall(SettingsUtils.TermsPolicy_RateRuto, 1, params);

                    LogUtil.d(TAG, "result::"+ jsonStr);

                    if (jsonStr != null) {
                        try {
                            jsonStr = jsonStr.trim();
                            JSONObject jsonObject = new JSONObject(jsonStr);
                            // The key iterator is taken up front but walked only on status "1",
                            // looking for the "data" key.
                            Iterator<?> keys = jsonObject.keys();
                            statusCode = jsonObject.getString(TAG_STATUS);

                            if (statusCode.equals("1")) {
                                errorMessage = jsonObject.getString(TAG_MSG);

                                while (keys.hasNext()) {
                                    String value = (String) keys.next();
                                    if (value.equals("data")) {
                                        HashMap<String, String> map = new HashMap<>();

                                        // getString throws JSONException for any missing field.
                                        // All six are read into the map before any preference is
                                        // written, so a missing field, say "updated_at", leaves
                                        // the cached texts untouched while statusCode is already
                                        // "1", and onPostExecute then shows the previously cached
                                        // text.
                                        JSONObject jobj = (JSONObject) jsonObject.get(value);
                                        map.put("id", jobj.getString("id"));
                                        map.put("privacy", jobj.getString("privacy"));
                                        map.put("terms", jobj.getString("terms"));
                                        map.put("play_store_url", jobj.getString("play_store_url"));
                                        map.put("created_at", jobj.getString("created_at"));
                                        map.put("updated_at", jobj.getString("updated_at"));
                                        // These keys match the ones written by onControlSuccess,
                                        // so both loaders feed the same cache; the Play Store URL
                                        // is stored as well.
                                        SettingsUtils.getInstance().putValue("TermsofService", jobj.getString("terms"));
                                        SettingsUtils.getInstance().putValue("PrivacyPOlicy", jobj.getString("privacy"));
                                        SettingsUtils.getInstance().putValue("key_playstore_url", jobj.getString("play_store_url"));

                                        TermsPolicyHashmap.add(map);
                                    }
                                }
                                LogUtil.d(TAG, "+msg");
                            }
                            else if (statusCode.equals("0")) {
                                errorMessage = jsonObject.getString(TAG_MSG);
                            }
                            else if (statusCode.equals("2")) {
                                errorMessage = jsonObject.getString(TAG_MSG);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();

                        }
                    } else {
                        LogUtil.e(TAG, "ServiceHandlerCouldn't get any data from the url");
                    }

            } catch (Exception e) {
                MessageBuilder.logError(e, MessageBuilder.builder("InputStream"), TAG);
            }
            // The shared field is returned, so an exception thrown before the status is read
            // yields the previous value ("0" on a fresh activity).
            return statusCode;

        }

        @Override
        public void onPostExecute(String result) {
            if (pDialog.isShowing())
                pDialog.dismiss();

            // "1" renders the cached text for the chosen page; "0" or "2" shows the server message
            // as a long toast; anything else shows the generic error. No branch here finishes the
            // activity.
            if (result.equals("1")) {
                pDialog.dismiss();
                String str = null;
                if (policy_terms.equals("terms")) {
                    str = SettingsUtils.getInstance().getValue("TermsofService", "");
                } else if (policy_terms.equals("policy")) {
                    str = SettingsUtils.getInstance().getValue("PrivacyPOlicy", "");
                } else {
                    return;
                }
                contentsText.setText(str);
            }
            else if(result.equals("0") || result.equals("2"))
            {
                pDialog.dismiss();
                Toast.makeText(getApplicationContext(),errorMessage,Toast.LENGTH_LONG).show();
            }
            else
            {
                Toast.makeText(TermsPolicy.this,R.string.errormsgs,Toast.LENGTH_SHORT).show();
            }
        }
    }
}
