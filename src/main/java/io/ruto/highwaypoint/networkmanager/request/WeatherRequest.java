/*
 * Fetches weather with a GET request and hands the parsed Weather object to a listener.
 * parseNetworkResponse decodes the body with the header charset or UTF-8 and passes a 200 reply to
 * JSONWeatherParser.getWeather. Other status codes, charset failures and JSON failures become a
 * VolleyError. deliverResponse then calls onSuccessWeatherInfo when listenerRef still yields a
 * listener.
 */
package io.ruto.highwaypoint.networkmanager.request;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import io.ruto.highwaypoint.MapJSONParser.JSONWeatherParser;
import io.ruto.highwaypoint.Model.Weather;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

public class WeatherRequest extends BaseRutoRequest<Weather> {

    public static final String TAG = "WeatherRequest";

    public WeatherRequest(String requestUrl, final OnSuccessListener listener, Response.ErrorListener errorListener) {
        super(Method.GET, requestUrl, listener, errorListener);
    }

    @Override
    public Response<Weather> parseNetworkResponse(NetworkResponse response) {

        Log.d(TAG,"Response "+response.statusCode);
        try {
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers, "UTF-8"));

            if (200 == response.statusCode) {
                Weather weather = JSONWeatherParser.getWeather(jsonString);
                // The raw body is logged only after parsing succeeds, so a reply that throws
                // JSONException is never logged here.
                Log.d(TAG, " Weather info " + jsonString);

                return Response.success(weather, HttpHeaderParser.parseCacheHeaders(response));
            } else {
                VolleyError error = new VolleyError(response);
                return Response.error(error);
            }
        } catch (JSONException | UnsupportedEncodingException e) {
            VolleyError error = new VolleyError(e.getMessage());
            return Response.error(error);
        }
    }

    @Override
    public void deliverResponse(Weather response) {
        if (null != listenerRef) {
            OnSuccessListener listener = (OnSuccessListener) listenerRef.get();
            if (null != listener) {
                listener.onSuccessWeatherInfo(response);
            }
        }
    }

    public interface OnSuccessListener extends BaseRutoRequest.OnSuccessListener {
        void onSuccessWeatherInfo(Weather weather);
    }
}
