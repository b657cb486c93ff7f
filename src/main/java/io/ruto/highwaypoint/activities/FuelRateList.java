/*
 * Activity that lists fuel stations with prices, nearest first, measured from the user's stored
 * coordinates. On create it reads the "key_fuel_update" setting: when it is "false" the list comes
 * from a JSON cache in the "Roto" preferences; otherwise, if connected, a server request is sent
 * and its answer comes back through onControlSuccess or onControlFail. A successful answer gets a
 * distance per station, is sorted, cached with its date, shown, and sets the flag to "false" so
 * later opens read the cache. A progress dialog covers the request and is dismissed in both
 * callbacks.
 */
package io.ruto.highwaypoint.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.ruto.highwaypoint.Model.AlertDataModel;
import io.ruto.highwaypoint.R;
import io.ruto.highwaypoint.adapters.FuelRateAdapter;
import io.ruto.highwaypoint.network.core.RutoControllerListener;
import io.ruto.highwaypoint.network.core.RutoNetworkController;
import io.ruto.highwaypoint.network.jsonmodel.AlertDataModelJs;
import io.ruto.highwaypoint.utils.ConnectivityReceiver;
import io.ruto.highwaypoint.utils.LogUtil;
import io.ruto.highwaypoint.utils.SessionExpired;
import io.ruto.highwaypoint.utils.SettingsUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/*
This class shows fuel price details
 */
public class FuelRateList extends AppCompatActivity implements View.OnClickListener, RutoControllerListener {

    /**
     * Log tag used by downloadFuelPrice.
     */
    public static final String TAG = "FuelRateList";

    public Button mFuelBack;
    public RecyclerView mRecyclerView;
    public FuelRateAdapter mFuelAdapter;
    public ProgressDialog mProgressDialog;
    public SharedPreferences mSharedPreferences;
    public LinearLayoutManager mLinearLayout;
    public TextView mErrorMsg;
    public TextView mDate;
    /**
     * Holds the list decoded from the cache; the network path fills mFuelDetails instead.
     */
    public ArrayList<AlertDataModel> mFuelPriceList;
    /**
     * Coordinates are kept as strings and are empty when no location was ever stored, in which
     * case distances are not computed.
     */
    public String currentLat;
    public String currentLng;
    /**
     * Created once per activity, and each successful response is appended to it, not swapped in.
     */
    public ArrayList<AlertDataModel> mFuelDetails = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fuel_rate_list);
        init();

        // Must run after init only because the fetch methods below read these fields and the
        // views.
        currentLat = SettingsUtils.getInstance().getValue("ct_latitude", "");
        currentLng = SettingsUtils.getInstance().getValue("ct_longitude", "");
        // Defaults to "true", so with no stored flag the screen downloads instead of reading the
        // cache.
        String update = SettingsUtils.getInstance().getValue("key_fuel_update", "true");
        if (update.equals("false"))
            getFuelPrice();
        else
            updateFuelData();
    }


    private void init() {
        mFuelBack = (Button) findViewById(R.id.fuelBack);
        mFuelBack.setOnClickListener(this);
        mRecyclerView = (RecyclerView) findViewById(R.id.fuel_list);
        mErrorMsg = (TextView) findViewById(R.id.no_internet);
        mDate = (TextView) findViewById(R.id.date_fuel);
        // Same preferences file the success handler writes the cache into, so it must be set
        // before getFuelPrice reads it.
        mSharedPreferences = getSharedPreferences("Roto", Context.MODE_PRIVATE);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
    }


    /**
     * When offline it only shows the error text; the cached list is not used as a fallback.
     */
    private void updateFuelData() {
        if (ConnectivityReceiver.isConnected()) {
            mErrorMsg.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            downloadFuelPrice(currentLat, currentLng);

        } else {
            mRecyclerView.setVisibility(View.GONE);
            mErrorMsg.setVisibility(View.VISIBLE);
        }
    }

    /*
       Get Stored fuel data from sharedpreference
     */
    private void getFuelPrice() {
        // An empty or missing cache gives Gson no data, leaving null or an empty list, which the
        // check below treats as nothing to show.
        mFuelPriceList = new Gson().fromJson(mSharedPreferences.getString("fuel_model", ""), new TypeToken<ArrayList<AlertDataModel>>() {
        }.getType());
        String date = mSharedPreferences.getString("fuel_date", "");
        mDate.setText(date);
        if (mFuelPriceList != null && mFuelPriceList.size() > 0) {
            // Sorts in place; the cached list was saved already sorted, so this only matters if
            // stored data is out of order.
            sortList(mFuelPriceList);
            mFuelAdapter = new FuelRateAdapter(FuelRateList.this, mFuelPriceList);
            mRecyclerView.setAdapter(mFuelAdapter);
            mFuelAdapter.notifyDataSetChanged();
            String disclaimer = SettingsUtils.getInstance().getValue("key_fuel_disclaimer", "");
            // An empty stored disclaimer means no toast.
            if (!disclaimer.equals(""))
                Toast.makeText(this, disclaimer, Toast.LENGTH_LONG).show();
        } else
            mRecyclerView.setVisibility(View.GONE);
    }


    /*
    Method to sort Data by distance
   */
    private ArrayList<AlertDataModel> sortList(ArrayList<AlertDataModel> alertList) {
        // Ascending by distance, e.g. stations at 1200.0 and 350.5 metres end up as 350.5 then
        // 1200.0; the sort is stable, so all-zero distances keep server order.
        Collections.sort(alertList, new Comparator<AlertDataModel>() {
            @Override
            public int compare(AlertDataModel loc1, AlertDataModel loc2) {
                return Double.compare(loc1.dist, loc2.dist);
            }
        });
        // Returns the same list it sorted; callers ignore the return value.
        return alertList;
    }


    /*
    Method to send request to server for fetching fuel price details
   */
    private void downloadFuelPrice(String lat, String lng) {
        LogUtil.d(TAG, "downloadFuelPrice()");
        showProgress();
        String userId = SettingsUtils.getInstance().getValue("id", "");
        Bundle bundle = new Bundle();
        bundle.putString("lat", String.valueOf(lat));
        bundle.putString("lng", String.valueOf(lng));
        bundle.putString("user_id", userId);
        // The activity is passed as listener, so the answer returns to onControlSuccess or
        // onControlFail with this request id.
        new RutoNetworkController(this).request(RutoNetworkController.API_FUEL_RATE, this, bundle, false);
    }


    @Override
    public void onControlSuccess(int reqId, Bundle args, Object response) {
        if (reqId == RutoNetworkController.API_FUEL_RATE) {
            // Assumes the controller hands back an AlertDataModelJs for this request id.
            AlertDataModelJs fuelPrice = (AlertDataModelJs) response;
            int status = fuelPrice.status;
            String msg = fuelPrice.msg;
            String date = fuelPrice.date;
            String disclaimer = fuelPrice.disclaimer;
            // Stored before the status check, so even an error response replaces the saved
            // disclaimer.
            SettingsUtils.getInstance().putServiceValues("key_fuel_disclaimer", disclaimer);
            hideProgress();
            // Status 1 shows data, 5 opens the session-expired dialog, and any other value, 2
            // included, only toasts the server message.
            if (status == 1) {
                mErrorMsg.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
                for (int i = 0; i < fuelPrice.data.size(); i++) {
                    String gStatLat = fuelPrice.data.get(i).lat;
                    String gStatLng = fuelPrice.data.get(i).lng;
                    // Stays 0 when the current location is empty, so every station then gets
                    // distance 0.
                    float[] result = new float[1];
                    /*
                    Find Distance between current location and station coordinates and add to AlertModel
                     */
                    if (!currentLat.isEmpty() && !currentLng.isEmpty())
                        Location.distanceBetween(Double.valueOf(gStatLat), Double.valueOf(gStatLng), Double.valueOf(currentLat), Double.valueOf(currentLng), result);
                    // Location.distanceBetween writes metres into result[0].
                    fuelPrice.data.get(i).dist = result[0];
                }
                mFuelDetails.addAll(fuelPrice.data);
                sortList(mFuelDetails);
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                editor.putString("fuel_model", (new Gson()).toJson(mFuelDetails));
                editor.putString("fuel_date", date);
                // commit writes synchronously, so the cache exists before the flag below tells
                // later opens to read it.
                editor.commit();
                mDate.setText(date);
                mFuelAdapter = new FuelRateAdapter(FuelRateList.this, mFuelDetails);
                mRecyclerView.setAdapter(mFuelAdapter);
                mFuelAdapter.notifyDataSetChanged();
                // While the flag stays "false", onCreate skips the network and reads the cache.
                SettingsUtils.getInstance().putServiceValues("key_fuel_update", "false");
                String currentTime = String.valueOf(System.currentTimeMillis());
                // Milliseconds since the epoch, saved as a string.
                SettingsUtils.getInstance().putServiceValues("key_fuel_time", currentTime);
                if (!disclaimer.equals(""))
                    Toast.makeText(FuelRateList.this, disclaimer, Toast.LENGTH_LONG).show();
            } else if (status != 2) {
                if (status == 5) {
                    new SessionExpired().showSessionDialog(msg, FuelRateList.this);
                } else {
                    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                }
            } else
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onControlFail(int reqId, Bundle args, String errorCode, String errorMessage, boolean showRetry) {
        if (reqId == RutoNetworkController.API_FUEL_RATE) {
            hideProgress();
            // A failure hides the list rather than falling back to cached data.
            mRecyclerView.setVisibility(View.GONE);
            Toast.makeText(FuelRateList.this, "Unable to fetch data. Please try again later!", Toast.LENGTH_SHORT).show();
        }
    }

    /*
    Update to Shared Preference
     */
    private void updateSharedPref(boolean isFuelDownloaded) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean("isFuelDownloaded", isFuelDownloaded);
        editor.commit();
    }

    private void showProgress() {
        // Repeated calls create no second dialog while one is held.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage("Fetching Data...");
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    finish();
                }
            });
        }
    }

    private void hideProgress() {
        // Clearing the field after dismissing lets the next showProgress build a new dialog.
        if (!isFinishing() && mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            // The back button simply closes the screen.
            case R.id.fuelBack:
                finish();
                break;
        }
    }
}
