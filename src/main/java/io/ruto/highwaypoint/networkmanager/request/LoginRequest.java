/*
 * Posts a mobile number and a rooted-device flag as form fields to request an OTP, and turns the
 * JSON reply into a BaseRutoResponse. Any HTTP 200 reply with a parseable body is delivered as a
 * success. The listener must therefore read the server status code inside the response to learn
 * whether an OTP was sent.
 */
package io.ruto.highwaypoint.networkmanager.request;

import android.util.Log;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import io.ruto.highwaypoint.networkmanager.response.BaseRutoResponse;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginRequest extends BaseRutoRequest<BaseRutoResponse> {

    public String mMobileNumber,mRootedDevice;

    public interface OnSuccessListener extends BaseRutoRequest.OnSuccessListener {
        void onOtpRequestResponse(BaseRutoResponse response);
    }

    public LoginRequest(String url, String mobileNumber, String isDeviceRooted,
                           OnSuccessListener successListener, Response.ErrorListener errorListener) {
        super(Method.POST, url, successListener, errorListener);

        this.mMobileNumber=mobileNumber;
        this.mRootedDevice=isDeviceRooted;
    }

    public BaseRutoResponse createResponse(int status_code, String status) {
        return new BaseRutoResponse(status_code, status);
    }

    @Override
    public void deliverResponse(BaseRutoResponse model) {
        if(listenerRef!=null) {
            OnSuccessListener listener=(OnSuccessListener) listenerRef.get();
            if(listener!=null) {
                listener.onOtpRequestResponse(model);
            }
        }
    }

    @Override
    public Response<BaseRutoResponse> parseNetworkResponse(NetworkResponse response) {
        // A reply other than 200 becomes an error holding the NetworkResponse, and the body is not
        // read.
        if(HttpStatus.SC_OK!=response.statusCode) {
            VolleyError volleyError=new VolleyError(response);
            return Response.error(volleyError);
        }

        // Decoded with the platform default charset, unlike CategoryListRequest, which uses the
        // charset from the Content-Type header.
        String responseStr = new String(response.data);
        Log.d(LOG_TAG,"Response "+responseStr);

        try {
            JSONObject jsonObj = new JSONObject(responseStr);

            parseStatusFields(jsonObj);

            // The values come from parseStatusFields, so at this point status holds the server's
            // "msg" text and statusCode holds its integer status.
            parsedResult=createResponse(statusCode,status);

            Cache.Entry cacheEntry= HttpHeaderParser.parseCacheHeaders(response);
            return Response.success(parsedResult,cacheEntry);
        } catch (JSONException e) {
            VolleyError volleyError=new VolleyError(e.getMessage());
            return Response.error(volleyError);
        }
    }

    /**
     * Passing some request params
     * Register mobile number to get OTP
     * */

    @Override
    public Map<String, String> getParams() {
        // Volley form-encodes this map as the POST body. BaseRutoRequest.getHeaders adds the
        // matching Content-Type when an IMEI is stored.
        Map<String,String> params=new HashMap<String, String>();
        //mobile and  isdeviceRooted as params,to send an otp to given mobile number
        params.put("mobile", mMobileNumber);
        params.put("is_rooted", mRootedDevice);
        //app version code and name
        params.put("version_code", String.valueOf(88));
        params.put("version_name", "1.0.47");

        return params;
    }
}
