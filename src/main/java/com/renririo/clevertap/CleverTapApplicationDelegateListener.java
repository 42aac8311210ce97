/*
 * Sets up CleverTap when the application starts and renders notifications from its Push
 * Amplification payloads. onCreate installs the push template handler and lifecycle callbacks
 * synchronously. It then initializes the Unity API and registers this object as the push-amp
 * listener on a background thread, so payloads reach it only after that thread has run. A payload
 * with the customization key goes to the custom renderer; any other payload is rebuilt as an FCM
 * RemoteMessage and passed to CleverTap's FCM handler.
 */
package com.renririo.clevertap;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.clevertap.android.pushtemplates.PushTemplateNotificationHandler;
import com.clevertap.android.sdk.ActivityLifecycleCallback;
import com.clevertap.android.sdk.CleverTapAPI;
import com.clevertap.android.sdk.pushnotification.amp.CTPushAmpListener;
import com.clevertap.android.sdk.pushnotification.fcm.CTFcmMessageHandler;
import com.clevertap.unity.CleverTapUnityAPI;
import com.google.firebase.messaging.RemoteMessage;
import com.renririo.fcm.CleverTapFcmListener;
import com.renririo.platformutils.ApplicationDelegateListener;

import java.util.HashMap;
import java.util.Map;

public class CleverTapApplicationDelegateListener
        implements ApplicationDelegateListener, CTPushAmpListener {

    private static final String TAG = "CleverTapAppDelegate";
    private final CTFcmMessageHandler messageHandler = new CTFcmMessageHandler();
    /**
     * Set in onCreate. The payload handler gets its context from this field and stops if the field
     * is still null.
     */
    private Application application;

    @Override
    public void onCreate(Application app) {
        application = app;

        CleverTapAPI.setNotificationHandler(new PushTemplateNotificationHandler());

        ActivityLifecycleCallback.register(app);

        // Initialization runs on a separate thread and any failure is only logged, so app startup
        // continues even if CleverTap cannot initialize.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    CleverTapUnityAPI.initialize(app);

                    CleverTapAPI cleverTapAPI =
                            CleverTapAPI.getDefaultInstance(app.getApplicationContext());

                    if (cleverTapAPI != null) {
                        cleverTapAPI.setCTPushAmpListener(
                                CleverTapApplicationDelegateListener.this);
                    } else {
                        Log.w(TAG, "CleverTap default instance is null after async init");
                    }
                } catch (Exception e) {
                    Log.e(TAG, "CleverTap async initialization failed", e);
                }
            }
        }, "clevertap-init").start();
    }

    @Override public void onConfigurationChanged(Application app, Configuration newConfig) {}
    @Override public void onTerminate(Application app) {}

    @Override public void onPushAmpPayloadReceived(Bundle extras) {
        if (application == null) {
            Log.w(TAG, "Application is null in onPushAmpPayloadReceived");
            return;
        }

        Context context = application.getApplicationContext();
        if (context == null) {
            Log.d(TAG, "Context is null in onPushAmpPayloadReceived");
            return;
        }

        Log.d(TAG, "Received AMP push payload: " + extras);

        if (extras.containsKey("renririo_customization")) {
            CleverTapFcmListener.createRenririoCustomizedNotification(context, extras);
            return;
        }

        try {
            Map<String, String> data = new HashMap<>();
            // Each non-null extra is copied as its toString text, because RemoteMessage data holds
            // only strings. Null values are left out.
            for (String key : extras.keySet()) {
                Object value = extras.get(key);

                if (value != null) {
                    data.put(key, value.toString());
                }
            }

            // A missing sender or message id gets a default: a fixed FCM sender address, or the
            // current time in milliseconds as text.
            String from = data.containsKey("from") ? data.get("from") : "0@fcm.googleapis.com";

            RemoteMessage.Builder builder = new RemoteMessage.Builder(from);
            builder.setMessageId(data.containsKey("google.message_id") 
                ? data.get("google.message_id")
                : String.valueOf(System.currentTimeMillis())
            );
            builder.setData(data);

            RemoteMessage remoteMessage = builder.build();

            // A false result is only logged, and the payload is not tried again.
            boolean handled = messageHandler.createNotification(context, remoteMessage);

            if (!handled) {
                Log.w(TAG, "CleverTap did not handle AMP notification");
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to process AMP push payload", e);
        }
    }
}
