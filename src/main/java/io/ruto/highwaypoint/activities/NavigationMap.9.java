/*
 * Reacts to failed network requests reported through the controller listener for this map screen.
 * It first resets the loading views, then branches on the request code to show a snack, toast or
 * alert, or to leave for the home screen. At the end it cancels the two loading countdown timers
 * for every code except 1004.
 */
package io.ruto.highwaypoint.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import androidx.fragment.app.FragmentActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.OnMapReadyCallback;
import io.ruto.highwaypoint.R;
import io.ruto.highwaypoint.network.core.RutoControllerListener;
import io.ruto.highwaypoint.networkmanager.request.CategoryListRequest;
import io.ruto.highwaypoint.utils.ConnectivityReceiver;
import io.ruto.highwaypoint.utils.Feature;
import io.ruto.highwaypoint.utils.ISessionExp;
import io.ruto.highwaypoint.utils.IWayPointListener;
import io.ruto.highwaypoint.utils.LogUtil;
import io.ruto.highwaypoint.utils.SettingsUtils;
import io.ruto.highwaypoint.utils.Singleton;

public class NavigationMap extends FragmentActivity implements LocationListener, IWayPointListener, OnMapReadyCallback,
		GoogleApiClient.ConnectionCallbacks, ISessionExp, GoogleApiClient.OnConnectionFailedListener,
		TextToSpeech.OnInitListener, DialogInterface.OnDismissListener,
		ConnectivityReceiver.ConnectivityReceiverListener, RutoControllerListener,
		View.OnClickListener, GoogleMap.OnCameraMoveStartedListener, AdapterView.OnItemClickListener,
		CategoryListRequest.OnSuccessListener, LocationSource {

	public LinearLayout mDataFetchingLay;
	public ImageView progress_image, connectionImage;
	public ProgressDialog progressDialog;
	public Context mContext;
	public Dialog dialog;
	/**
	 * Both timers are cancelled and set to null after a failure unless the request code was 1004
	 * or the 1003 path returned early.
	 */
	public CountDownTimer mLoading;
	public CountDownTimer mLastLoading;

	/** Handles a failed request: resets the loading views and reacts to the failure code. */
	@Override
	public void onControlFail(int requestCode, Bundle message, String errorCode, String errorMessage, boolean errorOccurred) {
		LogUtil.d("NavigationMap", "onControlFail() errorMsg: " + errorMessage);
		LogUtil.d("NavigationMap", "onControlFail() errorCode: " + errorCode);
		// This reset runs for every request code, including unlisted ones that fall into default.
		progress_image.clearAnimation();
		progress_image.setImageResource(R.drawable.loading_spinner);
		mDataFetchingLay.setVisibility(View.GONE);
		connectionImage.setVisibility(View.VISIBLE);
		switch(requestCode) {
			case 1002: {
				showSnack(12, -1, true, false);
				break;
			}
			case 1022: {
				// progressDialog must be non-null here, since isShowing is called on it whenever
				// the activity is not finishing.
				if (!isFinishing()) {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}
				// The shared waypoint alerts are cleared before the task is finished and the home
				// screen is started, so that screen starts with an empty list.
				Singleton.getInstance().mAlertWaypoints.clear();
				finishAffinity();
				startActivity(new Intent(mContext, HomeActionBarActivity.class));
				break;
			}
			case 1003:
				message.getInt("loop_count");
				Singleton.getInstance().navFilterafterApiLoad =true;
				// A busy-server dialog is already on screen
				if (Feature.isEnabled(Feature.WAYPOINTS_FOR_LINEDATA)) {
					if(dialog != null && dialog.isShowing()) {
						// Returning here also skips the timer cancellation at the end of the
						// method.
						return;
					}
				}
				// The static isServerBusy flag lets the busy alert be raised only once; while it
				// stays true, later 1003 failures skip the alert.
				if(!SettingsUtils.isServerBusy) {
					SettingsUtils.isServerBusy = true;
					showAlertDialog("Server is busy please try again later.");
				}
				break;
			case 1005:
			case 1006: {
				Toast toast = Toast.makeText(mContext, R.string.error_internet, Toast.LENGTH_LONG);
				toast.show();
				break;
			}
			case 1007: {
				Toast toast = Toast.makeText(mContext, R.string.error_internet_dist, Toast.LENGTH_SHORT);
				toast.show();
				break;
			}
			default:
				break;
		}
		// Code 1004 leaves any running loading timers untouched.
		if (requestCode != 1004) {
			if(mLoading != null) {
				mLoading.cancel();
				mLoading = null;
			}
			if(mLastLoading != null) {
				mLastLoading.cancel();
				mLastLoading = null;
			}
		}
	}
}
