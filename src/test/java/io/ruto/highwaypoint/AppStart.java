package io.ruto.highwaypoint;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import io.ruto.highwaypoint.activities.SplashActivity;

/**
 * The start (README): `mvn -B -q test -Dtest=AppStart` (add -Dstart.loggedIn=true for a logged-in
 * user). Starts the replacement server, launches SplashActivity as the launcher does, lets the
 * app's own code route it, and prints each screen it reaches with its texts and a PNG.
 * Not a test: surefire's default patterns leave it out of `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppHost.startServer();
        System.out.println("Replacement server at " + AppHost.server.base());
        if (Boolean.getBoolean("start.loggedIn")) {
            AppHost.logIn("Asha", "Rao", "9876543210");
        }
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        Activity activity = AppHost.launch(SplashActivity.class, intent).get();
        for (int screen = 1; activity != null && screen <= Integer.getInteger("start.screens", 3); screen++) {
            String name = screen + "-" + activity.getClass().getSimpleName();
            System.out.println("=== Screen " + name + " ===\n" + AppHost.texts(activity)
                    + "(picture: " + AppHost.screenshot(activity, name) + ")");
            AppHost.settle(4000);
            Intent next = AppHost.nextStarted();
            if (next != null && next.getComponent() == null) {
                System.out.println("(the app asks the system for " + next + ")");
                next = null;
            }
            activity = next == null ? null : AppHost.launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).get();
        }
        AppHost.server.stop();
    }
}
