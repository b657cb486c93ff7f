/*
 * Runs the in-trip navigation map screen, keeping route, filter and trip state mostly in the
 * shared Singleton and in static waypoint lists. The selected route path is sampled every eighth
 * point into JSON chunks with cumulative distances, and each chunk is sent as network request 1003
 * under a loop index. It also shows remaining distance and arrival time, logs the current location
 * to the database every five minutes and runs a repeating promo timer. It loads quick filter
 * categories from a cached copy or the network, and rebuilds the route from the saved bundle and
 * the stored path after a restart.
 */
package io.ruto.highwaypoint.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import io.ruto.highwaypoint.Model.CategoryModel;
import io.ruto.highwaypoint.Model.CustomLineData;
import io.ruto.highwaypoint.Model.WayPointsModel;
import io.ruto.highwaypoint.R;
import io.ruto.highwaypoint.adapters.QuickFilterGridAdapter;
import io.ruto.highwaypoint.network.core.RutoControllerListener;
import io.ruto.highwaypoint.network.core.RutoNetworkController;
import io.ruto.highwaypoint.networkmanager.RutoManager;
import io.ruto.highwaypoint.networkmanager.request.BaseRutoRequest;
import io.ruto.highwaypoint.networkmanager.request.CategoryListRequest;
import io.ruto.highwaypoint.utils.Connectivity;
import io.ruto.highwaypoint.utils.ConnectivityReceiver;
import io.ruto.highwaypoint.utils.DBHandler;
import io.ruto.highwaypoint.utils.DistanceUtil;
import io.ruto.highwaypoint.utils.ISessionExp;
import io.ruto.highwaypoint.utils.IWayPointListener;
import io.ruto.highwaypoint.utils.LogUtil;
import io.ruto.highwaypoint.utils.SessionExpired;
import io.ruto.highwaypoint.utils.SettingsUtils;
import io.ruto.highwaypoint.utils.Singleton;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that acts as listener for connectivity, waypoint, network, location, map, grid, speech
 * and session callbacks, so most work starts from these callbacks rather than from direct calls.
 */
public class NavigationMap extends FragmentActivity implements
		ConnectivityReceiver.ConnectivityReceiverListener, IWayPointListener, RutoControllerListener, DialogInterface.OnDismissListener,
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener,
		AdapterView.OnItemClickListener, View.OnClickListener,
		OnMapReadyCallback, GoogleMap.OnCameraMoveStartedListener, LocationSource, CategoryListRequest.OnSuccessListener,
		TextToSpeech.OnInitListener, ISessionExp {

	/**
	 * Static, so these lists outlive the activity instance and are shared with other classes;
	 * restoreInstanceState replaces wayPoints and restPoints with the saved lists.
	 */
	public static ArrayList<WayPointsModel> wayPoints = new ArrayList<WayPointsModel>();
	public static ArrayList<WayPointsModel> filteredWayPoints = new ArrayList<WayPointsModel>();
	public static ArrayList<WayPointsModel> restPoints = new ArrayList<WayPointsModel>();

	public TextView filterButtonView;

	public ImageView aroundYouPlacesImage;

	public LinearLayout bottomLayout;

	/**
	 * One JSON array of sampled coordinates per request round, filled by
	 * prepareLineDataAndDownloadWaypoints and read by prepareRequestWayPointsForLineData under the
	 * same index.
	 */
	public JSONArray[] jsonArrays;

	public Marker currentMarker;

	public DBHandler dbHandler;

	public LatLng startLatLng;

	public LatLng destinationLatLng;

	public GridView gridView;

	public ProgressDialog progressDialog;

	public boolean isDrawerOpen;

	public boolean isInDest;

	public boolean isSlideUp;

	public String mResponseMsg;

	public boolean filterActive;

	public BaseRutoRequest<ArrayList<CategoryModel>> mCategoryListRequest;

	public ConnectivityReceiver mConnReceiver;

	public Context mContext;

	/**
	 * Call count for refreshListviews, reset to zero each time it reaches Singleton.rTime.
	 */
	public int mCounter;

	/**
	 * Sampled route points, each carrying the cumulative distance from the first sampled point.
	 */
	public CustomLineData[] mCustomLineData;

	public LinearLayout mDataFetchingLay;

	public RelativeLayout mDrawerOpenBtn;

	public TextView mEstimatedDist;

	public TextView mEstimatedHour;

	public RelativeLayout mEstimatedLayout;

	public TextView mEstimatedMin;

	public TextView mEstimatedTime;

	public boolean mIsFromSavedRoute;

	public boolean mIsRootedDev;

	public RelativeLayout mMainView;

	/**
	 * Set when the next sampled point starts a new chunk, so that chunk opens with the previous
	 * coordinates.
	 */
	public boolean mMapLineLoop;

	public boolean mNeedFilter;

	public TimerTask mPromoTimer;

	public RelativeLayout mRestaurantFilters;

	public ImageView mSepDot;

	public SharedPreferences mSharedPref;

	public UIHandler mUiHandler;

	public String mUserId;

	/**
	 * Recreated empty on every route preparation.
	 */
	public HashMap<Integer, ArrayList<WayPointsModel>> mWpOrder;

	public ImageView connectionImage;

	public ImageView locateImage;

	public RelativeLayout quickFilterLayout;

	public ImageView progress_image;

	public RelativeLayout bottomLayout3;

	public List<CategoryModel> quickFilterCategoryList;

	public QuickFilterGridAdapter quickFilterGridAdapter;

	public FrameLayout frameContainer;

	public TextView distanceText;

	public TextView txtAddressFrom;

	public TextView txtAddressTo;

	public boolean isPauseMode;

	public Location mCurrentLocation;

	public boolean mIsRestoreState;

	public HashMap<Marker, Integer> mHashMap;

	/**
	 * Both the delay and the period of the promo timer, in milliseconds.
	 */
	public int mPromoTime;

	public TimerTask mLocTimer;

	public boolean isScrolled;

	public RutoNetworkController mNetworkController;

	/**
	 * Sets the flag on the given instance and returns the same value, so a caller can assign and
	 * test it in one expression; the other static helpers here likewise just read or forward to
	 * the instance.
	 */
	public static boolean setDrawerOpen(NavigationMap navigationMap, boolean b) {
		navigationMap.isDrawerOpen = b;
		return b;
	}

	/**
	 * Each call creates a new Timer whose task runs on that timer's background thread, not the UI
	 * thread.
	 */
	private void locUpdateTimer() {
		LogUtil.d("NavigationMap", "locUpdateTimer");
		Timer timer = new Timer();
		mLocTimer = new TimerTask() {
			@Override
			public void run() {

				// Nothing is written while there is no known location or while pause mode is on,
				// but the timer keeps firing.
				if (Singleton.getInstance().mCurrentLocation != null && !Singleton.getInstance().isPauseMode) {

					LogUtil.d("NavigationMap", "locUpdateTimer write to DB");

					double latitude = Singleton.getInstance().mCurrentLocation.getLatitude();

					double longitude = Singleton.getInstance().mCurrentLocation.getLongitude();

					Calendar calendar = Calendar.getInstance();

					SimpleDateFormat mdformat = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss");

					String strDate = mdformat.format(calendar.getTime());

					dbHandler.addLocEntry(latitude, longitude, strDate);
				}
			}
		};
		// First write happens five minutes after scheduling, then every five minutes at a fixed
		// rate.
		long delay = (1000 * 60) * 5;
		long period = (1000 * 60) * 5;
		timer.scheduleAtFixedRate(mLocTimer, delay, period);
	}

	public static int getPromoTime(NavigationMap navigationMap) {
		return navigationMap.mPromoTime;
	}

	public static boolean setSlideUp(NavigationMap navigationMap, boolean b) {
		navigationMap.isSlideUp = b;
		return b;
	}

	public static void triggerPromo(NavigationMap navigationMap) {
		navigationMap.getPromo();
	}

	public static void updateViewAndCamera(NavigationMap navigationMap, boolean b) {
		navigationMap.updateViewAndCameraAfterDownload(b);
	}

	public static HashMap getMarkerHashMap(NavigationMap navigationMap) {
		return navigationMap.mHashMap;
	}

	public static boolean setScrolled(NavigationMap navigationMap, boolean b) {
		navigationMap.isScrolled = b;
		return b;
	}

	public static boolean getNeedFilter(NavigationMap navigationMap) {
		return navigationMap.mNeedFilter;
	}

	/**
	 * Builds every request chunk before the first download starts, so jsonArrays and
	 * mCustomLineData must be complete before downloadWayPointsForLineDatas runs.
	 */
	private void prepareLineDataAndDownloadWaypoints() {
		mWpOrder = new HashMap<>();
		int linesize = Singleton.getInstance().mSelectedPathSegments.size();
		// One slot per sampled point: for 3300 path points, loops = 3300 / 8 + 1 = 413 and rounds
		// = 413 / 200 + 1 = 3. When the size is a multiple of 8 the last slot stays null, e.g. 16
		// points give loops 3 but only two samples.
		int loops = (linesize / 8) + 1;
		int rounds = (loops / 200) + 1;
		// The round count is published so other code knows how many chunk requests belong to this
		// route.
		Singleton.getInstance().loopCount = rounds;
		LogUtil.d("NavigationMap", "downloadWayPointsForLineData Linedata size " + linesize + " loops " + rounds);
		jsonArrays = new JSONArray[rounds];
		for (int j = 0; j < rounds; j++) {
			jsonArrays[j] = new JSONArray();
		}
		try {
			int k = 0, index = 0, arrIndex = 0;
			mCustomLineData = new CustomLineData[loops];
			double prelat = 0, prelng = 0;
			// Samples every eighth path point, starting at index 0.
			for (int i = 0; i < linesize; i += 8) {
				HashMap<String, String> hash = Singleton.getInstance().mSelectedPathSegments.get(i);
				double lat = Double.parseDouble(hash.get("lat"));
				double lng = Double.parseDouble(hash.get("lng"));
				// when a new chunk has just started, the previous point is used again
				if (!mMapLineLoop) {
					prelat = lat;
					prelng = lng;
				}
				mMapLineLoop = false;
				JSONObject obj = new JSONObject();
				double radLat = Math.toRadians(prelat);
				double radLng = Math.toRadians(prelng);
				obj.put("Lat", prelat);
				obj.put("Lng", prelng);

				double cosLat = Math.cos(radLat);
				double sinLat = Math.sin(radLat);

				jsonArrays[index].put(obj);

				double distance;


				// Distance accumulates along the samples, so the last entry holds the sampled
				// route length from the first point.
				if (k != 0) {
					CustomLineData prevLineData = mCustomLineData[k - 1];
					// A repeated point, as at a chunk start, has the same cosine and longitude as
					// the previous entry, so the previous total is reused instead of adding a
					// zero-length step.
					if (cosLat == prevLineData.getCosLat() && prelng == prevLineData.getLng()) {
						distance = prevLineData.getDistance();
					} else {
						distance = DistanceUtil.distance(prevLineData.getCosLat(), cosLat, prevLineData.getSinLat(), sinLat, prevLineData.getLng(), prelng) + prevLineData.getDistance();
					}
					mCustomLineData[k] = new CustomLineData(prelat, prelng, radLat, radLng, cosLat, sinLat, distance);
				} else {
					mCustomLineData[k] = new CustomLineData(prelat, prelng, radLat, radLng, cosLat, sinLat, 0);
				}
				k++;
				// Chunks hold 201 points: the sample with k = 0 to 200 goes to array 0, then k
				// reaches 201 and index becomes 1, and the next chunk opens with the repeated
				// point. Since the chunk number k / 201 never exceeds loops / 200, it stays inside
				// the rounds arrays.
				if (k >= 201) {
					index = k / 201;
					if (arrIndex != index) {
						mMapLineLoop = true;
					}
					arrIndex = index;
				}
			}
			downloadWayPointsForLineDatas();
		} catch (JSONException e) {
			e.printStackTrace();
			LogUtil.e("NavigationMap", "downloadWayPointsForLineData()" + e.getLocalizedMessage());
		}
	}

	/**
	 * Sends the chunk at currentloop as request 1003, so currentloop must be below
	 * Singleton.loopCount; on a JSON failure it returns without sending anything.
	 */
	private void prepareRequestWayPointsForLineData(int currentloop) {
		JSONObject obj = new JSONObject();
		try {
			LogUtil.d("NavigationMap", "downloadWayPointsForLineData " + currentloop + " " + jsonArrays[currentloop].length());
			obj.put("MapLineData", jsonArrays[currentloop]);

		} catch (JSONException e) {
			e.printStackTrace();
			LogUtil.e("NavigationMap", "downloadWayPointsForLineData exception in loop " + currentloop + e.getLocalizedMessage());
			return;
		}

		String isRooted = "0";
		if (mIsRootedDev) {
			isRooted = "1";
		}

		// The loop index is recorded in the Singleton and in the settings store before the
		// request, so the response handler and a restarted screen can tell which chunk is in
		// flight.
		Singleton.getInstance().currentloop = currentloop;

		SettingsUtils.getInstance().putValue("currentloop", currentloop);

		Bundle bundle = new Bundle();

		bundle.putString("user_id", mUserId);
		bundle.putString("route_id", Singleton.getInstance().routeId);
		bundle.putInt("loop_count", currentloop);

		bundle.putString("is_rooted", isRooted);

		// The JSON object is sent as its string form in the bundle.
		bundle.putString("wLineData", obj + "");

		mNetworkController.request(1003, this, bundle, false);

	}

	public static SharedPreferences getSharedPref(NavigationMap navigationMap) {
		return navigationMap.mSharedPref;
	}

	/**
	 * Hides the map controls first, even when the panel cannot open yet.
	 */
	private void quickFilterSlideUp() {

		locateImage.setVisibility(View.GONE);
		mMainView.setVisibility(View.GONE);
		filterButtonView.setVisibility(View.GONE);
		mDrawerOpenBtn.setVisibility(View.GONE);

		// With no categories loaded, the first tap only starts the download and asks the user to
		// try again; the panel opens on a later tap.
		if (quickFilterCategoryList == null) {
			if (ConnectivityReceiver.isConnected()) {
				requestCategoryList();
				Toast.makeText(mContext, "Loading filters. Please try again!", Toast.LENGTH_SHORT).show();
			} else {
				Connectivity.showNoConnectionDialog(this);

			}
		} else {
			slideUpQuickFilterLayout();
		}
	}

	public static boolean getFromSavedRoute(NavigationMap navigationMap) {
		return navigationMap.mIsFromSavedRoute;
	}

	/**
	 * Meant to be called once per tick: with rTime 3, the third call sends message 11 and resets
	 * the counter. The refresh is skipped while the drawer is open or the main view is hidden, but
	 * the counter is still reset, so the next attempt comes rTime calls later.
	 */
	private void refreshListviews() {
		if (Singleton.getInstance().rTime > 0) {
			int i = Singleton.getInstance().rTime;
			mCounter++;
			if (mCounter == i) {
				if (!isDrawerOpen && mMainView.getVisibility() == View.VISIBLE) {
					Message msg = Message.obtain();
					msg.what = 11;
					mUiHandler.sendMessage(msg);
				}
				mCounter = 0;
			}
		}
	}

	private void registerConnectivityBroadcast() {
		mConnReceiver = new ConnectivityReceiver(this);
		IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mConnReceiver, intentFilter);
	}

	/**
	 * Drops from filteredWayPoints every waypoint whose id matches one the database marks as
	 * crossed; it does nothing when either list is empty.
	 */
	private void removeWaypoint() {
		LogUtil.d("NavigationMap", "removeWaypoint()");
		ArrayList<WayPointsModel> dbWp = dbHandler.getAllCrossedWaypoints();
		if (filteredWayPoints != null && filteredWayPoints.size() > 0 && dbWp.size() > 0) {
			for (int i = 0; i < filteredWayPoints.size(); i++) {
				for (int j = 0; j < dbWp.size(); j++) {
					try {
						if (filteredWayPoints.get(i).id == dbWp.get(j).id) {
							filteredWayPoints.remove(i);
						}
					} catch (java.lang.IndexOutOfBoundsException e) {
						e.getLocalizedMessage();
					}
				}
			}
		}
	}


	/**
	 * The cached path needs both the downloaded flag and a stored JSON list under
	 * quickFilterCategoryModel. Otherwise a network request is made with this activity as the
	 * success listener.
	 */
	private void requestCategoryList() {
		LogUtil.d("NavigationMap", "requestCategoryList");
		if (mSharedPref.getBoolean("isQuickFilterCategoriesDownloaded", false)) {
			LogUtil.d("NavigationMap", "requestCategoryList Already Downloaded");

			quickFilterCategoryList = new Gson().fromJson(mSharedPref.getString("quickFilterCategoryModel", ""),
					new TypeToken<ArrayList<CategoryModel>>() {
					}.getType());
			for (CategoryModel model : quickFilterCategoryList) {
				// The category with id 1 always starts selected, and the restaurant filter row is
				// shown with it.
				if (model.getId() == 1) {
					model.mIsFiltered = true;
					mRestaurantFilters.setVisibility(View.VISIBLE);
				}
			}
			quickFilterGridAdapter = new QuickFilterGridAdapter(mContext, quickFilterCategoryList);
			gridView.setAdapter(quickFilterGridAdapter);
		} else {
			LogUtil.d("NavigationMap", "requestCategoryList Already Downloaded but mCategoryList is empty");

			mCategoryListRequest = RutoManager.requestQuickCategoryList(this, this,
					new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError e) {
							if (isSession(NavigationMap.this)) {
								new SessionExpired().showSessionDialog(getMsg(NavigationMap.this), NavigationMap.this);
							} else {
								Toast.makeText(getContext(NavigationMap.this), "Error on downloading Quick Filter. Please try again.", Toast.LENGTH_SHORT).show();
							}
						}
					});
		}
	}

	/**
	 * Both tags clear the coupon, rating and select-all filters and store "1" as the filtered
	 * categories; 1002 also selects restaurants and clears the suggest, fetched and
	 * trigger-service flags so waypoints are fetched again. Any other tag only clears the three
	 * shared filters.
	 */
	private void resetFilter(int tag) {

		LogUtil.d("NavigationMap", "resetFilter");


		Singleton.getInstance().couponsAvailable = "0";
		Singleton.getInstance().filteredRating = false;
		Singleton.getInstance().selectedAll = false;

		switch (tag) {
			case 1001:
				SharedPreferences.Editor editor = mSharedPref.edit();
				editor.putString("filtered_categories", "1");
				editor.apply();
				break;
			case 1002:
				editor = mSharedPref.edit();
				editor.putString("filtered_categories", "1");
				editor.apply();
				Singleton.getInstance().isRestSelect = true;
				Singleton.getInstance().rutoSuggest = false;
				Singleton.getInstance().isWaypointFetched = false;
				Singleton.getInstance().tiggerService = false;
				break;
		}
	}

	/**
	 * Needs the keys written when state was saved: start and end names and coordinates, the
	 * waypoint and restpoint lists and the alerts. Path segments come from the database, not the
	 * bundle.
	 */
	private void restoreInstanceState(Bundle savedInstanceState) {
		LogUtil.d("NavigationMap", "restoreInstanceState : ");

		progress_image.clearAnimation();
		progress_image.setImageResource(R.drawable.loading_spinner);
		mDataFetchingLay.setVisibility(View.GONE);
		bottomLayout3.setVisibility(View.VISIBLE);
		connectionImage.setVisibility(View.VISIBLE);

		mIsFromSavedRoute = savedInstanceState.getBoolean("isFromSaved");

		Singleton.getInstance().mStartPlacesModel.mPlaceName = savedInstanceState.getString("start");
		Singleton.getInstance().mToPlacesModel.mPlaceName = savedInstanceState.getString("end");
		Singleton.getInstance().mStartPlacesModel.mLatitude = savedInstanceState.getDouble("stlat");
		Singleton.getInstance().mStartPlacesModel.mLongitude = savedInstanceState.getDouble("stlon");
		Singleton.getInstance().mToPlacesModel.mLatitude = savedInstanceState.getDouble("elat");
		Singleton.getInstance().mToPlacesModel.mLongitude = savedInstanceState.getDouble("elon");

		startLatLng = new LatLng(Singleton.getInstance().mStartPlacesModel.mLatitude, Singleton.getInstance().mStartPlacesModel.mLongitude);
		destinationLatLng = new LatLng(Singleton.getInstance().mToPlacesModel.mLatitude, Singleton.getInstance().mToPlacesModel.mLongitude);

		wayPoints = savedInstanceState.getParcelableArrayList("waypoint");
		restPoints = savedInstanceState.getParcelableArrayList("restpoint");

		Singleton.getInstance().mAlertSettingsArray = (ArrayList) savedInstanceState.getSerializable("alerts");

		// The start label always shows "Your Location", whatever start name was saved.
		txtAddressFrom.setText("Your Location");
		txtAddressTo.setText(Singleton.getInstance().mToPlacesModel.mPlaceName + "");

		// Cleared before reloading so stored path rows are not appended to a leftover path.
		Singleton.getInstance().mSelectedPathSegments.clear();

		Singleton.getInstance().mSelectedPathSegments.addAll(dbHandler.getAllPath());

		Singleton.getInstance().navFilterafterApiLoad = true;

		// Marks this run as restored before filtering starts, so code that checks isRestoreState
		// sees it.
		mIsRestoreState = true;

		new FilterData(true, true, wayPoints).execute();
	}

	public static boolean isRestoreState(NavigationMap navigationMap) {
		return navigationMap.mIsRestoreState;
	}

	/**
	 * Writes each waypoint as its own database row; an empty or null list only logs.
	 */
	private void saveWayPoints() {
		try {

			if (null != wayPoints && wayPoints.size() > 0) {
				// The loop variable hides the static wayPoints list inside the loop body.
				for (WayPointsModel wayPoints : wayPoints) {
					dbHandler.addWayPoints(wayPoints);
				}
			} else {
				LogUtil.d("NavigationMap", "saveWayPoints no data to save");
			}
		} catch (ConcurrentModificationException cme) {

		}
	}

	/**
	 * mPromoTime must be positive, because Timer.scheduleAtFixedRate rejects a period of zero or
	 * less; each tick runs getPromo on the timer's thread.
	 */
	private void schedulePromoTimer() {
		Timer timer = new Timer();
		mPromoTimer = new TimerTask() {
			@Override
			public void run() {
				LogUtil.d("NavigationMap", "executing in some time " + getPromoTime(NavigationMap.this));
				triggerPromo(NavigationMap.this);
			}
		};
		timer.scheduleAtFixedRate(mPromoTimer, mPromoTime, mPromoTime);
	}



	/**
	 * distance is the remaining route length in meters. The shown distance is the route length
	 * while it is between 0 and 1000 km and the destination is over 2 km away in a straight line.
	 * Otherwise the straight-line distance is shown and used for the time.
	 */
	private void setEstimatedValues(int speed, double distance) {

		double totalKm = distance / 1000;

		float[] results1 = new float[1];
		Location.distanceBetween(Singleton.getInstance().mToPlacesModel.mLatitude,
				Singleton.getInstance().mToPlacesModel.mLongitude, mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude(), results1);

		double destinationMeters = results1[0];

		double destinationKm = destinationMeters / (double) 1000;

		// The straight-line check uses the current location, so mCurrentLocation must be set
		// before this is called.
		if (totalKm > 0 && totalKm < 1000 && destinationKm > 2) {
			DecimalFormat decimalFormat = new DecimalFormat("##.#");
			mEstimatedDist.setText(decimalFormat.format(totalKm) + " kms");
		} else if (Singleton.getInstance().IsTripCompleted || isInDest) {
			mEstimatedDist.setText("00 kms");
			mEstimatedMin.setText("00 min");
			mEstimatedHour.setVisibility(View.GONE);
			mEstimatedTime.setVisibility(View.GONE);
			mSepDot.setVisibility(View.GONE);
			return;
		} else if (results1[0] < 200) {
			if (!isFinishing()) {

				Singleton.getInstance().IsTripCompleted = true;
				DecimalFormat decimalFormat = new DecimalFormat("##.#");
				mEstimatedDist.setText(decimalFormat.format(destinationKm) + " kms");
				mEstimatedHour.setText("00 Hrs");
				mEstimatedMin.setText("00 min");
				mEstimatedTime.setVisibility(View.GONE);
				mSepDot.setVisibility(View.GONE);
				showDestinationAlert();
				return;
			}
		} else {
			distance = results1[0];
			DecimalFormat decimalFormat = new DecimalFormat("##.#");
			mEstimatedDist.setText(decimalFormat.format(destinationKm) + " kms");
		}
		double estimatedTime;
		// Slower speeds use a fixed divisor so a near-zero speed does not give an unbounded time.
		// For 30000 m at speed 5 the time is 30000 / 15.2778, about 1964 seconds; at speed 20 it
		// is 1500 seconds.
		if (speed < 11.1111) {
			estimatedTime = distance / 15.2778;
		} else {
			estimatedTime = distance / speed;
		}
		if (estimatedTime != 0 && !Double.isInfinite(estimatedTime) && estimatedTime > 0) {

			// The seconds are turned into hours and split at the decimal point: 1964 s gives
			// 0.5454 h, so 0 hours and 32 minutes after truncation.
			String s = String.valueOf(estimatedTime / 3600);
			String[] split = s.split("\\.");
			BigDecimal integerPart = new BigDecimal(split[0]);
			BigDecimal decimalPart = new BigDecimal(s).subtract(integerPart);

			int hours = integerPart.intValueExact();
			int minutes = (int) (decimalPart.doubleValue() * 60);

			mEstimatedLayout.setVisibility(View.VISIBLE);

			// The hours label is shown only for at least one hour, and the arrival time and
			// separator only when hours or minutes are above zero.
			if (hours == 0) {
				mEstimatedHour.setVisibility(View.GONE);
			} else if (hours > 0) {
				mEstimatedHour.setVisibility(View.VISIBLE);
			}

			if (hours <= 0 && minutes <= 0) {
				mSepDot.setVisibility(View.GONE);
				mEstimatedTime.setVisibility(View.GONE);
			} else {
				mSepDot.setVisibility(View.VISIBLE);
				mEstimatedTime.setVisibility(View.VISIBLE);
				// The arrival clock text is built from the trip length by getDestinationReachTime.
				String destReachedText = getDestinationReachTime(hours, minutes);
				mEstimatedTime.setText(destReachedText);
			}

			if (hours > 0) {
				mEstimatedHour.setText(hours + " Hrs");
			}
			if (minutes >= 0) {
				mEstimatedMin.setText(minutes + " min");
			}

		} else {
			// A zero or infinite time leaves the previous labels, except that a completed trip
			// shows zeros.
			if (Singleton.getInstance().IsTripCompleted || isInDest) {
				mEstimatedHour.setText("00 Hrs");
				mEstimatedMin.setText("00 min");
				mEstimatedTime.setVisibility(View.GONE);
				mSepDot.setVisibility(View.GONE);
			}
			LogUtil.d("NavigationMap", "estimatedTime_Zero_or_Infinity");
		}


	}


	/**
	 * The dialog cannot be cancelled; OK is the only way out. It clears trip data, resets the
	 * server-busy and service-running flags, opens the home activity and finishes this one.
	 */
	private void showAlertDialog(String message) {
		LogUtil.d("NavigationMap", "showAlertDialog");
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message)
				.setCancelable(false)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();

								clearAllData();
								SettingsUtils.isServerBusy = false;
								setServiceRunning(NavigationMap.this, false);

								startActivity(new Intent(NavigationMap.this, HomeActionBarActivity.class));
								finish();
							}
						});
		final AlertDialog alert = builder.create();
		alert.show();
	}
}
