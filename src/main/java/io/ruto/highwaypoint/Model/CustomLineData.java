/*
 * Carries one point of a line in degrees and in radians, with the cosine and sine of its latitude
 * and a distance. The constructor stores the values as given and computes nothing, so the caller
 * must pass radians, cosine and sine that match lat and lng.
 */
package io.ruto.highwaypoint.Model;

public class CustomLineData {
    public double mLat;
    public double mLng;
    public double mLatRadians;
    public double mLngRadians;
    public double mCosLat;
    public double mSinLat;
    public double mDistance;

    public CustomLineData(double lat, double lng, double latRadians, double lngRadians, double cosLat,
                          double sinLat, double distance) {
        mLat = lat;
        mLng = lng;
        mLatRadians = latRadians;
        mLngRadians = lngRadians;
        mCosLat = cosLat;
        mSinLat = sinLat;
        mDistance = distance;
    }

    /**
     * Leaves every field at 0.0. There are no setters, so values must be written to the public
     * fields directly.
     */
    public CustomLineData() {

    }

    public double getCosLat() {
        return mCosLat;
    }

    public double getDistance() {
        return mDistance;
    }

    public double getLat() {
        return mLat;
    }

    public double getLatRadians() {
        return mLatRadians;
    }

    public double getLng() {
        return mLng;
    }

    public double getLngRadians() {
        return mLngRadians;
    }

    public double getSinLat() {
        return mSinLat;
    }
}
