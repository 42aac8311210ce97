/*
 * Builds and shows a notification when an alarm set by LocalNotification fires, reading the text
 * and notifId extras. Tapping it brings RenririoUnityActivity forward. notifId serves as both the
 * tap PendingIntent request code and the notification id, so different ids stay separate and a
 * repeated id replaces the earlier notification. Any exception is logged and the broadcast ends
 * without a notification.
 */
package com.renririo.androidunity.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.renririo.androidunity.core.RenririoUnityActivity;

public class LocalNotificationReceiver extends BroadcastReceiver {
	/**
	 * Same channel id as RenririoGCMIntentService, so local and push notifications share one
	 * channel.
	 */
	private static final String CHANNEL_ID = "fcm_fallback_notification_channel";

	public static String getApplicationName(Context c) {
	     return c.getApplicationInfo().loadLabel(c.getPackageManager()).toString();
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
        Log.v("MLN", "onRecieve");
        try {
			String text 	= intent.getStringExtra("text");
			// Falls back to 0 when the extra is missing.
			int notifId 	= intent.getIntExtra("notifId", 0);		
			String packName	= context.getPackageName();
			int appIcon 	= context.getResources().getIdentifier("app_icon", "drawable", packName);
			// If notif_icon is missing this is 0, the notification has no valid small icon, and
			// posting it throws; the catch below handles that.
			int notifIcon	= context.getResources().getIdentifier("notif_icon", "drawable", packName);
			
			Intent notificationIntent = new Intent(context, RenririoUnityActivity.class);
			notificationIntent.setAction(Intent.ACTION_MAIN);
			// Together these flags reuse a running RenririoUnityActivity and drop activities above
			// it, instead of starting a second copy.
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	
			NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			PendingIntent contentIntent = PendingIntent.getActivity(context, notifId, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
			
			// Android 8 and later drop a notification that has no channel; FCM pushes use this one too.
			NotificationManagerCompat.from(context).createNotificationChannel(new NotificationChannelCompat.Builder(
			        CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_DEFAULT).setName("General").build());
			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
					.setContentTitle(getApplicationName(context))
					.setStyle(new NotificationCompat.BigTextStyle().bigText(text))
					.setOngoing(false)
					.setContentText(text)
					.setContentIntent(contentIntent);
	
			// For a missing app_icon, decodeResource returns null, and the notification then has
			// no large icon.
			Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), appIcon);
			notificationBuilder.setSmallIcon(notifIcon);
			notificationBuilder.setLargeIcon(largeIcon);
			
			Notification notification = notificationBuilder.build();
			notification.defaults |= Notification.DEFAULT_SOUND;
			notification.defaults |= Notification.DEFAULT_VIBRATE;
			// Assigning flags replaces whatever the builder set. The result is removal on tap and
			// sound or vibration only on the first post.
			notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONLY_ALERT_ONCE;
	
			notificationManager.notify(notifId, notification);
			Log.v("MLN", "notify");
        } catch (Exception e) {
        	Log.v("MLN", "error: " + e.toString());
        	e.printStackTrace();
        }
	}
}
