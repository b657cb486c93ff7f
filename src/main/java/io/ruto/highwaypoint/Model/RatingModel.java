/*
 * Holds one rating submission for a shop: score, review text, coupon, category and shop ids, date,
 * bill image reference, shop name and rating, offer-used flag and visit type. Each value is a
 * public field whose getter and setter read and write it directly. No constructor is declared, so
 * the default one leaves every field null.
 */
package io.ruto.highwaypoint.Model;

public class RatingModel {
    public String rating;
    public String coupon;
    public String review;
    public String category_id;
    public String shop_id;
    public String date;
    public String bill_image;
    public String shop_name;
    public String shop_rating;
    /**
     * Boxed Boolean, so it starts null rather than false, and callers must handle null before
     * unboxing it.
     */
    public Boolean offerused;
    public String visittype;

    public String getBill_image() {
        return bill_image;
    }

    public void setBill_image(String bill_image) {
        this.bill_image = bill_image;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getCoupon() {
        return coupon;
    }

    public void setCoupon(String coupon) {
        this.coupon = coupon;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * isOfferused and getOfferused both return the same field unchanged, null included.
     */
    public Boolean isOfferused() {
        return offerused;
    }

    public Boolean getOfferused() {
        return offerused;
    }

    public void setOfferused(Boolean offerused) {
        this.offerused = offerused;
    }

    /**
     * The score is kept as a string; no numeric conversion or range check happens here.
     */
    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getReview() {
        return review;
    }

    public void setReview(String review) {
        this.review = review;
    }

    public String getShop_id() {
        return shop_id;
    }

    public void setShop_id(String shop_id) {
        this.shop_id = shop_id;
    }

    public String getShop_name() {
        return shop_name;
    }

    public void setShop_name(String shop_name) {
        this.shop_name = shop_name;
    }

    public String getShop_rating() {
        return shop_rating;
    }

    public void setShop_rating(String shop_rating) {
        this.shop_rating = shop_rating;
    }

    public String getVisittype() {
        return visittype;
    }

    public void setVisittype(String visittype) {
        this.visittype = visittype;
    }
}
