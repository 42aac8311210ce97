package com.renririo.fcm;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * One receiver of CompositeFcmService's callbacks. Implementors are created by reflection from
 * the meta-data, so they need a public no-arg constructor.
 */
public interface FcmListener {
    void onCreate(Context context);

    void onMessageReceived(FirebaseMessagingService service, RemoteMessage message);

    void onNewToken(FirebaseMessagingService service, String token);
}
