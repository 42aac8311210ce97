/*
 * Passes a message's data map to HelpshiftUnity.handlePush only when its "origin" entry marks it
 * as coming from Helpshift; every other message, and the create and token callbacks, are ignored.
 */
package com.renririo.fcm;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.helpshift.unityproxy.HelpshiftUnity;

import java.util.Map;

public class HelpshiftFcmListener implements FcmListener {

    private static final String TAG = "HelpshiftFcmListener";

    @Override
    public void onCreate(Context context) {

    }

    @Override
    public void onMessageReceived(FirebaseMessagingService service, RemoteMessage message) {
        Context context = service.getApplicationContext();
        Map<String, String> input = message.getData();
        String origin = input.get("origin");
        // A missing origin is ignored, and the comparison is case-sensitive, so "Helpshift" does
        // not match.
        if (origin != null && origin.equals("helpshift")) {
            HelpshiftUnity.handlePush(context, input);
        }
    }

    @Override
    public void onNewToken(FirebaseMessagingService service, String token) {

    }

}
