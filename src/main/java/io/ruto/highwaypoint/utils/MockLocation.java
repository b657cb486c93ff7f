/*
 * Detects faked positions and warns about them: one check asks whether a single Location came from
 * a mock provider, another scans the other installed apps for one that requests the mock-location
 * permission, and a third method shows a warning. Each call asks the platform afresh through the
 * Context or Activity it is given, and nothing is cached.
 */
package io.ruto.highwaypoint.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;

/**
 * Detects faked (mock provider) locations and warns the user about them.
 */
public class MockLocation {

    public static final String TAG = "MockLocation";

    /**
     * Only mockPermissionApps uses it, for the PackageManager and the app's own package name.
     */
    public Context mContext;

    public MockLocation(Context context) {
        mContext = context;
    }

    public boolean isMockLocation(Location location) {
        // A null location counts as not mocked rather than throwing.
        return location != null && location.isFromMockProvider();
    }

    /**
     * True when another installed app asks for the mock-location permission, i.e. an app that can
     * feed fake positions is present.
     */
    public boolean mockPermissionApps() {
        PackageManager pm = mContext.getPackageManager();
        for (ApplicationInfo applicationInfo : pm.getInstalledApplications(PackageManager.GET_META_DATA)) {
            // The app's own package is skipped, so its own manifest never counts as a mock app.
            if (applicationInfo.packageName.equals(mContext.getPackageName())) {
                continue;
            }
            try {
                PackageInfo packageInfo = pm.getPackageInfo(applicationInfo.packageName, PackageManager.GET_PERMISSIONS);
                // A package that requests no permissions leaves this array null.
                if (packageInfo.requestedPermissions == null) {
                    continue;
                }
                for (String permission : packageInfo.requestedPermissions) {
                    if ("android.permission.ACCESS_MOCK_LOCATION".equals(permission)) {
                        LogUtil.d(TAG, "mockPermissionApps " + applicationInfo.packageName);
                        // Stops at the first match, so only that one package is logged.
                        return true;
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                // A package removed between the listing and this lookup is logged and passed over,
                // and the scan goes on.
                LogUtil.e(TAG, "mockPermissionApps " + e.getMessage());
            }
        }
        return false;
    }

    /**
     * Warns that a fake location was detected; OK only closes the alert.
     */
    public void getFakeLocationDialog(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The dialog cannot be cancelled, so Back or a tap outside leaves it up until OK is
        // pressed.
        new AlertDialog.Builder(activity)
                .setTitle("Fake Location Detected")
                .setMessage("Your location is being faked by a mock location app. Please turn off mock locations to continue.")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
