/*
 * Posts a token, with the user id when one is given, and records in SettingsUtils when the server
 * accepts it. The constructor captures both values and getParams turns them into form fields.
 * parseNetworkResponse parses a 200 reply into a BaseRutoResponse and sets the stored flag, then
 * deliverResponse passes the response to onTokenUpdateResponse.
 */
package io.ruto.highwaypoint.networkmanager.request;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import io.ruto.highwaypoint.networkmanager.response.BaseRutoResponse;
import io.ruto.highwaypoint.utils.SettingsUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateFcmTokenRequest extends BaseRutoRequest<BaseRutoResponse> {

    public String mUserId;
    public String mToken;

    public UpdateFcmTokenRequest(String requestUrl,
                                 final String userId,
                                 final String token,
                                 OnSuccessListener listener,
                                 Response.ErrorListener errorListener) {
        super(Method.POST, requestUrl, listener, errorListener);

        this.mUserId = userId;
        this.mToken = token;
    }

    public BaseRutoResponse createResponse(int statusCode, String status) {
        return new BaseRutoResponse(statusCode, status);
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();

        params.put("token", mToken);

        // user_id is left out when it is null or empty, so the request still goes out with only
        // the token and the version fields.
        if (null != mUserId && !mUserId.isEmpty())
            params.put("user_id" , mUserId);

        params.put("version_code", String.valueOf(88));
        params.put("version_name", "1.0.47");

        return params;
    }

    @Override
    public void deliverResponse(BaseRutoResponse response) {
        if (null != listenerRef) {
            OnSuccessListener listener = (OnSuccessListener) listenerRef.get();
            if (null != listener) {
                listener.onTokenUpdateResponse(response);
            }
        }
    }

    @Override
    public Response<BaseRutoResponse> parseNetworkResponse(NetworkResponse response) {
        if (200 == response.statusCode) {
            // As in RegistrationRequest, the body is decoded with the platform default charset
            // rather than the header charset.
            String jsonStr = new String(response.data);
            Log.d(LOG_TAG, "Response " + jsonStr);
            try {
                JSONObject json = new JSONObject(jsonStr);
                parseStatusFields(json);

                parsedResult = createResponse(statusCode, status);

                // Remember that the server has accepted the current token
                if (1 == statusCode) {
                    SettingsUtils.getInstance().putValue("fcm_token", "UPDATED");
                }

                // Every JSON reply on HTTP 200 is delivered as success, including ones whose
                // statusCode is not 1.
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
        void onTokenUpdateResponse(BaseRutoResponse response);
    }
}
