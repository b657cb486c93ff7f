// Stand-in for the Google Maps SDK's Marker (the SDK cannot run here): a marker kept on a GoogleMap stand-in.
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Marker {
    private final Collection<Marker> shownOn;
    private final LatLng position;
    private final String title;
    private final String snippet;
    private final float rotation;
    private final boolean flat;
    private BitmapDescriptor icon;
    private boolean infoWindowShown;

    /**
     * shownOn is the map's marker list, which remove() takes this marker out of.
     */
    public Marker(MarkerOptions options, Collection<Marker> shownOn) {
        this.shownOn = shownOn;
        position = options.position;
        title = options.title;
        snippet = options.snippet;
        icon = options.icon;
        rotation = options.rotation;
        flat = options.flat;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public float getRotation() {
        return rotation;
    }

    public boolean isFlat() {
        return flat;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void remove() {
        shownOn.remove(this);
    }
}
