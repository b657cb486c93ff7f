// Stand-in for the Google Maps SDK's UiSettings (the SDK cannot run here): takes the map's UI switches; nothing is drawn, so none is kept.
package com.google.android.gms.maps;

public final class UiSettings {
    UiSettings() {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }
}
