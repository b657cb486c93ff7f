/*
 * Handles Firebase push messages and token refreshes. onMessageReceived acts only on data messages
 * while the stored login flag is "true" and a notification_id is present. It saves pop-up text and
 * a fuel-update flag into SettingsUtils, and when all seven notification fields are present,
 * non-empty and not expired, it passes them to sendNotification. That method writes the message to
 * the local database, then posts one system notification that opens HomeActionBarActivity with the
 * URL, push id and action as extras. onNewToken saves each new token under fcm_token.
 */
package io.ruto.highwaypoint.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import io.ruto.highwaypoint.Model.PushNotificationModel;
import io.ruto.highwaypoint.R;
import io.ruto.highwaypoint.activities.HomeActionBarActivity;
import io.ruto.highwaypoint.utils.DBHandler;
import io.ruto.highwaypoint.utils.DateExpiry;
import io.ruto.highwaypoint.utils.LogUtil;
import io.ruto.highwaypoint.utils.SettingsUtils;

import java.util.HashMap;
import java.util.Map;

public class RutoFirebaseMessagingService extends FirebaseMessagingService {

    public static final String TAG = "RutoFirebaseMessagingService";
    /**
     * The channel SplashActivity creates; notifications without one are dropped from Android 8 on.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "default";
    /**
     * Assigned again on each sendNotification call and closed there once the row is written.
     */
    public DBHandler dbHandler;

    /**
     * Stores the received push message and shows a notification for it.
     */
    private void sendNotification(String messageTitle, String messageBody, String messageUrl, String messageReceived, String messageExpiry, String pushID, String expiryTime,String fuel) {

        Intent intent = new Intent(this, HomeActionBarActivity.class);
        // If HomeActionBarActivity is already in the task, the activities above it are closed and
        // it receives the new intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        dbHandler = DBHandler.getHelper(this);

        PushNotificationModel pushNotificationModel = new PushNotificationModel();

        pushNotificationModel.setTitle(messageTitle);
        pushNotificationModel.setMessage(messageBody);
        pushNotificationModel.setUrl(messageUrl);
        pushNotificationModel.setDate_received(messageReceived);
        pushNotificationModel.setDate_expiry(messageExpiry);
        pushNotificationModel.setId(pushID);
        pushNotificationModel.setmExpiryTime(expiryTime);
        pushNotificationModel.setPushClick(true);
        pushNotificationModel.setFuel(fuel);


        // Keyed on the push id: when checkPushAvailable reports the id as present, the stored row
        // is updated, otherwise a new row is inserted.
        if (dbHandler.checkPushAvailable(pushNotificationModel.getId()))
            dbHandler.updatePushNotification(pushNotificationModel);
        else
            dbHandler.insertPushMessage(pushNotificationModel);
        // Closed before the notification is built; the database write is done by this point.
        dbHandler.close();


        LogUtil.d(TAG, "NOTIFICATION_RECEIVED");
        // Extras carry the link, the push id and, under mFuel, the value passed as fuel.
        intent.putExtra("mUrl", messageUrl);
        intent.putExtra("pushID",pushID);
        intent.putExtra("mFuel",fuel);

        // Fixed request code 1000 with FLAG_ONE_SHOT; the intent can be sent only once, and
        // FLAG_UPDATE_CURRENT makes each new notification replace the extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this,1000/* request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Notification.Builder notificationBuilder =
                new Notification.Builder(this)
                        .setSmallIcon(R.drawable.ruto_app_icon)
                        .setContentTitle(messageTitle)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            notificationBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);


        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


        // A fixed id of 1 means each new notification replaces the one still shown instead of
        // stacking.
        int id=1;
        // BigTextStyle shows the whole body when the notification is expanded, not just the first
        // line.
        notificationManager.notify(id, new Notification.BigTextStyle(notificationBuilder).bigText(messageBody).build());

    }

    private void updateFcmToken(String token) {
        // Stored only in SettingsUtils under fcm_token; a later token overwrites the earlier one.
        SettingsUtils.getInstance().putValue("fcm_token", token);
    }


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        LogUtil.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            final SettingsUtils settingsUtils = SettingsUtils.getInstance();
            // A missing login value falls back to "", so logged-out users get nothing stored or
            // shown.
            if(settingsUtils.getValue("key_logged_in", "").equals("true")) {
                Map<String, String> myMap = new HashMap<>(remoteMessage.getData());
                LogUtil.d(TAG, "Message data payload: " + remoteMessage.getData());


                // The fields start as "" so the emptiness checks below fail when keys are missing;
                // notificationId needs no default because the only other path returns.
                String notificationId, title = "", message = "", url = "", receivedDate = "", expiryDate = "", action = "", expiryTime = "";
                // Data-only messages and messages that also carry a notification part are both
                // handled.
                if (!myMap.isEmpty()) {
                    if (!myMap.containsKey("notification_id"))
                        return;
                    else
                        notificationId = myMap.get("notification_id");

                    // Pop-up values are written only when all four are non-empty; otherwise
                    // nothing is written and earlier saved values remain.
                    if (myMap.containsKey("pop_up")) {
                        String mInfoPop = "",mPopUpTitle = "",mPopUpMsg = "",mPopUpAction = "";

                        if (myMap.containsKey("pop_up"))
                            mInfoPop = myMap.get("pop_up");

                        if (myMap.containsKey("pop_up_title"))
                            mPopUpTitle = myMap.get("pop_up_title");

                        if (myMap.containsKey("pop_up_msg"))
                            mPopUpMsg = myMap.get("pop_up_msg");

                        if (myMap.containsKey("pop_up_action"))
                            mPopUpAction = myMap.get("pop_up_action");

                        LogUtil.d(TAG, "Info Pop up: " + mInfoPop + mPopUpTitle + mPopUpMsg + mPopUpAction);
                        if (!mInfoPop.equals("") && !mPopUpMsg.equals("") && !mPopUpTitle.equals("") && !mPopUpAction.equals("")) {
                            LogUtil.d(TAG, "Info Pop up: " + mInfoPop + mPopUpTitle + mPopUpMsg + mPopUpAction);
                            SettingsUtils.getInstance().putServiceValues("pop_up_title", mPopUpTitle);
                            SettingsUtils.getInstance().putServiceValues("pop_up_msg", mPopUpMsg);
                            SettingsUtils.getInstance().putServiceValues("pop_up_action", mPopUpAction);
                            SettingsUtils.getInstance().putServiceValues("pop_up", mInfoPop);
                        }
                    }
                    // The key's presence alone sets the flag, whatever its value and whether or
                    // not a notification follows.
                    if(myMap.containsKey("fuel"))
                    {
                        SettingsUtils.getInstance().putServiceValues("key_fuel_update", "true");
                    }

                    // An id of "0" stops here, after any pop-up values and the fuel flag have
                    // already been saved.
                    if (notificationId != null && !notificationId.equals("0") && !myMap.isEmpty()) {
                        //Notification have valid id and data


                        if (myMap.containsKey("title") && myMap.containsKey("body") && myMap.containsKey("url") && myMap.containsKey("received_date") && myMap.containsKey("date_expiry") && myMap.containsKey("time_expiry") && myMap.containsKey("action")) {

                            //Notification have valid title, body, expiry,etc

                            title = myMap.get("title");
                            message = myMap.get("body");
                            url = myMap.get("url");
                            receivedDate = myMap.get("received_date");
                            expiryDate = myMap.get("date_expiry");
                            expiryTime = myMap.get("time_expiry");
                            action = myMap.get("action");


                        }

                        // If even one of the seven keys is missing, none is read, all stay "" and
                        // nothing is stored or shown; a message with title and body but no url is
                        // dropped this way.
                        if (!title.equals("") && !message.equals("") && !receivedDate.equals("") && !expiryDate.equals("") && !expiryTime.equals("") && !url.equals("") && !action.equals("")) {
                            //Only notify when every field has a value

                            DateExpiry dateExpiry = new DateExpiry();
                            // An expired push returns before sendNotification, so it is neither
                            // written to the database nor shown.
                            boolean isExpiry = dateExpiry.isPushExpired(expiryDate, expiryTime);
                            if (isExpiry)
                                return;

                            // action fills the fuel parameter, so it is stored as the model's fuel
                            // and sent as the mFuel extra.
                            sendNotification(title, message, url, receivedDate, expiryDate, notificationId, expiryTime,action);


                        }
                    }
                }
            }

        }


    }


    /**
     * Called when a new FCM registration token is generated.
     */
    @Override
    public void onNewToken(String token) {
        // Runs whenever Firebase issues a token, including the first one after install.
        updateFcmToken(token);
    }

}
