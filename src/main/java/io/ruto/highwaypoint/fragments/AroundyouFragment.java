/*
 * Drives the "around you" tab. Tapping find calls requestPlaces, which sends the stored location,
 * the user id and a 5000 m radius through RutoManager. onSuccessNearbyCustomPlacesInfo stores each
 * returned column as a parallel nearBy_* list in SettingsUtils and opens AroundyouList. If
 * onSessionExp has been called for the current request by the time the Volley error arrives, the
 * error listener shows the session dialog instead of a toast. onResume rebuilds the
 * previous-search list from the stored lists and, when returning from a search started here, opens
 * the list; onStop cancels a pending request.
 */
package io.ruto.highwaypoint.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import io.ruto.highwaypoint.R;
import io.ruto.highwaypoint.activities.AroundYouSearch;
import io.ruto.highwaypoint.activities.AroundyouList;
import io.ruto.highwaypoint.activities.SelectLocation;
import io.ruto.highwaypoint.adapters.AroundyouPreviousSearch;
import io.ruto.highwaypoint.adapters.HandPickedAdapter;
import io.ruto.highwaypoint.networkmanager.RutoManager;
import io.ruto.highwaypoint.networkmanager.request.BaseRutoRequest;
import io.ruto.highwaypoint.networkmanager.request.NearByCustomPlacesListRequest;
import io.ruto.highwaypoint.networkmanager.response.NearByPlacesInfo;
import io.ruto.highwaypoint.utils.Connectivity;
import io.ruto.highwaypoint.utils.ISessionExp;
import io.ruto.highwaypoint.utils.LogUtil;
import io.ruto.highwaypoint.utils.SessionExpired;
import io.ruto.highwaypoint.utils.SettingsUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * "Around you" tab: asks search/around-you for the places near the current location, keeps them
 * in the nearBy_* lists and opens AroundyouList, which applies the category filter. The search
 * field opens AroundYouSearch; a place picked there is shown in AroundyouList when this tab
 * resumes, and listed under previous searches. The city opens SelectLocation; a row of
 * hand-picked categories sits below.
 */
public class AroundyouFragment extends Fragment implements View.OnClickListener,
        NearByCustomPlacesListRequest.OnSuccessListener, ISessionExp {
    public static final String TAG = "AroundyouFragment";

    public TextView mCityText;
    public ProgressDialog mProgressDialog;
    /**
     * Kept so onStop can cancel the request; it is cleared only there.
     */
    public BaseRutoRequest mPlacesRequest;
    /**
     * Rating threshold of the last response, handed to AroundyouList as "fRating".
     */
    public String mRating = "";
    /**
     * mMsg and mSession are set by onSessionExp, reset at each request and read by the error
     * listener.
     */
    public String mMsg;
    public boolean mSession;
    /**
     * Set only when the search field opens AroundYouSearch, so onResume reacts to the search flag
     * only on the return from that screen.
     */
    public boolean mSearchStarted;
    /**
     * The adapter holds this same list, so it is cleared and refilled in place and then notified,
     * never replaced.
     */
    public ArrayList<String> mPreviousSearches = new ArrayList<>();
    public AroundyouPreviousSearch mPreviousAdapter;

    public AroundyouFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_aroundyou, container, false);
        mCityText = view.findViewById(R.id.aroundyou_city);
        mCityText.setOnClickListener(this);
        RecyclerView handPicked = view.findViewById(R.id.aroundyou_handpicked);
        handPicked.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // The four drawable ids are passed as a mutable list.
        handPicked.setAdapter(new HandPickedAdapter(new ArrayList<>(Arrays.asList(R.drawable.filter_restaurant,
                R.drawable.filter_fuel, R.drawable.filter_hospital, R.drawable.filter_lodge))));
        RecyclerView previous = view.findViewById(R.id.aroundyou_previous);
        previous.setLayoutManager(new LinearLayoutManager(getActivity()));
        mPreviousAdapter = new AroundyouPreviousSearch(mPreviousSearches);
        previous.setAdapter(mPreviousAdapter);
        view.findViewById(R.id.aroundyou_search).setOnClickListener(this);
        view.findViewById(R.id.aroundyou_find).setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read on every resume, so a city chosen in SelectLocation shows as soon as the user
        // returns.
        mCityText.setText(SettingsUtils.getInstance().getValue("city", ""));
        // AroundYouSearch files a picked place under the category "General".
        mPreviousSearches.clear();
        List<String> names = SettingsUtils.getInstance().getListString("nearBy_shopName");
        List<String> categories = SettingsUtils.getInstance().getListString("nearBy_shopCategory");
        // The loop stops at the shorter list, so lists of different lengths never index past
        // either one; for example, 5 names and 4 categories check only 4 entries.
        for (int i = 0; i < names.size() && i < categories.size(); i++)
            if ("General".equals(categories.get(i))) mPreviousSearches.add(names.get(i));
        mPreviousAdapter.notifyDataSetChanged();
        // AroundYouSearch sets this flag when a place was picked and added to the nearBy lists.
        if (mSearchStarted && "around_you_search".equals(SettingsUtils.getInstance().getValue("key_around_search", ""))) {
            // The flag is cleared before the list opens, so a later resume does not open the list
            // again.
            SettingsUtils.getInstance().putValue("key_around_search", "");
            openList();
        }
        // Reset on every resume, so returning from any other screen ignores the search flag.
        mSearchStarted = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Also hides the progress dialog, so it does not stay up while the tab is hidden.
        if (mPlacesRequest != null) {
            mPlacesRequest.cancel();
            mPlacesRequest = null;
        }
        hideProgress();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.aroundyou_search:
                mSearchStarted = true;
                startActivity(new Intent(getActivity(), AroundYouSearch.class));
                break;
            case R.id.aroundyou_find:
                requestPlaces();
                break;
            case R.id.aroundyou_city:
                startActivity(new Intent(getActivity(), SelectLocation.class));
                break;
        }
    }

    private void requestPlaces() {
        if (!Connectivity.isConnected(getActivity())) {
            // Without a connection nothing is sent and no progress dialog appears.
            Connectivity.showNoConnectionDialog(getActivity());
            return;
        }
        // Reset so that a session expiry from an earlier request does not steer this request's
        // error handling.
        mSession = false;
        List<NameValuePair> params = new ArrayList<>();
        // The coordinates are sent exactly as stored, or as an empty string if none were saved.
        params.add(new BasicNameValuePair("lat", SettingsUtils.getInstance().getValue("ct_latitude", "")));
        params.add(new BasicNameValuePair("lng", SettingsUtils.getInstance().getValue("ct_longitude", "")));
        params.add(new BasicNameValuePair("user_id", SettingsUtils.getInstance().getValue("id", "")));
        // metres, the radius AroundYouSearch asks Google with
        params.add(new BasicNameValuePair("radius", "5000"));
        // The fragment serves as both the success listener and the session-expiry receiver.
        mPlacesRequest = RutoManager.requestNearbyCustomPlacesList(SettingsUtils.Custom_Location_places, params, this, this,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogUtil.d(TAG, "requestPlaces onErrorResponse " + error.getMessage());
                        hideProgress();
                        if (mSession) {
                            new SessionExpired().showSessionDialog(mMsg, getActivity());
                        } else {
                            Toast.makeText(getActivity(), R.string.errormsgs, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        // The dialog cannot be cancelled; the success handler, the error handler and onStop each
        // hide it.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage("Fetching Data...");
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    @Override
    public void onSuccessNearbyCustomPlacesInfo(NearByPlacesInfo info) {
        hideProgress();
        SettingsUtils settings = SettingsUtils.getInstance();
        // Each getter returns one column, and the same index in every list describes the same
        // place; onResume relies on this when it pairs nearBy_shopName with nearBy_shopCategory.
        settings.putListString("nearBy_shopCategory", info.getCategoryList());
        settings.putListString("nearBy_shopId", info.getShopIdList());
        settings.putListString("nearBy_RutoSuggest", info.getRutoSuggestList());
        settings.putListString("nearBy_shopName", info.getPlaceNameList());
        settings.putListString("nearBy_shopRating", info.getRatingList());
        settings.putListString("nearBy_shopAddress", info.getAddressList());
        settings.putListString("nearBy_shopTiming", info.getTimingList());
        settings.putListString("nearBy_latitude", info.getLatitudeList());
        settings.putListString("nearBy_longitude", info.getLongitudeList());
        settings.putListString("nearBy_shopPhoto", info.getPhotoList());
        settings.putListString("nearBy_CategoryId", info.getcategoryIdList());
        settings.putListString("nearBy_coupon", info.getmCouponList());
        settings.putListString("nearBy_rutoOffers", info.getRutoOfferList());
        settings.putListString("nearBy_Promo", info.getPromo());
        // The two terms texts are stored as single values, not lists.
        settings.putValue("nearBy_Promo_Tc", info.getPromoTc());
        settings.putValue("nearBy_Cashback_Tc", info.getCashbackTc());
        // A list opened later from onResume passes this last value, or "" if no response has
        // arrived yet.
        mRating = info.getmRValue();
        openList();
    }

    private void openList() {
        Intent intent = new Intent(getActivity(), AroundyouList.class);
        intent.putExtra("fRating", mRating);
        startActivity(intent);
    }

    @Override
    public void onSessionExp(String tag, String msg) {
        // This only records the expiry; the error listener shows the dialog.
        mMsg = msg;
        mSession = true;
    }

    private void hideProgress() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            // Set to null after dismissing, so the later calls from onStop, the success handler
            // and the error handler do nothing.
            mProgressDialog = null;
        }
    }
}
