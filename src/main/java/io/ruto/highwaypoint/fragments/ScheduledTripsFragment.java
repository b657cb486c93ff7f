/*
 * Lists the user's trips in a RecyclerView and turns a tapped trip into a navigation session.
 * tripListType, fixed at construction and kept in the arguments, chooses between the saved-trip
 * and past-route endpoints; onStart fetches the list each time the fragment becomes visible, and
 * onStop cancels any request still pending. Tapping an item fetches the trip detail, then clears
 * the local route tables and loads the trip into Singleton, the NavigationMap statics, DBHandler
 * and the "Roto" preferences before starting NavigationMap. The user id comes from the "Id"
 * preference, falling back to SettingsUtils "id" when that is missing or "0".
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

public class ScheduledTripsFragment extends Fragment implements
        SavedTripInfoListAdapter.OnSavedTripItemClickListener
        ,View.OnClickListener,PlannedTripListRequest.OnSuccessListener,PlannedTripInfoRequest.OnSuccessListener {
    public static final String TAG = "Homefragment";
    public ProgressDialog mProgressDialog;
    public SavedTripInfoListAdapter mSavedTripInfoLstAdapter;
    /**
     * 1 selects saved trips; every other value selects past routes.
     */
    public int tripListType;
    public SharedPreferences mSharedPref;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_scheduled_trip, container, false);
    }

    /**
     * Request handles are kept so onStop can cancel them and null them out.
     */
    public BaseRutoRequest mPlannedTripListRequest;
    public BaseRutoRequest mPlannedTripInfoRequest;
    public BaseRutoRequest mWeatherInfoRequest;


    /**
     * Used when the fragment is restored; tripListType then comes back from the arguments.
     */
    public ScheduledTripsFragment() {
        super();
    }

     public ScheduledTripsFragment(int tripListType) {
        super();
        this.tripListType = tripListType;
        Bundle args = new Bundle();
        args.putInt("tripListType", tripListType);
        setArguments(args);
    }

    /**
     * mSharedPref is set here because getPlannedTripDetails, called from onStart, reads it, and
     * onViewCreated always runs before onStart.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated");
        tripListType = getArguments().getInt("tripListType");
        mSharedPref = getActivity().getSharedPreferences("Roto", Context.MODE_PRIVATE);
        initDataAndView(view);
    }


    @Override
    public void onStart() {
        super.onStart();
        getPlannedTripDetails();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (null != mPlannedTripListRequest) {
            mPlannedTripListRequest.cancel();
            mPlannedTripListRequest = null;
        }

        if (null != mPlannedTripInfoRequest) {
            mPlannedTripInfoRequest.cancel();
            mPlannedTripInfoRequest = null;
            hideProgress();
        }
        if (null != mWeatherInfoRequest) {
            mWeatherInfoRequest.cancel();
            mWeatherInfoRequest = null;
        }
    }

    /**
     * The adapter starts empty; onSuccessPlannedTripList fills it later. It also writes "Drive" to
     * the separate "mapMode" preferences file each time the view is built.
     */
    private void initDataAndView(View view){

        RecyclerView mSavedTripInfoLst = (RecyclerView)view.findViewById(R.id.savedroutes_list);
        mSavedTripInfoLst.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

        mSavedTripInfoLst.setLayoutManager(layoutManager);
        mSavedTripInfoLstAdapter = new SavedTripInfoListAdapter();

        mSavedTripInfoLst.setAdapter(mSavedTripInfoLstAdapter);
        mSavedTripInfoLstAdapter.setOnClickListener(this);
        SharedPreferences mPreferences=getActivity().getSharedPreferences("mapMode", Context.MODE_PRIVATE);
        mPreferences.edit().putString("mapMode", "Drive").apply();
    }


    /**
     * Does nothing while offline, and the error listeners are empty, so a failed fetch leaves the
     * current list as it was. Id example: with no "Id" key or "Id" equal to "0", SettingsUtils
     * "id" is used; with "Id" = "42" the url ends in 42.
     */
    private void getPlannedTripDetails(){

        if (ConnectivityReceiver.isConnected()) {

            String url;
            String mId = null;
            if (mSharedPref.contains("Id")) {
                mId = mSharedPref.getString("Id", "0");
            }

            if (mId == null || mId.equals("0")) {
                mId = SettingsUtils.getInstance().getValue("id", "");
            }

            // type 1 lists saved trips, any other type lists past routes
            if (tripListType == 1) {
                url = SettingsUtils.GetAllSavedTrip + mId;
                mPlannedTripListRequest = RutoManager.requestPlannedTripList(url, this, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
            } else {
                url = SettingsUtils.PastRoute + mId;
                mPlannedTripListRequest = RutoManager.requestPlannedTripList(url, this, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
            }

        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * The waypoint, path, route and rest-point tables are cleared once the trip arrives, so data
     * from the previous trip cannot mix with the new one; the planned date and time go to
     * Singleton now because the detail response is handled separately.
     */
    @Override
    public void onSavedTripItemClick(PastRouteModel plannedTripModel) {
        String routeId = String.valueOf(plannedTripModel.id);
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putString("RouteId",routeId);
        editor.apply();

        Singleton.getInstance().mPlanedDate = plannedTripModel.starting_date;
        Singleton.getInstance().mPlanedTime = plannedTripModel.starting_time;
        launchPlannedTripDetail(routeId);
    }

    /**
     * A missing "Id" key becomes "0" and so falls back to SettingsUtils. For trip 7 and user 42
     * the url is StartPlannerTrip followed by "7/42". The progress dialog opens after the request
     * is queued, and the error listener closes it.
     */
    public void launchPlannedTripDetail(String tripId){

        if (ConnectivityReceiver.isConnected()) {

            String mId = null;
            if (mSharedPref.contains("Id")) {
                mId = mSharedPref.getString("Id", "0");
            } else {
                mId = "0";
            }

            if (mId.isEmpty() || mId.equals("0")) {
                mId = SettingsUtils.getInstance().getValue("id", "");
            }

            String url = SettingsUtils.StartPlannerTrip + tripId + "/" + mId;
            mPlannedTripInfoRequest = RutoManager.requestPlannedTripDetail(url, this, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    hideProgress();
                }
            });

            showProgress();

        }
    }

    /**
     * Copies the route into the Singleton, the NavigationMap statics and DBHandler before
     * startActivity, so they are in place when NavigationMap starts. It also resets pause mode,
     * filters, alert flags, the crossed-rest-point count and pending dialogs left over from an
     * earlier navigation.
     */
    @Override
    public void onSuccessPlannedTripInfo(PlannedTripInfo plannedTripInfo) {
        hideProgress();
        DBHandler.getHelper(getContext()).deleteAllWaypoints();
        DBHandler.getHelper(getContext()).deleteAllPath();
        DBHandler.getHelper(getContext()).deleteAllRoute();
        DBHandler.getHelper(getContext()).deleteAllRestPoints();
        for (WayPointsModel restPoint : plannedTripInfo.getRestPlaces())
            DBHandler.getHelper(getContext()).addRestPoints(restPoint);

        Singleton.getInstance().routeId = plannedTripInfo.getRouteId();

        Singleton.getInstance().mStartPlacesModel = plannedTripInfo.getStartPlace();
        Singleton.getInstance().mToPlacesModel = plannedTripInfo.getEndPlace();
        NavigationMap.wayPoints = plannedTripInfo.getRouteInfo().wayPoints;
        NavigationMap.restPoints = plannedTripInfo.getRestPlaces();
        Singleton.getInstance().mSelectedPathSegments = plannedTripInfo.getSelectedPath();



        // Fills the tables emptied above: the polyline comes from the selected
        // path segments, the start and end places from the route path.
        DBHandler.getHelper(getContext()).addPathforPolyline(Singleton.getInstance().mSelectedPathSegments);
        DBHandler.getHelper(getContext()).addStartEndPlace(plannedTripInfo.getRoutePath());


        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putBoolean("isFromSavedRoute", true);
        editor.putBoolean("isPauseTrip", false);
        editor.apply();


        Singleton.getInstance().isPauseMode = false;
        Singleton.getInstance().mfilterPosition.clear();
        Singleton.getInstance().mfilterId.clear();

        NavigationMap.filteredWayPoints.addAll(plannedTripInfo.getRouteInfo().wayPoints);
        Singleton.getInstance().GetAlertExecuteOnce = true;
        Singleton.getInstance().crossedRestPoint = 0;
        Singleton.getInstance().afterNotificationWayPoints.clear();


        Singleton.getInstance().destinationDialog = false;
        Singleton.getInstance().dialogs.clear();
        Singleton.getInstance().exitonBackClick = false;



        startActivity(new Intent(getActivity(), NavigationMap.class));

    }

    /**
     * Replaces the adapter data wholesale; hideProgress does nothing when no dialog is showing.
     */
    @Override
    public void onSuccessPlannedTripList(ArrayList<PastRouteModel> pastRouteModels) {
        hideProgress();
        mSavedTripInfoLstAdapter.setData(pastRouteModels);
    }

    /**
     * The null check keeps repeated calls from stacking dialogs; the dialog cannot be cancelled,
     * and hideProgress nulls the field so the next call builds a new one.
     */
    private void showProgress() {
        if (null == mProgressDialog) {
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage("Fetching Data...");
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }
    }

    private void hideProgress() {
        if (null != mProgressDialog) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }



}
