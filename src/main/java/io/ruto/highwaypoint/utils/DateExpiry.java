package io.ruto.highwaypoint.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Expiry of push notifications. The FCM fields date_expiry and time_expiry are read as
 * "yyyy-MM-dd" and "HH:mm:ss", the date and time formats the app already uses with its server
 * (PlanDrivePickRoute, PlanDriveTravelto) and in DBHandler's "yyyy-MM-dd HH:mm:ss" timestamps,
 * in the device's time zone.
 */
public class DateExpiry {

    public static final String TAG = "DateExpiry";

    /**
     * True once the expiry moment has passed. A missing value or one that does not parse counts as not expired,
     * so the notification is kept.
     */
    public boolean isPushExpired(String dateExpiry, String timeExpiry) {
        if (dateExpiry == null || timeExpiry == null) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        format.setLenient(false);
        try {
            Date expiry = format.parse(dateExpiry.trim() + " " + timeExpiry.trim());
            return new Date().after(expiry);
        } catch (ParseException e) {
            LogUtil.e(TAG, "isPushExpired " + dateExpiry + " " + timeExpiry + " " + e.getMessage());
            return false;
        }
    }
}
