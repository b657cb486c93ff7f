package io.ruto.highwaypoint;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import io.ruto.highwaypoint.activities.NavigationMap;
import io.ruto.highwaypoint.network.core.RequestManager;
import io.ruto.highwaypoint.networkmanager.RutoManager;
import io.ruto.highwaypoint.utils.DBHandler;
import io.ruto.highwaypoint.utils.MyApplication;
import io.ruto.highwaypoint.utils.SettingsUtils;
import io.ruto.highwaypoint.utils.Singleton;
import replacement.ReplacementServer;

/**
 * The host's part of a run: starts the replacement server, points the app at it, launches
 * activities under Robolectric, lets the main looper and the app's background threads run, follows
 * the activities the app itself starts, and reports what a screen shows (texts and a PNG).
 */
public class AppHost {

    public static ReplacementServer server;

    public static ReplacementServer startServer() throws IOException {
        ServerFirst.serve();
        freshProcess();
        return server;
    }

    /** A new process starts with the app's singletons unset; Robolectric keeps statics between tests. */
    public static void freshProcess() {
        SettingsUtils.sInstance = null;
        SettingsUtils.IS_SESSION = false;
        SettingsUtils.RATE_US = false;
        DBHandler.instance = null;
        RequestManager.mInstance = null;
        RutoManager.sSingleTon = null;
        Singleton.instance = new Singleton();
        MyApplication.mIsInitialized = false;
        NavigationMap.wayPoints = new java.util.ArrayList<>();
        NavigationMap.filteredWayPoints = new java.util.ArrayList<>();
        NavigationMap.restPoints = new java.util.ArrayList<>();
        // the platform starts the manifest's providers with the app; Robolectric leaves that to the host
        Robolectric.setupContentProvider(PicassoProvider.class, "io.ruto.highwaypoint.com.squareup.picasso");
        // a device's media player reads any sound file (the scanner's beep); Robolectric's must be told what it holds
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // the app's database path names the device's data directory; here it lies elsewhere
        File databases = RuntimeEnvironment.getApplication().getDatabasePath(DBHandler.DATABASE_NAME).getParentFile();
        databases.mkdirs();
        DBHandler.DB_PATH = databases.getPath() + "/";
    }

    /**
     * A user the server knows, logged in on this device: the prefs a verified login stores
     * (OtpVerificationFragment.onVerified), as `-Dstart.loggedIn=true` starts. Returns the server's user.
     */
    public static JsonObject logIn(String firstName, String lastName, String mobile) throws IOException {
        JsonObject user = startServer().store.newUser(firstName, lastName, mobile);
        android.content.Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("Roto", android.content.Context.MODE_PRIVATE).edit().putString("Id", user.get("id").getAsString()).commit();
        app.getSharedPreferences(app.getString(R.string.app_name), android.content.Context.MODE_PRIVATE).edit()
                .putString("key_logged_in", "true").putString("id", user.get("id").getAsString())
                .putString("first_name", firstName).putString("last_name", lastName).putString("mobile", mobile)
                .putString("email", "").putString("imei", user.get("token").getAsString()).putString("imei_id", "35" + mobile)
                .commit();
        return user;
    }

    public static <T extends Activity> ActivityController<T> launch(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        settle(500);
        return controller;
    }

    /** Runs the main looper over the given span of app time, giving background threads real time to answer. */
    public static void settle(long millis) {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity the app started, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The next activity the app started of this class, past any others. */
    public static Intent started(Class<? extends Activity> cls) {
        for (Intent i = nextStarted(); i != null; i = nextStarted())
            if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) return i;
        throw new AssertionError(cls.getSimpleName() + " was not started");
    }

    /** Visible texts of a screen, one per line (an empty EditText shows its hint in brackets). */
    public static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** Visible texts of a view and its children (a dialog's window, a list row), one per line. */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            CharSequence text = tv.getText();
            if (text.length() == 0 && v instanceof EditText && tv.getHint() != null) text = "[" + tv.getHint() + "]";
            if (text.length() > 0) sb.append(text.toString().trim()).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), sb);
        }
    }

    /** Draws the screen into target/screens/NAME.png. */
    public static File screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Robolectric calls this before it makes the app's Application for a test (listed in
     * META-INF/services): the server and the properties that point the app at it must be there
     * before MyApplication loads SettingsUtils, whose URL constants read the property once.
     */
    public static class ServerFirst implements TestEnvironmentLifecyclePlugin {
        @Override
        public void onSetupApplicationState() {
            try {
                serve();
            } catch (IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        }

        static void serve() throws IOException {
            if (server == null) {
                server = ReplacementServer.start(0);
                server.pointAppHere();
            }
        }
    }
}
