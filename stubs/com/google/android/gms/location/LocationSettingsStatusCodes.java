// Stand-in for Google Play services' LocationSettingsStatusCodes (Play services cannot run here): the common codes apply.
package com.google.android.gms.location;

import com.google.android.gms.common.api.CommonStatusCodes;

public final class LocationSettingsStatusCodes extends CommonStatusCodes {
    private LocationSettingsStatusCodes() {
    }
}
