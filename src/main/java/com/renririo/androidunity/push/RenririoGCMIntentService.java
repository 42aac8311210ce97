/*
 * Handles GCM callbacks. A data message of the normal message type goes to sendNotification, which
 * parses the message extra as JSON and takes its inner message field as text. When
 * RenririoGCM.APP_ACTIVE is true, the raw JSON goes to Unity as AndroidOnMessage and nothing is
 * shown. Otherwise it posts a notification whose tap opens RenririoUnityActivity carrying the raw
 * JSON under rawCRMMessage, where RenririoGCM.readLaunchNotification finds it. Registration ids go
 * to Unity as AndroidOnRegistered; errors and unregistration are only logged.
 */
package com.renririo.androidunity.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.renririo.androidunity.core.RenririoUnityActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class RenririoGCMIntentService extends GCMBaseIntentService {

    /**
     * A fixed id, so each new push notification replaces the previous one rather than stacking.
     */
    private static final int ID_NOTIFICATION = 1;
    private static final String CHANNEL_ID = "fcm_fallback_notification_channel";
    private static final String TAG = "MGCM";
    /**
     * A constant request code with FLAG_UPDATE_CURRENT gives a single tap PendingIntent, and each
     * new push overwrites its extras.
     */
    private static final int REQUEST_CODE_UNITY_ACTIVITY = 1001; 
    
	public static String getApplicationName(Context c) {
	     return c.getApplicationInfo().loadLabel(c.getPackageManager()).toString();
	}

    private void sendNotification(Context context, Bundle notificationData) {
		NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

		// Example: a message extra of {"message":"Hi"} shows Hi as the notification text.
		String MESSAGE = notificationData.getString("message");

		Intent unityIntent = new Intent(this, RenririoUnityActivity.class);
		String messageText = "";
		try {
			// If MESSAGE is not JSON or has no message field, the JSONException is caught below.
			// The text then stays empty and APP_ACTIVE is never checked. A notification is still
			// posted, without the rawCRMMessage extra.
			messageText = new JSONObject(MESSAGE).getString("message");
			if (RenririoGCM.APP_ACTIVE) {
				// Its not required to put in intent data, and do all described below.
				// Just post message directly to Unity3d
				RenririoGCM.sendMessage("AndroidOnMessage", MESSAGE);
				Log.v(TAG, "Message while app in focus, just send to Unity");
				return;
			}
			else {
				// Must equal RenririoGCM.CRM_MESSAGE_KEY, the key readLaunchNotification reads
				// back when the app opens.
				unityIntent.putExtra("rawCRMMessage", MESSAGE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	    // If RenririoUnityActivity is already on top, it receives the intent instead of a new
	    // instance being created.
	    unityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    
        PendingIntent pendingUnityIntent = PendingIntent.getActivity(this, REQUEST_CODE_UNITY_ACTIVITY, unityIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		// Android 8 and later drop a notification that has no channel; FCM pushes use this one too.
		NotificationManagerCompat.from(this).createNotificationChannel(new NotificationChannelCompat.Builder(
		        CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_DEFAULT).setName("General").build());
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID)
				.setContentTitle(getApplicationName(context))
				.setStyle(new NotificationCompat.BigTextStyle().bigText(messageText))
				.setOngoing(false)
				.setContentText(messageText)
				.setContentIntent(pendingUnityIntent);
	
		Resources appR = getResources();
		String packName	= getPackageName();
		int appIcon 	= appR.getIdentifier("app_icon", "drawable", packName);
		int notifIcon	= context.getResources().getIdentifier("notif_icon", "drawable", packName);
		Bitmap largeIcon = BitmapFactory.decodeResource(appR, appIcon);
		
		notificationBuilder.setSmallIcon(notifIcon);
		notificationBuilder.setLargeIcon(largeIcon);
		
		Notification notification = notificationBuilder.build();
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;

		notificationManager.notify(ID_NOTIFICATION, notification);
    }

    @Override
    protected void onError(Context context, String errorId) {
        Log.v(TAG, "JAVA OnError: " + errorId);
    }
 
    @Override
    protected void onMessage(Context context, Intent data) {
        Bundle notificationData = data.getExtras();
        
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(data);

		// Among the message types, only MESSAGE_TYPE_MESSAGE leads to a notification or a Unity
		// message; send errors and deletions are only logged.
		if (!notificationData.isEmpty()) {

			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
				Log.i(TAG, "Received: GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals( messageType )");
			}
			else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
				Log.i(TAG, "Received: GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals( messageType )");
			}
			else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
				Log.i(TAG, "Received: " + notificationData.toString());

				sendNotification(context, notificationData);
			}
		}
    }

    @Override
    protected void onRegistered(Context context, String regId) {
        Log.v(TAG, "JAVA OnRegistered");
        // RenririoGCM.sendMessage drops this while APP_ACTIVE is false, so Unity never hears of a
        // registration that finishes while the app is inactive.
        RenririoGCM.sendMessage("AndroidOnRegistered", regId);
    }
 
    @Override
    protected void onUnregistered(Context context, String regId) {
        Log.v(TAG, "JAVA OnUnregistered");
    }

}
