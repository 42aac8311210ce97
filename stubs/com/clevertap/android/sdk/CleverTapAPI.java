// Stand-in for the CleverTap SDK (analytics and push service) entry point. Keeps what it is given
// in public static fields that tests read: the notification handler, recorded event names and the
// payloads of viewed and processed pushes. One default instance per process.
package com.clevertap.android.sdk;

import android.content.Context;
import android.os.Bundle;

import com.clevertap.android.sdk.pushnotification.amp.CTPushAmpListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CleverTapAPI {
    public static volatile Object notificationHandler;
    public static final List<String> events = new CopyOnWriteArrayList<>();
    public static final List<Bundle> viewedPayloads = new CopyOnWriteArrayList<>();
    public static final List<Bundle> processedPayloads = new CopyOnWriteArrayList<>();
    private static CleverTapAPI defaultInstance;

    public final Context context;
    public volatile CTPushAmpListener pushAmpListener;

    private CleverTapAPI(Context context) {
        this.context = context;
    }

    public static void setNotificationHandler(Object handler) {
        notificationHandler = handler;
    }

    /** Null only when no context is given; a new application gets a new instance. */
    public static synchronized CleverTapAPI getDefaultInstance(Context context) {
        if (context == null) {
            return defaultInstance;
        }
        Context app = context.getApplicationContext();
        if (defaultInstance == null || defaultInstance.context != app) {
            defaultInstance = new CleverTapAPI(app);
        }
        return defaultInstance;
    }

    public void setCTPushAmpListener(CTPushAmpListener listener) {
        pushAmpListener = listener;
    }

    public void pushNotificationViewedEvent(Bundle extras) {
        events.add("Notification Viewed");
        viewedPayloads.add(new Bundle(extras));
    }

    public static void processPushNotification(Context context, Bundle extras) {
        processedPayloads.add(new Bundle(extras));
    }
}
