/*
 * Adapts the push-receiver interface to the tracking code by passing each incoming message, with
 * its service as context, to the controller for recording; it always reports a count of zero and
 * returns false.
 */
package com.renririo.notificationtracking;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.renririo.fcm.PushNotificationReceiver;

public class NotificationReceiver implements PushNotificationReceiver {
    @Override
    public int getNotificationCount() {
        return 0;
    }

    @Override
    public boolean processNotification(FirebaseMessagingService service, RemoteMessage remoteMessage) {
        NotificationTrackingServiceController.notificationReceived(service, remoteMessage);
        return false;
    }

}
