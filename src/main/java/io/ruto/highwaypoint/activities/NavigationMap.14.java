/*
 * Shows route waypoints as map markers, filters them by category and extra criteria, and exchanges
 * location history, promos and saved trips with a server. Background AsyncTasks do the heavy work:
 * RestoreInstanceState rebuilds route state from a saved Bundle and the local database, then
 * starts FilterData. FilterData selects points into the static filteredWayPoints list and hands
 * marker data to the UI thread one marker at a time. updateLocHistory and SaveTripData talk to the
 * server, and UpdatePromo merges promo strings into wayPoints. Much of the shared state lives in
 * Singleton and in the static lists that all these tasks read and write.
 */
package io.ruto.highwaypoint.activities;

import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.FragmentActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import io.ruto.highwaypoint.JsonWebservice.ServiceHandler;
import io.ruto.highwaypoint.Model.LocHistoryModel;
import io.ruto.highwaypoint.Model.PromoInfo;
import io.ruto.highwaypoint.Model.RouteDatasModel;
import io.ruto.highwaypoint.Model.WayPointsModel;
import io.ruto.highwaypoint.R;
import io.ruto.highwaypoint.network.core.RutoControllerListener;
import io.ruto.highwaypoint.network.core.RutoNetworkController;
import io.ruto.highwaypoint.network.jsonmodel.PromoModelJs;
import io.ruto.highwaypoint.networkmanager.request.CategoryListRequest;
import io.ruto.highwaypoint.utils.ConnectivityReceiver;
import io.ruto.highwaypoint.utils.DBHandler;
import io.ruto.highwaypoint.utils.ISessionExp;
import io.ruto.highwaypoint.utils.IWayPointListener;
import io.ruto.highwaypoint.utils.LogUtil;
import io.ruto.highwaypoint.utils.SessionExpired;
import io.ruto.highwaypoint.utils.SettingsUtils;
import io.ruto.highwaypoint.utils.Singleton;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One object serves as the listener for location, map, API client, speech, dialog, connectivity,
 * network controller, click, camera and list callbacks, so NavigationMap.this is passed wherever
 * any of them is needed.
 */
public class NavigationMap extends FragmentActivity implements LocationListener,
        IWayPointListener, OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks, ISessionExp, GoogleApiClient.OnConnectionFailedListener, TextToSpeech.OnInitListener, DialogInterface.OnDismissListener, ConnectivityReceiver.ConnectivityReceiverListener, RutoControllerListener, View.OnClickListener, GoogleMap.OnCameraMoveStartedListener, AdapterView.OnItemClickListener, CategoryListRequest.OnSuccessListener, LocationSource {
    private static final String TAG = "NavigationMap";
    public SupportMapFragment mapFragment;
    public String alertMessage;
    public NotificationManager alertNotificationManager;
    public DBHandler dbHandler;


    public ProgressDialog loadingDialog;
    public JSONArray pathArray;


    /**
     * Reset to null whenever FilterData clears the map, because GoogleMap.clear removes every
     * marker and the old reference would point at a marker no longer shown.
     */
    public Marker currentMarker;
    public boolean isBusy = false;
    public Animation loadingAnimation;


    public RouteDatasModel routeDatasModel;

    /**
     * In updateToggleUI this flag wins over isRestPointsShown: with the drawer open the disabled
     * icon shows even when rest points are shown.
     */
    public boolean isDrawerOpen = false;
    public boolean isRestPointsShown = false;
    public boolean filterActive = false;
    public ProgressDialog progressDialog;
    public ProgressDialog progressDialog2;
    public Dialog dialog;


    public LinearLayout mDataFetchingLay;
    public ImageView progress_image;
    public ImageView connectionImage;
    public ImageView actionImage;


    public TextView contactNumber, amenities;
    public TextView summaryText, detailText;


    public RelativeLayout bottomLayout3;

    public GoogleApiClient googleApiClient;
    public LocationRequest locationRequest;

    public LatLng startLatLng;
    public LatLng destinationLatLng;

    public GoogleMap mMap;


    public ImageView toggleBtn;


    /**
     * Every call adds a separate polyline to mMap, built from toLatLng alone and styled 17 px
     * wide, in a fixed colour and geodesic; no reference to it is kept, so it is only removed by
     * clearing the whole map.
     */
    public void updatePolyLine(LatLng toLatLng) {
        LogUtil.d(TAG, "updatePolyLine(LatLng toLatLon)");
        PolylineOptions recPolyLineOptions = new PolylineOptions();
        recPolyLineOptions.add(toLatLng);
        recPolyLineOptions.width(17).color(Color.parseColor("#1A237E")).geodesic(true);
        mMap.addPolyline(recPolyLineOptions.geodesic(true));
    }


    /**
     * Picks one of three icons by priority: drawer open, then rest points shown, otherwise the
     * plain icon.
     */
    public void updateToggleUI() {
        if (isDrawerOpen) {
            toggleBtn.setImageResource(R.drawable.show_selected_route_disabled);
        } else if (isRestPointsShown) {
            toggleBtn.setImageResource(R.drawable.show_selected_route_active);
        }else{
            toggleBtn.setImageResource(R.drawable.show_selected_route);
        }
    }


    /**
     * Carries one marker's data from a background doInBackground to onProgressUpdate on the UI
     * thread. When clearAll is true the object is a command to wipe and redraw the map, and the
     * other fields are ignored. index is the marker's running number and is stored against the
     * created Marker.
     */
    public class MarkerData {

        public LatLng position;
        public String snippet;
        public String title;
        public BitmapDescriptor icon;
        public int index;
        public boolean clearAll;
    }

    /**
     * Reads stored location history on a worker thread, turns it into a JSON array, and then on
     * the UI thread sends it with the current position through RutoNetworkController as request
     * 1004, with this activity as the listener.
     */
    private class updateLocHistory extends AsyncTask<Void, Void, JSONArray> {

        public updateLocHistory() {}

        @Override
        public JSONArray doInBackground(Void... voids) {
            ArrayList<LocHistoryModel> locHisList = new ArrayList<>();
            try {
                // If the database read throws, the list stays empty and the task carries on with
                // no history.
                locHisList = dbHandler.getLocHistory();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Stays null when there is no history; onPostExecute appends "" to it, so the server
            // then receives the literal text "null" rather than an empty array.
            JSONArray locHisData = null;
            if (locHisList.size() > 0) {

                locHisData = new JSONArray();
                for (int i = 0; i < locHisList.size(); i++) {

                    locHisData.put(locHisList.get(i).getJSONObject());
                }


            }
            return locHisData;

        }

        @Override
        public void onPostExecute(JSONArray LocHisData) {
            String lat = String.valueOf(getCurrentLocation(NavigationMap.this).getLatitude());
            String lon = String.valueOf(getCurrentLocation(NavigationMap.this).getLongitude());
            // The user id is refreshed from the "id" setting before it is read back for the
            // request, so the request uses the current stored value.
            setUserId(NavigationMap.this,SettingsUtils.getInstance().getValue("id", ""));

            Bundle requestParams = new Bundle();
            requestParams.putString("user_id", getUserId(NavigationMap.this));
            requestParams.putString("route_id", Singleton.getInstance().routeId);
            requestParams.putString("latitude", lat);
            requestParams.putString("longitude", lon);
            requestParams.putString("loc_history", LocHisData + "");

            new RutoNetworkController(NavigationMap.this).request(1004, NavigationMap.this, requestParams, false);


            super.onPostExecute(LocHisData);
        }
    }

    /**
     * Static, so they are shared by every instance and every task. wayPoints is the full source,
     * filteredWayPoints holds the current selection that markers are drawn from, and restPoints
     * replaces the category filter while rest points are shown.
     */
    public static ArrayList<WayPointsModel> wayPoints = new ArrayList<>();
    public static ArrayList<WayPointsModel> filteredWayPoints = new ArrayList<>();
    public static ArrayList<WayPointsModel> restPoints = new ArrayList<>();

    /**
     * Selects points from sourcePoints into filteredWayPoints on a worker thread. It then
     * publishes one MarkerData per selected point, and onProgressUpdate draws each one on the map.
     * With isAllCategories true it first clears the map and the selection; otherwise matches are
     * added to whatever is already selected.
     */
    public class FilterData extends AsyncTask<Void, MarkerData, Boolean> {

        public ArrayList<WayPointsModel> sourcePoints;
        public boolean isAllCategories = false;
        public boolean showFirst = true;
        /**
         * Written on the worker thread and read in onProgressUpdate, so the search view and camera
         * step runs only for the first marker of a run.
         */
        public boolean markersShown = false;

        public FilterData(boolean showFirst, boolean isAllCategories, ArrayList<WayPointsModel> points) {
            this.sourcePoints = points;
            this.isAllCategories = isAllCategories;
            this.showFirst = showFirst;
        }

        @Override
        public Boolean doInBackground(Void... voids) {

            // The preference holds category ids joined by "|"; the default "1" selects only
            // category "1". For example "1|3|" yields the keys "1" and "3", and empty pieces are
            // skipped.
            String filteredCategoriesString = getSharedPref(NavigationMap.this).getString("filtered_categories", "1");

            HashMap<String, Boolean> filteredCategories = new HashMap<>();
            LogUtil.d(TAG, "FilterData " + filteredCategoriesString + " isAll: " + isAllCategories);


            if (filteredCategoriesString != null) {
                for (String string : filteredCategoriesString.split("\\|")) {
                    if (!string.isEmpty() && !string.equals("|")) {

                        filteredCategories.put(string, true);
                    }
                }
            }


            // When the number of selected categories equals fCategorySize and is nonzero,
            // selectedAll is set; when it is smaller, selectedAll is cleared. A larger count, or
            // both being zero, leaves the flag as it was. For example, 3 of 3 selected sets it,
            // and 2 of 3 clears it.
            int selectedSize = Singleton.getInstance().fCategorySize;

            if (filteredCategories.keySet().size() == selectedSize && selectedSize != 0){
                Singleton.getInstance().selectedAll = true;

            }else if (filteredCategories.keySet().size() < selectedSize ){
                Singleton.getInstance().selectedAll = false;

            }


            getSharedPreferences("mapMode", 0).edit().putString("mapMode", "Drive").apply();
            // The clear command is queued before any marker updates, so the UI thread wipes the
            // map before drawing new markers. The list itself is emptied at once on this thread.
            if (isAllCategories) {
                MarkerData data = new MarkerData();
                data.clearAll = true;
                publishProgress(data);
                filteredWayPoints.clear();
            }

            String couponsAvailable = Singleton.getInstance().couponsAvailable;
            String locate = Singleton.getInstance().mapLeftz;
            double rating = Singleton.getInstance().fRating;
            boolean rutoSuggestAvailable = Singleton.getInstance().rutoSuggest;

            // With no category selected nothing is chosen and no marker is published, but
            // onPostExecute still runs, because it ignores the returned value.
            if (filteredCategories.size() == 0){
                return false;
            }


            // In rest points mode every rest point is added, with no category or criteria checks.
            if (isShowingRestPoints(NavigationMap.this)) {
                filteredWayPoints.addAll(restPoints);
            } else {

                for (WayPointsModel model : sourcePoints) {

                    String id = model.category_id;

                    String promo = model.promo;
                    // A missing, empty, blank or unparsable average counts as a rating of 0, so
                    // such shops fail any rating filter with a threshold above 0.
                    double MyRating = 0;
                    try {
                        if (!model.average.isEmpty() && !model.average.equals(null) && !model.average.equals(" "))
                            MyRating = Double.parseDouble(model.average);
                    } catch (NumberFormatException | NullPointerException ifError) {
                        MyRating = 0;
                    }

                    // A point must be in a selected category, not crossed, and not already chosen;
                    // the last check keeps repeated runs without isAllCategories from adding
                    // duplicates.
                    if (filteredCategories.containsKey(id) && !model.isCrossed && !filteredWayPoints.contains(model)) {

                        // The branches cover every mix of suggestion, rating filter and coupons
                        // equal to "1", except all three off. Each branch applies its test only to
                        // category "1" and then continues, so category "1" never reaches the
                        // unconditional add below, while every other category is added. For
                        // example, with only coupons on, a category "1" shop with no promo and an
                        // empty ruto_offer is skipped, and a category "2" shop is added. A coupons
                        // value other than "0", "" or "1" matches no branch and falls to the
                        // default.
                        if(rutoSuggestAvailable && !Singleton.getInstance().filteredRating && (couponsAvailable.equals("0") || couponsAvailable.equals(""))) {


                            if (model.category_id.equals("1") && model.ruto_suggest.equals("1")) {
                                filteredWayPoints.add(model);
                            }
                            if(model.category_id.equals("1")) {
                                continue;
                            }

                        } else

                        if(couponsAvailable.equals("1") && !Singleton.getInstance().filteredRating && !rutoSuggestAvailable){
                            LogUtil.d(TAG, "only coupons");
                            // A point passes the coupon test when it has a non-empty promo or a
                            // non-empty ruto_offer.
                            if ((promo != null && !promo.isEmpty()) || (!model.ruto_offer.equals("") && !model.ruto_offer.equals(null) && !model.ruto_offer.isEmpty())) {
                                filteredWayPoints.add(model);
                            }
                            if(model.category_id.equals("1")) {
                                continue;
                            }

                        } else

                        if(couponsAvailable.equals("1") && Singleton.getInstance().filteredRating && !rutoSuggestAvailable){
                            LogUtil.d(TAG, "both rating and coupons");
                            if (model.category_id.equals("1") && MyRating >= rating && ((promo != null && !promo.isEmpty()) || (!model.ruto_offer.equals("") && !model.ruto_offer.equals(null) && !model.ruto_offer.isEmpty()))) {
                                filteredWayPoints.add(model);
                            }
                            if(model.category_id.equals("1")){
                                continue;
                            }

                        }else

                        if(Singleton.getInstance().filteredRating && (couponsAvailable.equals("0") || couponsAvailable.equals("")) && !rutoSuggestAvailable) {
                            LogUtil.d(TAG, "only rating");
                            if (model.category_id.equals("1") && MyRating >= rating) {

                                filteredWayPoints.add(model);
                            }
                            if(model.category_id.equals("1")) {
                                continue;
                            }

                        } else

                        if(rutoSuggestAvailable && Singleton.getInstance().filteredRating && (couponsAvailable.equals("0") || couponsAvailable.equals(""))) {

                            if (model.category_id.equals("1") && MyRating >= rating && model.ruto_suggest.equals("1")) {
                                filteredWayPoints.add(model);
                            }
                            if(model.category_id.equals("1")) {
                                continue;
                            }

                        } else

                        if(rutoSuggestAvailable && !Singleton.getInstance().filteredRating && couponsAvailable.equals("1")) {

                            if (model.category_id.equals("1") && model.ruto_suggest.equals("1") && (
                                        (promo != null && !promo.isEmpty()) ||  (!model.ruto_offer.equals("") && !model.ruto_offer.equals(null) && !model.ruto_offer.isEmpty()))) {
                                filteredWayPoints.add(model);
                            }
                            if(model.category_id.equals("1")) {
                                continue;
                            }

                        } else

                        if(rutoSuggestAvailable && Singleton.getInstance().filteredRating && couponsAvailable.equals("1")) {

                            if (model.category_id.equals("1") && MyRating >= rating && model.ruto_suggest.equals("1") && (
                                        (promo != null && !promo.isEmpty()) || (!model.ruto_offer.equals("") && !model.ruto_offer.equals(null) && !model.ruto_offer.isEmpty())))

                            {
                                filteredWayPoints.add(model);
                            }
                            if(model.category_id.equals("1")) {
                                continue;
                            }

                        }

                        else{
                                LogUtil.d(TAG, "Default");
                            }



                        // Reached by every category other than "1" in the branches above, and by
                        // all categories in the default branch.
                        filteredWayPoints.add(model);
                    }


                }
            }


            // Set before publishing, so the first marker published below triggers the one-time
            // search view and camera step.
            markersShown = true;

            // If another task changes filteredWayPoints during this loop, the loop stops at the
            // ConcurrentModificationException and the remaining markers are not drawn, while the
            // task still returns true.
            try {
                int count = 0;
                for (WayPointsModel model : filteredWayPoints) {

                    double wayPointLat = Double.parseDouble(model.latitude); // way point lat
                    double wayPointLon = Double.parseDouble(model.longitude); // way point lon
                    LatLng wayPointLatLng = new LatLng(wayPointLat, wayPointLon);
                    String catId = model.category_id;
                    // Points with an empty category id get no marker and do not advance count, so
                    // index counts drawn markers rather than list positions.
                    if (!catId.equals("")) {

                        int catId_int = Integer.parseInt(catId);
                        int iconFromCatId = getWayPointIcon(catId_int);
                        BitmapDescriptor iconBmp = BitmapDescriptorFactory.fromResource(iconFromCatId);
                        String timings = "";

                        // Status "1" means open: fulltime "1" gives "Open 24hrs", and otherwise a
                        // non-empty timing other than "-" gives "Opens at" plus the time. If
                        // neither applies the snippet stays empty. Any other status gives "Closed
                        // Now".
                        if (model.status.equals("1")) {

                            if (model.fulltime.equals("1"))
                                timings = "Open 24hrs";
                            else if (!model.timings.isEmpty() && !model.timings.equals("-"))
                                timings = "Opens at " + model.timings;


                        } else {
                            timings = "Closed Now";
                        }


                        MarkerData data = new MarkerData();
                        data.snippet = timings;
                        data.title = model.name;
                        data.icon = iconBmp;
                        data.position = wayPointLatLng;
                        data.index = count;
                        publishProgress(data);
                        count++;


                    }
                }
            } catch (ConcurrentModificationException ignored) {

            }


            return true;
        }

        @Override
        public void onPostExecute(Boolean success) {

            // Posts message 11 to the UI handler; the same message is sent after promos are
            // merged.
            Message msg = Message.obtain();
            msg.what = 11;
            getUiHandler(NavigationMap.this).sendMessage(msg);

            setNeedFilter(NavigationMap.this,false);
            // The quick filter is slid up only the first time, and the flag set next prevents it
            // from opening again.
            if (!isQuickFilterEnabled(NavigationMap.this)){
                invokeQuickFilterSlideUp(NavigationMap.this);
                setQuickFilter(NavigationMap.this,true);
            }

        }

        /**
         * Each publishProgress call above passes exactly one MarkerData, so only the first element
         * is read.
         */
        @Override
        public void onProgressUpdate(MarkerData... updatedData) {
            super.onProgressUpdate(updatedData);

            if (updatedData == null)
                return;
            MarkerData data = updatedData[0];



            // The map is cleared, the route line is redrawn and the current location marker is
            // recreated, in that order. The step is skipped if there is no map yet, but the method
            // still returns, so no marker is added.
            if (data != null && data.clearAll) {
                if (getGoogleMap(NavigationMap.this) != null) {
                    getGoogleMap(NavigationMap.this).clear();
                    invokeDrawMapLine(NavigationMap.this);
                    currentMarker = null;
                    invokeUpdateMarker(NavigationMap.this, getCurrentLocation(NavigationMap.this));
                }
                return;
            }


            if (data != null) {
                Marker mi = getGoogleMap(NavigationMap.this).addMarker(new MarkerOptions()
                        .position(data.position)
                        .title(data.title)
                        .snippet(data.snippet)
                        .icon(data.icon));

                // Stores the marker's index under the Marker object so the index can later be
                // looked up from a marker.
                getMarkerHashMap(NavigationMap.this).put(mi, data.index);

                // the first marker shown reveals the search view and moves the camera
                if (markersShown){
                    markersShown = false;
                    getSearchView(NavigationMap.this).setVisibility(View.VISIBLE);
                    updateViewAndCamera(NavigationMap.this,showFirst);
                }
            }

        }
    }

    /**
     * Merges promo results into wayPoints on a worker thread. The constructor argument must be a
     * PromoModelJs, because doInBackground casts it, and any other type fails with
     * ClassCastException.
     */
    public class UpdatePromo extends AsyncTask<Void,Void,Object>
    {
        public Object promo;

        public UpdatePromo(Object promo){
            this.promo = promo;
        }

        @Override
        public Void doInBackground(Void... voids) {
            PromoModelJs promoData = (PromoModelJs) promo;

            String status = promoData.status;
            String msg = promoData.msg;
            // Status "5" shows the session dialog with the server's message, and processing still
            // continues below.
            if(status.equals("5"))
            {

                SessionExpired sessionExpired = new SessionExpired();
                sessionExpired.showSessionDialog(msg,NavigationMap.this);

            }

            if(promoData.data != null)
            {

                // Each waypoint takes the promo of every entry whose shop_id matches its id, so if
                // several entries match, the last one wins.
                for (WayPointsModel waypoint : wayPoints)
                {

                    for (PromoInfo promoInfo : promoData.data)
                    {

                        if (waypoint.id == promoInfo.shop_id)
                        {
                            waypoint.promo = promoInfo.promo;

                        }
                    }
                }
                Message msg1 = Message.obtain();
                msg1.what = 11;
                getUiHandler(NavigationMap.this).sendMessage(msg1);


            }
            // The time field must be a whole number; it is compared with the stored promo time,
            // and a timer is rescheduled only when the value differs and a timer already exists.
            int timeFromServer = Integer.parseInt(promoData.time);
            if(timeFromServer != getPromoTime(NavigationMap.this) && getPromoTimer(NavigationMap.this) != null) {
                // restart the promo timer with the server's interval
                setPromoTime(NavigationMap.this,timeFromServer);
                getPromoTimer(NavigationMap.this).cancel();
                invokeSchedulePromoTimer(NavigationMap.this);

            }



            return null;
        }
    }


    /**
     * Saves the current route for later on the server, then shows the outcome and returns to the
     * home screen, closing this task's activities.
     */
    public class SaveTripData extends AsyncTask<Void, Void, String> {

        public String resultMessage;

        @Override
        public String doInBackground(Void... voids) {
            ServiceHandler serviceHandler;
            try {

                // The id from the "Roto" preferences is used first; an empty value or "0" falls
                // back to the "id" setting.
                String userId = getSharedPreferences("Roto", 0).getString("Id", "0");

                if (userId.isEmpty() || userId.equals("0")) {
                    userId = SettingsUtils.getInstance().getValue("id", "");
                }
                serviceHandler = new ServiceHandler();
                String jsonStr = serviceHandler.makeServiceCall(SettingsUtils.Save_For_Later + Singleton.getInstance().routeId + "/" + userId, 1, null);

                LogUtil.d("NavigationMap", "result::" + jsonStr);

                // Local trip data is cleared right after the call returns, before the response is
                // read, whatever the result turns out to be.
                clearAllData();

                if (jsonStr != null) {

                    try {

                        JSONObject checkInData = new JSONObject(jsonStr.trim());
                        String status = checkInData.getString("status");
                        status = checkInData.getString("status");

                        // Status "0" and "1" map to fixed messages and "2" uses the server's msg.
                        // Any other status, an empty response or a parse error leaves
                        // resultMessage null.
                        if (status.equals("0")) {
                            resultMessage = "Trip has been Already Saved";
                        }
                        if (status.equals("1")) {
                            resultMessage = "Trip has been saved for later";

                        } else if (status.equals("2")) {
                            String msg = checkInData.getString("msg");
                            resultMessage = msg;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    LogUtil.e("NavigationMap", "ServiceHandler" + "Couldn't get any data from the url");
                }


            } catch (Exception e) {
                LogUtil.e("NavigationMap", "InputStream" + e.getMessage());
                return alertMessage;
            }


            return alertMessage;
        }

        @Override
        public void onPostExecute(String successMessage) {
            // The toast uses resultMessage, not the value returned by doInBackground.
            Toast.makeText(getContext(NavigationMap.this), resultMessage, Toast.LENGTH_SHORT).show();
            Intent service = new Intent(NavigationMap.this, HomeActionBarActivity.class);
            finishAffinity();
            startActivity(service);

        }
    }

    /**
     * Rebuilds route state after re-creation. onPreExecute restores views and place names on the
     * UI thread, doInBackground reloads data from the Bundle and dbHandler, and onPostExecute
     * starts a full FilterData run.
     */
    public class RestoreInstanceState extends AsyncTask<Void, Void, Void>{
        public Bundle savedInstanceState ;
        public RestoreInstanceState(Bundle savedInstanceState){
            this.savedInstanceState = savedInstanceState;
        }

        @Override
        public Void doInBackground(Void... voids) {

            LogUtil.d(TAG, "loading  restoreInstanceState : ");
            // The saved Bundle must be non-null; every step of this task reads from it.
            setFromSavedRoute(NavigationMap.this, savedInstanceState.getBoolean("isFromSaved"));


            LogUtil.d(TAG, "loading started in restore");
            // Waypoints come from the database, not the Bundle, and replace the shared static
            // list.
            wayPoints = dbHandler.getAllWaypoints();
            LogUtil.d(TAG, "loading finished in restore " + restPoints.size());


            // Bundle.getDouble returns 0.0 for a missing key, so a Bundle without these keys
            // yields 0,0 coordinates.
            Singleton.getInstance().mStartPlacesModel.mLatitude = savedInstanceState.getDouble("stlat");
            Singleton.getInstance().mStartPlacesModel.mLongitude = savedInstanceState.getDouble("stlon");
            Singleton.getInstance().mToPlacesModel.mLatitude = savedInstanceState.getDouble("elat");
            Singleton.getInstance().mToPlacesModel.mLongitude = savedInstanceState.getDouble("elon");




            startLatLng = new LatLng(Singleton.getInstance().mStartPlacesModel.mLatitude,Singleton.getInstance().mStartPlacesModel.mLongitude);
            destinationLatLng = new LatLng(Singleton.getInstance().mToPlacesModel.mLatitude,Singleton.getInstance().mToPlacesModel.mLongitude);

            // restPoints is replaced by whatever list the Bundle holds under "restpoint".
            restPoints = savedInstanceState.getParcelableArrayList("restpoint");
            Singleton.getInstance().mAlertSettingsArray =  savedInstanceState.getParcelableArrayList("alerts");

            //update saved path object array
            Singleton.getInstance().mSelectedPathSegments.clear();
            // Path segments are replaced rather than merged, so segments from before the restore
            // are dropped.
            Singleton.getInstance().mSelectedPathSegments.addAll(dbHandler.getAllPath());
            Singleton.getInstance().navFilterafterApiLoad = true;
            setRestoreState(NavigationMap.this,true);


            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {


            //filter data
            new FilterData(true, true, wayPoints).execute();


            // FilterData is started with showFirst and isAllCategories both true, so the map is
            // cleared and the camera step runs on the first marker.
            super.onPostExecute(aVoid);
        }

        @Override
        public void onPreExecute() {
            progress_image.clearAnimation();
            progress_image.setImageResource(R.drawable.loading_spinner);
            mDataFetchingLay.setVisibility(View.GONE);
            bottomLayout3.setVisibility(View.VISIBLE);
            connectionImage.setVisibility(View.VISIBLE);
            Singleton.getInstance().mStartPlacesModel.mPlaceName = savedInstanceState.getString("start");
            Singleton.getInstance().mToPlacesModel.mPlaceName = savedInstanceState.getString("end");
            // The start label is always the fixed "Your Location", even though the saved start
            // name is restored into the Singleton above.
            getTxtAddressFrom(NavigationMap.this).setText("Your Location");
            getTxtAddressTo(NavigationMap.this).setText("" + Singleton.getInstance().mToPlacesModel.mPlaceName);
            super.onPreExecute();
        }
    }

    /**
     * Cancels notification id 1 through the manager returned by getNotiMgr, and does nothing when
     * that returns null.
     */
    public class NotificationReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d(TAG,"NotificationReceiver:");
            if (getNotiMgr(NavigationMap.this) != null)
                getNotiMgr(NavigationMap.this).cancel(1);
        }
    }

}
