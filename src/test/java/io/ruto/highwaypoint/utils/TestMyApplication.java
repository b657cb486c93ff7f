package io.ruto.highwaypoint.utils;

import io.ruto.highwaypoint.AppHost;

/**
 * The app's own MyApplication, as Robolectric creates it for a test (it takes "Test" + the manifest's
 * application name when there is one). Before the app starts, the host points the server settings at
 * the replacement server: RutoManager and SettingsUtils read them once, when MyApplication.onCreate
 * first loads them, which in a test run happens before any test's own setup.
 */
public class TestMyApplication extends MyApplication {
    @Override
    public void onCreate() {
        AppHost.pointAppAtServer();
        super.onCreate();
    }
}
