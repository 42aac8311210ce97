/*
 * Forwards every received message, with its service, to NotificationTrackingServiceController;
 * create and token callbacks do nothing.
 */
package com.renririo.fcm;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.renririo.notificationtracking.NotificationTrackingServiceController;

public class NotificationFcmListener implements FcmListener {

    private static final String TAG = "NotificationFcmListener";

    @Override
    public void onCreate(Context context) {

    }

    @Override
    public void onMessageReceived(FirebaseMessagingService service, RemoteMessage message) {
        // No filtering: every message is passed on, whatever its content or origin.
        NotificationTrackingServiceController.notificationReceived(service, message);
    }

    @Override
    public void onNewToken(FirebaseMessagingService service, String token) {

    }

}
