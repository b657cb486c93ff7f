/*
 * Carries one push notification's data (id, title, message, link, received and expiry dates, fuel
 * text and a click flag) as public fields. Its getters and setters read and write those fields
 * directly, with no checks or parsing. Dates and expiry time stay as raw strings.
 */
package io.ruto.highwaypoint.Model;

public class PushNotificationModel {
    public String id;
    public String title;
    public String message;
    public String url;
    public String date_received;
    public String date_expiry;
    /**
     * Primitive, so it defaults to false; getPushClick and setPushClick read and write it.
     */
    public boolean PushClick;
    public String mExpiryTime;
    public String mFuel;

    /**
     * Leaves every string null and PushClick false until something sets them.
     */
    public PushNotificationModel() {}

    public String getDate_expiry() {
        return date_expiry;
    }

    public void setDate_expiry(String date_expiry) {
        this.date_expiry = date_expiry;
    }

    public String getDate_received() {
        return date_received;
    }

    public void setDate_received(String date_received) {
        this.date_received = date_received;
    }

    /**
     * Reads the mFuel field; the accessor name drops the m prefix.
     */
    public String getFuel() {
        return mFuel;
    }

    public void setFuel(String mFuel) {
        this.mFuel = mFuel;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean getPushClick() {
        return PushClick;
    }

    public void setPushClick(boolean pushClick) {
        PushClick = pushClick;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getmExpiryTime() {
        return mExpiryTime;
    }

    public void setmExpiryTime(String mExpiryTime) {
        this.mExpiryTime = mExpiryTime;
    }
}
