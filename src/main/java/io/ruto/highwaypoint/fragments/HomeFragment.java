/*
 * Drives the home screen: it greets the user by time of day and first name, shows the stored
 * weather line and refreshes it for the cached city, and routes taps to planning a drive, resuming
 * a paused one, the around-you page or the rewards page. Weather and planned-trip results come
 * back through the success listeners the fragment implements, and offer terms come back through
 * onControlSuccess. Resuming fetches the trip, copies it into Singleton, NavigationMap static
 * state and the database, then opens the map. Views are set up in onViewCreated, weather is
 * requested in onStart, and requests and tasks are cancelled in onStop and onDestroyView.
 */
package io.ruto.highwaypoint.fragments;

import shared.support.common.helpers.MessageBuilder;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import io.ruto.highwaypoint.JsonWebservice.ServiceHandler;
import io.ruto.highwaypoint.Model.Weather;
import io.ruto.highwaypoint.R;
import io.ruto.highwaypoint.activities.NavigationMap;
import io.ruto.highwaypoint.activities.OfferShopActivity;
import io.ruto.highwaypoint.activities.OffersActivity;
import io.ruto.highwaypoint.activities.PlanDriveTravelto;
import io.ruto.highwaypoint.activities.PointsAndRewards;
import io.ruto.highwaypoint.network.core.RutoControllerListener;
import io.ruto.highwaypoint.network.core.RutoNetworkController;
import io.ruto.highwaypoint.network.jsonmodel.DataModelJs;
import io.ruto.highwaypoint.networkmanager.RutoManager;
import io.ruto.highwaypoint.networkmanager.request.BaseRutoRequest;
import io.ruto.highwaypoint.networkmanager.request.PlannedTripInfoRequest;
import io.ruto.highwaypoint.networkmanager.request.WeatherRequest;
import io.ruto.highwaypoint.networkmanager.response.PlannedTripInfo;
import io.ruto.highwaypoint.networkmanager.utils.RutoImageLoader;
import io.ruto.highwaypoint.utils.Connectivity;
import io.ruto.highwaypoint.utils.ConnectivityReceiver;
import io.ruto.highwaypoint.utils.DBHandler;
import io.ruto.highwaypoint.utils.LogUtil;
import io.ruto.highwaypoint.utils.MyApplication;
import io.ruto.highwaypoint.utils.SettingsUtils;
import io.ruto.highwaypoint.utils.Singleton;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click handler, request listener and preference listener, so view taps,
 * network replies and watched preference changes all land in methods of this class.
 */
public class HomeFragment extends Fragment implements View.OnClickListener,
        PlannedTripInfoRequest.OnSuccessListener,
        WeatherRequest.OnSuccessListener,
        SharedPreferences.OnSharedPreferenceChangeListener,
        RutoControllerListener {

    public static final String TAG = "HomeFragment";

    /**
     * Set in onAttach only when the host activity implements OnHomeScreenInteractionListener, and
     * cleared in onDetach, so it may be null. The click paths check it first: resume does nothing
     * while it is null, and plan-drive does its cleanup but opens no screen.
     */
    public OnHomeScreenInteractionListener mListener;

    /**
     * Preferences file named "Roto", opened in onViewCreated, holding the pause, saved-route and
     * trip id values. It is not the file whose changes this fragment listens to; that one is named
     * after R.string.app_name.
     */
    public SharedPreferences mSharedPref;
    public TextView mWheatherInfoView;
    public DBHandler dbHandler;
    public TextView mOffersText;
    /**
     * City last used for weather. onSharedPreferenceChanged compares against it so that only a
     * real change sends a request, and an empty value blocks the request altogether.
     */
    public String mCityName;
    public ProgressDialog mProgressDialog;
    /**
     * Handles for pending network requests, kept so onStop can cancel them. The weather handle is
     * also cleared when its call finishes, which lets triggerWeatherInfoRequest issue the next
     * one.
     */
    public BaseRutoRequest mPlannedTripInfoRequest, mWeatherInfoRequest,mPlannedTripListRequest;
    /**
     * updateOffer stores each new task here, and onDestroyView cancels whichever one is held.
     */
    public RetrieveOffersAsyncTask mRetrieveOfferTask;
    public RetrieveLiveOffersAsyncTask mRetrieveLiveOfferTask;

    public RecyclerView mPromosList;

    public TextView mAroundyouText_l,mAroundyouText_s;

    /**
     * Terms text from the latest successful API_OFFER_TERMS reply; it is also saved under
     * "use_earn_terms".
     */
    public String mTerms;

    /**
     * Offer loading row, with its spinner and text. It is hidden in initDataAndView. After the
     * last failed live-offer retry the spinner is hidden and the text reads "Offers unavailable".
     */
    public LinearLayout mOfferLoadingStatus;
    public ProgressBar mProgressBar;
    public TextView mProgressText;
    /**
     * Counts failed offer fetches since the last success. It is reset to 0 in onViewCreated and on
     * any successful fetch, and compared against MAX_RETRY_COUNT.
     */
    public int mRetryCount;
    /**
     * updateOffer uses this to choose between the image-list task (true) and the text task
     * (false).
     */
    public static final boolean ENABLE_LIVE_OFFER = false;


    /**
     * With a limit of 1, a failed fetch is retried once. The first failure raises mRetryCount from
     * 0 to 1 and reruns updateOffer. A second failure finds 1 > 1 false and stops, so one sequence
     * makes at most two attempts.
     */
    public static final int MAX_RETRY_COUNT = 1;

    /**
     * Milliseconds since the epoch at the last getOfferDetails call; it is written and logged
     * there.
     */
    public long mOfferTime;

    public HomeFragment() {
        // Required empty public constructor
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater,
                             @SuppressWarnings("NullableProblems") ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.home_fragment, container, false);
    }

    /**
     * Runs after the layout is inflated. It resets the retry count, opens preferences, caches the
     * city and registers the preference listener, then lets initDataAndView wire the views. The
     * registration is undone in onDestroyView using the same file name.
     */
    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated");
        mRetryCount = 0;
        // Mode 0 is the value of Context.MODE_PRIVATE.
        mSharedPref = getActivity().getSharedPreferences("Roto", 0);
        mCityName = SettingsUtils.getInstance().getValue("city", "");
        mOffersText = (TextView) rootView.findViewById(R.id.offer_view);

        // The fragment stays registered from here until onDestroyView, so city changes that arrive
        // while the view exists reach onSharedPreferenceChanged.
        getActivity().getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE)
                .registerOnSharedPreferenceChangeListener(this);

        dbHandler = DBHandler.getHelper(getContext());

        initDataAndView(rootView);
    }

    @Override
    public void onStart(){
        super.onStart();
        // Requesting on every start refreshes the weather each time the screen returns. onStop
        // clears the handle, so an earlier request does not block this call.
        triggerWeatherInfoRequest();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancelling in onStop keeps replies from reaching a screen that is no longer visible.
        // Nulling the fields lets the next onStart or tap issue new requests.
        if (mPlannedTripListRequest != null) {
            mPlannedTripListRequest.cancel();
            mPlannedTripListRequest = null;
        }
        if (mPlannedTripInfoRequest != null) {
            mPlannedTripInfoRequest.cancel();
            mPlannedTripInfoRequest = null;
            // The progress dialog belongs to the trip-detail request, so it is dismissed together
            // with that request.
            hideProgress();
        }

        if (mWeatherInfoRequest != null) {
            mWeatherInfoRequest.cancel();
            mWeatherInfoRequest = null;
        }
    }

    /**
     * Dropping the host reference keeps listener calls from reaching an activity the fragment has
     * left.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the registration in onViewCreated, using the same preference file name, so city
        // changes after the view is destroyed no longer reach this fragment.
        getActivity().getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE)
                .unregisterOnSharedPreferenceChangeListener(this);

        // cancel(true) asks AsyncTask to interrupt the worker thread. A cancelled task runs
        // onCancelled instead of onPostExecute, so its result is not applied to the offer views.
        if (mRetrieveOfferTask != null) {
            mRetrieveOfferTask.cancel(true);
            mRetrieveOfferTask = null;
        }

        if (mRetrieveLiveOfferTask != null) {
            mRetrieveLiveOfferTask.cancel(true);
            mRetrieveLiveOfferTask = null;
        }
    }

    /**
     * Picks a greeting from the 24-hour clock. Hours 12 to 15 give afternoon, 16 to 23 give
     * evening, and 0 to 11 fall through to morning. For example, 14 returns "Good Afternoon" and 3
     * returns "Good Morning".
     */
    private String getTimeOfDay() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if (hour >= 12 && hour < 16) {
            return "Good Afternoon";
        }
        // The two ranges join into 16 to 23, because HOUR_OF_DAY never exceeds 23.
        if ((hour >= 16 && hour < 21) || (hour >= 21 && hour < 24)) {
            return "Good Evening";
        }
        return "Good Morning";
    }

    /**
     * Looks up the views and sets the greeting and name. It sizes the coming-soon card by screen
     * density and shows either the plan block or the resume block depending on pause state. It
     * restores the stored weather line and makes this fragment the click listener for the action
     * and offer images.
     */
    private void initDataAndView(View rootView) {
        RecyclerView savedRoutesList = (RecyclerView) rootView.findViewById(R.id.savedroutes_list);

        TextView day_prd = (TextView) rootView.findViewById(R.id.day_meridian);
        day_prd.setText(getTimeOfDay() + ",");

        TextView name = (TextView) rootView.findViewById(R.id.user_name);

        ImageView comingsoon = (ImageView) rootView.findViewById(R.id.comingsoon);
        CardView cardviewsoon = (CardView) rootView.findViewById(R.id.cardviewsoon);


        DisplayMetrics dm = getResources().getDisplayMetrics();
        int densityDpi = dm.densityDpi;

        mAroundyouText_l = (TextView) rootView.findViewById(R.id.aroundyou_txt);
        mAroundyouText_s = (TextView) rootView.findViewById(R.id.aroundyou_hint);

        // Layout param heights are in pixels, so each density bucket gets its own fixed value.
        // Densities not listed, such as intermediate buckets, keep the height from the layout
        // file.
        switch(densityDpi){
            case DisplayMetrics.DENSITY_LOW:
                LogUtil.d(TAG,"screen size low LDPI");
                comingsoon.getLayoutParams().height=156;
                cardviewsoon.getLayoutParams().height=156;
                break;

            case DisplayMetrics.DENSITY_MEDIUM:
                LogUtil.d(TAG,"screen size medium MDPI");
                comingsoon.getLayoutParams().height=240;
                cardviewsoon.getLayoutParams().height=240;
                break;

            case DisplayMetrics.DENSITY_HIGH:
                LogUtil.d(TAG,"screen size HIGH HDPI");
                comingsoon.getLayoutParams().height=234;
                cardviewsoon.getLayoutParams().height=234;
                break;

            case DisplayMetrics.DENSITY_XHIGH:
                LogUtil.d(TAG,"screen size XHIGH XHDPI");
                comingsoon.getLayoutParams().height=319;
                cardviewsoon.getLayoutParams().height=319;
                break;

            case DisplayMetrics.DENSITY_XXHIGH:
                LogUtil.d(TAG,"screen size XXHIGH XXHDPI");
                comingsoon.getLayoutParams().height=468;
                cardviewsoon.getLayoutParams().height=468;
                break;

            case DisplayMetrics.DENSITY_XXXHIGH:
                LogUtil.d(TAG,"screen size XXXHIGH XXXHDPI");
                comingsoon.getLayoutParams().height=724;
                cardviewsoon.getLayoutParams().height=724;
                break;
        }

        mWheatherInfoView = (TextView) rootView.findViewById(R.id.wheather_info);

        RelativeLayout plandrive_lyt = (RelativeLayout) rootView.findViewById(R.id.plandrive_lyt);
        LinearLayout plandrive_text = (LinearLayout) rootView.findViewById(R.id.plandrive_holder);
        plandrive_text.setOnClickListener(this);
        ImageView plandrive_img = (ImageView) rootView.findViewById(R.id.plandrive_img);
        plandrive_img.setOnClickListener(this);

        LinearLayout aroundyou_text = (LinearLayout) rootView.findViewById(R.id.aroundyou_holder);
        aroundyou_text.setOnClickListener(this);
        ImageView aroundyou_img = (ImageView) rootView.findViewById(R.id.aroundyou_img);
        aroundyou_img.setOnClickListener(this);

        RelativeLayout resumedrive_lyt = (RelativeLayout) rootView.findViewById(R.id.resumedrive_lyt);
        LinearLayout resumedrive_text = (LinearLayout) rootView.findViewById(R.id.resumedrive_holder);
        resumedrive_text.setOnClickListener(this);
        ImageView resumedrive_img = (ImageView) rootView.findViewById(R.id.resumedrive_img);
        resumedrive_img.setOnClickListener(this);

        // Singleton.isPauseMode decides which block is shown; exactly one of plan-drive and
        // resume-drive is visible.
        if (Singleton.getInstance().isPauseMode) {
            plandrive_lyt.setVisibility(View.GONE);
            resumedrive_lyt.setVisibility(View.VISIBLE);
        } else {
            plandrive_lyt.setVisibility(View.VISIBLE);
            resumedrive_lyt.setVisibility(View.GONE);
        }

        // Falls back to "Welcome" when no first name is stored. The first character is
        // upper-cased, so a stored "driver" shows as "Driver".
        String username = SettingsUtils.getInstance().getValue("first_name", "Welcome");

        name.setText(Character.toString(username.charAt(0)).toUpperCase() + username.substring(1));
        // Shows the last weather line saved by onSuccessWeatherInfo until a fresh reply replaces
        // it. With nothing stored, the empty default leaves the view blank.
        String whe = SettingsUtils.getInstance().getValue("weather", "");
        if (whe != null) {
            mWheatherInfoView.setText(whe);
            LogUtil.d("whetherinfojsay", "whe " + whe);
        }

        // Resets the separate "mapMode" preferences file to "Drive" each time the home view is
        // built.
        SharedPreferences mapMode = getActivity().getSharedPreferences("mapMode", Context.MODE_PRIVATE);
        mapMode.edit().putString("mapMode", "Drive").apply();

        mOfferLoadingStatus = (LinearLayout)rootView.findViewById(R.id.offerloading_status);
        mProgressBar = (ProgressBar)rootView.findViewById(R.id.offerloading_progressbar);
        mProgressText = (TextView)rootView.findViewById(R.id.offerloading_txt);
        mPromosList = (RecyclerView)rootView.findViewById(R.id.promos_list);

        // Both offer areas start hidden. The promo list is revealed by the adapter's first image
        // reply.
        mOfferLoadingStatus.setVisibility(View.GONE);
        mPromosList.setVisibility(View.GONE);

        // All the state offer images and the use-and-earn image share this fragment as their click
        // handler; onClick sends the state images into the plan-drive flow.
        mTNOffers=(ImageView)rootView.findViewById(R.id.img_tn_offer);
        mTNOffers.setOnClickListener(this);
        mKAOffers=(ImageView)rootView.findViewById(R.id.img_kar_offer);
        mKAOffers.setOnClickListener(this);
        mKEOffers=(ImageView)rootView.findViewById(R.id.img_ker_offer);
        mKEOffers.setOnClickListener(this);
        mAPOffers=(ImageView)rootView.findViewById(R.id.img_ap_offers);
        mAPOffers.setOnClickListener(this);
        mTSOffers=(ImageView)rootView.findViewById(R.id.img_ts_offers);
        mTSOffers.setOnClickListener(this);
        mUseAndEarn=(ImageView)rootView.findViewById(R.id.img_use_earn);
        mUseAndEarn.setOnClickListener(this);
    }
    public ImageView mTNOffers;
    public ImageView mKAOffers;
    public ImageView mKEOffers;
    public ImageView mAPOffers;
    public ImageView mTSOffers;
    public ImageView mUseAndEarn;

    /**
     * Offer codes passed to offerDialog. Because they are final ints set to constants, they work
     * as switch case labels even though they are instance fields.
     */
    public final int TAMILNADU_OFFER=0;
    public final int KARNATAKA_OFFER=1;
    public final int KERALA_OFFER=2;

    /**
     * Shows a non-cancelable dialog that only the OK button closes; back presses and outside taps
     * do not dismiss it. Each case, including default, sets the same text.
     */
    private void offerDialog(int currentOffer){
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.offerdialogbox);

        TextView mes = (TextView) dialog.findViewById(R.id.offer_msg);
        Button ok = (Button) dialog.findViewById(R.id.ok);
        String message;

        switch (currentOffer){
            case TAMILNADU_OFFER:
                message = "This feature will be available soon";;
                break;
            case KARNATAKA_OFFER:
                message = "This feature will be available soon";;
                break;
            case KERALA_OFFER:
                message = "This feature will be available soon";;
                break;
            default:
                message = "This feature will be available soon";
                break;
        }

        mes.setText(message);
        ok.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public long mLastClickTime =0;

    @Override
    public void onClick(View v) {
        SharedPreferences.Editor prefs = mSharedPref.edit();

        switch (v.getId()) {
            case R.id.aroundyou_img:
            case R.id.aroundyou_holder:
                if(Connectivity.isConnected(getActivity())) {
                    // Pause mode is cleared before the host switches to page 1, so the next
                    // initDataAndView shows the plan-drive block.
                    Singleton.getInstance().isPauseMode = false;
                    if (mListener != null) {
                        mListener.onPageSelected( 1);
                    }
                } else{
                    Connectivity.showNoConnectionDialog(getActivity());
                }
                break;


            case R.id.plandrive_img:
            case R.id.plandrive_holder:
            case R.id.img_kar_offer:
            case R.id.img_tn_offer:
            case R.id.img_ts_offers:
            case R.id.img_ker_offer:
            case R.id.img_ap_offers:
                startPlanDrive();
                break;

            case R.id.resumedrive_img:
            case R.id.resumedrive_holder:
                if (mListener != null) {
                    // "0" is the trip id used when no paused trip id is stored, and it is passed
                    // into the request path as it is.
                    String PauseTripId = "0";
                    if (mSharedPref.contains("PauseTripId")) {
                        PauseTripId = mSharedPref.getString("PauseTripId", "0");
                    }
                    launchPlannedTripDetail(PauseTripId);
                }
                break;
            case R.id.img_use_earn:
                if(Connectivity.isConnected(getActivity())) {
                    Intent intent = new Intent(getActivity(), PointsAndRewards.class);
                    intent.putExtra("webview","use_earn");
                    startActivity(intent);
                } else{
                    Connectivity.showNoConnectionDialog(getActivity());
                }
                break;

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnHomeScreenInteractionListener) {
            mListener = (OnHomeScreenInteractionListener) context;
        }
    }

    /**
     * Clears the stored waypoints, path, route and rest points and marks that no trip is paused,
     * all before the connectivity check. This cleanup happens even when offline, when the planning
     * screen is not opened.
     */
    private void startPlanDrive() {

        if (dbHandler.checkDataBase()) {
            LogUtil.d(TAG, "startPlanDrive DB Exists");
            dbHandler.deleteAllWaypoints();
            dbHandler.deleteAllPath();
            dbHandler.deleteAllRoute();
            dbHandler.deleteAllRestPoints();
        } else {
            LogUtil.d(TAG, "startPlanDrive DB doesnt Exist");
        }
        SharedPreferences.Editor prefs = mSharedPref.edit();
        prefs.putBoolean("isPauseTrip", false);
        prefs.apply();

        if (Connectivity.isConnected(getActivity())) {
            // The launch also requires mListener, although the listener itself is not called here.
            if (mListener != null) {
                startActivity(new Intent(getActivity(), PlanDriveTravelto.class));
            }
        } else {
            Connectivity.showNoConnectionDialog(getActivity());
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The city is re-read from SettingsUtils rather than from the changed preferences. A
        // request is triggered only when the stored value differs from the cached mCityName, so
        // repeated writes of the same city cause no extra request. A clear() reports a null key.
        if ("city".equals(key)) {
            String newCityName = SettingsUtils.getInstance().getValue("city", "");
            if (!newCityName.equals(mCityName)) {
                mCityName = newCityName;
                triggerWeatherInfoRequest();
            }
        }
    }

    private void triggerWeatherInfoRequest() {
        // Only one weather request is held at a time, and none is sent without a city. The field
        // is cleared on completion and in onStop, so later city changes and onStart can issue a
        // fresh request.
        if (mWeatherInfoRequest == null && !mCityName.isEmpty()) {
            // RutoManager returns the handle kept for cancellation. The reply arrives in
            // onSuccessWeatherInfo because this fragment is passed as the success listener.
            mWeatherInfoRequest = RutoManager.requestWeatherInfo(mCityName, this, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    mWeatherInfoRequest = null;
                    Log.d(TAG, MessageBuilder.build("mWeatherInfoRequest failed ").append(error.getMessage()).toString());
                }
            });

        }
    }


    /**
     * Starts a fresh offer task on the thread pool executor, so it runs alongside other AsyncTasks
     * instead of queuing behind them on the default serial executor. The previous task handle is
     * overwritten.
     */
    private void updateOffer() {
        if (ENABLE_LIVE_OFFER) {
            mRetrieveLiveOfferTask = new RetrieveLiveOffersAsyncTask();
            mRetrieveLiveOfferTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            mRetrieveOfferTask = new RetrieveOffersAsyncTask();
            mRetrieveOfferTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void onSuccessWeatherInfo(Weather mWeather) {
        // Clearing the handle first lets a later city change or onStart request again.
        mWeatherInfoRequest = null;
        mWheatherInfoView.setText(MessageBuilder.build("").append(Math.round((mWeather.temperature.getTemp() - 273.15))).append("°C, ").append(mWeather.currentCondition.getCondition()).append(" in ").append(mCityName).append(".").toString());

        SettingsUtils.getInstance().putValue("weather", MessageBuilder.build("").append(Math.round((mWeather.temperature.getTemp() - 273.15))).append("°C, ").append(mWeather.currentCondition.getCondition()).append(" in ").append(mCityName).append(".").toString());
    }

    /**
     * Fetches one planned trip for resuming; without a connection it does nothing and shows no
     * message. The second path segment is the "Id" preference, or the "id" setting when that is
     * empty or "0". For example, trip "42" with no stored "Id" and user id "7" gives
     * StartPlannerTrip + "42/7".
     */
    public void launchPlannedTripDetail(String id) {
        if (ConnectivityReceiver.isConnected()) {
            String Id = "";
            if(mSharedPref.contains("Id"))
            Id = mSharedPref.getString("Id", "0");

            String UserId = SettingsUtils.getInstance().getValue("id", "");

            if (Id.isEmpty() || Id.equals("0")) {
                Id = UserId;
            }

            mPlannedTripInfoRequest = RutoManager.requestPlannedTripDetail(SettingsUtils.StartPlannerTrip + id + "/" + Id, this, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    hideProgress();
                }
            });
            // The dialog is shown after the request is queued. hideProgress runs on success, on
            // error, or when onStop cancels the request.
            showProgress();
        }
    }

    @Override
    public void onSuccessPlannedTripInfo(PlannedTripInfo plannedTrip) {
        hideProgress();
        LogUtil.d(TAG, "on sucess trip info " + plannedTrip);

        Singleton.getInstance().routeId = plannedTrip.getRouteId();
        Singleton.getInstance().mStartPlacesModel = plannedTrip.getStartPlace();
        Singleton.getInstance().mToPlacesModel = plannedTrip.getEndPlace();

        NavigationMap.wayPoints = plannedTrip.getRouteInfo().wayPoints;
        NavigationMap.restPoints = plannedTrip.getRestPlaces();
        Singleton.getInstance().mSelectedPathSegments = plannedTrip.getSelectedPath();

        // The selected path and the start and end places are written to the database as well as
        // kept in memory.
        dbHandler.addPathforPolyline(Singleton.getInstance().mSelectedPathSegments);
        dbHandler.addStartEndPlace(plannedTrip.getRoutePath());

        // Marks that navigation came from a saved route and is not paused. apply writes to disk
        // asynchronously, but later reads of these preferences see the new values at once.
        SharedPreferences.Editor prefs = mSharedPref.edit();
        prefs.putBoolean("isFromSavedRoute", true);
        prefs.putBoolean("isPauseTrip", false);
        prefs.apply();
        Singleton.getInstance().isPauseMode = false;
        // Resets the filter selections, alert flag, rest-point counter, notification list and
        // dialog flags before the map opens for this trip.
        Singleton.getInstance().mfilterPosition.clear();
        Singleton.getInstance().mfilterId.clear();

        NavigationMap.filteredWayPoints.addAll(plannedTrip.getRouteInfo().wayPoints);
        Singleton.getInstance().GetAlertExecuteOnce = true;

        Singleton.getInstance().crossedRestPoint = 0;
        Singleton.getInstance().afterNotificationWayPoints.clear();
        Singleton.getInstance().destinationDialog = false;
        Singleton.getInstance().dialogs.clear();
        Singleton.getInstance().exitonBackClick = false;
        startActivity(new Intent(getActivity(), NavigationMap.class));
    }

    /**
     * Does nothing when no dialog is held, so the success, error and onStop paths can each call it
     * in any order.
     */
    private void hideProgress() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Holds at most one dialog; a call while one is held is ignored, so repeated calls do not
     * stack dialogs.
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
     * Records the call time, then requests the offer terms for the stored user id.
     * RutoNetworkController reports back to onControlSuccess with API_OFFER_TERMS as the request
     * code.
     */
    public void getOfferDetails (){
        mOfferTime = System.currentTimeMillis();
        LogUtil.d(TAG, "getOfferDetails " + mOfferTime);
        Bundle param = MessageBuilder.bundleOf("user_id", SettingsUtils.getInstance().getValue("id", ""));
        new RutoNetworkController(getContext()).request(RutoNetworkController.API_OFFER_TERMS, this, param, false);

    }

    @Override
    public void onControlFail(int i, Bundle bundle, String s, String errorCode, boolean resultToBeDelivered) {

    }

    @Override
    public void onControlSuccess(int i, Bundle bundle, Object response) {
        if (i == RutoNetworkController.API_OFFER_TERMS ){
            hideProgress();
            DataModelJs obj = (DataModelJs)response;
            String status = String.valueOf(obj.status);
            if(status.equals("1")) { // success
                mTerms = obj.data;
                SettingsUtils.getInstance().putValue("use_earn_terms", mTerms);
                Intent intent = new Intent(getActivity(), OfferShopActivity.class);
                intent.putExtra("view",1);
                intent.putExtra("t_c",mTerms);
                startActivity(intent);
            } else if(status.equals("0")){
                offerDialog(0);
            }else{
                Toast.makeText(getActivity(), obj.msg!=null?obj.msg:"Error fetching data from server", Toast.LENGTH_SHORT).show();
            }
        }

    }


    /**
     * Shows promo images whose names come from the live-offer task. Each name becomes a full URL
     * under the uploads path. setData starts one Volley image load per URL, and onResponse stores
     * each finished container and refreshes the list, so the bitmaps appear as they arrive.
     */
    private class PromosListAdapter
            extends RecyclerView.Adapter<PromoItemViewHolder>
            implements ImageLoader.ImageListener
    {
        public final String URL = MessageBuilder.concat(new StringBuilder(), SettingsUtils.API_BASE_URL, "ruto/assets/uploads/offers/");
        public String[] imageNames;
        /**
         * Keys are full image URLs added by setData. onResponse accepts only replies whose URL is
         * already a key, so replies for names dropped by a later setData are ignored.
         */
        public HashMap<String, ImageLoader.ImageContainer> imageContainers;

        public PromosListAdapter() {
            imageContainers = new HashMap<>();
        }

        public void setData(String[] data){
            // Dropping the old entries first keeps a new batch from mixing with containers from a
            // previous one.
            imageContainers.clear();
            imageNames = data;
            if (data != null) {
                for (String imageName : data) {
                    final String imageUrl = MessageBuilder.concat(new StringBuilder(), URL, imageName);
                    // The key uses the same URL plus name concatenation as the request URL and
                    // onBindViewHolder, so all three strings match.
                    imageContainers.put(URL + imageName, null);
                    LogUtil.d(TAG, "PromoItemViewHolder setData " + URL + imageName);
                    RutoImageLoader.getInstance().get(imageUrl, this);
                }
            }
        }

        @Override
        public PromoItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // With a null parent, the item root's layout attributes are not turned into
            // RecyclerView layout params.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.promo_list_item, null);
            return new PromoItemViewHolder(v);
        }

        @SuppressWarnings("NullableProblems")
        @Override
        public void onBindViewHolder(PromoItemViewHolder holder, final int position) {
            // The position indexes imageNames directly, so getItemCount must keep following the
            // same array.
            String imageUrl = URL + imageNames[position];
            if (imageContainers.containsKey(imageUrl)) {
                ImageLoader.ImageContainer response = imageContainers.get(imageUrl);
                holder.promoImage.setImageBitmap(response.getBitmap());
                holder.promoImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The first promo opens OffersActivity. Any other position is passed to
                        // offerDialog as its code: 1 matches KARNATAKA_OFFER, 2 matches
                        // KERALA_OFFER, and higher values reach default.
                        if (position == 0) {
                            Fragment homeFragment = HomeFragment.this;
                            homeFragment.startActivity(new Intent(getActivity(), OffersActivity.class));
                        } else {
                            showOfferDialog(HomeFragment.this, position);
                        }
                    }
                });
            }
        }

        @Override
        public void onViewRecycled(PromoItemViewHolder holder) {

        }

        @Override
        public int getItemCount() {
            // Zero items until setData receives a non-null array.
            return (imageNames != null) ? imageNames.length : 0;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            LogUtil.d(TAG, MessageBuilder.build("PromoItemViewHolder onErrorResponse ").append(error.getMessage()).toString());
        }

        @Override
        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
            LogUtil.d(TAG, MessageBuilder.build("PromoItemViewHolder onResponse ").append(response.getRequestUrl()).toString());

            if(mPromosList.getVisibility()!=View.VISIBLE){
               mPromosList.setVisibility(View.VISIBLE);
               mOfferLoadingStatus.setVisibility(View.GONE);
            }
            if (imageContainers.containsKey(response.getRequestUrl())) {
                imageContainers.put(response.getRequestUrl(), response);
                // Rebinds every row, because the adapter does not track which position a URL
                // belongs to.
                notifyDataSetChanged();
            }
        }
    }

    private class PromoItemViewHolder extends RecyclerView.ViewHolder {

        public ImageView promoImage;

        public PromoItemViewHolder(View itemView) {
            super(itemView);

            promoImage = (ImageView) itemView.findViewById(R.id.promo_image_view);
        }
    }



    /**
     * Fetches the user's offer text from user/offers/<user id> and takes the "data" string of the
     * JSON reply. onPostExecute shows that text centered in mOffersText; an empty or failed result
     * hides the view and goes through the retry rule.
     */
    private class RetrieveOffersAsyncTask extends AsyncTask<Void, Void, String> {

        @Override
        public String doInBackground(Void... voids) {
            String offers = null;
            try {
                LogUtil.d(TAG, "RetrieveOffersAsyncTask ");
                String userId = SettingsUtils.getInstance().getValue("id", "");
                ServiceHandler sh = new ServiceHandler();
                String result = sh.makeServiceCall(SettingsUtils.API_BASE_URL + "user/offers/" + userId, 1);
                LogUtil.d(TAG, "RetrieveOffersAsyncTask result" + result);
                JSONObject offersResult = new JSONObject(result);
                // A missing "data" key or malformed reply raises JSONException, which is caught
                // below, so null is returned.
                offers = offersResult.getString("data");

                if (offers == null) {
                    LogUtil.d(TAG, "RetrieveOffersAsyncTask unable to get result");
                } else {
                    LogUtil.d(TAG, "RetrieveOffersAsyncTask " + offers);
                }
            } catch (JSONException e) {
                LogUtil.d(TAG, MessageBuilder.build("RetrieveOffersAsyncTask exception ").append(e.getMessage()).toString());
            }
            return offers;
        }

        @Override
        public void onPostExecute(String offerResult) {
            if (mOffersText != null) {
                // A non-empty text counts as success and resets the retry counter for the next
                // failure sequence.
                if ((offerResult != null) && (!offerResult.isEmpty())) {
                    mRetryCount = 0;
                    mOffersText.setVisibility(View.VISIBLE);
                    mOffersText.setGravity(Gravity.CENTER);
                    mOffersText.setText(offerResult);
                } else {
                    mOffersText.setVisibility(View.GONE);
                    if (MAX_RETRY_COUNT > mRetryCount) {
                        mRetryCount++;
                        updateOffer();
                    } else {
                        LogUtil.d(TAG, "RetrieveOffersAsyncTask reached maximum retries");
                    }
                }
            }
        }
    }

    /**
     * Fetches offer images from user/live-offers/<user id>. A reply is accepted only when its
     * status is 1. Each "data" entry's "image" string goes into the array at the same index, and
     * any exception turns the result into null.
     */
    private class RetrieveLiveOffersAsyncTask extends AsyncTask<Void, Void, String[]> {

        @Override
        public String[] doInBackground(Void...voids) {
            String[] offersImages = null;
            try {
                LogUtil.d(TAG, "RetrieveLiveOffersAsyncTask " + MyApplication.mInstance.getFilesDir().getAbsolutePath()
                        + "  " + MyApplication.mInstance.getApplicationInfo().dataDir);
                String userId = SettingsUtils.getInstance().getValue("id", "");
                ServiceHandler sh = new ServiceHandler();
                String result = sh.makeServiceCall(SettingsUtils.API_BASE_URL + "user/live-offers/" + userId, 1);
                LogUtil.d(TAG, "RetrieveLiveOffersAsyncTask result" + result);
                JSONObject offersResult = new JSONObject(result);
                // Any status other than 1 leaves offersImages null, which onPostExecute treats as
                // failure.
                if (1 == offersResult.getInt("status")){
                    JSONArray offers = offersResult.getJSONArray("data");
                    if (offers != null){
                        offersImages = new String[offers.length()];
                        for (int i = 0; i != offers.length(); ++i){
                            JSONObject offer = offers.getJSONObject(i);
                            // Entries without an "image" key leave a null at their index, so the
                            // array length still matches the reply's list.
                            if (offer.has("image")) {
                                offersImages[i] = offer.getString("image");
                                LogUtil.d(TAG, "RetrieveLiveOffersAsyncTask " + offersImages[i]);
                            } else {
                                LogUtil.d(TAG, "RetrieveLiveOffersAsyncTask image unavailable " + i);
                            }
                        }
                    }
                }

            } catch (Exception e) {
                LogUtil.d(TAG, MessageBuilder.build("RetrieveLiveOffersAsyncTask exception ").append(e.getMessage()).toString());
                offersImages = null;
            }
            return offersImages;
        }

        @Override
        public void onPostExecute(String[] offerResult) {
            // A null or zero-length result counts as failure. It is retried once under
            // MAX_RETRY_COUNT; after that the spinner is hidden and "Offers unavailable" is shown.
            if ((offerResult == null) || (offerResult.length == 0)) {
                if (MAX_RETRY_COUNT > mRetryCount) {
                    mRetryCount++;
                    updateOffer();
                } else {
                    LogUtil.d(TAG, "RetrieveLiveOffersAsyncTask reached maximum retries");
                    mProgressBar.setVisibility(View.GONE);
                    mProgressText.setText("Offers unavailable");
                }
            } else {
                // A non-empty list resets the retry counter and passes the names to the adapter,
                // which starts the image loads.
                mRetryCount = 0;
                mPromoListAdapter.setData(offerResult);
            }
        }
    }

    public PromosListAdapter mPromoListAdapter;

    /**
     * Static bridge that lets the adapter's click handler open the dialog on the given fragment.
     */
    public static void showOfferDialog(HomeFragment homeFragment, int position) {
        homeFragment.offerDialog(position);
    }
}
