/*
 * Shows a filtered, scrollable list of nearby places. The raw place data is read as parallel
 * string lists from SettingsUtils under nearBy_* keys. initData walks those lists index by index,
 * applies the category set saved in the Roto preferences and the offer, suggestion and rating
 * flags held in Singleton, and copies each kept row into the f* and mF* lists. Those same list
 * objects are handed to AroundyouListAdapter in initViews, so later refreshes clear and refill
 * them in place and then only notify the adapter. The filter button opens FilterActivity for a
 * result, and on return initData and then updateList run again in that order.
 */
package io.ruto.highwaypoint.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.ruto.highwaypoint.R;
import io.ruto.highwaypoint.adapters.AroundyouListAdapter;
import io.ruto.highwaypoint.utils.LogUtil;
import io.ruto.highwaypoint.utils.SettingsUtils;
import io.ruto.highwaypoint.utils.Singleton;

import java.util.ArrayList;
import java.util.HashMap;

public class AroundyouList extends AppCompatActivity implements View.OnClickListener{

    public static final String TAG = "AroundyouList";
    /**
     * Request code for FilterActivity; onActivityResult reloads the list only when it sees this
     * value.
     */
    public static final int FILTER_FLAG=1001;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    public static final int PERMISSION_WExternalStorage_REQUEST_CODE = 2;


    public ImageView filterImage,searchBy;
    public Button locateAroundyouMap;
    public RecyclerView recyclerView;
    public RecyclerView.Adapter adapter;
    public RecyclerView.LayoutManager layoutManager;
    /**
     * Unfiltered parallel lists, reassigned from SettingsUtils on each initData call; index i in
     * every list describes the same place, so each must be at least as long as placeCategoryId.
     */
    public ArrayList<String> mCategoryId,rutoSugg,mRutoOffer,mPromo,mRutoCoupon,placeName, placeRate, placeAddress, categoryName;
    public ArrayList<String> placeId,placeTimings, placeLat, placeLng, placePhoto, placeCategoryId, placeCoupon;
    /**
     * Filtered parallel lists given to the adapter by reference; the code only clears and appends
     * to them and never reassigns them, so the adapter keeps seeing the current contents.
     */
    public ArrayList<String> fCategoryName=new ArrayList<>();
    public ArrayList<String> fPlaceId = new ArrayList<>();
    public ArrayList<String> fPlaceName = new ArrayList<>();
    public ArrayList<String> fPlaceRating = new ArrayList<>();
    public ArrayList<String> fPlaceAddress = new ArrayList<>();
    public ArrayList<String> fPlaceTimings=new ArrayList<String>();
    public ArrayList<String> fPlaceLat = new ArrayList<>();
    public ArrayList<String> fRutoSugg = new ArrayList<>();
    public ArrayList<String> fPlaceLng = new ArrayList<>();
    public ArrayList<String> fPlacePhoto = new ArrayList<>();
    public ArrayList<String> mFCategoryId=new ArrayList<String>();
    /**
     * Promo and cashback terms strings, passed to the adapter by value when it is constructed, so
     * a later initData that changes them does not reach an adapter that already exists.
     */
    public String mPromoTc,mCashBackTc;
    public ArrayList<String> mFRutoOffers=new ArrayList<String>();

    public ArrayList<String> mFRutoCoupon=new ArrayList<>();
    public ArrayList<String> mFPromo=new ArrayList<>();
    public TextView citynearby;
    /**
     * Minimum rating threshold as text, taken from the launching intent's fRating extra and
     * forwarded to FilterActivity; a place rating must be strictly above it to pass any rating
     * filter.
     */
    public String mRating;

    /**
     * Binds the header buttons to onClick and builds the RecyclerView with the adapter over the
     * filtered lists; it runs after initData so the terms strings it passes are already loaded.
     */
    private void initViews(){

        LogUtil.d(TAG,"initViews");

        filterImage=findViewById(R.id.filterImageList);
        searchBy=findViewById(R.id.searchBy);
        filterImage.setOnClickListener(this);
        searchBy.setOnClickListener(this);
        locateAroundyouMap=findViewById(R.id.locateAroundyouMap);
        locateAroundyouMap.setOnClickListener(this);

        recyclerView = findViewById(R.id.aroundyou_recycler_view);
        recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        layoutManager = new LinearLayoutManager(AroundyouList.this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // specify an adapter
        adapter = new AroundyouListAdapter(AroundyouList.this, fCategoryName,
                fPlaceName, fPlaceRating, fPlaceAddress, fPlaceTimings,
                fPlacePhoto, fPlaceLat, fPlaceLng, fPlaceId, mFCategoryId, mFRutoOffers,mFRutoCoupon,fRutoSugg,mFPromo,mPromoTc,mCashBackTc);
        // The adapter receives the same list instances that initData fills, which is why
        // updateList can simply call notifyDataSetChanged after a refresh.
        recyclerView.setAdapter(adapter);
        // Tap detector for list rows; this listener never claims interception, so touches still
        // reach the item views.
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            GestureDetector gestureDetector = new GestureDetector(AroundyouList.this, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });

            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                View child = rv.findChildViewUnder(e.getX(), e.getY());

                // The detector returns true only on a single tap-up, so this branch runs for taps
                // over a row and not for scrolls or flings.
                if (child != null && gestureDetector.onTouchEvent(e)) {

                    int position = rv.getChildAdapterPosition(child);
                }

                // Returning false leaves every event with the child views and with the
                // RecyclerView's own scrolling.
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }
        });
    }

    /**
     * Refreshes the list after initData has refilled the filtered lists. It reuses the existing
     * adapter when there is one, and it looks the RecyclerView up again if onPause has cleared the
     * reference.
     */
    private void updateList() {
        LogUtil.d(TAG, "updateList");
        if(adapter == null) {
            adapter = new AroundyouListAdapter(AroundyouList.this, fCategoryName,
                    fPlaceName, fPlaceRating, fPlaceAddress, fPlaceTimings,
                    fPlacePhoto, fPlaceLat, fPlaceLng, fPlaceId, mFCategoryId, mFRutoOffers, mFRutoCoupon, fRutoSugg,mFPromo,mPromoTc,mCashBackTc);
        } else {
            // The contents changed in place, so a full data-set notification is enough; the
            // adapter keeps the terms strings it was built with.
            adapter.notifyDataSetChanged();
        }

        // After returning from FilterActivity, onActivityResult runs before onResume, so the field
        // cleared by onPause is still null here and the view must be found and given a layout
        // manager again.
        if (recyclerView == null) {
            recyclerView = findViewById(R.id.aroundyou_recycler_view);
            recyclerView.setHasFixedSize(true);
            // set up the RecyclerView
            // use a linear layout manager
            layoutManager = new LinearLayoutManager(AroundyouList.this, LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
        }
        // Reattaching the adapter covers both a freshly found view and the one already bound.
        recyclerView.setAdapter(adapter);
        recyclerView.invalidate();
    }

    /**
     * True only when WRITE_EXTERNAL_STORAGE is already granted; it never prompts the user.
     */
    private boolean checkWriteExternalStoragePermission(){
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Converts each entry to an int in order and skips entries that do not parse; for example
     * ["3", "x", "7"] yields [3, 7] and logs one warning. An empty input gives an empty list.
     */
    private ArrayList<Integer> getIntegerArray(ArrayList<String> stringArray) {
        ArrayList<Integer> result = new ArrayList<Integer>();
        for (String stringValue : stringArray) {
            try {
                //Convert String to Integer, and store it into integer array list.
                result.add(Integer.parseInt(stringValue));
            } catch(NumberFormatException nfe) {
                LogUtil.w(TAG, "NumberFormatParsing failed! " + stringValue + " can not be an integer");
            }
        }
        return result;
    }

    /**
     * Rebuilds the filtered lists from the stored nearby data and the current filter state, then
     * shows a dialog when no row survives. Every kept row must have a category in the saved set.
     * Which further test applies depends on the combination of the offer, suggestion and rating
     * flags, and in most branches that test only governs rows whose category id is "1". A row with
     * another id that passes the category check drops through to the unconditional copy at the end
     * of the loop.
     */
    private void initData() {
        LogUtil.d(TAG, "initData");

        // The lists are emptied first so that repeated calls from onActivityResult do not append
        // to the previous result.
        fPlaceLat.clear();
        fPlaceLng.clear();
        fCategoryName.clear();
        fPlaceId.clear();
        fPlaceAddress.clear();
        fPlaceRating.clear();
        fPlaceName.clear();
        fPlacePhoto.clear();
        fPlaceTimings.clear();
        mFCategoryId.clear();
        mFRutoOffers.clear();
        mFRutoCoupon.clear();
        fRutoSugg.clear();
        mFPromo.clear();
        // Each key yields a list aligned by index with the others; mCategoryId and placeCategoryId
        // read the same key, and so do placeCoupon and mRutoCoupon.
        categoryName = SettingsUtils.getInstance().getListString("nearBy_shopCategory");
        placeId = SettingsUtils.getInstance().getListString("nearBy_shopId");
        rutoSugg = SettingsUtils.getInstance().getListString("nearBy_RutoSuggest");
        placeName = SettingsUtils.getInstance().getListString("nearBy_shopName");
        placeRate = SettingsUtils.getInstance().getListString("nearBy_shopRating");
        placeAddress = SettingsUtils.getInstance().getListString("nearBy_shopAddress");
        placeTimings = SettingsUtils.getInstance().getListString("nearBy_shopTiming");
         placeLat = SettingsUtils.getInstance().getListString("nearBy_latitude");
         placeLng = SettingsUtils.getInstance().getListString("nearBy_longitude");
         placePhoto = SettingsUtils.getInstance().getListString("nearBy_shopPhoto");
         placeCategoryId = SettingsUtils.getInstance().getListString("nearBy_CategoryId");
         placeCoupon = SettingsUtils.getInstance().getListString("nearBy_coupon");
         mCategoryId= SettingsUtils.getInstance().getListString("nearBy_CategoryId");
         mRutoOffer = SettingsUtils.getInstance().getListString("nearBy_rutoOffers");
         mRutoCoupon = SettingsUtils.getInstance().getListString("nearBy_coupon");
        mPromo=SettingsUtils.getInstance().getListString("nearBy_Promo");
        // Scalar terms strings, with "TC" as the fallback when nothing is stored.
        mPromoTc=SettingsUtils.getInstance().getValue("nearBy_Promo_Tc","TC");
        mCashBackTc=SettingsUtils.getInstance().getValue("nearBy_Cashback_Tc","TC");

        //for filters
        SharedPreferences sharedpref=getSharedPreferences("Roto",MODE_PRIVATE);
        // Pipe-separated set of selected category ids; when nothing is saved, the default "1"
        // selects only category 1.
        String saved_categories =sharedpref.getString("filtered_categories","1");

        HashMap<String, Boolean> updatemap = new HashMap<>();

        if (saved_categories != null) {
            // String.split drops trailing empty pieces and the isEmpty check drops leading or
            // doubled ones, so "|1||4|" becomes the keys 1 and 4.
            for (String i: saved_categories.split("\\|")) {
                if (!(i.isEmpty() || i.equals("|"))) {
                    updatemap.put(i, true);
                    LogUtil.d(TAG, "initDataupdatemap"+i );

                }
            }
        }

        // Filter flags shared through Singleton; offer is compared against "1", "0" and "", and it
        // must be non-null because equals is called on it.
        String offer=Singleton.getInstance().couponsAvailable;
        boolean rating= Singleton.getInstance().filteredRating;
        boolean ruto_Suggest=Singleton.getInstance().rutoSuggest;
        // The threshold stays 0.0 when mRating is empty or does not parse, although mRating itself
        // must be non-null. For example, "3.5" gives 3.5, while "abc" logs the exception and
        // leaves 0.0.
        float  rate= 0.0f;
        if(!mRating.equals("") && !mRating.isEmpty()) {
            try {
                rate =Float.parseFloat(mRating);
            }catch (NumberFormatException nfe){
                LogUtil.d(TAG,nfe);
            }
        }

        // One pass per stored place; get(i) on every other list assumes it is at least as long as
        // placeCategoryId.
        for (int i = 0; i < placeCategoryId.size(); i++) {
            LogUtil.d(TAG, "initData updatemap offer" + i);
            // Offers only: a category-1 row is kept when it has a non-empty ruto offer or a
            // non-empty promo.
            if(offer.equals("1") && !ruto_Suggest && !rating) {
                if (!updatemap.containsKey(placeCategoryId.get(i))) {
                    continue;
                }
                if(!mRutoOffer.get(i).equals("") && !mRutoOffer.get(i).isEmpty() ||
                        !mPromo.get(i).equals("") && !mPromo.get(i).isEmpty()) {
                LogUtil.d(TAG, "initDataList updatemap offer::" + mRutoOffer.get(i));
                    if (mCategoryId.get(i).equals("1")) {
                        fPlaceLat.add(placeLat.get(i));
                        fPlaceLng.add(placeLng.get(i));
                        fCategoryName.add(categoryName.get(i));
                        fPlaceId.add(placeId.get(i));
                        fPlaceAddress.add(placeAddress.get(i));
                        fPlaceRating.add(placeRate.get(i));
                        fPlaceName.add(placeName.get(i));
                        fPlacePhoto.add(placePhoto.get(i));
                        fPlaceTimings.add(placeTimings.get(i));
                        mFCategoryId.add(mCategoryId.get(i));
                        mFRutoOffers.add(mRutoOffer.get(i));
                        mFRutoCoupon.add(mRutoCoupon.get(i));
                        fRutoSugg.add(rutoSugg.get(i));
                        mFPromo.add(mPromo.get(i));
                    }
                }
                // This continue stops category-1 rows from also reaching the unconditional copy,
                // whereas rows with another id in the saved set are copied there whether or not
                // they carry an offer.
                if(mCategoryId.get(i).equals("1"))
                    continue;
            }

            else if(ruto_Suggest && (offer.equals("0")||offer.equals("")) && !rating){
                // Suggestions only, with offer "0" or empty: a category-1 row needs rutoSugg equal
                // to "1".
                if(!updatemap.containsKey(placeCategoryId.get(i))){
                    continue;
                }
                if(rutoSugg.get(i).equals("1")){
                    LogUtil.d(TAG, "initDataList updatemap rutoSuggested::" + rutoSugg.get(i));

                    if(mCategoryId.get(i).equals("1")) {
                        fPlaceLat.add(placeLat.get(i));
                        fPlaceLng.add(placeLng.get(i));
                        fCategoryName.add(categoryName.get(i));
                        fPlaceId.add(placeId.get(i));
                        fPlaceAddress.add(placeAddress.get(i));
                        fPlaceRating.add(placeRate.get(i));
                        fPlaceName.add(placeName.get(i));
                        fPlacePhoto.add(placePhoto.get(i));
                        fPlaceTimings.add(placeTimings.get(i));
                        mFCategoryId.add(mCategoryId.get(i));
                        mFRutoOffers.add(mRutoOffer.get(i));
                        mFRutoCoupon.add(mRutoCoupon.get(i));
                        fRutoSugg.add(rutoSugg.get(i));
                        mFPromo.add(mPromo.get(i));
                    }
                }if(mCategoryId.get(i).equals("1"))
                    continue;
            }
            else if(rating && (offer.equals("0")||offer.equals("") )&& !ruto_Suggest){
                // Rating only: an empty place rating leaves place_rating at 0.0, so that row
                // passes only if the threshold is negative.
                float place_rating=0.0f;
                String fCategoryId=placeCategoryId.get(i);
                if(!placeRate.get(i).equals("") && !placeRate.get(i).isEmpty()) {
                    try {
                        place_rating = Float.parseFloat(placeRate.get(i));
                        // The threshold is parsed again here; if the place rating fails to parse,
                        // the exception skips this line and rate keeps its earlier value.
                        rate = Float.parseFloat(mRating);
                    }catch (NumberFormatException nfe){
                        LogUtil.d(TAG,nfe);
                    }
                }
                if(!updatemap.containsKey(fCategoryId)){
                    continue;
                }

                    // The comparison is strict: with a threshold of 3.5, a place rated 4.0 is kept
                    // and one rated 3.5 is not.
                    if(place_rating>rate) {
                        LogUtil.d(TAG, "initDataList updatemap rating::" + placeRate.get(i));

                        if (mCategoryId.get(i).equals("1")) {
                            fPlaceLat.add(placeLat.get(i));
                            fPlaceLng.add(placeLng.get(i));
                            fCategoryName.add(categoryName.get(i));
                            fPlaceId.add(placeId.get(i));
                            fPlaceAddress.add(placeAddress.get(i));
                            fPlaceRating.add(placeRate.get(i));
                            fPlaceName.add(placeName.get(i));
                            fPlacePhoto.add(placePhoto.get(i));
                            fPlaceTimings.add(placeTimings.get(i));
                            mFCategoryId.add(mCategoryId.get(i));
                            mFRutoOffers.add(mRutoOffer.get(i));
                            mFRutoCoupon.add(mRutoCoupon.get(i));
                            fRutoSugg.add(rutoSugg.get(i));
                            mFPromo.add(mPromo.get(i));

                        }
                    }
                if(mCategoryId.get(i).equals("1"))
                    continue;
            }
            else if(offer.equals("1") && !ruto_Suggest && rating){
                LogUtil.d(TAG, "initDataList updatemap rating offer::" + placeRate.get(i));
                float place_rating=0.0f;
                String fCategoryId=placeCategoryId.get(i);
                if(!placeRate.get(i).equals("") && !placeRate.get(i).isEmpty()) {
                    try {
                        place_rating = Float.parseFloat(placeRate.get(i));
                        rate = Float.parseFloat(mRating);
                    }catch (NumberFormatException nfe){
                        LogUtil.d(TAG,nfe);
                    }
                }
                if(!updatemap.containsKey(fCategoryId)){
                    continue;
                }

                if(place_rating>rate && (!mRutoOffer.get(i).equals("") && !mRutoOffer.get(i).isEmpty() ||
                        !mPromo.get(i).equals("") && !mPromo.get(i).isEmpty() )) {
                    if (mCategoryId.get(i).equals("1")) {
                        fPlaceLat.add(placeLat.get(i));
                        fPlaceLng.add(placeLng.get(i));
                        fCategoryName.add(categoryName.get(i));
                        fPlaceId.add(placeId.get(i));
                        fPlaceAddress.add(placeAddress.get(i));
                        fPlaceRating.add(placeRate.get(i));
                        fPlaceName.add(placeName.get(i));
                        fPlacePhoto.add(placePhoto.get(i));
                        fPlaceTimings.add(placeTimings.get(i));
                        mFCategoryId.add(mCategoryId.get(i));
                        mFRutoOffers.add(mRutoOffer.get(i));
                        mFRutoCoupon.add(mRutoCoupon.get(i));
                        fRutoSugg.add(rutoSugg.get(i));
                        mFPromo.add(mPromo.get(i));
                    }
                }
                if(mCategoryId.get(i).equals("1"))
                    continue;
            }
                else if(offer.equals("1") && ruto_Suggest && !rating){
                    LogUtil.d(TAG, "initDataList updatemap offer suggest::" + placeRate.get(i));
                    if(!updatemap.containsKey(placeCategoryId.get(i))){
                        continue;
                    }
                    // Offers and suggestions: by operator precedence the test reads (suggested and
                    // has a ruto offer) or has a promo, and in either case the category id must be
                    // "1".
                    if((rutoSugg.get(i).equals("1") && !mRutoOffer.get(i).equals("") && !mRutoOffer.get(i).isEmpty() ||
                            !mPromo.get(i).equals("") && !mPromo.get(i).isEmpty() ) && (mCategoryId.get(i).equals("1"))) {
                        fPlaceLat.add(placeLat.get(i));
                        fPlaceLng.add(placeLng.get(i));
                        fCategoryName.add(categoryName.get(i));
                        fPlaceId.add(placeId.get(i));
                        fPlaceAddress.add(placeAddress.get(i));
                        fPlaceRating.add(placeRate.get(i));
                        fPlaceName.add(placeName.get(i));
                        fPlacePhoto.add(placePhoto.get(i));
                        fPlaceTimings.add(placeTimings.get(i));
                        mFCategoryId.add(mCategoryId.get(i));
                        mFRutoOffers.add(mRutoOffer.get(i));
                        mFRutoCoupon.add(mRutoCoupon.get(i));
                        fRutoSugg.add(rutoSugg.get(i));
                        mFPromo.add(mPromo.get(i));

                    }
                    if (mCategoryId.get(i).equals("1"))
                        continue;
                }
                else if(offer.equals("1") && ruto_Suggest && rating){
                    LogUtil.d(TAG, "initDataList updatemap offer suggest rating::" + placeName.get(i));
                    float place_rating=0.0f;
                    String fCategoryId=placeCategoryId.get(i);
                    if(!placeRate.get(i).equals("") && !placeRate.get(i).isEmpty()) {
                        try {
                            place_rating = Float.parseFloat(placeRate.get(i));
                            rate = Float.parseFloat(mRating);
                        }catch (NumberFormatException nfe){
                            LogUtil.d(TAG,nfe);
                        }
                    }
                    if(!updatemap.containsKey(fCategoryId)){
                        continue;
                    }

                    // Offers, suggestions and rating: && binds tighter than ||, so the rating
                    // threshold applies only to the promo alternative. A suggested row with a ruto
                    // offer is kept at any rating, provided its category id is "1".
                    if((rutoSugg.get(i).equals("1") && !mRutoOffer.get(i).equals("") && !mRutoOffer.get(i).isEmpty() ||
                            !mPromo.get(i).equals("") && !mPromo.get(i).isEmpty() && (place_rating>rate)) && mCategoryId.get(i).equals("1")){
                        fPlaceLat.add(placeLat.get(i));
                        fPlaceLng.add(placeLng.get(i));
                        fCategoryName.add(categoryName.get(i));
                        fPlaceId.add(placeId.get(i));
                        fPlaceAddress.add(placeAddress.get(i));
                        fPlaceRating.add(placeRate.get(i));
                        fPlaceName.add(placeName.get(i));
                        fPlacePhoto.add(placePhoto.get(i));
                        fPlaceTimings.add(placeTimings.get(i));
                        mFCategoryId.add(mCategoryId.get(i));
                        mFRutoOffers.add(mRutoOffer.get(i));
                        mFRutoCoupon.add(mRutoCoupon.get(i));
                        fRutoSugg.add(rutoSugg.get(i));
                        mFPromo.add(mPromo.get(i));


                    }
                    if(mCategoryId.get(i).equals("1"))
                        continue;
                }
                else if((offer.equals("1") ||offer.equals("0") ||offer.equals("") ) && !ruto_Suggest && !rating){
                    String fCategoryId=placeCategoryId.get(i);
                    LogUtil.d(TAG, "initData updatemap "+fCategoryId);
                    if(!updatemap.containsKey(fCategoryId)){
                        continue;
                    } }
                else if((!offer.equals("0") && !offer.equals("")) || !ruto_Suggest || !rating){
                    // any other filter combination shows nothing
                    continue;
                }
                else {
                    // Reached only when offer is "0" or empty and both the suggestion and rating
                    // flags are set, because the preceding branch skips every other remaining
                    // combination, such as an offer value other than "1", "0" or "". Category-1
                    // rows need rutoSugg "1" and a rating above the threshold.
                    LogUtil.d(TAG, "initDataList updatemap rating suggest::" + placeRate.get(i));
                    float place_rating=0.0f;
                    String fCategoryId=placeCategoryId.get(i);
                    if(!placeRate.get(i).equals("") && !placeRate.get(i).isEmpty()) {
                        try {
                            place_rating = Float.parseFloat(placeRate.get(i));
                            rate = Float.parseFloat(mRating);
                        }catch (NumberFormatException nfe){
                            LogUtil.d(TAG,nfe);
                        }
                    }
                    if(!updatemap.containsKey(fCategoryId)){
                        continue;
                    }

                    if(place_rating>rate && rutoSugg.get(i).equals("1") && mCategoryId.get(i).equals("1")){
                        LogUtil.d(TAG, "initDataList updatemap rating suggest:" + placeName.get(i));
                        fPlaceLat.add(placeLat.get(i));
                        fPlaceLng.add(placeLng.get(i));
                        fCategoryName.add(categoryName.get(i));
                        fPlaceId.add(placeId.get(i));
                        fPlaceAddress.add(placeAddress.get(i));
                        fPlaceRating.add(placeRate.get(i));
                        fPlaceName.add(placeName.get(i));
                        fPlacePhoto.add(placePhoto.get(i));
                        fPlaceTimings.add(placeTimings.get(i));
                        mFCategoryId.add(mCategoryId.get(i));
                        mFRutoOffers.add(mRutoOffer.get(i));
                        mFRutoCoupon.add(mRutoCoupon.get(i));
                        fRutoSugg.add(rutoSugg.get(i));
                        mFPromo.add(mPromo.get(i));
                    }
                    if(mCategoryId.get(i).equals("1"))
                        continue;
                }



            // Unconditional copy of row i into every filtered list, appended together so the lists
            // stay aligned by index; only rows that no branch skipped with continue arrive here.
            fPlaceLat.add(placeLat.get(i));
            fPlaceLng.add(placeLng.get(i));
            fCategoryName.add(categoryName.get(i));
            fPlaceId.add(placeId.get(i));
            fPlaceAddress.add(placeAddress.get(i));
            fPlaceRating.add(placeRate.get(i));
            fPlaceName.add(placeName.get(i));
            fPlacePhoto.add(placePhoto.get(i));
            fPlaceTimings.add(placeTimings.get(i));
            mFCategoryId.add(mCategoryId.get(i));
            mFRutoOffers.add(mRutoOffer.get(i));
            mFRutoCoupon.add(mRutoCoupon.get(i));
            fRutoSugg.add(rutoSugg.get(i));
            mFPromo.add(mPromo.get(i));

        }
        // An empty result opens a dialog, and its message depends on whether the offers flag is
        // "1".
        if(fPlaceLat.size()==0){
            if(Singleton.getInstance().couponsAvailable.equals("1")) {
                noDataDialog(getString(R.string.no_data), getString(R.string.no_offers));

            }
            else {
                noDataDialog(getString(R.string.no_data), getString(R.string.modify_filter));
            }
        }
    }

    /**
     * Shows a cancelable, untitled dialog with the given heading and message; its Ok button only
     * dismisses it.
     */
    private void noDataDialog(String heading, String msg) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.offerdialogbox);
        TextView text=dialog.findViewById(R.id.offer_msg);
        TextView no_conn=dialog.findViewById(R.id.no_conn_title);
        // Add heading
        no_conn.setText(heading);
        // Add message
        text.setText(msg);

        Button dialogButton =  dialog.findViewById(R.id.ok);
        dialogButton.setText("Ok");
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * When the system says a rationale should be shown, only a toast appears and no request is
     * made; otherwise the permission prompt is requested with the code handled in
     * onRequestPermissionsResult.
     */
    private void requestWriteExternalStoragePermission(){
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(this, "sdcard allows us to access file data. Please allow in App Settings for additional functionality.", Toast.LENGTH_LONG).show();
        } else {
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_WExternalStorage_REQUEST_CODE);
        }
    }
    /**
     * Both OK and canceled results from FilterActivity trigger a reload, and the result intent's
     * data is not read; initData rereads the saved category set and the Singleton flags, then
     * updateList redraws. Any other result code is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.d(TAG, "onActivityResult");

        switch (resultCode) {
            case RESULT_OK:
            case RESULT_CANCELED:
                switch (requestCode) {
                    case FILTER_FLAG:
                       initData();
                       updateList();
                        break;
                }
                break;
        }
    }
    @Override
    public void onClick(View view) {
        // The map button finishes this activity. The filter button passes the current threshold as
        // fRating and waits for a result, while the search button starts AroundYouSearch without
        // expecting one.
        switch (view.getId()) {
            case R.id.locateAroundyouMap:
                finish();
                break;
            case R.id.filterImageList:
                Intent intent = new Intent(AroundyouList.this, FilterActivity.class);
                intent.putExtra("fRating",mRating);
                startActivityForResult(intent,FILTER_FLAG);
                break;
            case R.id.searchBy:
                startActivity(new Intent(AroundyouList.this,AroundYouSearch.class));
                break;
            default:
                break;
        }
    }

    /**
     * SettingsUtils.init has to run before any getInstance call. mRating must be set before
     * initData, which parses it, and initData must precede initViews so that the adapter receives
     * the loaded terms strings.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        LogUtil.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.aroundyou_list);
        SettingsUtils.init(this);
        citynearby=findViewById(R.id.cityNamme);
        String cityName=SettingsUtils.getInstance().getValue("city","");
        citynearby.setText(cityName);
        mRating=getIntent().getStringExtra("fRating");
        initData();

        initViews();

    }

    @Override
    public void onPause()
    {
        super.onPause();


        // Clearing the view reference makes updateList look the RecyclerView up again when a
        // result arrives after this pause.
        recyclerView = null;
    }

    /**
     * Only the storage request code is handled; the outcome is logged on the UI thread and nothing
     * else changes.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, final int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_WExternalStorage_REQUEST_CODE:
                runOnUiThread(new Runnable() {
                    public void run() {
                        String msg;
                        // An empty grantResults array, as returned when the request is
                        // interrupted, counts as denied.
                        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            msg = "Location::Permission Granted, Now you can access ext data.";
                        } else {
                            msg = "Location::Permission Denied, You cannot access ext data.";
                        }
                        LogUtil.d(TAG, msg);
                    }
                });

                break;
        }
    }

    /**
     * Nothing is reloaded on resume; the list changes only through onActivityResult.
     */
    @Override
    public void onResume() {
        super.onResume();
        LogUtil.d(TAG, "onResume");
    }

}
