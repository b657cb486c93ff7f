/*
 * Hosts the app's four-tab main screen: a ViewPager with fixed pages whose tab images and labels
 * are restyled by a page-change listener, while tab clicks and OnHomeScreenInteractionListener
 * callbacks move the pager. On creation it sets up settings, listens for settings changes, may
 * push a changed FCM token, schedules a usage-stats request three seconds later and shows an
 * update dialog once when a stored flag reads "true". When the stored latitude or longitude
 * changes, a background task reverse-geocodes them through the Google Geocoding API and stores the
 * resulting start place in Singleton and the city in settings. onDestroy unregisters the listeners
 * and cancels the pending stats call, the latest geocoding task and the token request.
 */
package io.ruto.highwaypoint.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.iid.FirebaseInstanceId;

import io.ruto.highwaypoint.Model.PlacesModel;
import io.ruto.highwaypoint.R;
import io.ruto.highwaypoint.fragments.AroundyouFragment;
import io.ruto.highwaypoint.fragments.DriveFragment;
import io.ruto.highwaypoint.fragments.HomeFragment;
import io.ruto.highwaypoint.fragments.OnHomeScreenInteractionListener;
import io.ruto.highwaypoint.fragments.ProfileFragment;
import io.ruto.highwaypoint.network.core.RutoControllerListener;
import io.ruto.highwaypoint.network.core.RutoNetworkController;
import io.ruto.highwaypoint.network.jsonmodel.DataModelJs;
import io.ruto.highwaypoint.networkmanager.RutoManager;
import io.ruto.highwaypoint.networkmanager.request.BaseRutoRequest;
import io.ruto.highwaypoint.networkmanager.request.UpdateFcmTokenRequest;
import io.ruto.highwaypoint.networkmanager.response.BaseRutoResponse;
import io.ruto.highwaypoint.utils.ActivityIndicator;
import io.ruto.highwaypoint.utils.Connectivity;
import io.ruto.highwaypoint.utils.LogUtil;
import io.ruto.highwaypoint.utils.MyApplication;
import io.ruto.highwaypoint.utils.SettingsUtils;
import io.ruto.highwaypoint.utils.Singleton;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeActivity extends AppCompatActivity implements View.OnClickListener,
		OnHomeScreenInteractionListener,
		UpdateFcmTokenRequest.OnSuccessListener,
		SharedPreferences.OnSharedPreferenceChangeListener,
		RutoControllerListener {

	private static final String TAG = "HomeActivity";
	/**
	 * Keeps up to two pages on each side of the current one alive, so from page 0 pages 1 and 2
	 * stay built, and from page 1 or 2 all four pages do.
	 */
	public static final int OFFSCREEN_LIMIT = 2;

	/**
	 * Last place built by getAddress from a geocoding result; the same object is also published as
	 * Singleton's start place.
	 */
	public PlacesModel model;
	/**
	 * Holds the stored update flag in onCreate, and is then overwritten with the update message
	 * text in versionDialog.
	 */
	public String mAppUpdate = "false";

	/**
	 * Page indices follow ViewPagerAdapter's order: 0 home, 1 around-you, 2 drive, 3 profile. Each
	 * branch selects one tab image and colours its label dark blue, resetting the other three to
	 * the pale colour.
	 */
	public ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {

			if (position == 0) {
				mHomeTabImage.setBackgroundResource(R.drawable.home_select);
				mDriveTabImage.setBackgroundResource(R.drawable.drive_deselect);
				mAroundYouTabImage.setBackgroundResource(R.drawable.aroundyou_deselect);
				mProfileTabImage.setBackgroundResource(R.drawable.profile_deselect);
				mHomeTv.setTextColor(Color.parseColor("#050593"));
				mNearTv.setTextColor(Color.parseColor("#FFB4B4F9"));
				mBlogTv.setTextColor(Color.parseColor("#FFB4B4F9"));
				mAccountTv.setTextColor(Color.parseColor("#FFB4B4F9"));
				// The holder above the tabs is shown only on the home page and hidden on every
				// other page.
				mTabHolder.setVisibility(View.VISIBLE);

			} else if (position == 1) {
				mAroundYouTabImage.setBackgroundResource(R.drawable.aroundyou_select);
				mHomeTabImage.setBackgroundResource(R.drawable.home_deselect);
				mDriveTabImage.setBackgroundResource(R.drawable.drive_deselect);
				mProfileTabImage.setBackgroundResource(R.drawable.profile_deselect);
				mHomeTv.setTextColor(Color.parseColor("#FFB4B4F9"));
				mNearTv.setTextColor(Color.parseColor("#050593"));
				mBlogTv.setTextColor(Color.parseColor("#FFB4B4F9"));
				mAccountTv.setTextColor(Color.parseColor("#FFB4B4F9"));
				mTabHolder.setVisibility(View.GONE);
			} else if (position == 2) {
				mDriveTabImage.setBackgroundResource(R.drawable.drive_select);
				mHomeTabImage.setBackgroundResource(R.drawable.home_deselect);
				mAroundYouTabImage.setBackgroundResource(R.drawable.aroundyou_deselect);
				mProfileTabImage.setBackgroundResource(R.drawable.profile_deselect);
				mHomeTv.setTextColor(Color.parseColor("#FFB4B4F9"));
				mNearTv.setTextColor(Color.parseColor("#FFB4B4F9"));
				// The drive page highlights mBlogTv, and the around-you branch above highlights
				// mNearTv, so label fields and pages are not paired by name.
				mBlogTv.setTextColor(Color.parseColor("#050593"));
				mAccountTv.setTextColor(Color.parseColor("#FFB4B4F9"));
				mTabHolder.setVisibility(View.GONE);
			} else if (position == 3) {
				mHomeTabImage.setBackgroundResource(R.drawable.home_deselect);
				mDriveTabImage.setBackgroundResource(R.drawable.drive_deselect);
				mAroundYouTabImage.setBackgroundResource(R.drawable.aroundyou_deselect);
				mProfileTabImage.setBackgroundResource(R.drawable.profile_select);
				mHomeTv.setTextColor(Color.parseColor("#FFB4B4F9"));
				mNearTv.setTextColor(Color.parseColor("#FFB4B4F9"));
				mBlogTv.setTextColor(Color.parseColor("#FFB4B4F9"));
				mAccountTv.setTextColor(Color.parseColor("#050593"));
				mTabHolder.setVisibility(View.GONE);
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_home);

		// Static flag set on every creation, before any view or settings work.
		MyApplication.mIsInitialized = true;

		// Must run before the next line, because initializeViews calls SettingsUtils.init(this)
		// and every later SettingsUtils.getInstance() call depends on it.
		initializeViews();

		SettingsUtils.getInstance().registerOnSharedPreferenceChangeListener(this);

		updateFcmToken();

		Runnable refreshStats = new Runnable() {
			@Override
			public void run() {
				updateStats();
			}
		};
		// The stats call runs 3000 ms after creation on the main thread. It is removed in
		// onDestroy if it has not run yet.
		mRefreshStats = refreshStats;
		mStatsHandler = new Handler();
		// The delay lets the screen finish starting before the stats request; the runnable is kept
		// in a field so onDestroy can remove it.
		mStatsHandler.postDelayed(refreshStats, 3000);

		//Dialog for version update
		mAppUpdate = SettingsUtils.getInstance().getValue("key_update_app", "");
		// A missing key reads as "" and shows nothing. The flag is reset in both the field and
		// stored settings before the dialog opens, so one stored "true" yields one dialog.
		if(mAppUpdate.equals("true")) {
			mAppUpdate = "false";
			SettingsUtils.getInstance().putServiceValues("key_update_app","false");

			versionDialog();
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only the location-settings request is handled: OK reconnects the Google client, while
		// cancel and any other result only log or do nothing.
		if (requestCode == MyApplication.REQUEST_LOCATION_SETTINGS) {
			switch (resultCode) {
				case Activity.RESULT_OK:
					LogUtil.d(TAG, "LocationSettingsResult received all request");
					MyApplication.mInstance.connectGoogleClient();
					break;
				case Activity.RESULT_CANCELED:
					LogUtil.d(TAG, "LocationSettingsResult unable to get all the settings request");
					break;
				default:
					break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

		// Only request code 1 is handled; the permission counts as granted only when exactly one
		// result came back and it is PERMISSION_GRANTED.
		if (requestCode == 1) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {

					if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						LogUtil.d("Location::", "Permission Granted, Now you can access ext data.");
						MyApplication.mInstance.connectGoogleClient();

					} else {
						LogUtil.d("Location::", "Permission Denied, You cannot access ext data.");
					}
				}
			});
		}
	}

	private void initializeViews() {
		SettingsUtils.init(this);

		// Pause mode is restored from the "Roto" preferences, defaulting to false when the key was
		// never written.
		Singleton.getInstance().isPauseMode = getSharedPreferences("Roto", MODE_PRIVATE).getBoolean("isPauseTrip", false);

		ActivityIndicator indicator = new ActivityIndicator(this);
		indicator.setCancelable(false);
		indicator.setLoadingText("Loading....");

		mHomeTabImage = (ImageView) findViewById(R.id.home_img);
		mDriveTabImage = (ImageView) findViewById(R.id.drive_img);
		mAroundYouTabImage = (ImageView) findViewById(R.id.aroundyou_img);
		mProfileTabImage = (ImageView) findViewById(R.id.profile_img);
		mHomeTv = (TextView) findViewById(R.id.home_text);
		mNearTv = (TextView) findViewById(R.id.nearby_text);
		mBlogTv = (TextView) findViewById(R.id.blog_text);
		mAccountTv = (TextView) findViewById(R.id.account_text);

		LinearLayout homeScreenTab = (LinearLayout) findViewById(R.id.home_screen_tab);
		LinearLayout driveScreenTab = (LinearLayout) findViewById(R.id.drive_screen_tab);
		LinearLayout aroundyouScreenTab = (LinearLayout) findViewById(R.id.aroundyou_screen_tab);
		LinearLayout profileScreenTab = (LinearLayout) findViewById(R.id.profile_screen_tab);

		mTabHolder = (RelativeLayout) findViewById(R.id.tab_above_holder);

		homeScreenTab.setOnClickListener(this);
		driveScreenTab.setOnClickListener(this);
		aroundyouScreenTab.setOnClickListener(this);
		profileScreenTab.setOnClickListener(this);

		// The home tab is highlighted by hand because the pager starts on page 0 without calling
		// onPageSelected for it.
		mHomeTabImage.setBackgroundResource(R.drawable.home_select);
		mHomeTv.setTextColor(Color.parseColor("#050593"));

		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		// The adapter builds its fragments through the support fragment manager, and the
		// page-change listener is added last so it sees only user-driven changes.
		mViewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));
		mViewPager.setOffscreenPageLimit(OFFSCREEN_LIMIT);
		mViewPager.addOnPageChangeListener(mPageChangeListener);
	}

	@Override
	public void onClick(View v) {
		// The drive tab opens only with a network connection, otherwise a no-connection dialog
		// appears. Every non-home tab clears pause mode, while the home tab leaves it unchanged.
		switch (v.getId()) {
			case R.id.home_screen_tab:
				mViewPager.setCurrentItem(0);
				break;

			case R.id.drive_screen_tab:
				if (Connectivity.isConnected(this)) {
					Singleton.getInstance().isPauseMode = false;
					mViewPager.setCurrentItem(2);
				} else {
					Connectivity.showNoConnectionDialog(this);
				}
				break;

			case R.id.aroundyou_screen_tab:
				Singleton.getInstance().isPauseMode = false;
				mViewPager.setCurrentItem(1);
				break;

			case R.id.profile_screen_tab:
				Singleton.getInstance().isPauseMode = false;
				mViewPager.setCurrentItem(3);
				break;
		}
	}

	@Override
	public void onPageSelected(int pageId) {
		// Accepts page ids 0 to 3 only, so for example 4 or -1 is ignored. As with tab clicks, any
		// page other than home clears pause mode.
		if (pageId >= 0 && 4 > pageId) {
			if (pageId != 0) {
				Singleton.getInstance().isPauseMode = false;
			}
			mViewPager.setCurrentItem(pageId);
		}
	}

	@Override
	public void onBackPressed() {
		// Back never finishes the activity directly: after confirmation, Ok sends the user to the
		// launcher home screen in a new task and leaves this activity in place.
		showResultDialog("Are you sure want to Exit?");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Unregisters the settings listener so no geocoding task starts after destruction.
		SettingsUtils.getInstance().unregisterOnSharedPreferenceChangeListener(this);
		mViewPager.removeOnPageChangeListener(mPageChangeListener);

		if (mStatsHandler != null) {
			// Removes the stats runnable if it is still waiting within its three-second delay.
			mStatsHandler.removeCallbacks(mRefreshStats);
		}

		if (mFetchCityNameTask != null) {
			// Only the most recently started geocoding task is referenced, so that is the one
			// cancelled here.
			mFetchCityNameTask.cancel(true);
			mFetchCityNameTask = null;
		}

		if (mUpdateFcmTokenRequest != null) {
			mUpdateFcmTokenRequest.cancel();
			mUpdateFcmTokenRequest = null;
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {

		// Writing latitude and longitude one after another fires this twice and starts two tasks;
		// each task reads both stored values when it runs, and the field keeps the newer task.
		if (key.equals("ct_latitude") || key.equals("ct_longitude")) {
			mFetchCityNameTask = new fetchCityNameUsingGoogleMap();
			// Runs on the thread pool so several lookups can run in parallel rather than queue
			// behind other AsyncTasks.
			mFetchCityNameTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	public class fetchCityNameUsingGoogleMap extends AsyncTask<Bundle, String, String> {

		@Override
		public String doInBackground(Bundle... params) {

			String cityName = null;
			String fullAdd = null;
			String responses = null;
			String url = null;
			BufferedReader reader = null;
			StringBuilder stringBuilder = null;
			JSONArray jsonArray = null;

			LogUtil.d(TAG, "fetching address from present lat and long");
			String currentLatitude = SettingsUtils.getInstance().getValue("ct_latitude", "");
			String currentLongitude = SettingsUtils.getInstance().getValue("ct_longitude", "");
			// Skips the request when either coordinate is missing and returns null.
			if (!currentLatitude.isEmpty() && !currentLongitude.isEmpty()) {
				// The host can be overridden by the "highwaypoint.google.base" system property;
				// the coordinates are inserted exactly as stored, and results are requested in
				// English.
				url = System.getProperty("highwaypoint.google.base", "https://maps.googleapis.com") + "/maps/api/geocode/json?latlng=" + currentLatitude + "," + currentLongitude + "&language=en&key=YOUR_GOOGLE_MAPS_API_KEY";
				HttpURLConnection httpConnection = null;
				try {
					stringBuilder = new StringBuilder();
					httpConnection = (HttpURLConnection) (new URL(url).openConnection());
					InputStream content = new BufferedInputStream(httpConnection.getInputStream());
					reader = new BufferedReader(new InputStreamReader(content));
					String line;

					// Reads the whole response body into one string before parsing it as JSON.
					while ((line = reader.readLine()) != null) {
						stringBuilder.append(line);
					}
					responses = stringBuilder.toString();

					JSONObject jsonObject = new JSONObject(responses);
					String status = (String) jsonObject.getString("status");
					jsonArray = jsonObject.getJSONArray("results");

					// Only an "OK" status proceeds, and only the first result is examined.
					if (status.equalsIgnoreCase("OK")) {
						JSONObject obj = jsonArray.getJSONObject(0);
						String n = obj.getString("formatted_address");

						JSONArray ac = obj.getJSONArray("address_components");

						// Scans the address components for the first one whose first type is
						// "locality", preferring long_name over short_name. As soon as a city is
						// found, getAddress stores it and its formatted address is returned; if
						// none is found, null is returned.
						for (int i = 0; i < ac.length(); i++) {
							JSONObject thisObj = ac.getJSONObject(i);


							if (obj.has("types")) {
								JSONArray typesArray = thisObj.getJSONArray("types");
								String val = typesArray.getString(0);

								if ("locality".equals(val)) {
									if (thisObj.has("long_name")) {
										cityName = thisObj.getString("long_name");
									} else if (thisObj.has("short_name")) {
										cityName = thisObj.getString("short_name");
									}
								}
								if (cityName != null) {
									LogUtil.d(TAG, "CityName::" + cityName + ", " + n);
									fullAdd = getAddress(cityName, n, currentLatitude, currentLongitude);
									return fullAdd;
								}
							}
						}
					}
				} catch (Exception ex) {
					LogUtil.e(TAG, "Exception while fetching address from lat and long " + ex.getMessage());
				} finally {
					// The reader and connection are closed on every path, including the early
					// return inside the loop.
					if (reader != null) {
						try {
							reader.close();
						} catch (IOException ignored) {
						}
					}
					if (httpConnection != null) {
						httpConnection.disconnect();
					}
				}
			}
			return null;
		}

		@Override
		public void onPostExecute(String fullAddress) {

			if (fullAddress == null) {
				LogUtil.d(TAG, "Address is null");

			} else {
				LogUtil.d(TAG, "fullAdd:::" + fullAddress);

			}
		}
	}

	/**
	 * Called from the background task. Builds a PlacesModel from the parsed coordinates and uses
	 * the formatted address as name and address when present, otherwise the city. Example: city
	 * "Pune" with address "Pune, Maharashtra, India" gives a model named with the full address,
	 * stores "Pune" under "city" and returns the full address.
	 */
	private String getAddress(String city, String address, String latitude, String longitude) {

		LogUtil.d(TAG, "updateAddress Current lat::" + latitude);
		LogUtil.d(TAG, "updateAddressCurrent lng::" + longitude);

		model = new PlacesModel();
		// Double.parseDouble throws on a non-numeric stored value; that exception reaches the
		// caller's catch.
		model.mLatitude = Double.parseDouble(latitude);
		model.mLongitude = Double.parseDouble(longitude);

		if (address != null) {
			model.mPlaceName = address;
			model.mAddress = address;
			Singleton.getInstance().mStartPlacesModel = model;
			SettingsUtils.getInstance().putValue("city", city);
		} else {
			model.mPlaceName = city;
			model.mAddress = city;
			Singleton.getInstance().mStartPlacesModel = model;
			address = city;
		}
		if (city != null) {
			SettingsUtils.getInstance().putValue("city", city);
		}
		return address;
	}

	/**
	 * Page count and the position-to-fragment mapping must match the indices used by the page
	 * listener, onClick and onPageSelected.
	 */
	private static class ViewPagerAdapter extends FragmentPagerAdapter {
		public static final int PAGE_COUNT = 4;

		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return PAGE_COUNT;
		}

		@Override
		public Fragment getItem(int position) {
			switch (position) {
				case 0:
					return new HomeFragment();
				case 1:
					return new AroundyouFragment();

				case 2:
					return new DriveFragment();

				case 3:
					return new ProfileFragment();

				// Unreachable while getCount returns 4, but yields a home page for any other
				// position.
				default:
					return new HomeFragment();
			}
		}
	}

	private void showResultDialog(String mMesg) {

		// Skips the dialog when the activity is already finishing, so no dialog is attached to a
		// closing window.
		if (!isFinishing()) {
			new AlertDialog.Builder(this)
					.setMessage(mMesg)
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent i = new Intent(Intent.ACTION_MAIN);
							i.addCategory(Intent.CATEGORY_HOME);
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(i);
						}
					})
					.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).setCancelable(false).show();
		}
	}

	/**
	 * Needs a stored user id and a device token; the token is sent only when no token is stored or
	 * the stored one differs. The request is kept so onDestroy can cancel it, and success goes to
	 * onTokenUpdateResponse.
	 */
	private void updateFcmToken() {
		LogUtil.d(TAG, "updateFcmToken");

		final String id = SettingsUtils.getInstance().getValue("id", "");

		if (id == null || id.isEmpty()) {
			LogUtil.d(TAG, "updateFcmToken invalid user id and so returning");
			return;
		}

		final String localToken = SettingsUtils.getInstance().getValue("fcm_token", null);
		// FirebaseInstanceId.getToken() returns null until a token has been generated, which the
		// next check handles.
		final String deviceToken = FirebaseInstanceId.getInstance().getToken();

		if (deviceToken == null) {
			LogUtil.d(TAG, "updateFcmToken FcmToken is null");
			return;
		}

		if (localToken == null || !deviceToken.equals(localToken)) {
			LogUtil.d(TAG, "updateFcmToken Token: " + deviceToken);

			mUpdateFcmTokenRequest = RutoManager.updateFcmToken(id, deviceToken, this, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					LogUtil.d(TAG, "updateFcmToken failed" + error.getMessage());
				}
			});
		} else {
			LogUtil.d(TAG, "updateFcmToken Token already updated ");
		}
	}

	@Override
	public void onTokenUpdateResponse(BaseRutoResponse response) {
		LogUtil.d(TAG, "onTokenUpdateResponse " + response.getMsg() + " status " + response.getStatus());
	}

	public BaseRutoRequest mUpdateFcmTokenRequest;
	public fetchCityNameUsingGoogleMap mFetchCityNameTask;

	private Handler mStatsHandler;
	private Runnable mRefreshStats;

	public ImageView mHomeTabImage;
	public ImageView mDriveTabImage;
	public ImageView mAroundYouTabImage;
	public ImageView mProfileTabImage;

	public TextView mHomeTv;
	public TextView mNearTv;
	public TextView mBlogTv;
	public TextView mAccountTv;

	public RelativeLayout mTabHolder;

	public ViewPager mViewPager;

	/**
	 * Sends the stored coordinates, empty strings when missing, with fixed version values and the
	 * screen name; the result arrives in onControlSuccess or onControlFail.
	 */
	private void updateStats() {
		String lat = SettingsUtils.getInstance().getValue("ct_latitude", "");
		String lng = SettingsUtils.getInstance().getValue("ct_longitude", "");

		Bundle mBundle = new Bundle();
		mBundle.putString("version_code", String.valueOf(88));
		mBundle.putString("version_name", "1.0.47");
		mBundle.putString("latitude", String.valueOf(lat));
		mBundle.putString("longitude", String.valueOf(lng));
		mBundle.putString("screen", "HomeActivity");

		RutoNetworkController controller = new RutoNetworkController(this);
		controller.request(RutoNetworkController.API_USAGE_STATS, this, mBundle, false);
	}

	@Override
	public void onControlSuccess(int apiId, Bundle request, Object response) {
		LogUtil.d(TAG, "onControlSuccess");
		int status, rate;
		if (apiId == RutoNetworkController.API_USAGE_STATS) {

			DataModelJs myResponse = (DataModelJs) response;

			status = myResponse.status;
			rate = myResponse.rate;

			// With status 1, a rate of 0 turns the rate-us flag off and any other rate turns it
			// on; any other status leaves the flag unchanged.
			if (status == 1) {
				if (rate == 0) {
					SettingsUtils.RATE_US = false;
				} else {
					SettingsUtils.RATE_US = true;
				}
			}
		}
	}

	/**
	 * Stats failures are ignored, leaving RATE_US as it was.
	 */
	@Override
	public void onControlFail(int apiId, Bundle request, String userMessage, String developerMessage, boolean networkError) {

	}

	/**
	 * Shows the stored update message in a cancelable custom dialog; the button opens the store
	 * listing for this package.
	 */
	private void versionDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.offerdialogbox);

		TextView mDialogTv = (TextView) dialog.findViewById(R.id.offer_msg);
		TextView mDialogTitle = (TextView) dialog.findViewById(R.id.no_conn_title);

		mAppUpdate = SettingsUtils.getInstance().getValue("key_update_msg","");
		mDialogTitle.setText("Update Available");
		mDialogTv.setText(mAppUpdate);

		Button dialogButton = (Button) dialog.findViewById(R.id.ok);
		dialogButton.setText("Update");
		// if button is clicked, close the custom dialog
		dialogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri;

				String PACKAGE = getPackageName();
				try {
					// Tries the market: scheme first and falls back to the web listing when no
					// activity can handle it; the dialog is dismissed either way.
					String url = "market://details?id=" + PACKAGE;
					uri = Uri.parse(url);
					Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(goToMarket);
				} catch (ActivityNotFoundException e) {
					String url = "https://play.google.com/store/apps/details?id=" + PACKAGE;
					uri = Uri.parse(url);
					Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(goToMarket);
				}
				dialog.dismiss();
			}
		});

				dialog.show();
	}
}
