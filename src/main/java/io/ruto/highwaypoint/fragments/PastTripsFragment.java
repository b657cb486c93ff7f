/*
 * Lists the user's past trips and, on a tap, loads the chosen trip and opens the navigation map.
 * onViewCreated gets the "Roto" preferences and builds the list. onStart then fetches the trip
 * list when online, and onSuccessPlannedTripList hands it to the adapter. A tap saves the route id
 * and planned date and time, then requests the trip detail under a progress dialog.
 * onSuccessPlannedTripInfo replaces the locally stored route data, resets the per-trip navigation
 * state in Singleton and the static NavigationMap fields, and starts NavigationMap. onStop cancels
 * every pending request so that no callback arrives after the fragment stops.
 */
package io.ruto.highwaypoint.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import io.ruto.highwaypoint.Model.PastRouteModel;
import io.ruto.highwaypoint.Model.WayPointsModel;
import io.ruto.highwaypoint.R;
import io.ruto.highwaypoint.activities.NavigationMap;
import io.ruto.highwaypoint.adapters.SavedTripInfoListAdapter;
import io.ruto.highwaypoint.networkmanager.RutoManager;
import io.ruto.highwaypoint.networkmanager.request.BaseRutoRequest;
import io.ruto.highwaypoint.networkmanager.request.PlannedTripInfoRequest;
import io.ruto.highwaypoint.networkmanager.request.PlannedTripListRequest;
import io.ruto.highwaypoint.networkmanager.response.PlannedTripInfo;
import io.ruto.highwaypoint.utils.ConnectivityReceiver;
import io.ruto.highwaypoint.utils.DBHandler;
import io.ruto.highwaypoint.utils.SettingsUtils;
import io.ruto.highwaypoint.utils.Singleton;

import java.util.ArrayList;

/**
 * This Fragment Class loads views and logic for the Past Trips
 */
public class PastTripsFragment extends Fragment implements SavedTripInfoListAdapter.OnSavedTripItemClickListener,
        View.OnClickListener, PlannedTripListRequest.OnSuccessListener, PlannedTripInfoRequest.OnSuccessListener {

    public static final String TAG = "PastTripsFragment";

    /**
     * Each request field is non-null only while that request may still be pending; onStop cancels
     * it and resets it to null.
     */
    public BaseRutoRequest mPlannedTripListRequest;
    public BaseRutoRequest mPlannedTripInfoRequest;
    public BaseRutoRequest mWeatherInfoRequest;
    public SharedPreferences mSharedPref;

    public SavedTripInfoListAdapter mSavedTripInfoLstAdapter;

    public ProgressDialog mProgressDialog;

    public PastTripsFragment() {
        // Required empty public constructor
    }

    /**
     * The list is fetched again every time the fragment starts, so it reflects trips saved since
     * the last visit.
     */
    @Override
    public void onStart() {
        super.onStart();
        getPlannedTripDetails();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mPlannedTripListRequest != null) {
            mPlannedTripListRequest.cancel();
            mPlannedTripListRequest = null;
        }
        if (mPlannedTripInfoRequest != null) {
            mPlannedTripInfoRequest.cancel();
            mPlannedTripInfoRequest = null;
            // Only the detail request shows a progress dialog, so it is hidden only when that
            // request is cancelled.
            hideProgress();
        }
        if (mWeatherInfoRequest != null) {
            mWeatherInfoRequest.cancel();
            mWeatherInfoRequest = null;
        }
    }

    /**
     * When offline nothing is requested and the adapter keeps whatever it already shows.
     */
    private void getPlannedTripDetails() {
        if (ConnectivityReceiver.isConnected()) {

             String Id = null;
            // The user id comes from the stored "Id" preference; an absent value or "0" falls back
            // to the id kept in SettingsUtils.
            if (mSharedPref.contains("Id")) {
                Id =  mSharedPref.getString("Id", "0");
            }
            if (Id == null || Id.equals("0")) {
                Id = SettingsUtils.getInstance().getValue("id", "");
            }


            // The id is appended straight onto the PastRoute base. Errors are ignored, so a failed
            // fetch leaves the list unchanged.
            mPlannedTripListRequest = RutoManager.requestPlannedTripList(SettingsUtils.PastRoute+Id, this, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
        }
    }

    /**
     * Nulling the field lets showProgress create a fresh dialog next time.
     */
    private void hideProgress() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    private void initDataAndView(View root) {
        RecyclerView pastTripsRecyclerView = (RecyclerView) root.findViewById(R.id.savedroutes_list);
        pastTripsRecyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        pastTripsRecyclerView.setLayoutManager(linearLayoutManager);
        mSavedTripInfoLstAdapter = new SavedTripInfoListAdapter();
        pastTripsRecyclerView.setAdapter(mSavedTripInfoLstAdapter);
        mSavedTripInfoLstAdapter.setOnClickListener(this);
        // The map mode preference is reset to "Drive" every time this view is built.
        SharedPreferences   mMapValue = getActivity().getSharedPreferences("mapMode", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor1 = mMapValue .edit();
        editor1.putString("mapMode", "Drive").apply();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_scheduled_trip, container, false);
    }

    /**
     * A second call while a dialog is already up does nothing. The dialog cannot be cancelled, so
     * it stays until hideProgress runs.
     */
    private void showProgress() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage("Fetching Data...");
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }
    }

    /**
     * Locally stored route data is cleared once the chosen trip arrives, so the navigation map
     * starts from this route only.
     */
    @Override
    public void onSavedTripItemClick(PastRouteModel model) {
        // The route id is kept in preferences as a string.
        String routeId = String.valueOf(model.id);
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putString("RouteId", routeId);
        editor.apply();
        Singleton.getInstance().mPlanedDate =model.starting_date;
        Singleton.getInstance().mPlanedTime =model.starting_time;


        launchPlannedTripDetail(routeId);
    }


    public void launchPlannedTripDetail(String routeId) {
        if (ConnectivityReceiver.isConnected()) {

            String Id = null;
            if (mSharedPref.contains("Id")) {
                Id = mSharedPref.getString("Id", "0");
            }
            // Here an empty stored id also falls back to the SettingsUtils id, in addition to
            // absent or "0".
            if (Id == null || Id.equals("0") || Id.isEmpty()) {
                Id = SettingsUtils.getInstance().getValue("id", "");
            }
            // Builds the detail URL as base, route id, slash, user id; for route 42 and user 7
            // that is StartPlannerTrip + "42/7".
            String url = SettingsUtils.StartPlannerTrip + routeId + "/" + Id;
            mPlannedTripInfoRequest = RutoManager.requestPlannedTripDetail(url, this, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    hideProgress();
                }
            });
            // The progress dialog is hidden when the trip or the list arrives, or when the
            // request fails.
            showProgress();
        }
    }


    @Override
    public void onSuccessPlannedTripInfo(PlannedTripInfo info) {
        hideProgress();
        // All four tables are emptied before the new trip is written, so the database holds only
        // this route's rest points, path and start and end place.
        DBHandler.getHelper(getContext()).deleteAllWaypoints();
        DBHandler.getHelper(getContext()).deleteAllPath();
        DBHandler.getHelper(getContext()).deleteAllRoute();
        DBHandler.getHelper(getContext()).deleteAllRestPoints();
        for (WayPointsModel restPoint : info.getRestPlaces())
            DBHandler.getHelper(getContext()).addRestPoints(restPoint);
        Singleton.getInstance().routeId = info.getRouteId();
        Singleton.getInstance().mStartPlacesModel = info.getStartPlace();
        Singleton.getInstance().mToPlacesModel = info.getEndPlace();
        // NavigationMap reads these static fields, so they are set before the activity is started
        // below.
        NavigationMap.wayPoints = info.getRouteInfo().wayPoints;
        NavigationMap.restPoints = info.getRestPlaces();
        Singleton.getInstance().mSelectedPathSegments = info.getSelectedPath();
        DBHandler.getHelper(getContext()).addPathforPolyline(Singleton.getInstance().mSelectedPathSegments);
        DBHandler.getHelper(getContext()).addStartEndPlace(info.getRoutePath());
        SharedPreferences.Editor editor = mSharedPref.edit();
        // Starting a saved trip always begins unpaused, in both the preferences and the singleton.
        editor.putBoolean("isFromSavedRoute", true);
        editor.putBoolean("isPauseTrip",false);
        editor.apply();
        Singleton.getInstance().isPauseMode = false;
        // Clears filters, notification waypoints and the crossed rest point count left from an
        // earlier trip, and re-arms GetAlertExecuteOnce.
        Singleton.getInstance().mfilterPosition.clear();
        Singleton.getInstance().mfilterId.clear();
        NavigationMap.filteredWayPoints.addAll(info.getRouteInfo().wayPoints);
        Singleton.getInstance().GetAlertExecuteOnce=true;
        Singleton.getInstance().crossedRestPoint = 0;
        Singleton.getInstance().afterNotificationWayPoints.clear();
        Singleton.getInstance().destinationDialog = false;
        // Clearing the shared dialog list means closeDialogs will not reach prompts left over from
        // a previous trip.
        Singleton.getInstance().dialogs.clear();
        Singleton.getInstance().exitonBackClick = false;

        startActivity(new Intent(getActivity(), NavigationMap.class));




    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onSuccessPlannedTripList(ArrayList<PastRouteModel> list) {
        // No progress dialog is shown for the list request, so this call only matters if a detail
        // request's dialog is still up.
        hideProgress();
        mSavedTripInfoLstAdapter.setData(list);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated");

        // Must be set here, before onStart calls getPlannedTripDetails, which reads mSharedPref.
        mSharedPref = getActivity().getSharedPreferences("Roto", Context.MODE_PRIVATE);
        initDataAndView(view);
    }

}
