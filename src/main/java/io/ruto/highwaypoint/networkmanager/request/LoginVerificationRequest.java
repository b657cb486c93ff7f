/*
 * Posts the entered OTP to confirm a login, together with the mobile number, registration key, app
 * version and device details, and turns the JSON reply into a LoginVerificationResponse. Status
 * parsing is shared with LoginRequest through parseStatusFields. Only when the integer status is 1
 * is the "data" array mapped with Gson into UserDetailsModel objects on the response. The result
 * then goes to the weakly held listener's onLoginConfirmed.
 */
package io.ruto.highwaypoint.networkmanager.request;

import android.util.Log;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;

import io.ruto.highwaypoint.Model.UserDetailsModel;
import io.ruto.highwaypoint.networkmanager.response.LoginVerificationResponse;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginVerificationRequest extends BaseRutoRequest<LoginVerificationResponse> {

    /**
     * Set only by the constructor and read only when Volley calls getParams to build the POST
     * body.
     */
    public String mMobileNumber,mOtp;
    public String deviceName ;
    public String deviceManufacturer;
    public String deviceCPU;
    public String device ;
    public String devicePLatform;
    public String deviceRAM ;
    public String deviceOsVersion;
    public String deviceDisplaySize ;
    public String mRegKey;


    /**
     * mobileNumber comes before enteredOtp and RegKey is last, an order that differs from
     * RutoManager.requestLoginVerification.
     */
    public LoginVerificationRequest(String url, String deviceName, String deviceManufacturer, String deviceCPU
            , String device, String devicePLatform, String deviceRAM, String deviceOsVersion, String deviceDisplaySize,
                                       String mobileNumber, String enteredOtp, OnSuccessListener successListener,
                                       Response.ErrorListener errorListener, String RegKey) {
        super(Method.POST, url, successListener, errorListener);
        this.mMobileNumber=mobileNumber;
        this.mOtp=enteredOtp;
        this.mRegKey=RegKey;

        this.deviceName = deviceName;
        this.deviceManufacturer = deviceManufacturer;
        this.deviceCPU = deviceCPU;
        this.device = device ;
        this.devicePLatform = devicePLatform;
        this.deviceRAM = deviceRAM ;
        this.deviceOsVersion = deviceOsVersion;
        this.deviceDisplaySize = deviceDisplaySize ;
    }

    public LoginVerificationResponse createResponse(int status_code, String status) {
        return new LoginVerificationResponse(status_code, status);
    }

    public interface OnSuccessListener extends BaseRutoRequest.OnSuccessListener {
        void onLoginConfirmed(LoginVerificationResponse response);
    }

    @Override
    public Response<LoginVerificationResponse> parseNetworkResponse(NetworkResponse response) {

        // Same early exit as LoginRequest: a reply other than 200 becomes an error, and the body
        // is not read.
        if(HttpStatus.SC_OK!=response.statusCode) {
            VolleyError volleyError=new VolleyError(response);
            return Response.error(volleyError);
        }

        String responseStr = new String(response.data);
        Log.d(LOG_TAG,"Response "+responseStr);

        try {
            JSONObject jsonObj = new JSONObject(responseStr);

            parseStatusFields(jsonObj);

            // Built before the status check, so any status other than 1 still yields a success
            // result with its code and message but no user details.
            parsedResult=createResponse(statusCode,status);

            if (1 == statusCode) {
                Gson gson=new Gson();
                // Gson maps each object in the array onto UserDetailsModel by field name, so a
                // data array with one object yields a one-element array.
                UserDetailsModel[] userDetailArray = gson.fromJson(jsonObj.optJSONArray("data").toString(), UserDetailsModel[].class);
                parsedResult.setUserDetailArray(userDetailArray);
            }

            Cache.Entry cacheEntry= HttpHeaderParser.parseCacheHeaders(response);
            return Response.success(parsedResult,cacheEntry);
        } catch (JSONException e) {
            VolleyError volleyError=new VolleyError(e.getMessage());
            return Response.error(volleyError);
        }
    }

    @Override
    public void deliverResponse(LoginVerificationResponse model) {
        if(listenerRef!=null) {
            OnSuccessListener listener=(OnSuccessListener) listenerRef.get();
            if(listener!=null) {
                listener.onLoginConfirmed(model);
            }
        }
    }

    @Override
    public Map<String, String> getParams() {
        // Each entry becomes one form field of the POST body. The device fields are sent under the
        // same camel-case keys as the constructor arguments.
        Map<String,String> params=new HashMap<String, String>();
        //mobile and otp as params which will send upon successful generation of otp on server
        params.put("mobile", mMobileNumber);
        params.put("otp", mOtp);
        params.put("reg_key",mRegKey);
        //app version code and name
        params.put("version_code", String.valueOf(88));
        params.put("version_name", "1.0.47");
        params.put("deviceName", deviceName);
        params.put("deviceManufacturer", deviceManufacturer);
        params.put("deviceCPU", deviceCPU);
        params.put("device",device);
        params.put("devicePLatform", devicePLatform);
        params.put("deviceRAM", deviceRAM);
        params.put("deviceOsVersion", deviceOsVersion);
        params.put("deviceDisplaySize", deviceDisplaySize);
        return params;
    }

}
