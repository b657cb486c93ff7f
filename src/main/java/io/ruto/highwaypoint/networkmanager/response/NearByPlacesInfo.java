/*
 * Holds a parsed nearby-places reply: three single strings and fourteen lists of strings, one list
 * per attribute, each a public field with a getter and setter. Every getter returns the stored
 * object itself and every setter stores the reference it is given. No list is copied, so a caller
 * that changes a returned list changes this object's data. Nothing is checked: any field stays
 * null until it is set, and a setter also accepts null.
 */
package io.ruto.highwaypoint.networkmanager.response;

import java.util.ArrayList;

/**
 * Model Object for NearByPlaces Response
 */
public class NearByPlacesInfo {

    /**
     * All fields are public, so other code may read or assign them directly as well as through the
     * accessors, and both routes hit the same field.
     */
    public String mCashbackTc;
    public String mPromoTc;
    public String mRValue;
    public ArrayList<String> mCategoryList;
    public ArrayList<String> mTimingList;
    public ArrayList<String> mPlaceNameList;
    /**
     * Latitudes and longitudes are kept as strings, so any numeric use must parse them first; a
     * malformed entry only shows up there.
     */
    public ArrayList<String> mLatitudeList;
    public ArrayList<String> mLongitudeList;
    public ArrayList<String> mPhotoList;
    /**
     * Ratings are strings too; sorting them as text would put "10" before "9".
     */
    public ArrayList<String> mRatingList;
    public ArrayList<String> mAddressList;
    public ArrayList<String> mRutoOfferList;
    public ArrayList<String> mRutoSuggestList;
    public ArrayList<String> mCategoryIdList;
    public ArrayList<String> mShopIdList;
    public ArrayList<String> mPromo;
    public ArrayList<String> mCouponList;


    public String getCashbackTc() {
        return mCashbackTc;
    }

    public void setCashbackTc(String cashbackTc) {
        mCashbackTc = cashbackTc;
    }


    /**
     * getmRValue reads mRValue, and setfRating below writes that same field; no rating list is
     * touched.
     */
    public String getmRValue() {
        return mRValue;
    }

    public void setfRating(String mRValue) {
        this.mRValue = mRValue;
    }

    public ArrayList<String> getCategoryList() {
        return mCategoryList;
    }

    /**
     * Stores the caller's list as is, so later changes to it by the caller show through
     * getCategoryList.
     */
    public void setCategoryList(ArrayList<String> categoryList) {
        mCategoryList = categoryList;
    }

    public ArrayList<String> getTimingList() {
        return mTimingList;
        
    }

    public void setTimingList(ArrayList<String> timingList) {
        mTimingList = timingList;
    }

    public ArrayList<String> getPlaceNameList() {
        return mPlaceNameList;
    }

    public void setPlaceNameList(ArrayList<String> placeNameList) {
        mPlaceNameList = placeNameList;
        
    }

    public String getPromoTc() {
        return mPromoTc;
    }

    public void setPromoTc(String promoTc) {
        this.mPromoTc = promoTc;
    }

    public ArrayList<String> getLatitudeList() {
        return mLatitudeList;
    }

    public void setLatitudeList(ArrayList<String> latitudeList) {
        mLatitudeList = latitudeList;
    }

    public ArrayList<String> getLongitudeList() {
        return mLongitudeList;
    }

    public void setLongitudeList(ArrayList<String> longitudeList) {
        mLongitudeList = longitudeList;
    }

    public ArrayList<String> getRatingList() {
        return mRatingList;
    }

    public void setRatingList(ArrayList<String> ratingList) {
        mRatingList = ratingList;
    }

    public ArrayList<String> getAddressList() {
        return mAddressList;
    }

    public void setAddressList(ArrayList<String> addressList) {
        mAddressList = addressList;
    }

    public ArrayList<String> getRutoOfferList() {
        return mRutoOfferList;
    }

    public void setRutoOfferList(ArrayList<String> rutoOfferList) {
        mRutoOfferList = rutoOfferList;
    }

    public ArrayList<String> getRutoSuggestList() {
        return mRutoSuggestList;
    }

    public void setRutoSuggestList(ArrayList<String> rutoSuggestList) {
        mRutoSuggestList = rutoSuggestList;
    }

    public ArrayList<String> getPhotoList() {
        return mPhotoList;
    }

    public void setPhotoList(ArrayList<String> photoList) {
        mPhotoList = photoList;
    }

    /**
     * This pair reads and writes mCategoryIdList; the lower-case names must be used exactly as
     * written.
     */
    public ArrayList<String> getcategoryIdList() {
        return mCategoryIdList;
    }

    public void setcategoryIdList(ArrayList<String> categoryIdList) {
        mCategoryIdList = categoryIdList;
    }
    public ArrayList<String> getShopIdList() {
        return mShopIdList;
    }

    public void setShopIdList(ArrayList<String> shopIdList) {
        mShopIdList = shopIdList;
    }

    /**
     * getPromo and setPromo hold a list, unlike mPromoTc and mCashbackTc, which are single
     * strings.
     */
    public ArrayList<String> getPromo() {
        return mPromo;
    }

    public void setPromo(ArrayList<String> promo) {
        this.mPromo = promo;
    }
    /**
     * getmCouponList and setmCouponList work on mCouponList.
     */
    public ArrayList<String> getmCouponList() {
        return mCouponList;
    }

    public void setmCouponList(ArrayList<String> mCouponList) {
        this.mCouponList = mCouponList;
    }

}
