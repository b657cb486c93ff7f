// Stand-in for the Facebook SDK's AppInviteDialog (invite dialog of the Facebook app, not rebuilt here).
package com.facebook.share.widget;

import android.content.pm.PackageManager;

import com.facebook.FacebookSdk;

public class AppInviteDialog {
    /** The dialog is shown by the Facebook app, so it can show only where that app is installed. */
    public static boolean canShow() {
        try {
            FacebookSdk.getApplicationContext().getPackageManager().getPackageInfo("com.facebook.katana", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
