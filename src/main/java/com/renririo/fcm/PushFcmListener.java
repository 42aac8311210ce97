/*
 * Bridges FCM events to callbacks set through the static setters. Received messages become JSON
 * strings for the message proxy and are dropped while no proxy is set. Tokens are cached in a
 * static field, so a token proxy registered after the token arrived still receives the latest one.
 * The proxies and token are static, so all instances share them.
 */
package com.renririo.fcm;

import android.content.Context;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.renririo.platformutils.MessageReceivedProxy;
import com.renririo.platformutils.TokenReceivedProxy;

import org.json.JSONException;
import org.json.JSONObject;

public class PushFcmListener implements FcmListener {

    private static final String TAG = "PushFcmListener";

    private static MessageReceivedProxy messageReceivedProxy;

    private static TokenReceivedProxy tokenReceivedProxy;

    /**
     * Last token seen, replayed to each token proxy when it is registered.
     */
    private static String cachedToken;

    // region private

    private String convertMessageToJson(RemoteMessage remoteMessage) {
        // JSONObject.put with a null value removes the key, so a message without a "to" address
        // has no "to" field. On JSONException the fields added so far are still returned.
        JSONObject jsonMessage = new JSONObject();

        try {
            jsonMessage.put("from", remoteMessage.getFrom());
            jsonMessage.put("to", remoteMessage.getTo());

            jsonMessage.put("collapse_key", remoteMessage.getCollapseKey());
            jsonMessage.put("message_id", remoteMessage.getMessageId());
            jsonMessage.put("message_type", remoteMessage.getMessageType());
            jsonMessage.put("sent_time", remoteMessage.getSentTime());

            jsonMessage.put("data", new JSONObject(remoteMessage.getData()));

        } catch (JSONException e) {
            Log.i(TAG, String.format(
                    "Failed to create JSON from remote message due to error: '%s'", e.getMessage()));
        }

        return jsonMessage.toString();
    }

    private static void notifyTokenListener() {
        // Both are needed: before a proxy exists the token is only cached, and with no token yet a
        // new proxy is not called.
        if (tokenReceivedProxy != null && cachedToken != null) {
            tokenReceivedProxy.Invoke(cachedToken);
        }
    }

    // endregion

    // region public

    public static void setPushCallback(MessageReceivedProxy proxy) {
        // A null proxy keeps the previous one; the same holds in setPushTokenCallback.
        if (proxy == null) {
            Log.d(TAG, "setPushCallback - Invalid proxy parameter is provided.");
            return;
        }

        messageReceivedProxy = proxy;
    }

    public static void setPushTokenCallback(TokenReceivedProxy proxy) {
        if (proxy == null) {
            Log.d(TAG, "setPushTokenCallback - Invalid proxy parameter is provided.");
            return;
        }

        tokenReceivedProxy = proxy;
        // Replays an already cached token at once, so registration order relative to onNewToken
        // does not matter.
        notifyTokenListener();
    }

    // endregion

    @Override
    public void onCreate(Context context) {

    }

    @Override
    public void onMessageReceived(FirebaseMessagingService service, RemoteMessage message) {
        // Messages received before a proxy is set are not stored and are never delivered.
        if (messageReceivedProxy == null) {
            return;
        }

        String jsonMessage = convertMessageToJson(message);

        messageReceivedProxy.Invoke(jsonMessage);
    }

    @Override
    public void onNewToken(FirebaseMessagingService service, String token) {
        // Cached before notifying, so a proxy set later still gets this token.
        cachedToken = token;
        notifyTokenListener();
    }

}
