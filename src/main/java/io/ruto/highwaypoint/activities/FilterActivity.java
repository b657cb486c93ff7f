/*
 * Runs a filter screen where the user picks one place category, coupon, rating and suggestion
 * options, a map-side toggle and, when opened from navigation, an alert distance, and returns the
 * choice to the caller. onCreate restores the last choice from the shared Singleton and the "Roto"
 * preferences, then loads categories from a Gson cache in those preferences or from a network
 * request whose success callback fills the same maps and adapters. Every click or check compares
 * the current category map and checkboxes with the state captured at open to decide whether Apply
 * is shown and Reset is enabled. Apply writes the choice back to the Singleton and preferences,
 * converts the alert distance to a result extra, and finishes. When opened from navigation,
 * onPause and onResume ask NavigationMapService to start or stop foreground mode.
 */
package io.ruto.highwaypoint.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.ruto.highwaypoint.Model.CategoryModel;
import io.ruto.highwaypoint.R;
import io.ruto.highwaypoint.adapters.CategoryListAdapter;
import io.ruto.highwaypoint.adapters.CategoryMainListAdapter;
import io.ruto.highwaypoint.networkmanager.RutoManager;
import io.ruto.highwaypoint.networkmanager.request.BaseRutoRequest;
import io.ruto.highwaypoint.networkmanager.request.CategoryListRequest;
import io.ruto.highwaypoint.service.NavigationMapService;
import io.ruto.highwaypoint.utils.Connectivity;
import io.ruto.highwaypoint.utils.ISessionExp;
import io.ruto.highwaypoint.utils.LogUtil;
import io.ruto.highwaypoint.utils.SessionExpired;
import io.ruto.highwaypoint.utils.SettingsUtils;
import io.ruto.highwaypoint.utils.Singleton;
import io.ruto.highwaypoint.utils.SubCategoriesSelect;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * Acts as its own listener for clicks, checkbox changes, main-category selection, sub-category
 * clicks, session expiry and the category-list success callback, so every path updates the same
 * fields below.
 */
public class FilterActivity extends AppCompatActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, SubCategoriesSelect, ISessionExp, CategoryListAdapter.OnItemClickListener, CategoryListRequest.OnSuccessListener {

    /**
     * EXTRA_FROM_NAVIGATION is used both as the intent extra key checked in onCreate and as the
     * value stored in mFilterCall, which storeCategories switches on.
     */
    public static final String EXTRA_FROM_AROUND_YOU = "from_aroundyou";
    public static final String EXTRA_FROM_NAVIGATION = "from_navigation";
    public static final String TAG = "FilterActivity";

    public String[] categoryArry;
    /**
     * Current selection keyed by category id, holding one entry per active category; Apply turns
     * the true entries into the stored filter string.
     */
    public HashMap<Integer, Boolean> mCategoriesMap = new HashMap<Integer, Boolean>();
    /**
     * Selection read from preferences at open; it only ever holds true values, so an id missing
     * here means it was not selected before.
     */
    public HashMap<Integer, Boolean> mInitialCategoriesMap = new HashMap<Integer, Boolean>();
    public SharedPreferences mSharedPreferences;
    public ListView mListView;
    public ArrayList<CategoryModel> mCategoryList;
    public CategoryMainListAdapter mMainFilterAdapter;
    public ArrayList<CategoryModel> mMainCategoryList;
    public ListView mMainListView;
    public CategoryListAdapter mFilterAdapter;
    public ArrayList<CategoryModel> mSubCategory;
    public CheckBox mCouponCheckBox;
    /**
     * Pipe-joined selected ids built on Apply; it stays null when nothing was selected, which
     * storeCategories treats as a request to fall back to category 1.
     */
    public String mFilterCategoryStr;
    /**
     * Set in both branches of onCreate, so it is never null by the time storeCategories switches
     * on it.
     */
    public String mFilterCall;
    public CheckBox mSelectAllCheckbox;
    public TextView mResetBtn;
    public TextView mApplyFilter;
    /**
     * mCouponSelected, mRatingselected and mRutoSuggChecked hold the checkbox states at open; the
     * change handlers compare them with the live checkboxes to decide whether Apply must be shown.
     */
    public boolean mCouponSelected;
    public boolean mRatingselected;
    public CheckBox mRatingCheckbox;
    public CheckBox mMapLeft;
    /**
     * Flips on each click of the map-side checkbox, so two clicks return it to false;
     * onCheckedChanged keeps Apply visible while it is true.
     */
    public boolean mapLeftToggled = false;
    public TextView mRatingTv;
    public BaseRutoRequest<ArrayList<CategoryModel>> mCategoryListRequest;
    /**
     * Sub-categories shown before any main category is picked; it is filled only with the fixed
     * ids 1, 11 and 23 that are not main categories.
     */
    public ArrayList<CategoryModel> definedCategory = new ArrayList<>();
    public SeekBar mSeekbar;
    public ProgressDialog mProgressDialog;
    /**
     * Stays 0 until the user moves the seekbar, since the listener never stores 0; updateSeeker
     * uses that 0 to keep the saved distance.
     */
    public float mSeekbarValue;
    /**
     * True after a user seekbar change to a non-zero value; it keeps Apply visible when the other
     * checks find no change.
     */
    public boolean mSeekbarFlag = false;
    public TextView mAlertDistanceText;
    public int mAlertDistance;
    public boolean mSession;
    public String mMsg;
    public boolean mRutoSuggChecked;
    public CheckBox mRutoSuggest;
    /**
     * True only when opened from navigation and cleared on close, back and Apply, so onPause
     * starts the foreground service just when the screen is left some other way.
     */
    public boolean mIsPaused;
    public boolean mOverlayPer = false;
    /**
     * Set by onStop when a category request was cut off while its dialog was up, and consumed by
     * onResume to ask again.
     */
    private boolean mReloadCategories = false;


    /**
     * Wires the views, restores the stored choice, then requests categories. initializeCategories
     * reads mSharedPreferences and mResetBtn, so both must be assigned before it runs.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.filter_activity);
        ImageView imageView = (ImageView) findViewById(R.id.close_btn);
        imageView.setOnClickListener(this);
        mResetBtn = (TextView) findViewById(R.id.reset_btn);
        mListView = (ListView) findViewById(R.id.places_list1);
        mMainListView = (ListView) findViewById(R.id.main_places_list);
        mCouponCheckBox = (CheckBox) findViewById(R.id.coupon_checkbox);
        mMapLeft = (CheckBox) findViewById(R.id.map_left);
        RelativeLayout couponFilterLayout = (RelativeLayout) findViewById(R.id.coupon_filter_layout);
        mSelectAllCheckbox = (CheckBox) findViewById(R.id.select_all_checkbox);
        mRatingCheckbox = (CheckBox) findViewById(R.id.rating_checkbox);
        mRatingTv = (TextView) findViewById(R.id.rate_txt_filter);
        mRutoSuggest = (CheckBox) findViewById(R.id.suggest_check);
        final LinearLayout customAlertsLay = (LinearLayout) findViewById(R.id.customAlertsLay);


        final RelativeLayout fullDivider = (RelativeLayout) findViewById(R.id.both);

        final RelativeLayout customAlertsLay_1 = (RelativeLayout) findViewById(R.id.customAlertsLay_1);

        mApplyFilter = (TextView) findViewById(R.id.apply_filter);
        mApplyFilter.setVisibility(View.GONE);
        mApplyFilter.setOnClickListener(this);
        mResetBtn.setOnClickListener(this);
        fullDivider.setVisibility(View.GONE);

        mSelectAllCheckbox.setOnClickListener(this);

        mSeekbar = (SeekBar) findViewById(R.id.seekbar);
        mAlertDistanceText = (TextView) findViewById(R.id.alertsDistanceText);

        // set the filter rating text
        double r_filter_rating = Singleton.getInstance().fRating;
        mRatingTv.setText("Rated " + r_filter_rating +  "+");

        mSharedPreferences = this.getSharedPreferences("Roto", Context.MODE_PRIVATE);

        // These two listeners are attached before the restore code below calls setChecked, so
        // onCheckedChanged runs during onCreate; the coupon listener is added only after its
        // restore.
        mRatingCheckbox.setOnCheckedChangeListener(this);
        mRutoSuggest.setOnCheckedChangeListener(this);
        mRutoSuggest.setEnabled(false);
        mRatingCheckbox.setEnabled(false);
        mCouponCheckBox.setEnabled(false);

        SettingsUtils.init(this);
        initializeCategories();
        if (Singleton.getInstance().selectedAll) {
            mSelectAllCheckbox.setChecked(true);
        } else {
            mSelectAllCheckbox.setChecked(false);
        }
        boolean isRestSelect = Singleton.getInstance().isRestSelect;

        LogUtil.d(TAG, "Rest " + Singleton.getInstance().isRestSelect);

        // The Singleton's restaurant flag decides whether the coupon, rating and suggestion boxes
        // can be used; otherwise they are cleared as well as disabled.
        if (isRestSelect) {
            LogUtil.d(TAG, "onCreate Rest" + Singleton.getInstance().isRestSelect);
            mCouponCheckBox.setEnabled(true);
            mRatingCheckbox.setEnabled(true);
            mRutoSuggest.setEnabled(true);
        }else {
            LogUtil.d(TAG, "onCreate Rest" + Singleton.getInstance().isRestSelect);
            mRatingCheckbox.setChecked(false);
            mRatingCheckbox.setEnabled(false);
            mCouponCheckBox.setChecked(false);
            mCouponCheckBox.setEnabled(false);
            mRutoSuggest.setChecked(false);
            mRutoSuggest.setEnabled(false);
        }

        // Only the navigation entry shows the alert-distance controls and enables the pause and
        // resume service calls.
        Bundle bundle2 = getIntent().getExtras();
        if (bundle2 != null && bundle2.containsKey(EXTRA_FROM_NAVIGATION)) {
            mIsPaused = true;
            mFilterCall = EXTRA_FROM_NAVIGATION;
            // The map-side choice is kept in the Singleton as the string "1" or "0", written by
            // Apply and Reset.
            if(Singleton.getInstance().mapLeftz.equals("1")) {
                mMapLeft.setChecked(true);
            }else {
                mMapLeft.setChecked(false);
            }

            // In the navigation branch the three saved options are restored only when restaurants
            // are selected; in the other branch they are restored unconditionally.
            if (Singleton.getInstance().isRestSelect) {
                LogUtil.d(TAG, "onCreate Rest" + Singleton.getInstance().isRestSelect);

                if (Singleton.getInstance().couponsAvailable.equals("1")) {
                    mCouponSelected = true;
                    mCouponCheckBox.setChecked(true);
                    mResetBtn.setEnabled(true);
                    mResetBtn.setTextColor(ContextCompat.getColor(this, R.color.white));
                } else {
                    mCouponSelected = false;
                    mCouponCheckBox.setChecked(false);
                }
                // Each field is set before setChecked, so the onCheckedChanged triggered by the
                // restore sees the checkbox equal to its saved state and does not show Apply.
                if (Singleton.getInstance().filteredRating) {
                    mRatingselected = true;
                    mRatingCheckbox.setChecked(true);
                    mResetBtn.setEnabled(true);
                    mResetBtn.setTextColor(ContextCompat.getColor(this, R.color.white));
                } else {
                    mRatingCheckbox.setChecked(false);
                    mRatingselected = false;
                }
                if (Singleton.getInstance().rutoSuggest) {
                    mRutoSuggChecked = true;
                    mRutoSuggest.setChecked(true);
                    mResetBtn.setEnabled(true);
                    mResetBtn.setTextColor(ContextCompat.getColor(this, R.color.white));
                }else {
                    mRutoSuggest.setChecked(false);
                    mRutoSuggChecked = false;
                }
            }else {
                LogUtil.d(TAG, "onCreate Rest" + Singleton.getInstance().isRestSelect);
                mRutoSuggest.setEnabled(false);
                mRatingCheckbox.setEnabled(false);
                mCouponCheckBox.setEnabled(false);
            }

            couponFilterLayout.setOnClickListener(this);
            mCouponCheckBox.setOnCheckedChangeListener(this);
            customAlertsLay.setVisibility(View.VISIBLE);
            customAlertsLay_1.setVisibility(View.VISIBLE);
            // The seekbar is set up only on this path, so mSeekbarValue stays 0 for the other
            // entry and updateSeeker then keeps the saved distance.
            initializeAlertSeeker();
        } else {
            if (Singleton.getInstance().couponsAvailable.equals("1")) {
                mCouponSelected = true;
                mCouponCheckBox.setChecked(true);
                mResetBtn.setEnabled(true);
                mResetBtn.setTextColor(ContextCompat.getColor(this, R.color.white));
            } else {
                mCouponSelected = false;
                mCouponCheckBox.setChecked(false);
            }

            mFilterCall = EXTRA_FROM_AROUND_YOU;
            if (Singleton.getInstance().filteredRating) {
                mRatingselected = true;
                mRatingCheckbox.setChecked(true);
                mResetBtn.setEnabled(true);
                mResetBtn.setTextColor(ContextCompat.getColor(this, R.color.white));
            } else {
                mRatingselected = false;
                mRatingCheckbox.setChecked(false);
            }

            if (Singleton.getInstance().rutoSuggest) {
                mRutoSuggChecked = true;
                mRutoSuggest.setChecked(true);
                mResetBtn.setEnabled(true);
                mResetBtn.setTextColor(ContextCompat.getColor(this, R.color.white));
            }else {
                mRutoSuggChecked = false;
                mRutoSuggest.setChecked(false);
            }

            couponFilterLayout.setOnClickListener(this);
            mCouponCheckBox.setOnCheckedChangeListener(this);

            // On this path the rating label is rebuilt from the intent extra, replacing the text
            // set earlier from the Singleton; a missing extra shows "Rated null+".
            String rating_filter = getIntent().getStringExtra("fRating");
            mRatingTv.setText("Rated " + rating_filter + "+");
            customAlertsLay_1.setVisibility(View.GONE);
            customAlertsLay.setVisibility(View.GONE);
            fullDivider.setVisibility(View.GONE);
        }

        // Runs after initializeCategories so that each loaded category can take its initial
        // selection from mInitialCategoriesMap.
        requestCategoryList();

        // toggle the map left flag and show the apply button
        mMapLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any click shows Apply, even one that returns the flag to its starting value.
                if (mapLeftToggled == false) {
                    mapLeftToggled = true;
                }else {
                    mapLeftToggled = false;
                }
                mApplyFilter.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Restores the saved alert distance in kilometres into the seekbar and label, and installs a
     * listener that reacts only to user drags. Example: a saved 3.0 gives progress 3 and the label
     * "3.0Kms".
     */
    private void initializeAlertSeeker() {
        float currentSeekbarValue = mSharedPreferences.getFloat("Seekbar_Value", 1);
        mSeekbar.setProgress(currentSeekbarValue == 0 ? 1 : (int) currentSeekbarValue);
        mAlertDistanceText.setText(currentSeekbarValue == 0 ? "1 Kms" : currentSeekbarValue + "Kms");
        LogUtil.d(TAG, "initializeAlertSeeker Current value to set" + currentSeekbarValue);
        mSeekbar.incrementProgressBy(0);
        // The maximum of 10 caps the alert distance at 10 km; 0 is never kept, because the
        // listener moves it back to 1.
        mSeekbar.setMax(10);
        mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The programmatic setProgress(1) below calls this listener again with fromUser
                // false, so it does not loop.
                if (fromUser) {
                    mSeekbarFlag = true;
                    // Dragging to 0 stores 1, clears the change flag and snaps the thumb to 1;
                    // Apply is still shown and the label reads "1.0 Kms", because the float is
                    // concatenated.
                    mSeekbarValue = progress == 0 ? 1 : progress;
                    if (progress == 0 ) {
                        mSeekbarFlag = false;
                        LogUtil.d(TAG, "mSeekbarFlag: " + mSeekbarFlag);
                        getSeekbar(FilterActivity.this).setProgress(1);
                    }
                    updateApplyFilter();
                    getAlertDistanceText(FilterActivity.this).setText(mSeekbarValue + " Kms");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    //to import or request category data
    private void requestCategoryList() {
        // Tries the cached lists first and returns once both adapters are bound; a missing or
        // unparsable cache falls through to the connectivity check and a network request.
        LogUtil.d(TAG, "requestCategoryList");
        boolean isDownloaded =  mSharedPreferences.getBoolean("isCategoriesDownloaded", false);
        if (isDownloaded) {
            Log.d(TAG, "requestCategoryList Already Downloaded");
            Gson gson = new Gson();
            String jsonListData = mSharedPreferences.getString("category_model", "");
            Type type = new TypeToken<ArrayList<CategoryModel>>() {
            }.getType();
            // Both lists were written by onSuccessCategoryList after filtering, so both use the
            // same list type; an empty stored string leaves the list null and sends control to the
            // network path.
            mCategoryList = gson.fromJson(jsonListData, type);

            String jsonMainListData = mSharedPreferences.getString("category_new_model", "");
            mMainCategoryList = gson.fromJson(jsonMainListData, type);
            if (mCategoryList != null) {
                for (CategoryModel model : mCategoryList) {
                    //Filter active Categories
                    if (!"1".equals(model.getStatus())) {
                        continue;
                    }
                    int catid = model.getId();
                    // A category keeps its saved selection, and every other active category starts
                    // unselected. Example: a saved "1|11" gives {1:true, 11:true}, with every
                    // other active id false.
                    if (mInitialCategoriesMap.containsKey(catid)) {
                        mCategoriesMap.put(catid, mInitialCategoriesMap.get(catid));
                    } else
                        mCategoriesMap.put(catid, false);

                }
                //update the Singleton class
                Singleton.getInstance().fCategorySize = mCategoriesMap.keySet().size();
                /*Predefined SubCategories*/
                ArrayList<Integer> subCategoryId = new ArrayList<>();
                // Fixed ids shown before a main category is picked, kept in the order 1, 11, 23
                // and only when the cached entry is not itself a main category.
                subCategoryId.add(1);
                subCategoryId.add(11);
                subCategoryId.add(23);
                for (int i = 0; i < subCategoryId.size(); i++) {
                    int subCatId = subCategoryId.get(i);
                    for (int j = 0; j < mCategoryList.size(); j++) {
                        if (subCatId == mCategoryList.get(j).getId() && !mCategoryList.get(j).getIsMain())
                        definedCategory.add(mCategoryList.get(j));
                    }
                }
                /*SubCategory*/
                mFilterAdapter = new CategoryListAdapter(this,this);
                mFilterAdapter.setData(definedCategory, mCategoriesMap);
                //Bind the Adapter
                mListView.setAdapter(mFilterAdapter);

                /*Main List*/
                mMainFilterAdapter = new CategoryMainListAdapter(mMainCategoryList,this,this);
                //Bind the Adapter
                mMainListView.setAdapter(mMainFilterAdapter);
                // Returning here skips the network request even when a main list failed to parse;
                // onResume checks the main list for a null first name and requests again.
                return;
            }
            Log.d(TAG, "requestCategoryList Already Downloaded but mCategoryList is empty");
        }
        // With no connection, no request is made and no dialog is shown, so the lists stay
        // unloaded until the activity is created again.
        if(!Connectivity.isConnected(this)){
            Connectivity.showNoConnectionDialog(this);
            return;
        }
        // The request reports success through onSuccessCategoryList on this activity; the error
        // listener goes through the static accessors and shows the session dialog if onSessionExp
        // has already set the flag, else a toast.
        mCategoryListRequest = RutoManager.requestCategoryList(this,this, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                try {
                    if (getProgressDialog(FilterActivity.this) != null) {
                        getProgressDialog(FilterActivity.this).dismiss();
                        setProgressDialog(FilterActivity.this, null);
                    }
                    if (isSession(FilterActivity.this)) {
                        SessionExpired sessionExpired = new SessionExpired();
                        sessionExpired.showSessionDialog(getMsg(FilterActivity.this), FilterActivity.this);
                    } else {
                        Toast.makeText(FilterActivity.this, "Error fetching Establishment data", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The cancelable dialog opened here is what onStop later checks to decide whether a reload
        // is needed.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("Fetching Filter Data...");
        mProgressDialog.setCancelable(true);
        mProgressDialog.show();
    }

    /**
     * Makes the selection single-choice: the given id becomes true and every other key false. An
     * id not in the map leaves every category unselected.
     */
    private void updateFilterCat(int catid) {
        for (int id : mCategoriesMap.keySet()) {
            if (id != catid) {
                mCategoriesMap.put(id, false);
                continue;
            }
            if (id == catid) {
                mCategoriesMap.put(id, true);
            }
        }
        mFilterAdapter.notifyDataSetChanged();

    }

    /**
     * Called when a main category is picked; it collects every category whose main id matches and
     * swaps in a new sub-category adapter that shares mCategoriesMap, so selections survive the
     * switch.
     */
    @Override
    public void SelectSubCategory(int categoryId) {
        LogUtil.d(TAG, "SelectSubCategory");
        mSubCategory = new ArrayList<>();
        for (int i = 0; i < mCategoryList.size(); i++) {
            if (categoryId == mCategoryList.get(i).getMainId()) {
                mSubCategory.add(mCategoryList.get(i));
                LogUtil.d(TAG, "mCategoryList" + mCategoryList.get(i).getName());
            }
        }
        // The list was created just above, so this branch always runs, and an empty match shows an
        // empty list.
        if (mSubCategory != null) {
            LogUtil.d(TAG, "mSubCategory " + mSubCategory.toString());
            mFilterAdapter = new CategoryListAdapter(this,this);
            mFilterAdapter.setData(mSubCategory, mCategoriesMap);
            mListView.setAdapter(mFilterAdapter);
        }else{
            LogUtil.d(TAG, "mSubCategory is null");
        }
    }

    /**
     * Loads the saved selection into mInitialCategoriesMap. A missing key defaults to "1", so
     * category 1 starts selected, while a stored empty string yields no selection.
     */
    public void initializeCategories() {
        String str = mSharedPreferences.getString("filtered_categories", "1");
        Log.d("FilterActivity", "initializeCategories " + str);
        // The pattern is escaped because split takes a regex; "1|11" gives ["1","11"], and ""
        // gives [""], which the empty check skips.
        categoryArry = str.split("\\|");
        for (String catArry : categoryArry) {
            if (catArry.isEmpty() || catArry.equals("|")) {
                continue;
            }
            int catid = Integer.parseInt(catArry);
            mInitialCategoriesMap.put(catid, true);
        }
        // Reset is enabled only when some saved selection exists; the layout's starting state is
        // kept otherwise.
        if (!mInitialCategoriesMap.isEmpty()) {
            mResetBtn.setEnabled(true);
            mResetBtn.setTextColor(ContextCompat.getColor(this, R.color.white));
        }
    }

    /**
     * The flag is cleared after super, which schedules the finish, so the onPause that follows
     * sees false and does not start the foreground service.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        mIsPaused = false;
    }

    /**
     * The clicked category becomes the only selected one, whatever isChecked says; isChecked only
     * drives the select-all box, the change check and the Reset state below.
     */
    @Override
    public void onCategoryClicked(CategoryModel categoryModel, boolean isChecked) {
        Log.d(TAG, "onCategoryClicked" + categoryModel.getName() + " " + isChecked);
        int catid = categoryModel.getId();
        updateFilterCat(categoryModel.getId());
        if (!isChecked) {
            mSelectAllCheckbox.setChecked(isChecked);
        }
        // Category id 1 gates the coupon, rating and suggestion checkboxes. A missing id 1 counts
        // as not selected.
        if(Boolean.TRUE.equals(mCategoriesMap.get(1))){
            mCouponCheckBox.setEnabled(true);
            mRatingCheckbox.setEnabled(true);
            mRutoSuggest.setEnabled(true);
            Singleton.getInstance().isRestSelect = true;
        }else{
            mRatingCheckbox.setChecked(false);
            mRatingCheckbox.setEnabled(false);
            mCouponCheckBox.setChecked(false);
            mCouponCheckBox.setEnabled(false);
            mRutoSuggest.setEnabled(false);
            mRutoSuggest.setChecked(false);
            Singleton.getInstance().isRestSelect = false;
        }

        // Apply is needed when the clicked id is newly checked and was not selected at open, or
        // when any id's current value differs from its initial one. Example: initial {1:true},
        // click 11 → 1 becomes false, 11 true, and Apply shows.
        boolean toShowFilter = false;
        if (!mInitialCategoriesMap.containsKey(catid) && isChecked) {
            toShowFilter = true;
        } else {
            for (int id : mCategoriesMap.keySet()) {
                if (mInitialCategoriesMap.containsKey(id)) {
                    if (mInitialCategoriesMap.get(id) != mCategoriesMap.get(id)) {
                        toShowFilter = true;
                        break;
                    }
                } else if (mCategoriesMap.get(id)) {
                    toShowFilter = true;
                    break;
                }
            }
        }
        // Unlike onCheckedChanged, this check does not keep Apply visible for a toggled map-side
        // flag alone.
        if (toShowFilter ||  (mCouponSelected  != mCouponCheckBox.isChecked()) || (mRatingselected  != mRatingCheckbox.isChecked()) ||
                mRutoSuggChecked != mRutoSuggest.isChecked()) {
            LogUtil.d(TAG, "mApplyFilter_visible");
            mApplyFilter.setVisibility(View.VISIBLE);
        }else {
            if (!mSeekbarFlag) {
                mApplyFilter.setVisibility(View.GONE);
            }else {
                LogUtil.d(TAG,"mSeekbarFlag_changed");
            }
        }

        // After an uncheck, Reset stays enabled while the coupon box is checked or any category is
        // still selected; otherwise it is disabled and greyed.
        if (!isChecked) {
            if (!mCouponCheckBox.isChecked()) {
                boolean isCatSelected = false;
                for (int id : mCategoriesMap.keySet()) {
                    if (mCategoriesMap.get(id)) {
                        isCatSelected = true;
                        break;
                    }
                }
                if (!isCatSelected) {
                    mResetBtn.setEnabled(false);
                    mResetBtn.setTextColor(ContextCompat.getColor(this, R.color.pwdShowDisable));
                }else {
                    mResetBtn.setEnabled(true);
                    mResetBtn.setTextColor(ContextCompat.getColor(this, R.color.white));

                }
            } else if (!mResetBtn.isEnabled()) {
                mResetBtn.setEnabled(true);
                mResetBtn.setTextColor(ContextCompat.getColor(this, R.color.white));
            }
        } else {
            // A check always leaves Reset enabled; when it already is, the method ends early.
            if(mResetBtn.isEnabled()){
                return;
            }
            mResetBtn.setEnabled(true);
            mResetBtn.setTextColor(ContextCompat.getColor(this, R.color.white));

        }
    }

    /**
     * Runs for the rating, suggestion and coupon checkboxes, including the setChecked calls made
     * by onCreate, Reset and select-all. It repeats the category comparison, then adds the three
     * checkbox states.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        boolean toShowFilter = false;
        for (int id : mCategoriesMap.keySet()) {
            if (mInitialCategoriesMap.containsKey(id)) {
                if (mInitialCategoriesMap.get(id) != mCategoriesMap.get(id)) {
                    toShowFilter = true;
                    break;
                }
            } else if (mCategoriesMap.get(id)) {
                toShowFilter = true;
                break;
            }
        }
        if (toShowFilter  || (mCouponSelected  != mCouponCheckBox.isChecked()) || (mRatingselected  != mRatingCheckbox.isChecked() ||
                mRutoSuggChecked != mRutoSuggest.isChecked())) {
            LogUtil.d(TAG, "mApplyFilter_visible");
            mApplyFilter.setVisibility(View.VISIBLE);
        }else {
            // Apply stays visible when the seekbar or the map-side flag has changed, even if
            // nothing else differs from the state at open.
            if (!mSeekbarFlag && !mapLeftToggled) {
                mApplyFilter.setVisibility(View.GONE);
            }else {
                LogUtil.d(TAG,"mSeekbarFlag_changed");
            }
        }
        // Unchecking a box disables Reset only when no category is selected either.
        if (isChecked) {
            mResetBtn.setTextColor(ContextCompat.getColor(this, R.color.white));
            mResetBtn.setEnabled(true);
        } else {
            boolean isCatSelected = false;
            for (int id : mCategoriesMap.keySet()) {
                if (mCategoriesMap.get(id)) {
                    mResetBtn.setEnabled(true);
                    mResetBtn.setTextColor(ContextCompat.getColor(this, R.color.white));
                    isCatSelected = true;
                    break;
                }
            }
            if (!isCatSelected) {
                mResetBtn.setTextColor(ContextCompat.getColor(this, R.color.pwdShowDisable));
                mResetBtn.setEnabled(false);
            }

        }
    }

    /**
     * Dispatches close, Apply, Reset and select-all, plus the coupon and rating checkbox ids.
     */
    @Override
    public void onClick(View view) {
        Set<Integer> catKeys;
        switch (view.getId()) {
            // close the filter screen
            case R.id.close_btn:
                // Clearing the flag before finishing keeps onPause from starting the foreground
                // service.
                mIsPaused = false;
                finish();
                break;
            case R.id.apply_filter:
                // The blocking dialog covers the writes below and is dismissed just before finish.
                showDialog();
                if (mSelectAllCheckbox.isChecked()) {
                    Singleton.getInstance().selectedAll = true;
                }else {
                    Singleton.getInstance().selectedAll = false;
                }

                if (mRatingCheckbox.isChecked()) {
                    Singleton.getInstance().filteredRating = true;
                }else {
                    Singleton.getInstance().filteredRating = false;
                }

                if (mRutoSuggest.isChecked()) {
                    Singleton.getInstance().rutoSuggest = true;
                }else {
                    Singleton.getInstance().rutoSuggest = false;
                }

                if (mMapLeft.isChecked()) {
                    Singleton.getInstance().mapLeftz = "1";
                }else {
                    Singleton.getInstance().mapLeftz = "0";

                }

                if (mCouponCheckBox.isChecked()) {
                    Singleton.getInstance().couponsAvailable = "1";
                }else {
                    Singleton.getInstance().couponsAvailable = "0";
                }

                // Joins selected ids with "|" in the map's iteration order and drops the trailing
                // pipe, e.g. {1:true, 11:true, 23:false} → "1|11". With nothing selected the
                // previous string is kept, which is null on a first Apply.
                StringBuilder stringBuilder = new StringBuilder();
                catKeys = mCategoriesMap.keySet();
                Singleton.getInstance().mfilterId.clear();
                for (int id : catKeys) {
                    if (mCategoriesMap.get(id)) {
                        stringBuilder.append(id);
                        stringBuilder.append("|");
                    }
                }
                if (stringBuilder.length() > 0) {
                    mFilterCategoryStr = stringBuilder.substring(0, stringBuilder.length() - 1);
                }
                // storeCategories may replace a null string with "1" and change the Singleton
                // flags, so it must run before the result is set; updateSeeker computes
                // mAlertDistance for the extra.
                storeCategories();
                updateSeeker();
                Intent intent = getIntent();
                // The caller receives the alert distance in metres under "CUSTOM_ALERT", reusing
                // the launch intent as the result.
                intent.putExtra("CUSTOM_ALERT", mAlertDistance);
                setResult(RESULT_OK,intent);
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
                mIsPaused = false;
                finish();
                break;
            case R.id.reset_btn:
                // The three options are disabled and the restaurant flag cleared only when all
                // three were enabled.
                if(mCouponCheckBox.isEnabled() && mRatingCheckbox.isEnabled() && mRutoSuggest.isEnabled()){
                    mCouponCheckBox.setEnabled(false);
                    mRatingCheckbox.setEnabled(false);
                    mRutoSuggest.setEnabled(false);
                    Singleton.getInstance().isRestSelect = false;
                }
                // The coupon listener is removed around its uncheck so onCheckedChanged is not run
                // for it; the rating and suggestion unchecks still run it.
                mCouponCheckBox.setOnCheckedChangeListener(null);
                mCouponCheckBox.setChecked(false);
                mCouponCheckBox.setOnCheckedChangeListener(this);
                mRatingCheckbox.setChecked(false);
                mRutoSuggest.setOnCheckedChangeListener(this);
                mRutoSuggest.setChecked(false);
                mSelectAllCheckbox.setChecked(false);
                mMapLeft.setChecked(false);
                Singleton.getInstance().mapLeftz = "0";
                // Clears every category and the select-all box, then refreshes the list;
                // preferences are not touched until Apply.
                onSelectAll(false);
                Singleton.getInstance().mfilterPosition.clear();
                // Apply is shown only when a saved selection existed, since resetting with nothing
                // saved changes nothing.
                if (!mInitialCategoriesMap.isEmpty()) {
                    mApplyFilter.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.coupon_checkbox:
                mCouponCheckBox.setChecked(!mCouponCheckBox.isChecked());
                break;
            case R.id.rating_checkbox:
                mRatingCheckbox.setChecked(!mRatingCheckbox.isChecked());
                break;
            case R.id.select_all_checkbox:

                // The box has already toggled when this runs, so its checked state is the new
                // choice; select all also enables the restaurant options, while deselect all
                // disables and clears them.
                if (((CheckBox) view).isChecked()) {
                    LogUtil.d(TAG, "select_all_checkbox isChecked");
                    onSelectAll(true);
                    mApplyFilter.setVisibility(View.VISIBLE);
                    if (!mCouponCheckBox.isEnabled() && !mRatingCheckbox.isEnabled() && !mRutoSuggest.isEnabled()) {
                        mCouponCheckBox.setEnabled(true);
                        mRatingCheckbox.setEnabled(true);
                        mRutoSuggest.setEnabled(true);
                        Singleton.getInstance().isRestSelect = true;
                    }
                } else {
                    mCouponCheckBox.setEnabled(false);
                    mRatingCheckbox.setEnabled(false);
                    mCouponCheckBox.setChecked(false);
                    mRatingCheckbox.setChecked(false);
                    mRutoSuggest.setChecked(false);
                    mRutoSuggest.setEnabled(false);
                    Singleton.getInstance().isRestSelect = false;
                    LogUtil.d(TAG, "select_all_checkbox is not Checked");
                    onSelectAll(false);
                    mApplyFilter.setVisibility(View.VISIBLE);
                }


                break;
        }
    }

    /**
     * When leaving from navigation without closing, the map service is asked to run in the
     * foreground and is told whether drawing overlays is permitted; before API 23 that is always
     * reported as true.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mIsPaused) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this) ) {
                mOverlayPer = false;
            }else {
                mOverlayPer = true;
            }
                Intent intent = new Intent(this, NavigationMapService.class);
                intent.setAction("io.ruto.action.startforeground");
                intent.putExtra("overlay_per", mOverlayPer);
                startService(intent);
        }
    }

    /**
     * Asks the service to leave foreground on every resume, including the first, then repeats the
     * category load if onStop interrupted one.
     */
    @Override
    public void onResume() {
        super.onResume();
        Intent intent = new Intent(this, NavigationMapService.class);
        intent.setAction("io.ruto.action.stopforeground");
        startService(intent);
        if (mReloadCategories) {
            mReloadCategories = false;
            requestCategoryList();
        }
        if (mMainCategoryList != null) {
            LogUtil.d(TAG,"equal to null ");
            // A null name on the first main category is taken as a bad cached load, and the
            // request is repeated with errors ignored. An empty list is skipped.
            if (!mMainCategoryList.isEmpty() && mMainCategoryList.get(0).getName() == null ) {
                LogUtil.d(TAG,"didnot go well so called again");
                mCategoryListRequest = RutoManager.requestCategoryList(this,this, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
            }
        }
    }

    /**
     * Sets every category to the same value, syncs the select-all box and refreshes the
     * sub-category list. A failure, such as no adapter yet because categories never loaded, is
     * caught and shown as a connection toast.
     */
    public void onSelectAll(Boolean selectAll) {
        try {
            Set<Integer> catKeys;
            catKeys = mCategoriesMap.keySet();
            for (int id : catKeys) {
                mCategoriesMap.put(id, selectAll);
            }
            mSelectAllCheckbox.setChecked(selectAll);
            mFilterAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            LogUtil.d(TAG, "Exception: " + e);
            Toast.makeText(FilterActivity.this, "Establishment data not available. Please check your internet connection", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Only records the message and flag; the category error listener reads them through isSession
     * and getMsg to pick the session dialog over a toast.
     */
    @Override
    public void onSessionExp(String TAG, String msg) {
        mMsg = msg;
        mSession = true;
    }

    /**
     * Cancels any pending request; a dialog still showing means the load had not finished, so the
     * reload flag is set for onResume.
     */
    @Override
    public void onStop() {
        super.onStop();
        if(mCategoryListRequest != null){
            mCategoryListRequest.cancel();
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
                mReloadCategories = true;
            }
        }
    }

    /**
     * Builds both lists from the response, caches them for requestCategoryList and rebuilds both
     * adapters. A null response leaves the previous lists and adapters as they were.
     */
    @Override
    public void onSuccessCategoryList(ArrayList<CategoryModel> categoryModels) {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        if (categoryModels != null) {
            LogUtil.d(TAG, "Response: " + categoryModels);

            mCategoryList = new ArrayList<>();
            mMainCategoryList = new ArrayList<>();
            // Only status "1" entries are kept; main categories go into both lists, and
            // sub-categories only into the full list.
            for (CategoryModel model : categoryModels) {
                //Filter active Categories
                if (!"1".equals(model.getStatus())) {
                    continue;
                }
                if (model.getIsMain()) {
                    mMainCategoryList.add(model);
                }
                mCategoryList.add(model);

                int catid = model.getId();
                if (mInitialCategoriesMap.containsKey(catid)) {
                    mCategoriesMap.put(catid, mInitialCategoriesMap.get(catid));
                } else
                    mCategoriesMap.put(catid, false);

            }
            // commit writes synchronously, so the cache and its downloaded flag are on disk before
            // the adapters are rebuilt.
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putBoolean("isCategoriesDownloaded", true);
            Gson gson = new Gson();
            String str = gson.toJson(mCategoryList);
            editor.putString("category_model", str);
            str = gson.toJson(mMainCategoryList);
            editor.putString("category_new_model", str);
            editor.commit();
            // Cleared before refilling, so a repeated success does not duplicate the predefined
            // sub-categories.
            definedCategory.clear();

            /*Predefined SubCategories*/
            ArrayList<Integer> subCategoryId = new ArrayList<>();
            subCategoryId.add(1);
            subCategoryId.add(11);
            subCategoryId.add(23);
            for (int i = 0; i < subCategoryId.size(); i++) {
                int subCatId = subCategoryId.get(i);
                for (int j = 0; j < mCategoryList.size(); j++) {
                    if (subCatId == mCategoryList.get(j).getId() && !mCategoryList.get(j).getIsMain()) {
                        definedCategory.add(mCategoryList.get(j));
                    }
                }
                LogUtil.d(TAG, "subCategoryId_1: " + subCatId);
            }
            /*SubCategory*/
            mFilterAdapter = new CategoryListAdapter(this,this);
            mFilterAdapter.setData(definedCategory, mCategoriesMap);
            //Bind the Adapter
            mListView.setAdapter(mFilterAdapter);

            /*Main List*/
            mMainFilterAdapter = new CategoryMainListAdapter(mMainCategoryList,this,this);
            //Bind the Adapter
            mMainListView.setAdapter(mMainFilterAdapter);
        } else {
            LogUtil.d(TAG, "Response is null");
        }
    }

    /**
     * Non-cancelable, so the user cannot dismiss it while Apply is writing.
     */
    public void showDialog() {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("Applying Filter");
        mProgressDialog.setCancelable(false);
        mProgressDialog.getWindow().setGravity(Gravity.CENTER);
        mProgressDialog.show();
    }

    /**
     * Saves mFilterCategoryStr as the filtered_categories preference that initializeCategories
     * reads next time.
     */
    public void storeCategories() {
        SharedPreferences.Editor edit = mSharedPreferences.edit();
        // A null string means no category was selected on Apply, so category 1 becomes the
        // default, the restaurant options are enabled, and the navigation path also turns the
        // suggestion on.
        if (mFilterCategoryStr == null) {
            Log.d(TAG, "storeCategorieszzz " + mFilterCategoryStr);
            mCouponCheckBox.setEnabled(true);
            mRatingCheckbox.setEnabled(true);
            mRutoSuggest.setEnabled(true);
            Singleton.getInstance().isRestSelect = true;
            switch (mFilterCall) {
                case EXTRA_FROM_NAVIGATION:
                    mFilterCategoryStr = "1";
                    mRutoSuggest.setChecked(true);
                    Singleton.getInstance().rutoSuggest = true;
                    Toast.makeText(this, "Ruto suggested restaurants selected as default", Toast.LENGTH_LONG).show();
                    break;
                case EXTRA_FROM_AROUND_YOU:
                    mFilterCategoryStr = "1";
                    break;
            }
        }
        Log.d(TAG, "storeCategories " + mFilterCategoryStr);
        // An empty string is stored when there is no selection; initializeCategories then finds no
        // ids.
        if (mFilterCategoryStr != null && mFilterCategoryStr.length() > 0) {
            edit.putString("filtered_categories", mFilterCategoryStr);
            Log.d(TAG, "storeCategories " + mFilterCategoryStr);
        } else {
            edit.putString("filtered_categories", "");
        }
        edit.apply();
    }

    public void updateApplyFilter(){
        LogUtil.d(TAG, "mApplyFilter_visible");
        mApplyFilter.setVisibility(View.VISIBLE);
    }

    /**
     * Saves the alert distance in kilometres and derives the metre value returned on Apply.
     */
    public void updateSeeker() {
        LogUtil.d(TAG, "updateSeeker:mSeekbarValue " + mSeekbarValue);
        // A value of 0 means the user never moved the seekbar this session, so the saved value is
        // kept, with the 1 km minimum applied before being saved.
        if (mSeekbarValue == 0) {
            mSeekbarValue = mSharedPreferences.getFloat("Seekbar_Value", 1);
        }
        mSeekbarValue = mSeekbarValue == 0 ? 1 : mSeekbarValue;
        // store the seeker value in the preferences
        mSharedPreferences = this.getSharedPreferences("Roto", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = mSharedPreferences.edit();
        edit.putFloat("Seekbar_Value", mSeekbarValue);
        edit.apply();
        float alertCircleValue =  mSharedPreferences.getFloat("Seekbar_Value", 1);
        // Converts kilometres to metres and adds 100, truncating first; e.g. 3.0 → 3000 + 100 =
        // 3100 and 1.0 → 1100. Reading back right after apply returns the new value, because apply
        // updates the in-memory preferences at once.
        alertCircleValue = (long) (alertCircleValue * 1000) + 100;
        mAlertDistance = (int) alertCircleValue;
    }

    /**
     * These static accessors let the anonymous listeners above read and write the activity's
     * fields through an explicit activity reference.
     */
    public static ProgressDialog getProgressDialog(FilterActivity activity) {
        return activity.mProgressDialog;
    }

    public static ProgressDialog setProgressDialog(FilterActivity activity, ProgressDialog progressDialog) {
        activity.mProgressDialog = progressDialog;
        return progressDialog;
    }

    public static boolean isSession(FilterActivity activity) {
        return activity.mSession;
    }

    public static String getMsg(FilterActivity activity) {
        return activity.mMsg;
    }

    public static boolean isSeekbarFlag(FilterActivity activity) {
        return activity.mSeekbarFlag;
    }
    public static SeekBar getSeekbar(FilterActivity activity) {
        return activity.mSeekbar;
    }

    public static TextView getAlertDistanceText(FilterActivity activity) {
        return activity.mAlertDistanceText;
    }

    public static boolean setSeekbarFlag(FilterActivity activity,boolean seekbarFlag) {
        activity.mSeekbarFlag = seekbarFlag;
        return seekbarFlag;
    }

    public static TextView getApplyFilter(FilterActivity activity) {
        return activity.mApplyFilter;
    }
}
