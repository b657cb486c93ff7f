/*
 * Lets the user type a place, fetches matching places from the Google Places autocomplete service
 * and then each match's details, lists the descriptions, and on a tap saves the chosen place to
 * the front of the stored nearBy lists before finishing. onCreate loads the current location and
 * nearBy lists from SettingsUtils, may drop one "General" entry, wires the views and creates the
 * result lists. A keyboard search then runs JsonGetPlacesCurrentCity. Its background step fills
 * ten parallel lists that share one index per kept prediction, and the adapter's click reads them
 * at the tapped row's position. The nearBy lists are written back only when a row is tapped.
 */
package io.ruto.highwaypoint.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.ruto.highwaypoint.JsonWebservice.ServiceHandler;
import io.ruto.highwaypoint.R;
import io.ruto.highwaypoint.utils.Connectivity;
import io.ruto.highwaypoint.utils.LogUtil;
import io.ruto.highwaypoint.utils.SettingsUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for its own back image and delete button through onClick.
 */
public class AroundYouSearch extends AppCompatActivity implements View.OnClickListener {

	/**
	 * Current location read from settings; sent as the "lat,lon" location bias of every
	 * autocomplete request.
	 */
	private String currentLatitude,currentLongitude;
	public static final String TAG = "AroundYouSearch";
	private EditText mSearchPlaceEditText;
	private TextView mPlaceSearchTxt,mPrevSearchTxt;
	/**
	 * Descriptions shown by the adapter; index i matches index i of each place list below.
	 */
	private ArrayList<String> mAroundYouPlaceList;
	private AroundyouSearchAdapter mListAdapter;
	/**
	 * Created in each onPreExecute and dismissed in onPostExecute.
	 */
	private ProgressDialog pDialog;
	// The position of the "General" entry clearNearByData dropped, or -1.
	private int clearedPosition = -1;
	/**
	 * Parallel per-search lists filled in doInBackground. keepIfAligned keeps them the same length
	 * as mAroundYouPlaceList, so one index names one place. placeSpacers holds a single space per
	 * place, which ends up in the nearBy_coupon list.
	 */
	private ArrayList<String> placeLatitudes,placeLongitudes,placeNames,placeRatings,placeAddresses,placeOpenStatuses,placeCategories,placePhotos,placeSpacers;
	/**
	 * Stored nearBy lists, read by index in step with each other; a pick inserts into all nine at
	 * index 0.
	 */
	private ArrayList<String> nearByLatitudes,nearByLongitudes,nearByShopNames,nearByShopRatings,nearByShopAddresses,
			nearByShopTimings,nearByShopPhotos,nearByShopCategories,nearByCoupons;
	private Button mDeleteBtn;
	public static final String TAG_STATUS = "status";
	/**
	 * The host comes from the highwaypoint.google.base system property, defaulting to the public
	 * Maps host; the details URL and the photo URLs use the same property.
	 */
	public static final String GOOGLEAPIS_MAPS_API = System.getProperty("highwaypoint.google.base", "https://maps.googleapis.com") + "/maps/api/place/autocomplete/json";
	public static final String GOOGLEAPIS_MAPS_DETAILS_API = System.getProperty("highwaypoint.google.base", "https://maps.googleapis.com") + "/maps/api/place/details/json";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aroundyou_search);
		// initView does the loading, view wiring and list creation in the order a search depends
		// on.
		initView();
	}

	/**
	 * Method to initialize views
	 */
	public void initViews() {
		ImageView mBackImg = (ImageView)findViewById(R.id.searchBackClick);
		mDeleteBtn = (Button)findViewById(R.id.deleteImage);
		mPlaceSearchTxt = (TextView)findViewById(R.id.PlaceSearchText);
		mSearchPlaceEditText = (EditText)findViewById(R.id.searchPlaces);
		mPrevSearchTxt = (TextView)findViewById(R.id.prevSearch);
		LinearLayout mSelectLocLayout = (LinearLayout)findViewById(R.id.selectLocation);

		RecyclerView mSearchResultListView = (RecyclerView)findViewById(R.id.aroundyou_search_view);
		mSearchResultListView.setHasFixedSize(true);

		LinearLayoutManager mLayoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
		mSearchResultListView.setLayoutManager(mLayoutManager);

		mListAdapter = new AroundyouSearchAdapter();
		mSearchResultListView.setAdapter(mListAdapter);

		mBackImg.setOnClickListener(this);
		mSelectLocLayout.setOnClickListener(this);
		mDeleteBtn.setOnClickListener(this);
		// The watcher hides the previous-search label and shows the delete button on any edit,
		// including the clear done by the delete button.
		mSearchPlaceEditText.addTextChangedListener(new MyTextWatcher(mSearchPlaceEditText));

		mSearchPlaceEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search action starts a lookup. Returning true consumes it,
				// and other actions fall through to default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// Checked before starting the task, so no request is made while offline.
					if(Connectivity.isConnected(AroundYouSearch.this))	
						new JsonGetPlacesCurrentCity().execute();
					else{
						Connectivity.showNoConnectionDialog(AroundYouSearch.this); 
					}
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Method to initialize a view content
	 */
	private void initView(){
		// Must run first, because the General check below and the click handler need the nearBy
		// lists it loads.
		loadDataFromSharedPref();
		// Only the first "General" entry is removed. For example, categories [Food, General, Fuel]
		// drop index 1 from all nine lists and clearedPosition becomes 1, which the click handler
		// later applies to five more stored lists.
		if (nearByShopCategories.contains("General")) {
			clearNearByData(nearByShopCategories.indexOf("General"));
		}
		initViews();   	
		mPlaceSearchTxt = (TextView)findViewById(R.id.PlaceSearchText);
		// Shows the saved city with a fixed country suffix; an empty value leaves the layout's own
		// text.
		String selectedCity = SettingsUtils.getInstance().getValue("city","");

		if(!selectedCity.equals(""))
			mPlaceSearchTxt.setText(selectedCity + ", India");

		initializeData();
	}

	/**
	 * Result lists are created here, after initViews(), so a search can only run once they exist.
	 * Each one is cleared at the start of every search; the description list is recreated, so the
	 * adapter keeps the old one until onPostExecute.
	 */
	private void initializeData() {
		placeLatitudes = new ArrayList<String>();
		placeLongitudes = new ArrayList<String>();
		placeNames = new ArrayList<String>();
		mAroundYouPlaceList = new ArrayList<String>();
		placeRatings = new ArrayList<String>();
		placeAddresses = new ArrayList<String>();
		placeOpenStatuses = new ArrayList<String>();
		placeCategories = new ArrayList<String>();
		placePhotos = new ArrayList<String>();
		placeSpacers = new ArrayList<String>();
	}

	private void loadDataFromSharedPref() {
		SettingsUtils.init(this);
		currentLatitude = SettingsUtils.getInstance().getValue("ct_latitude", "");
		currentLongitude = SettingsUtils.getInstance().getValue("ct_longitude", "");
		// Resets the pick flag on every open; only the adapter's click sets it again.
		SettingsUtils.getInstance().putValue("key_around_search", "");
		// The nine lists are treated as parallel: clearNearByData and the click handler change
		// them all at the same index.
		nearByLatitudes = SettingsUtils.getInstance().getListString("nearBy_latitude");
		nearByLongitudes = SettingsUtils.getInstance().getListString("nearBy_longitude");
		nearByShopNames = SettingsUtils.getInstance().getListString("nearBy_shopName");
		nearByShopRatings = SettingsUtils.getInstance().getListString("nearBy_shopRating");
		nearByShopAddresses = SettingsUtils.getInstance().getListString("nearBy_shopAddress");
		nearByShopTimings = SettingsUtils.getInstance().getListString("nearBy_shopTiming");
		nearByShopCategories = SettingsUtils.getInstance().getListString("nearBy_shopCategory");
		nearByShopPhotos = SettingsUtils.getInstance().getListString("nearBy_shopPhoto");
		nearByCoupons = SettingsUtils.getInstance().getListString("nearBy_coupon");
	}

	/**
	 * Method to remove nearby data
	 */
	private void clearNearByData(int position) {
		// Each list needs an entry at position or remove throws; the only caller passes an index
		// found in the category list.
		nearByLatitudes.remove(position);
		nearByLongitudes.remove(position);
		nearByShopNames.remove(position);
		nearByShopRatings.remove(position);
		nearByShopAddresses.remove(position);
		nearByShopTimings.remove(position);
		nearByShopPhotos.remove(position);
		nearByShopCategories.remove(position);
		nearByCoupons.remove(position);
		clearedPosition = position;
	}

	/**
	 * Trims every list back to the given size unless each one holds exactly one more entry.
	 */
	private static void keepIfAligned(int before, List<?>... lists) {
		// The first list whose size is off triggers the trim and ends the method; if every size is
		// before + 1, nothing changes. For example, with before 3, placeAddresses still at 3 and
		// the rest at 4, all are trimmed back to 3 and that prediction is dropped.
		for (List<?> list : lists) {
			if (list.size() != before + 1) {
				for (List<?> l : lists)
					while (l.size() > before) l.remove(l.size() - 1);
				return;
			}
		}
	}

	private class MyTextWatcher implements TextWatcher {

		private View view;

		public MyTextWatcher(View view) {
			this.view = view;
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {	 	
		}

		public void afterTextChanged(Editable s) {
			// Only the search field is watched, so this is the only case.
			switch (view.getId()) {
			case R.id.searchPlaces:
				mPrevSearchTxt.setVisibility(View.GONE);
				mDeleteBtn.setVisibility(View.VISIBLE);
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.searchBackClick:
			finish();
			break;

		case R.id.deleteImage:
			// Clearing the text fires afterTextChanged, so the delete button stays visible
			// afterwards.
			mSearchPlaceEditText.setText("");
			break;
		}
	}

	/**
	 * Method to show failure dialog for internet not connected
	 */
	private void showResultDialogFail(String msg) {
		// Not cancelable, so the dialog closes only through its button, which does nothing beyond
		// closing it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).setCancelable(false);
		builder.show();
	}

	/**
	 * Class to get list of current city Places eg:. Majestic Near Majestic Bus Stand etc
	 */
	private class JsonGetPlacesCurrentCity extends AsyncTask<Void, Void, String> {

		public String mSearchStr;

		public JsonGetPlacesCurrentCity(){

		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// Read here on the UI thread, since doInBackground must not touch the view.
			mSearchStr = mSearchPlaceEditText.getText().toString();
			// The adapter keeps the previous list until onPostExecute hands it this new one.
			mAroundYouPlaceList = new ArrayList<String>();
			// Not cancelable, so the user waits until onPostExecute dismisses it.
			pDialog = new ProgressDialog(AroundYouSearch.this);
			pDialog.setMessage("Fetching Data...");
			pDialog.setCancelable(false);
			pDialog.getWindow().setGravity(Gravity.CENTER);
			pDialog.show();
		}

		@Override
		public String doInBackground(Void... arg0) {

			ServiceHandler sh = new ServiceHandler();
			// Making a request to url and getting response		

			mAroundYouPlaceList.clear();
			// Clearing every list puts them all at size zero, the aligned start that keepIfAligned
			// relies on.
			placeLatitudes.clear();
			placeLongitudes.clear();
			placeNames.clear();		
			placeRatings.clear();
			placeAddresses.clear();
			placeOpenStatuses.clear();
			placeCategories.clear();
			placePhotos.clear();
			placeSpacers.clear();

			// Stays null when no response arrives or the first parse fails. Otherwise it holds the
			// status of the last response parsed, whether autocomplete or details.
			String status = null;
			List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
			requestParams.add(new BasicNameValuePair("input",mSearchStr));
			requestParams.add(new BasicNameValuePair("location", currentLatitude+","+currentLongitude));
			// Radius in metres around the location bias.
			requestParams.add(new BasicNameValuePair("radius", "5000"));
			requestParams.add(new BasicNameValuePair("key", "YOUR_API_KEY"));

			// Blocking call on the background thread; a null result is logged and the task returns
			// with no predictions.
			String jsonStrLocal = sh.makeServiceCall(GOOGLEAPIS_MAPS_API, 1, requestParams);
			LogUtil.d(TAG, "Response: > " + jsonStrLocal);
			if (jsonStrLocal != null) {
				try {
					JSONObject response = new JSONObject(jsonStrLocal.trim());
					status = response.getString(TAG_STATUS);
					JSONArray predictions = response.getJSONArray("predictions");
					LogUtil.d(TAG,"Response from Google server for city places:::"+predictions);

					// An empty predictions array leaves every list empty, so the adapter shows no
					// rows.
					if(predictions.length() > 0) {
						for (int j = 0; j < predictions.length(); j++) {							
							JSONObject jsonObj = predictions.getJSONObject(j);
							// Size before this prediction. Every list has this size here, because
							// each earlier prediction was either kept whole or trimmed away.
							int before = mAroundYouPlaceList.size();
							Iterator<?> keys = jsonObj.keys();
							JSONArray photosArray = null;
							String photoReference = "";
							// Keys are matched in whatever order they come; description and
							// place_id each add at most once.
							while(keys.hasNext()){
								String key = (String) keys.next();
								if(key.equals("description"))
									mAroundYouPlaceList.add(jsonObj.getString("description"));

								if(key.equals("place_id")){
									String place_id = jsonObj.getString("place_id");

									List<NameValuePair> requestParamsDetails = new ArrayList<NameValuePair>();
									requestParamsDetails.add(new BasicNameValuePair("placeid",place_id));
									requestParamsDetails.add(new BasicNameValuePair("key", "YOUR_API_KEY"));

									// One details request per prediction, made one after another,
									// so N predictions cost N+1 requests.
									String jsonStr = sh.makeServiceCall(GOOGLEAPIS_MAPS_DETAILS_API, 1, requestParamsDetails);
									LogUtil.d(TAG, "Response for place id: > " + jsonStr);

									// A null details response adds only the description, so
									// keepIfAligned drops the prediction.
									if (jsonStr != null) {
										try {
											JSONObject jsonResponse = new JSONObject(jsonStr.trim());
											status = jsonResponse.getString(TAG_STATUS);
											JSONObject result = jsonResponse.getJSONObject("result");
											LogUtil.d(TAG,"Response from Google server:::"+result);

											Iterator<?> keysnew = result.keys();

											// This check searches the whole result text, and the
											// open state is then read from the opening_hours text.
											// Any "true" inside it gives Opened; for example
											// {"open_now":true} gives "Opens Now: Opened".
											if(result.toString().contains("opening_hours")) {
												if(result.getString("opening_hours") != null) {
													String openingNow = result.getString("opening_hours");
													if(openingNow.contains("true"))
														placeOpenStatuses.add("Opens Now: Opened");
													else if(openingNow.contains("false"))
														placeOpenStatuses.add("Opens Now: Closed");
													else
														placeOpenStatuses.add("Opens Now: Nil");
												}
											} else
												placeOpenStatuses.add("Opens Now: Nil");

											// Each matching key adds one entry to its list. A
											// result missing geometry.location, name or
											// formatted_address leaves that list short, and the
											// prediction is dropped.
											while(keysnew.hasNext()){
												String keynew = (String) keysnew.next();

												if(keynew.equals("geometry")){
													JSONObject jsonObjGeo = (JSONObject)result.get(keynew);

													Iterator<?> newKeysGeo = jsonObjGeo.keys();
													while(newKeysGeo.hasNext()){
														String keyNewGeo = (String) newKeysGeo.next();
														if(keyNewGeo.equals("location")){
															JSONObject jsonObjLoc = (JSONObject)jsonObjGeo.get(keyNewGeo);
															String newLatObject = jsonObjLoc.getString("lat");
															String newLonObject = jsonObjLoc.getString("lng");
															placeLatitudes.add(newLatObject);
															placeLongitudes.add(newLonObject);
														}
													}
												}
												// The name key also adds the single space to
												// placeSpacers, so both lists grow together.
												if(keynew.equals("name")){															
													placeNames.add(result.getString("name"));
													placeSpacers.add(" ");
												}

												// A result without a rating key adds "0" once, when
												// the loop reaches its name key.
												if(result.has("rating")) {
													if(keynew.equals("rating"))
														placeRatings.add(result.getString("rating"));
												} else if(keynew.equals("name"))
													placeRatings.add("0");

												if(keynew.equals("formatted_address"))																
													placeAddresses.add(result.getString("formatted_address"));															

												// "General" is added once per place, when the loop
												// reaches its "types" key.
												if(keynew.equals("types"))
													placeCategories.add("General");														

												// The photo list gets one URL per place, from its
												// first photo, or the default one when the result
												// has no photos.
												if(keynew.equals("photos")) {
													photosArray = result.getJSONArray("photos");
													// k<1 limits this to the first photo; an empty
													// photos array adds nothing, and the prediction is
													// dropped.
													for(int k=0;k<photosArray.length() && k<1;k++) {
														JSONObject photoObj = (JSONObject) photosArray.get(k);
														photoReference = photoObj.getString("photo_reference");
														// Builds a photo URL from the reference, asking for
														// at most 200 by 200 pixels.
														placePhotos.add(System.getProperty("highwaypoint.google.base", "https://maps.googleapis.com") + "/maps/api/place/photo?sensor=true&key="+"YOUR_API_KEY"+"&maxwidth=200&maxheight=200&photo_reference="+photoReference);
													}
												} else if(keynew.equals("name") && !result.has("photos"))
													placePhotos.add(System.getProperty("highwaypoint.google.base", "https://maps.googleapis.com") + "/maps/api/place/photo?sensor=true&key="+"YOUR_API_KEY"+"&maxwidth=200&maxheight=200&photo_reference="+"CoQBdwAAANiih4qfcb7oOwOotikuoV4eb8PjAhcXCaoyXTx3WZh9i0zdHr1TFOwO4tSUYPljF3mHuc3s4CGK6ctZ6WO_x16O-Y4d5mZcxFS7QwLMzAgu7yQj4Daaiadv_o2C0L_w1tgnUrKO4PoHeHNTnBTGUupBDjLUe5WQXfWxxpWzINHUGwD1Ii15EPdfNkrJXp2KHB0oKyKu9F8uLsyDYGLsn7RBwhM5IPJVnx");
											}
										} catch (JSONException e) {
											// Any parse error here leaves this prediction's lists
											// part-filled. keepIfAligned then trims them back, and
											// the loop goes on to the next prediction.
											e.printStackTrace();
										}
									}
								}	
							}							
							// A prediction is kept only when every list got exactly one entry for it.
							keepIfAligned(before, mAroundYouPlaceList, placeLatitudes, placeLongitudes, placeNames, placeRatings,
									placeAddresses, placeOpenStatuses, placeCategories, placePhotos, placeSpacers);
						}
					}
				} catch (JSONException e) {
					// A parse error in the autocomplete response, such as a missing status or
					// predictions key, ends the read; the lists keep whatever was added before it.
					e.printStackTrace();
				}
			} else {
				LogUtil.e(TAG, "ServiceHandlerCouldn't get any data from the url");
			}
			return status;   
		}

		@Override
		public void onPostExecute(String result) {
			super.onPostExecute(result);

			// Dismissed first, so neither branch leaves the progress dialog up.
			if (pDialog.isShowing())
				pDialog.dismiss();

			// Connectivity is checked again after the request. When offline, the old adapter rows
			// stay and a dialog is shown instead.
			if(Connectivity.isConnected(AroundYouSearch.this)) {
				// Hands the adapter this search's list, replacing the one it held.
				mListAdapter.setData(mAroundYouPlaceList);
				if (pDialog.isShowing())
					pDialog.dismiss();
				InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hides the keyboard using the focused view's window token.
				inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.RESULT_UNCHANGED_SHOWN);
			} else {
				showResultDialogFail("Internet failed Please try again");
			}
		}

	}


	/**
	 * Adapter for around you search box
	 */
	private class AroundyouSearchAdapter extends RecyclerView.Adapter<AroundyouSearchAdapter.ViewHolder>implements Filterable,View.OnClickListener {

		private ArrayList<String> items;

		public AroundyouSearchAdapter() {

		}

		@Override
		public int getItemCount() {
			// No rows before the first search, while items is still null.
			return (items!=null?items.size():0);
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, int position) {

			// The row position is stored as the tag so the shared click listener can read it back.
			holder.itemView.setTag(position);

			holder.itemView.setOnClickListener(this);
			holder.placeText.setText(items.get(position));

		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.aroundyou_search_items, parent, false);
			return new ViewHolder(itemView);
		}

		/**
		 * Keeps the given list itself rather than a copy, then redraws every row.
		 */
		public void setData(ArrayList<String> items) {
			this.items = items;
			notifyDataSetChanged();
		}

		protected class ViewHolder extends RecyclerView.ViewHolder {
			public TextView placeText;

			public ViewHolder(View itemView) {
				super(itemView);
				TextView category = (TextView) itemView.findViewById(R.id.categorySearchplace);
				placeText = (TextView) itemView.findViewById(R.id.placeSearch);

			}
		}

		@Override
		public Filter getFilter() {
			return null;
		}

		@Override
		public void onClick(View v) {

			// The tag set in onBindViewHolder gives the row index used for every list below.
			int position = (Integer)v.getTag();
			Toast.makeText(AroundYouSearch.this, items.get(position), Toast.LENGTH_SHORT).show();

			// Inserting at index 0 puts the newest pick first in every nearBy list, so the lists
			// AroundyouList reads by the same index line up. This assumes the place lists line up
			// with the displayed descriptions at the same position.
			nearByLatitudes.add(0,placeLatitudes.get(position));
			nearByLongitudes.add(0,placeLongitudes.get(position));
			nearByShopNames.add(0,placeNames.get(position));
			nearByShopRatings.add(0,placeRatings.get(position));
			nearByShopAddresses.add(0,placeAddresses.get(position));
			nearByShopTimings.add(0,placeOpenStatuses.get(position));
			nearByShopCategories.add(0,placeCategories.get(position));
			nearByShopPhotos.add(0,placePhotos.get(position));
			nearByCoupons.add(0,placeSpacers.get(position));
			// The picked place has no shop id, category id, suggestion, offer or promo of its own.
			for (String key : new String[]{"nearBy_shopId", "nearBy_CategoryId", "nearBy_RutoSuggest", "nearBy_rutoOffers", "nearBy_Promo"}) {
				ArrayList<String> list = SettingsUtils.getInstance().getListString(key);
				if (clearedPosition >= 0) list.remove(clearedPosition);
				list.add(0, "");
				SettingsUtils.getInstance().putListString(key, list);
			}

			// The lists are written back only here, so the removal done by clearNearByData is
			// written out only when a place is picked.
			SettingsUtils.getInstance().putListString("nearBy_latitude",nearByLatitudes);
			SettingsUtils.getInstance().putListString("nearBy_longitude",nearByLongitudes);
			SettingsUtils.getInstance().putListString("nearBy_shopName",nearByShopNames);
			SettingsUtils.getInstance().putListString("nearBy_shopRating",nearByShopRatings);
			SettingsUtils.getInstance().putListString("nearBy_shopAddress",nearByShopAddresses);
			SettingsUtils.getInstance().putListString("nearBy_shopTiming",nearByShopTimings);
			SettingsUtils.getInstance().putListString("nearBy_shopCategory",nearByShopCategories);
			SettingsUtils.getInstance().putListString("nearBy_shopPhoto",nearByShopPhotos);
			SettingsUtils.getInstance().putListString("nearBy_coupon",nearByCoupons);
			// Sets the pick flag that loadDataFromSharedPref clears on each start, then closes the
			// screen.
			SettingsUtils.getInstance().putValue("key_around_search","around_you_search");
			finish();
		}
	}

}
