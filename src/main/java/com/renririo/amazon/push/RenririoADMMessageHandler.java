/*
 * Receives Amazon Device Messaging callbacks as a service that Receiver points ADM broadcasts to.
 * Each incoming message carries a JSON string under the message extra; while the app is active the
 * raw JSON goes to Unity, otherwise its message field is shown as a local notification. A new
 * registration id is forwarded to Unity, registration errors are only logged, and unregistration
 * is ignored.
 */
package com.renririo.amazon.push;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.amazon.device.messaging.ADMMessageReceiver;
import com.renririo.androidunity.core.RenririoUnityActivity;
import com.renririo.android.fortuneslots.push.RenririoGCM;
import com.renririo.lib.localpush.LocalNotification;

import org.json.JSONException;
import org.json.JSONObject;

public class RenririoADMMessageHandler extends ADMMessageHandlerBase {
    private static final int REQUEST_CODE_UNITY_ACTIVITY = 1001;
    private static final int ID_NOTIFICATION = 1;

    /**
     * The system creates the service through this no-argument constructor, passing the class name
     * on to the base class.
     */
    public RenririoADMMessageHandler(){
        super(RenririoADMMessageHandler.class.getName());
    }

    public RenririoADMMessageHandler(String className) {
        super(className);
    }

    /**
     * Binds ADM broadcasts to the RenririoADMMessageHandler class, so the system starts that
     * service for each one.
     */
    public static class Receiver extends ADMMessageReceiver{
        public Receiver(){
            super(RenririoADMMessageHandler.class);
        }
    }
    @Override
    protected void onMessage(final Intent intent) {
        final Bundle extras = intent.getExtras();
        String message = extras.getString("message");

        // A message without the message extra is logged and dropped, and no notification is shown.
        if(message == null){
            Log.w(RenririoADM.TAG, "SampleADMMessageHandler:onMessage Unable to extract message data."
                    + "Make sure that msgKey and timeKey values match data elements of your JSON message");
            return;
        }
        sendNotification(message);
    }

    private void sendNotification(String message) {

        NotificationManager notificationManager =(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        final Intent intent = new Intent(this, RenririoUnityActivity.class);

        String content = "";
        try {
            // If the JSON does not parse or lacks a message field, content stays empty and the
            // local notification below is still scheduled with empty text.
            final JSONObject msgObj = new JSONObject(message);
            content = msgObj.getString("message");

            // While the app is in the foreground the raw JSON goes to Unity and no notification is
            // shown.
            if (RenririoGCM.APP_ACTIVE) {
                RenririoADM.sendMessage("AndroidOnMessage", message);
                Log.v(RenririoADM.TAG, "Message while app in focus, just send to Unity");
                return;
            } else {
                intent.putExtra("rawCRMMessage", message);
            }
        } catch (JSONException jsonException){
            jsonException.printStackTrace();
        }
        // Every message reuses the fixed ID_NOTIFICATION.
        LocalNotification.scheduleNotification(1, content, ID_NOTIFICATION);
    }

    @Override
    protected void onRegistered(String newRegistrationId) {
        Log.w(RenririoADM.TAG,"onRegistered " + newRegistrationId);
        // Forwarded through RenririoADM.sendMessage, so the id reaches Unity only while the app is
        // active.
        RenririoADM.sendMessage("AndroidOnRegistered", newRegistrationId);
    }

    @Override
    protected void onUnregistered(final String registrationId) {}

    @Override
    protected void onRegistrationError(final String error) {
        Log.w(RenririoADM.TAG,"onRegistrationError " + error);
    }
}
