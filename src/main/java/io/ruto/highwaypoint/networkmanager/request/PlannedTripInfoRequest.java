/*
 * Parses a planned-trip reply into one PlannedTripInfo. With status "1" it fills the route id,
 * start and end places, a Pathlatlong that adds the planned date and time from Singleton, the
 * highway waypoints, the path points held as JSON text in wLineData, and the rest points, each
 * also written through DBHandler as soon as it is parsed. With status "2" only "msg" is stored in
 * message; for that and any other status the reply is still a success, with tripInfo possibly
 * empty. deliverResponse then hands it to the listener in listenerRef.
 */
package io.ruto.highwaypoint.networkmanager.request;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import io.ruto.highwaypoint.Model.Pathlatlong;
import io.ruto.highwaypoint.Model.PlacesModel;
import io.ruto.highwaypoint.Model.RouteDatasModel;
import io.ruto.highwaypoint.Model.WayPointsModel;
import io.ruto.highwaypoint.networkmanager.response.PlannedTripInfo;
import io.ruto.highwaypoint.utils.DBHandler;
import io.ruto.highwaypoint.utils.LogUtil;
import io.ruto.highwaypoint.utils.MyApplication;
import io.ruto.highwaypoint.utils.Singleton;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlannedTripInfoRequest extends BaseRutoRequest<PlannedTripInfo> {
    public static final String logTag = "PlannedTripInfoRequest";

    /**
     * Always a GET; the listener goes to the superclass and comes back through listenerRef in
     * deliverResponse.
     */
    public PlannedTripInfoRequest(String url, OnSuccessListener listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, listener, errorListener);
    }

    /**
     * The body is decoded before the status check, so an unknown charset fails even a non-200
     * reply, with an error built from the exception message. Only an exact 200 is parsed; a
     * JSONException during parsing is caught by the inner try and becomes an error carrying just
     * the exception's message text.
     */
    @Override
    public Response<PlannedTripInfo> parseNetworkResponse(NetworkResponse response) {

        Log.d(logTag, "Response " + response.statusCode);
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));

            if (200 == response.statusCode) {
                try {
                    // The database helper is fetched from the application before parsing, even
                    // when status turns out not to be "1".
                    DBHandler dbHandler = DBHandler.getHelper(MyApplication.getApplication());

                    PlannedTripInfo tripInfo = new PlannedTripInfo();
                    JSONObject jObject = new JSONObject(json.trim());

                    // getString coerces, so "status": 1 and "status": "1" both compare equal to
                    // "1" below; a reply without "status" throws and becomes an error.
                    status = jObject.getString("status");
                    if (status.equals("1")) {
                        JSONObject jsonObject = jObject.getJSONObject("data");

                        JSONObject jsonUserObject = jsonObject.getJSONObject("user_data");
                        // rest_points is read up front though it is used last, so a missing array
                        // fails the parse before anything is built.
                        JSONArray jsonRestArray = jsonUserObject.getJSONArray("rest_points");

                        tripInfo.setRouteId(jsonUserObject.getString("id"));

                        PlacesModel placesModelStart = new PlacesModel();
                        placesModelStart.mPlaceName = jsonUserObject.getString("source");
                        // Coordinates arrive as text and are parsed with Double.parseDouble; a
                        // value that is not a number throws NumberFormatException, which is
                        // neither of the caught exception types.
                        placesModelStart.mLatitude = Double.parseDouble(jsonUserObject.getString("src_lat"));
                        placesModelStart.mLongitude = Double.parseDouble(jsonUserObject.getString("src_lng"));

                        tripInfo.setStartPlace(placesModelStart);

                        PlacesModel placesModelEnd = new PlacesModel();
                        placesModelEnd.mPlaceName = jsonUserObject.getString("destination");
                        placesModelEnd.mLatitude = Double.parseDouble(jsonUserObject.getString("dst_lat"));
                        placesModelEnd.mLongitude = Double.parseDouble(jsonUserObject.getString("dst_lng"));
                        tripInfo.setEndPlace(placesModelEnd);

                        Pathlatlong pathlatlong = new Pathlatlong();
                        pathlatlong.setStartName(placesModelStart.mPlaceName);
                        pathlatlong.setEndname(placesModelEnd.mPlaceName);
                        // The start coordinates come from src_lat and src_lng parsed above, like
                        // the start name.
                        pathlatlong.setStartlatitude(String.valueOf(placesModelStart.mLatitude));
                        pathlatlong.setStartlongitude(String.valueOf(placesModelStart.mLongitude));
                        // The parsed doubles go back to text through String.valueOf, so "13" comes
                        // back as "13.0" while "12.9716" stays "12.9716".
                        pathlatlong.setEndlatitude(String.valueOf(placesModelEnd.mLatitude));
                        pathlatlong.setEndlongitude(String.valueOf(placesModelEnd.mLongitude));

                        // Start and end addresses reuse the source and destination names.
                        pathlatlong.setStartAddress(placesModelStart.mPlaceName);
                        // Start and end both take the same planned date and time from the
                        // Singleton, so those fields must be set before this reply is parsed;
                        // otherwise whatever values it holds at that moment are used.
                        pathlatlong.setStartDate(Singleton.getInstance().mPlanedDate);
                        pathlatlong.setStartTime(Singleton.getInstance().mPlanedTime);
                        pathlatlong.setEndAddress(placesModelEnd.mPlaceName);
                        pathlatlong.setEndDate(Singleton.getInstance().mPlanedDate);
                        pathlatlong.setEndTime(Singleton.getInstance().mPlanedTime);

                        tripInfo.setRoutePath(pathlatlong);

                        // Every field of a waypoint is read with getInt or getString, so a
                        // waypoint missing any of them throws and fails the whole reply.
                        JSONArray jsonArray = jsonObject.getJSONArray("highway_data");
                        ArrayList<WayPointsModel> wayPointsModels = new ArrayList<>();
                        for (int j = 0; j < jsonArray.length(); j++) {

                            JSONObject jObject1 = jsonArray.getJSONObject(j);

                            WayPointsModel wayPointsModel = new WayPointsModel();
                            wayPointsModel.id = jObject1.getInt("id");
                            wayPointsModel.category_id = jObject1.getString("category_id");
                            wayPointsModel.latitude = jObject1.getString("latitude");
                            wayPointsModel.longitude = jObject1.getString("longitude");
                            wayPointsModel.address = jObject1.getString("address");
                            wayPointsModel.name = jObject1.getString("name");
                            wayPointsModel.fulltime = jObject1.getString("fulltime");
                            wayPointsModel.timings = jObject1.getString("timings");
                            wayPointsModel.side = jObject1.getString("side");
                            wayPointsModel.status = jObject1.getString("status");
                            wayPointsModel.distance = jObject1.getString("distance");
                            // Highway waypoints also carry ruto_offer, ruto_suggest and average,
                            // which the rest-point loop below does not read.
                            wayPointsModel.ruto_offer = jObject1.getString("ruto_offer");
                            wayPointsModel.ruto_suggest = jObject1.getString("ruto_suggest");
                            wayPointsModel.average = jObject1.getString("average");

                            wayPointsModels.add(wayPointsModel);

                            // The logged count is the running list size, so the third waypoint
                            // logs 3.
                            LogUtil.d(logTag, "Saved route Waypoints "
                                            + wayPointsModels.size() + " "
                                            + wayPointsModel.name
                            );

                        }

                        RouteDatasModel routeDatasModel = new RouteDatasModel();
                        routeDatasModel.wayPoints = wayPointsModels;
                        tripInfo.setRouteInfo(routeDatasModel);


                        // wLineData holds JSON as a string and is parsed a second time. jObject is
                        // reused here; the top-level object is not read again after this point on
                        // the status "1" path.
                        jObject = new JSONObject(jsonUserObject.getString("wLineData"));
                        JSONArray jArray = jObject.getJSONArray("MapLineData");
                        ArrayList<HashMap<String, String>> mMapData = new ArrayList<HashMap<String, String>>();
                        for (int i = 0; i < jArray.length(); i++) {

                            jObject = jArray.getJSONObject(i);
                            HashMap<String, String> m_li = new HashMap<String, String>();
                            // The source keys Lat and Lng are stored under lowercase lat and lng,
                            // with values kept as text.
                            m_li.put("lat", jObject.getString("Lat"));
                            m_li.put("lng", jObject.getString("Lng"));
                            mMapData.add(m_li);
                        }
                        tripInfo.setSelectedPath(mMapData);
                        ArrayList<WayPointsModel> restPoints = new ArrayList<>();
                        for (int i = 0; i < jsonRestArray.length(); i++) {

                            JSONObject jObject1 = jsonRestArray.getJSONObject(i);

                            WayPointsModel wayPointsModel = new WayPointsModel();
                            wayPointsModel.id = jObject1.getInt("id");
                            wayPointsModel.category_id = jObject1.getString("category_id");
                            wayPointsModel.latitude = jObject1.getString("latitude");
                            wayPointsModel.longitude = jObject1.getString("longitude");
                            wayPointsModel.address = jObject1.getString("address");
                            wayPointsModel.name = jObject1.getString("name");
                            wayPointsModel.fulltime = jObject1.getString("fulltime");
                            wayPointsModel.timings = jObject1.getString("timings");
                            wayPointsModel.side = jObject1.getString("side");
                            wayPointsModel.status = jObject1.getString("status");
                            wayPointsModel.distance = jObject1.getString("distance");
                            // Each rest point is saved to the database as it is parsed, before the
                            // next one is read; if a later entry throws, the earlier ones stay
                            // saved while the reply becomes an error.
                            restPoints.add(wayPointsModel);

                            //Saving rest points
                            dbHandler.addRestPoints(wayPointsModel);
                            LogUtil.d(logTag, "Saved route Waypoints12 "
                                            + restPoints.size() + " "
                                            + wayPointsModel.name
                            );
                        }

                        tripInfo.setRestPlaces(restPoints);

                    } else if (status.equals("2")) {
                        // Only the message is read here; tripInfo keeps none of its fields set and
                        // is still returned below as a success.
                        message = jObject.getString("msg");
                    }

                    Log.d(logTag, "Msg " + message);
                    Log.d(logTag, "Response return ");
                    // Success is returned for every status value, including ones other than "1"
                    // and "2", with cache data from the response headers.
                    return Response.success(tripInfo, HttpHeaderParser.parseCacheHeaders(response));
                } catch (JSONException je) {
                    Log.d(logTag, "Response JSONException" + je.getMessage());
                    return Response.error(new VolleyError(je.getMessage()));
                }

            } else {

                return Response.error(new VolleyError(response));
            }


        } catch (UnsupportedEncodingException je) {
            Log.d(logTag, "Response UnsupportedEncodingException" + je.getMessage());
            return Response.error(new VolleyError(je.getMessage()));
        }

    }

    /**
     * When listenerRef is null or its get returns null, the trip info is dropped without any
     * callback.
     */
    @Override
    public void deliverResponse(PlannedTripInfo response) {

        if (listenerRef != null) {

            OnSuccessListener listener = (OnSuccessListener) listenerRef.get();
            if (listener != null) {
                listener.onSuccessPlannedTripInfo(response);
            }
        }


    }

    /**
     * Callback type the constructor takes, extending the base listener type that the superclass
     * constructor receives; deliverResponse calls onSuccessPlannedTripInfo on it.
     */
    public interface OnSuccessListener extends BaseRutoRequest.OnSuccessListener {

        void onSuccessPlannedTripInfo(PlannedTripInfo response);
    }
}
