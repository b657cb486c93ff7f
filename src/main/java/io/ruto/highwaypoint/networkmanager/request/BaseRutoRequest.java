/*
 * Common base for the app's Volley requests. It holds the success listener weakly, keeps the
 * status fields that subclasses fill while parsing, and attaches identity headers to each outgoing
 * request. In deliverResponse, each subclass casts listenerRef back to its own OnSuccessListener.
 */
package io.ruto.highwaypoint.networkmanager.request;

import com.android.volley.Request;
import com.android.volley.Response;

import io.ruto.highwaypoint.utils.EncryptMD5;
import io.ruto.highwaypoint.utils.SettingsUtils;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseRutoRequest<T> extends Request<T> {

    public static final String LOG_TAG = "BaseRutoRequest";

    /**
     * Weak, so a pending request does not keep its listener alive. If nothing else references the
     * listener, it may be collected, and the success callback is then silently skipped.
     */
    public WeakReference<OnSuccessListener> listenerRef;
    public T parsedResult;

    public String status;
    public String message;
    public int statusCode;

    public interface OnSuccessListener {
    }


    public BaseRutoRequest(int method, String url, OnSuccessListener successListener,
                              Response.ErrorListener errorListener) {
        super(method, url, errorListener);

        listenerRef=new WeakReference<OnSuccessListener>(successListener);
    }

    /**
     * Copies "msg" into status and the integer "status" into statusCode. An absent key leaves its
     * field as it was, so a fresh request keeps statusCode 0 and status null.
     */
    public void parseStatusFields(JSONObject jsonObject) throws JSONException {

        if (jsonObject.has("msg")) {
            status = jsonObject.getString("msg");
        }

        if (jsonObject.has("status")) {
            statusCode = jsonObject.getInt("status");
        }

    }

    /**
     * Passing some request headers
     * */

    @Override
    public Map<String, String> getHeaders() {

        String IMEI = SettingsUtils.getInstance().getValue("imei", "");
        String Id = SettingsUtils.getInstance().getValue("id", "0");
        String loggedIn = SettingsUtils.getInstance().getValue("key_logged_in", "false");
        String ImeiId = SettingsUtils.getInstance().getValue("imei_id", "");

        // With no stored IMEI, the request is sent with no headers at all, not even the POST
        // Content-Type.
        if (IMEI == null || IMEI.isEmpty()) {
            return Collections.emptyMap();
        }

        if (!loggedIn.equals("true")) {//Not logged in: the token is a date-based hash of the IMEI-ID, sent with the 'Request' keyword
            Calendar date = Calendar.getInstance();
            SimpleDateFormat dt = new SimpleDateFormat("yyyyMMdd", Locale.US);
            // Calendar.getInstance uses the device's default time zone, so this token changes at
            // local midnight.
            String updatedIMEI = ImeiId + "+" + dt.format(date.getTime()) +"+YOUR_APP_KEY";
            String Imei = EncryptMD5.md5(updatedIMEI);
            IMEI = Imei;
        }

        Map<String, String> params = new HashMap<>();
        // Logged-in requests send the stored IMEI value unchanged; only the hashed token gets the
        // "Request " prefix.
        params.put("authToken", !loggedIn.equals("true") ? "Request " + IMEI : IMEI);
        params.put("id", ImeiId);
        params.put("userId", Id);

        if (Method.POST == getMethod()) {
            String clientHeader = "application/x-www-form-urlencoded;charset=UTF-8";
            params.put("Content-Type", clientHeader);
        }

        return params;
    }
}
