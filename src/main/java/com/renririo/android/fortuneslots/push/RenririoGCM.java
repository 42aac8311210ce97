/*
 * Static helpers let Unity register or unregister the device for GCM pushes, read the registration
 * id and collect the push payload that launched the app. readLaunchNotification stores that
 * payload, and getLaunchNotification hands it out once. Messages reach Unity only through
 * sendMessage. It forwards to the object set with setReceiverName, and only while APP_ACTIVE is
 * true; at other times the message is logged and dropped.
 */
package com.renririo.android.fortuneslots.push;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.unity3d.player.UnityPlayer;

public class RenririoGCM {
    public final static String TAG = "MGCM";

    private static boolean FBLoggerPresent;
    private static boolean FBLoggerChecked;

    private static String _launchNotification;
    private static String  receiverName="";

    public static final String CRM_MESSAGE_KEY = "rawCRMMessage";
    /**
     * Gates every Unity message sent through sendMessage; the intent service also reads it to
     * choose between forwarding a push and posting a notification.
     */
    public static boolean APP_ACTIVE = false;

    /**
     * Read-once: a second call returns null until another launch intent is parsed.
     */
    public static String getLaunchNotification() {
        String toReturn = _launchNotification;
        _launchNotification = null;
        return toReturn;
    }

    public static String getRegistrationId(){
        Activity activity = UnityPlayer.currentActivity;
        GCMRegistrar.checkDevice(activity);
        GCMRegistrar.checkManifest(activity);
        return GCMRegistrar.getRegistrationId(activity);
    }

    public static boolean isRegistered() {
        Activity activity = UnityPlayer.currentActivity;
        GCMRegistrar.checkDevice(activity);
        GCMRegistrar.checkManifest(activity);
        return GCMRegistrar.isRegistered(activity);
    }

    public static void readLaunchNotification(Intent messageIntent, Context context){
        Log.v(TAG, "messageIntent: "+messageIntent);
        if(messageIntent == null)
            return;

        Bundle extras = messageIntent.getExtras();
        Log.v(TAG, "Parsing extras bundle!"+extras);
        if(extras != null){
            String rawMessage = extras.getString(CRM_MESSAGE_KEY);
            // Only a non-empty payload under rawCRMMessage is kept, and keeping one also cancels
            // all of the app's shown notifications.
            if(rawMessage != null && !rawMessage.equals("")){
                _launchNotification = rawMessage;

                //- explicitly clear notifications
                NotificationManager notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if(notifManager != null)
                    notifManager.cancelAll();
                else
                    Log.v(TAG, "Raw message not found");
            }
        } else {
            Log.v(TAG, "Extras is NULL");
        }
    }

    public static void register(String senderId){
        try {
            Log.v(TAG, "register GCM");
            Activity activity = UnityPlayer.currentActivity;
            GCMRegistrar.checkDevice(activity);
            GCMRegistrar.checkManifest(activity);
            // Several sender ids may be joined with commas; for example, "111,222" registers with
            // two senders.
            String[] senders = senderId.split(",");
            GCMRegistrar.register(activity, senders);
        } catch (Exception e){
            Log.v(TAG,"error: "+e.toString());
        }
    }

    public static void sendMessage(String gameObject, String message){
        if(APP_ACTIVE){
            try {
                // The gameObject argument is passed as the Unity method name, and the target
                // object is receiverName.
                UnityPlayer.UnitySendMessage(receiverName, gameObject, message);
            } catch(Exception e){
                Log.v(RenririoGCM.TAG, "Exception sending message", e);
            }
        } else {
            Log.v(RenririoGCM.TAG, "App not active - ignoring message in Unity");
        }
    }

    public static void setReceiverName(String name){
        receiverName = name;
    }

    public static void unregister(){
        Activity activity = UnityPlayer.currentActivity;
        GCMRegistrar.checkDevice(activity);
        GCMRegistrar.checkManifest(activity);
        GCMRegistrar.unregister(activity);
    }
}
