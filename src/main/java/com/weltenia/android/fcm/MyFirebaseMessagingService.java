/*
 * Turns each incoming Firebase data message into a system notification. onMessageReceived takes
 * the text from the data payload, and sendNotification builds a notification with the app name as
 * title, default sound and maximum priority, which opens SplashActivity when tapped. The id is
 * always 1, so each new message replaces the previous notification.
 */
package com.weltenia.android.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.weltenia.android.R;
import com.weltenia.android.activity.SplashActivity;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e("remote message:", remoteMessage + "hi");
        Log.e("remote message:", remoteMessage.getData() + "hi");
        if (remoteMessage.getData().get("body") != null) {
            Log.e("remote message:", remoteMessage.getData()
                    .get("body") + "hi");
            // The notification text is the value under the data key "body", else under "message".
            sendNotification(remoteMessage.getData()
                    .get("body"));
        } else {
            // If the payload has neither key, the text passed on is null.
            sendNotification(remoteMessage.getData()
                    .get("message"));
        }
    }

    private void sendNotification(String messageBody) {

        try {
            Log.e("remote message:", messageBody + "");
            Intent intent = new Intent(this, SplashActivity.class);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            // Adds the parent activities declared for SplashActivity in the manifest, so Back from
            // the opened screen follows that chain.
            stackBuilder.addParentStack(SplashActivity.class);
            stackBuilder.addNextIntent(intent);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
            // PendingIntent, whose extras are replaced by the newest intent.
            PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);


            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(getResources().getString(R.string.app_name))
                    .setContentText(messageBody)
                    .setAutoCancel(true)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setContentIntent(pendingIntent)
                    .setSound(defaultSoundUri);
            Log.e("remote message:", "Notification builder created");
            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Fixed id 1: notifying again updates the same entry instead of adding another.
            mNotificationManager.notify(1, notificationBuilder.build());
        } catch (Exception e) {
            // Any failure while building or posting is only logged, and no notification is shown.
            Log.e("remote  Exception:- ", e.toString());
        }
    }
}
