/*
 * Fetches a list of planned trips with a GET request and turns the JSON reply into PastRouteModel
 * objects for a listener. Volley calls parseNetworkResponse off the main thread. It decodes the
 * body, checks the HTTP and JSON status and fills the shared pastRoutes list. It then passes the
 * result to deliverResponse, which forwards it to onSuccessPlannedTripList when listenerRef still
 * yields a listener. Charset, HTTP status and JSON failures all come back as a VolleyError instead
 * of a list.
 */
package io.ruto.highwaypoint.networkmanager.request;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import io.ruto.highwaypoint.Model.PastRouteModel;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlannedTripListRequest extends BaseRutoRequest<ArrayList<PastRouteModel>>{
    public static final String TAG = PlannedTripInfoRequest.class.getSimpleName();

    /**
     * This list is reused: each parse clears and refills it, and the success result is this same
     * list object rather than a copy.
     */
    public ArrayList<PastRouteModel> pastRoutes = new ArrayList<>();

    @Override
    public Response<ArrayList<PastRouteModel>> parseNetworkResponse(NetworkResponse response) {
        Log.d(TAG,"Response "+response.statusCode);
        try {
            pastRoutes.clear();

            // The body is decoded before the status check, using the charset from the Content-Type
            // header, or UTF-8 when none is given. An unknown charset name ends in the
            // UnsupportedEncodingException handler below.
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers, "UTF-8"));

            // Any HTTP status other than 200, including other 2xx codes such as 204, is reported
            // as an error that carries the raw response.
            if (200 != response.statusCode) {
                VolleyError error = new VolleyError(response);
                return Response.error(error);
            }

            try {
                JSONObject jsonObject    = new JSONObject(jsonString.trim());

                // status and message are inherited fields. A reply without a "status" key throws
                // JSONException and turns the whole reply into an error.
                status = jsonObject.getString("status");
                pastRoutes.clear();
                // Any status other than "1", "2" or "0" skips the switch, leaves message untouched and
                // still returns success with an empty list.
                switch (status) {
                    case "1":

                        message = jsonObject.getString("msg");

                        // Under status "1" every item must carry all the keys below, and id must
                        // be readable as an int. One missing key in any item throws JSONException,
                        // so the whole list is discarded as an error, not only that item.
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0 ; i< jsonArray.length() ; i++){
                            JSONObject object   = jsonArray.getJSONObject(i);
                            PastRouteModel pastRouteModel = new PastRouteModel();
                            pastRouteModel.id = object.getInt("id");
                            pastRouteModel.user_id = object.getString("user_id");
                            pastRouteModel.route_id = object.getString("route_id");
                            pastRouteModel.source = object.getString("source");
                            pastRouteModel.destination = object.getString("destination");
                            pastRouteModel.src_lat = object.getString("src_lat");
                            pastRouteModel.src_lng = object.getString("src_lng");
                            pastRouteModel.dst_lat = object.getString("dst_lat");
                            pastRouteModel.dst_lng = object.getString("dst_lng");
                            pastRouteModel.starting_date = object.getString("starting_date");
                            pastRouteModel.starting_time = object.getString("starting_time");
                            pastRouteModel.finish_date = object.getString("finish_date");
                            pastRouteModel.finish_time = object.getString("finish_time");
                            pastRouteModel.via = object.getString("via");
                            pastRouteModel.altitude = object.getString("altitude");
                            pastRouteModel.duration = object.getString("duration");
                            pastRouteModel.distance = object.getString("distance");
                            pastRouteModel.status = object.getString("status");
                            pastRouteModel.created_at = object.getString("created_at");
                            pastRouteModel.updated_at = object.getString("updated_at");
                            pastRoutes.add(pastRouteModel);
                        }

                        break;
                    case "2":
                    case "0":
                        message = jsonObject.getString("msg");
                        break;
                }
                Log.d(TAG,"Msg "+ message);
            } catch (JSONException e) {
                Log.d(TAG,"Response JSONException" + e.getMessage());
                VolleyError error = new VolleyError(e.getMessage());
                return Response.error(error);
            }

        } catch (UnsupportedEncodingException e) {
            Log.d(TAG,"Response UnsupportedEncodingException" + e.getMessage());
            VolleyError error = new VolleyError(e.getMessage());
            return Response.error(error);
        }
        Log.d(TAG,"Response return "+pastRoutes.size());
        // Statuses "2" and "0" also reach this point with an empty list, so the list alone does
        // not show which status the server sent; the inherited status and message fields hold
        // that.
        return Response.success(pastRoutes,
                HttpHeaderParser.parseCacheHeaders(response));
    }

    public PlannedTripListRequest(String url, BaseRutoRequest.OnSuccessListener listener, Response.ErrorListener errorListener){
        super(Method.GET, url, listener, errorListener);
    }

    @Override
    public void deliverResponse(ArrayList<PastRouteModel> response) {
        if (null != listenerRef) {
            // The cast assumes the constructor's listener implements this class's
            // OnSuccessListener. When get() yields null, the response is dropped without any
            // callback.
            OnSuccessListener listener = (OnSuccessListener) listenerRef.get();
            if (null != listener) {
                listener.onSuccessPlannedTripList(response);
            }
        }
    }

    public interface OnSuccessListener extends BaseRutoRequest.OnSuccessListener {
        void onSuccessPlannedTripList(ArrayList<PastRouteModel> pastRouteList);
    }
}
