/*
 * Processes an incoming FCM RemoteMessage for a messaging service, returning a boolean, and
 * reports a notification count.
 */
package com.renririo.fcm;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public interface PushNotificationReceiver {
    int getNotificationCount();

    boolean processNotification(FirebaseMessagingService service, RemoteMessage remoteMessage);
}
