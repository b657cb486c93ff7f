// Stand-in for the Google Maps SDK's LocationSource (the SDK cannot run here): where a map's my-location layer gets its fixes.
package com.google.android.gms.maps;

import android.location.Location;

public interface LocationSource {
    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
