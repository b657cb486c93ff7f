/*
 * Holds a place name, coordinates and address. The strings default to the text "null", not a null
 * reference.
 */
package io.ruto.highwaypoint.Model;

public class PlacesModel {
    public String mPlaceName = "null";
    public double mLatitude = 0.0;
    public double mLongitude = 0.0;
    public String mAddress = "null";

    public PlacesModel() {

    }
}
