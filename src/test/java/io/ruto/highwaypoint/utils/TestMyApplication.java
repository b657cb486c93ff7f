package io.ruto.highwaypoint.utils;

import java.io.IOException;
import java.io.UncheckedIOException;

import io.ruto.highwaypoint.AppHost;

/**
 * The test version of the app's Application, which Robolectric loads in its place (a class named
 * Test + the manifest's Application class, in the same package): before the app starts, the
 * replacement server runs and the app's base URLs point at it, since classes such as SettingsUtils
 * read them once, when the Application first loads them.
 */
public class TestMyApplication extends MyApplication {

    @Override
    public void onCreate() {
        try {
            AppHost.pointAppBeforeItStarts();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        super.onCreate();
    }
}
