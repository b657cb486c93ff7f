// Stand-in for the Google Maps SDK's Marker (the SDK cannot run here): a marker kept on a GoogleMap stand-in.
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Marker {
    private final Collection<Marker> shownOn;
    private final LatLng position;
    private final String title;
    private final String snippet;

    /**
     * shownOn is the map's marker list, which remove() takes this marker out of.
     */
    public Marker(MarkerOptions options, Collection<Marker> shownOn) {
        this.shownOn = shownOn;
        position = options.position;
        title = options.title;
        snippet = options.snippet;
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

    public void setIcon(BitmapDescriptor icon) {
    }

    public void showInfoWindow() {
    }

    public void remove() {
        shownOn.remove(this);
    }
}
