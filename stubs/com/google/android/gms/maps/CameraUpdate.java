// Stand-in for the Google Maps SDK's CameraUpdate (the SDK cannot run here): a camera move to apply to a GoogleMap stand-in.
package com.google.android.gms.maps;

import android.content.res.Resources;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final CameraPosition position;
    private final LatLngBounds bounds;
    private final int width;
    private final int height;
    private final int padding;

    CameraUpdate(CameraPosition position, LatLngBounds bounds, int width, int height, int padding) {
        this.position = position;
        this.bounds = bounds;
        this.width = width;
        this.height = height;
        this.padding = padding;
    }

    /**
     * The camera this update leads to. For bounds it is the box centre, north up, with the
     * largest zoom (at most 21) at which the box fits the given pixels less the padding on each
     * side, on Web Mercator tiles of 256 dp.
     */
    CameraPosition resolve() {
        if (position != null) {
            return position;
        }
        LatLng sw = bounds.southwest;
        LatLng ne = bounds.northeast;
        double lngSpan = ne.longitude - sw.longitude;
        if (lngSpan < 0) {
            lngSpan += 360.0;
        }
        double latSpan = mercatorY(ne.latitude) - mercatorY(sw.latitude);
        double tile = 256.0 * Resources.getSystem().getDisplayMetrics().density;
        double zoomX = log2((width - 2.0 * padding) / tile * 360.0 / lngSpan);
        double zoomY = log2((height - 2.0 * padding) / tile * 2.0 * Math.PI / latSpan);
        float zoom = (float) Math.min(21.0, Math.min(zoomX, zoomY));
        return new CameraPosition(bounds.getCenter(), zoom, 0f, 0f);
    }

    private static double mercatorY(double latitude) {
        return Math.log(Math.tan(Math.PI / 4.0 + Math.toRadians(latitude) / 2.0));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2.0);
    }
}
