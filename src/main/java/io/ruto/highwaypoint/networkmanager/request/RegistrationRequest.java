/*
 * Sends a POST that registers a user by mobile number and name, with an optional referral id, and
 * reports the server's status through a listener. getParams builds the form fields from the values
 * captured in the constructor. parseNetworkResponse turns a 200 reply into the object built by
 * createResponse, and deliverResponse hands it to onRegistrationSuccess.
 */
package io.ruto.highwaypoint.networkmanager.request;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import io.ruto.highwaypoint.networkmanager.response.BaseRutoResponse;
import io.ruto.highwaypoint.networkmanager.response.LoginVerificationResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationRequest extends BaseRutoRequest<BaseRutoResponse> {

    public String mobile;
    public String referralId;
    public String firstName;
    public String lastName;
    public String isRooted;

    /**
     * In this constructor isRooted comes before firstName and lastName, unlike the field order.
     * All are Strings, so swapping them at a call site still compiles and sends values under the
     * wrong keys.
     */
    public RegistrationRequest(  String requestUrl ,
                                 String mobile,
                                 String referralId,
                                 String isRooted,
                                 String firstName,
                                 String lastName,
                                 OnSuccessListener listener,
                                 Response.ErrorListener errorListener) {
        super(Method.POST, requestUrl, listener, errorListener);

        this.mobile = mobile;
        this.referralId = referralId;
        this.firstName = firstName;
        this.lastName = lastName;
        this.isRooted = isRooted;
    }

    /**
     * parseNetworkResponse calls this with the inherited statusCode and status after
     * parseStatusFields has read the reply. It is public and not final, so a subclass can return
     * another response type.
     */
    public LoginVerificationResponse createResponse(int statusCode, String status) {
        return new LoginVerificationResponse(statusCode, status);
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();

        // Every field except referral_id is put into the map even when its value is null.
        params.put("mobile", mobile);

        params.put("first_name", firstName);
        params.put("last_name", lastName);

        params.put("is_rooted", isRooted);

        // referral_id is sent only when it is non-null and non-empty, so an empty string means no
        // referral.
        if (null != referralId && !referralId.isEmpty()) {
            params.put("referral_id", referralId);
        }

        // The same literal version pair is also sent in UpdateFcmTokenRequest.getParams, so a
        // version change means editing both places.
        params.put("version_code", String.valueOf(88));
        params.put("version_name", "1.0.47");

        return params;
    }

    @Override
    public void deliverResponse(BaseRutoResponse response) {
        if (null != listenerRef) {
            OnSuccessListener listener = (OnSuccessListener) listenerRef.get();
            if (null != listener) {
                listener.onRegistrationSuccess(response);
            }
        }
    }

    @Override
    public Response<BaseRutoResponse> parseNetworkResponse(NetworkResponse response) {
        if (200 == response.statusCode) {
            // The body is decoded with the platform default charset, not with the header charset
            // that PlannedTripListRequest and WeatherRequest use.
            String jsonStr = new String(response.data);
            Log.d(LOG_TAG, "Response " + jsonStr);
            try {
                JSONObject json = new JSONObject(jsonStr);
                parseStatusFields(json);

                parsedResult = createResponse(statusCode, status);

                // Any parseable JSON on HTTP 200 counts as success, whatever status value it
                // carries. Only the status in the response object tells one outcome from another.
                return Response.success(parsedResult, HttpHeaderParser.parseCacheHeaders(response));
            } catch (JSONException e) {
                VolleyError error = new VolleyError(e.getMessage());
                return Response.error(error);
            }
        } else {
            VolleyError error = new VolleyError(response);
            return Response.error(error);
        }
    }

    public interface OnSuccessListener extends BaseRutoRequest.OnSuccessListener {
        void onRegistrationSuccess(BaseRutoResponse response);
    }
}
