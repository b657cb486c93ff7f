/*
 * Supplies a fixed LatLng, built once in the constructor, so the maps clustering utility can place
 * and group this item.
 */
package io.ruto.highwaypoint.Model;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

public class WayPointMarker implements ClusterItem {
    public final LatLng mPosition;

    public WayPointMarker(double lat, double lng) {
        mPosition = new LatLng(lat, lng);
    }

    @Override
    public LatLng getPosition() {
        return mPosition;
    }
}
