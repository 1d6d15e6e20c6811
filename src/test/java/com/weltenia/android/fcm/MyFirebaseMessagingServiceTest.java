/*
 * Robolectric tests for turning push messages into a notification. The message text comes from the
 * "body" data key, or from "message" when "body" is absent. Both tests read the notification
 * posted with id 1.
 */
package com.weltenia.android.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;
import com.weltenia.android.R;
import com.weltenia.android.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    @Test
    public void pushMessageBodyBecomesOneNotificationOpeningSplash() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm").addData("body", "first").build());
        // Two messages are sent in a row to check that the second replaces the first.
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm").addData("body", "second").build());

        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only one notification remains, with id 1, showing the later body "second".
        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals("second", notification.extras.getString(Notification.EXTRA_TEXT));
        // The title is the app name, and tapping the notification opens the splash screen.
        assertEquals(service.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(SplashActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void pushMessageWithoutBodyUsesMessage() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // This message has no "body" key, so its "message" value becomes the notification text.
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm").addData("message", "news").build());

        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("news", shadowOf(manager).getNotification(1).extras.getString(Notification.EXTRA_TEXT));
    }
}
