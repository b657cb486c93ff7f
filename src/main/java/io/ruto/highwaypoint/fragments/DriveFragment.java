/*
 * Drives the home screen: it inflates the plan layout and sizes a "coming soon" image and its card
 * by screen density. It fills a grid with the available services, currently a single "Fuel" entry,
 * and a tap on Fuel opens FuelRateList. onViewCreated runs the setup: SettingsUtils is initialised
 * first, then initViews reads the user id and resizes views, then getServices builds the grid
 * adapter. The host activity is kept as mListener while attached, if it implements
 * OnHomeScreenInteractionListener.
 */
package io.ruto.highwaypoint.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import io.ruto.highwaypoint.Model.PastRouteModel;
import io.ruto.highwaypoint.R;
import io.ruto.highwaypoint.activities.FuelRateList;
import io.ruto.highwaypoint.adapters.ServicesGridAdapter;
import io.ruto.highwaypoint.networkmanager.request.BaseRutoRequest;
import io.ruto.highwaypoint.utils.LogUtil;
import io.ruto.highwaypoint.utils.SettingsUtils;

import java.util.ArrayList;

/**
 * This Fragment Class loads views and logic for the home screen
 */
public class DriveFragment extends Fragment implements View.OnClickListener, ServicesGridAdapter.ServiceItems {

    public static final String TAG = "Drivefragment";
    public OnHomeScreenInteractionListener mListener;

    public GridView mGridView;
    public ServicesGridAdapter mServicesGridAdapter;

    public ArrayList<String> mServices;
    public BaseRutoRequest mPastTripListRequest;
    public BaseRutoRequest mPlannedTripListRequest;
    public BaseRutoRequest mPlannedTripInfoRequest;

    public ArrayList<PastRouteModel> mPastRouteList = new ArrayList<>();

    public ProgressDialog mProgressDialog;
    public String mUserId;

    public DriveFragment() {
        // Required empty public constructor
    }


    @Override
    public void onDetach() {
        // Drops the host reference so the fragment holds no activity after detaching.
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onStop() {
        super.onStop();

    }


    /**
     * The list always has exactly one entry here, so the size check always passes and the adapter
     * is always set. The fragment passes itself so the adapter can call onServiceClick.
     */
    private void getServices() {
        mServices = new ArrayList<>();
        mServices.add("Fuel");

        if (mServices != null && mServices.size() > 0) {
            mServicesGridAdapter = new ServicesGridAdapter(getActivity(), mServices, this);
            mGridView.setAdapter(mServicesGridAdapter);
        }
    }


    /**
     * Reads the user id from SettingsUtils, so it relies on SettingsUtils.init having run;
     * onViewCreated makes that call first.
     */
    private void initViews(View root) {


        ImageView comingimg=(ImageView)root.findViewById(R.id.comingsoon);
       CardView comingimgcard=(CardView)root.findViewById(R.id.cardviewsoon);

        mUserId = SettingsUtils.getInstance().getValue("id", "");
        mGridView = (GridView)root.findViewById(R.id.ruto_service);
        DisplayMetrics mDisplayMetrics=getResources().getDisplayMetrics();
        int densityDpi=mDisplayMetrics.densityDpi;
        // Heights are set in raw pixels per density bucket, for example 468 px for both views at
        // XXHIGH. A density outside the six listed buckets, such as 420 or 213 dpi, matches no
        // case and keeps the layout's own height.
        switch(densityDpi)
        {
            case DisplayMetrics.DENSITY_LOW:
                LogUtil.d(TAG,"screen size low LDPI");
                comingimg.getLayoutParams().height=156;
               comingimgcard.getLayoutParams().height=156;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                LogUtil.d(TAG,"screen size medium MDPI");
                comingimg.getLayoutParams().height=240;
                comingimgcard.getLayoutParams().height=240;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                LogUtil.d(TAG,"screen size HIGH HDPI");
                comingimg.getLayoutParams().height=234;
                comingimgcard.getLayoutParams().height=234;
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                LogUtil.d(TAG,"screen size XHIGH XHDPI");
                comingimg.getLayoutParams().height=319;
                comingimgcard.getLayoutParams().height=319;
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                LogUtil.d(TAG,"screen size XXHIGH XXHDPI");
                comingimg.getLayoutParams().height=468;
                comingimgcard.getLayoutParams().height=468;
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                LogUtil.d(TAG,"screen size XXXHIGH XXXHDPI");
                comingimg.getLayoutParams().height=724;
                comingimgcard.getLayoutParams().height=724;
                break;
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host does not implement the interface, mListener simply stays null.
        if (context instanceof OnHomeScreenInteractionListener) {
            mListener = (OnHomeScreenInteractionListener) context;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lets_plan_fragment, container, false);
    }

    @Override
    public void onServiceClick(String serviceName) {
        // Names are compared exactly and case-sensitively against what the adapter passes; only
        // "Fuel" starts an activity, and every other name does nothing.
        switch (serviceName) {
            case "Car Rental":
                break;
            case "Hotel Booking":
                break;
            case "Fuel":
                startActivity(new Intent(getActivity(), FuelRateList.class));
                break;
            default:
                break;
        }
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated");
        getActivity().getSharedPreferences("Roto", Context.MODE_PRIVATE);
        // Must come before initViews, which reads the user id through SettingsUtils.getInstance().
        SettingsUtils.init(getActivity());
        initViews(view);
        getServices();
    }

}
