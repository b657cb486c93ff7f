// Stand-in for Firebase Dynamic Links' PendingDynamicLinkData (the Dynamic Links service is not rebuilt here).
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public class PendingDynamicLinkData {
    private final Uri link;

    PendingDynamicLinkData(Uri link) {
        this.link = link;
    }

    public Uri getLink() {
        return link;
    }
}
