/*
 * Adapts Volley's success and error callbacks into a single ResponseCallback call that carries a
 * ResultInfo. Each call also passes back the requestId and userData given at construction,
 * unchanged. A success is marked with result code "0" and holds the response object. An error
 * copies the HTTP status when there is one and marks timeouts and lost connections with "APP1001".
 */
package io.ruto.highwaypoint.network.core;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import io.ruto.highwaypoint.utils.LogUtil;

public class RutoVolleyListener implements Response.Listener , Response.ErrorListener{
    public static final String TAG = "RutoVolleyListener";

    public int requestId = -1;
    /**
     * Must be non-null, because both handlers call it without checking.
     */
    public ResponseCallback callback = null;
    public Object userData = null;

    public RutoVolleyListener(int id, ResponseCallback cb, Object ud){
        requestId = id;
        callback = cb;
        userData = ud;
    }



    public void setResponseTime(long responseTime) {
    }


    @Override
    public void onErrorResponse(VolleyError error) {
        // A null error is only logged, and the callback is never told about it.
        if( error == null){
            LogUtil.e(TAG, "onErrorResponse. error is null.");
            return;
        }

        LogUtil.e(TAG, error.toString());

        NetworkResponse networkResponse = error.networkResponse;
        if (networkResponse != null) {
            LogUtil.e(TAG, "result: " + new String(networkResponse.data));
        }else{
            LogUtil.e(TAG, "networkResponse is null ");
        }
        ResultInfo result = new ResultInfo();
        // The status code is set only when the server actually replied. Timeouts and connection
        // failures usually have no networkResponse.
        if(error.networkResponse != null) {
            LogUtil.e(TAG, "onErrorResponse. error.networkResponse." + error.networkResponse.statusCode);
            result.setStatusCode(error.networkResponse.statusCode);
        }

        if (error instanceof TimeoutError) {
            result.setResultCode("APP1001");
            callback.onResponse(requestId, result, userData);
        } else if (error instanceof NoConnectionError) {
            result.setResultCode("APP1001");
            callback.onResponse(requestId, result, userData);
        } else {
            callback.onResponse(requestId, result, userData);
        }
    }

    @Override
    public void onResponse(Object response) {
        // The raw listener type means response is whatever the request delivered, and for
        // RutoTextRequest that is a String or null.
        ResultInfo result = new ResultInfo();
        result.setResultObject(response);
        result.setResultCode("0");
        callback.onResponse(requestId, result, userData);
    }
}
