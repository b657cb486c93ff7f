/*
 * Checks that the push notification list leaves out stored messages whose expiry has passed. One
 * message is delivered through the messaging service with an expiry far ahead. A second, already
 * expired, is inserted straight into the local database. PushNotification is then opened, and only
 * the first may show.
 */
package io.ruto.highwaypoint;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.ruto.highwaypoint.Model.PushNotificationModel;
import io.ruto.highwaypoint.activities.PushNotification;
import io.ruto.highwaypoint.service.RutoFirebaseMessagingService;
import io.ruto.highwaypoint.utils.DBHandler;

/** Rules of the app's own helper classes, seen through the first-commit code that uses them. */
@RunWith(RobolectricTestRunner.class)
public class OwnRulesTest {

    private Context app;

    @Before
    public void server() throws Exception {
        // The local server is started before each test, ahead of any service or screen that calls
        // it.
        AppHost.startServer();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void storedPushThatHasSinceExpiredLeavesTheList() {
        // The logged-in flag is written, as the string "true", to the preferences file named after
        // the app before the message arrives.
        app.getSharedPreferences(app.getString(R.string.app_name), Context.MODE_PRIVATE).edit().putString("key_logged_in", "true").commit();
        // Built as a delivered message would be: the notification plus a data map carrying id,
        // title, body, link, dates and action, with an expiry far ahead so it stays current.
        Robolectric.setupService(RutoFirebaseMessagingService.class).onMessageReceived(new RemoteMessage.Builder("sender")
                .setNotification("Fuel prices", "Petrol down by Rs. 2").addData("notification_id", "12").addData("title", "Fuel prices")
                .addData("body", "Petrol down by Rs. 2").addData("url", "http://127.0.0.1/offer").addData("received_date", "2026-12-01")
                .addData("date_expiry", "2099-12-31").addData("time_expiry", "23:59:59").addData("action", "0").build());
        // kept while it was current; it has expired since
        PushNotificationModel old = new PushNotificationModel();
        // Only id, title, expiry date and expiry time are set; the rest of the model keeps its
        // defaults.
        old.setId("10");
        old.setTitle("Monsoon toll waiver");
        old.setDate_expiry("2021-06-30");
        old.setmExpiryTime("00:00:00");
        // Inserted through the database helper rather than the service, so the list has an expired
        // row to skip.
        DBHandler.getHelper(app).insertPushMessage(old);

        // Texts are collected right after launch, so the list must be filtered when the screen
        // first fills.
        String shown = AppHost.texts(AppHost.launch(PushNotification.class, new Intent(app, PushNotification.class)).get());
        assertTrue(shown, shown.contains("Fuel prices"));
        assertFalse(shown, shown.contains("Monsoon toll waiver"));
    }
}
