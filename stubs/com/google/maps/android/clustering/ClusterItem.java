// Stand-in for the Maps SDK utility library's ClusterItem (its clustering cannot run here): an item with a position.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {
    LatLng getPosition();
}
