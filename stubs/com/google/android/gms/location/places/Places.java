// Stand-in for the Google Places SDK's Places (its service cannot be reached here): the entry point to the place data API.
package com.google.android.gms.location.places;

public final class Places {
    public static final GeoDataApi GeoDataApi = new GeoDataApi();

    private Places() {
    }
}
