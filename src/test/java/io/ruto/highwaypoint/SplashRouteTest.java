package io.ruto.highwaypoint;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.ruto.highwaypoint.activities.HomeActionBarActivity;
import io.ruto.highwaypoint.activities.IntroScreenActivity;
import io.ruto.highwaypoint.activities.SplashActivity;

@RunWith(RobolectricTestRunner.class)
public class SplashRouteTest {

    @Before
    public void server() throws Exception {
        AppHost.startServer();
    }

    private Intent routeFromSplash() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        AppHost.launch(SplashActivity.class, launcher);
        AppHost.settle(3500);
        return AppHost.nextStarted();
    }

    @Test
    public void newUserGoesToIntro() {
        assertEquals(IntroScreenActivity.class.getName(), routeFromSplash().getComponent().getClassName());
    }

    @Test
    public void loggedInUserGoesHome() {
        RuntimeEnvironment.getApplication().getSharedPreferences(RuntimeEnvironment.getApplication().getString(R.string.app_name), Context.MODE_PRIVATE)
                .edit().putString("key_logged_in", "true").commit();
        assertEquals(HomeActionBarActivity.class.getName(), routeFromSplash().getComponent().getClassName());
    }
}
