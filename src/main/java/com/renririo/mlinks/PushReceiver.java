/*
 * Extracts push payloads from intents and passes them to MLinksPlugin as JSON. handlePush accepts
 * only extras that carry a Leanplum "_lpx" value or a CleverTap "wzrk_pn" key, picks a push id,
 * and skips a payload whose id equals the last one handled. Otherwise it converts the extras with
 * Utils.convertJSON and stores the result. onReceive runs the CleverTap receiver first and then
 * the same handling.
 */
package com.renririo.mlinks;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.clevertap.android.sdk.pushnotification.CTPushNotificationReceiver;

import org.json.JSONObject;

public class PushReceiver extends CTPushNotificationReceiver {
    public static final String TAG = "MLinks_PushReceiver";
    /**
     * Only the most recent id is kept, so a repeat is caught only when no other id came in
     * between.
     */
    private static String lastHandledPushId;

    public static boolean handlePush(Intent intent) {
        if (intent == null) {
            Log.d(TAG, "PushReceiver.handlePush skipped: intent is null");
            return false;
        }

        Bundle notificationPayload = intent.getExtras();

        if (notificationPayload == null) {
            Log.d(TAG, "PushReceiver.handlePush skipped: notificationPayload is null");
            return false;
        }

        boolean isLeanplumNotification = notificationPayload.getString("_lpx") != null;
        boolean isCleverTapNotification = notificationPayload.containsKey("wzrk_pn");

        //If the payload is not from Leanplum and CleverTap, it's not supported
        if (!isLeanplumNotification && !isCleverTapNotification) {
            Log.d(TAG, "PushReceiver.handlePush skipped: payload is not Leanplum or CleverTap push");
            return false;
        }

        // wzrk_id is preferred; a Leanplum payload without it falls back to its _lpx value.
        String pushId = notificationPayload.getString("wzrk_id");

        if (pushId == null && isLeanplumNotification) {
            pushId = notificationPayload.getString("_lpx");
        }

        if (pushId != null && pushId.equals(lastHandledPushId)) {
            Log.d(TAG,"PushReceiver.handlePush skipped duplicate payload. pushId: " + pushId);
            return false;
        }

        JSONObject json = Utils.convertJSON(notificationPayload);
        if (json != null) {
            MLinksPlugin.SetPushData(json.toString());
            if (pushId != null) {
                // Stored only after a successful conversion, so a payload that failed to convert
                // can be handled again; payloads with no id are never treated as duplicates.
                lastHandledPushId = pushId;
            }
            Log.d(TAG,"PushReceiver.handlePush handled payload. pushId: " + pushId);
            return true;
        } else {
            Log.d(TAG,"PushReceiver.handlePush skipped: failed to convert payload to JSON");
            return false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        handlePush(intent);
    }
}
