// Stand-in for the CleverTap SDK's FCM broadcast receiver (push service): records the intents it
// receives (e.g. the notification delete intents ThreadIdHandler points at it).
package com.clevertap.android.sdk.pushnotification.fcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CTFirebaseMessagingReceiver extends BroadcastReceiver {
    public static final List<Intent> received = new CopyOnWriteArrayList<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        received.add(intent);
    }
}
