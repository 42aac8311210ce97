/*
 * Schedules local notifications as AlarmManager broadcasts to LocalNotificationReceiver, keyed by
 * notifId, and cancels them. scheduleNotification records each id in private SharedPreferences.
 * unscheduleAll rebuilds a PendingIntent for every recorded id, cancels those alarms, then clears
 * the record. Cancelling works because an intent for the same receiver class with the same request
 * code matches the scheduled one; extras play no part in that match, so the cancel intents carry
 * none. The static methods act on UnityPlayer.currentActivity rather than on this activity.
 */
package com.renririo.androidunity.push;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.Calendar;

/**
 * Планирование и отмена локальных нотификаций.
 * 
 * Нотификации доставляются через AlarmManager в {@code LocalNotificationReceiver}.
 */
public class LocalNotification extends UnityPlayerActivity {
	/**
	 * Set in onCreate, but the static methods here never read it.
	 */
	private static LocalNotification instance = null;
	/** Preferences that keep each scheduled id, so that unscheduleAll can cancel its alarm. */
	private static final String SCHEDULED_IDS = "com.renririo.androidunity.push.scheduled_ids";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		instance = this;
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * delay is in seconds from now. notifId is used as the PendingIntent request code, as the id
	 * the receiver posts the notification under, and as the preference key. Scheduling the same id
	 * again replaces the earlier alarm: FLAG_UPDATE_CURRENT reuses the matching PendingIntent, and
	 * AlarmManager.set replaces an alarm that has an equal one.
	 */
	public static void scheduleNotification(int delay, String text, int notifId) {
		Log.v("MLN", "schedule: " + text);
		final Activity activity = UnityPlayer.currentActivity;

		try {
			Intent notificationIntent = new Intent(activity.getApplicationContext(), LocalNotificationReceiver.class);
			notificationIntent.putExtra("icon",  getAppIcon());
			notificationIntent.putExtra("text",  text);
			notificationIntent.putExtra("notifId", notifId);

			PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, notifId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(System.currentTimeMillis());
			// Example: a delay of 60 fires one minute after this call in wall-clock time, and
			// RTC_WAKEUP wakes the device for it. A negative delay gives a past time, which
			// AlarmManager fires right away.
			cal.add(Calendar.SECOND, delay);

		    AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		    alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
		    // The id is stored as a string key with a true value. unscheduleAll reads back only
		    // the key set and parses each key with Integer.parseInt.
		    activity.getSharedPreferences(SCHEDULED_IDS, Context.MODE_PRIVATE).edit().putBoolean(String.valueOf(notifId), true).apply();
		} catch (Exception ox) {
			// Any failure, such as having no current activity, is only logged; the caller gets no
			// signal.
			Log.v("MLN", "error: " + ox.toString());
			ox.printStackTrace();
		}
	}
	
	public static void unscheduleAll() {
		Activity activity = UnityPlayer.currentActivity;

		NotificationManager nm = (NotificationManager) activity.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		// cancelAll removes every notification this app has shown, not only the ones these alarms
		// created.
		nm.cancelAll();
		
		// Only the alarm registered with request code 0 matches here. Alarms scheduled under other
		// ids are cancelled from the kept ids below.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, 0, new Intent(activity.getApplicationContext(), LocalNotificationReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
		SharedPreferences scheduledIds = activity.getSharedPreferences(SCHEDULED_IDS, Context.MODE_PRIVATE);
		// Example: recorded keys 5 and 12 cancel the alarms that scheduleNotification set with
		// notifId 5 and 12.
		for (String id : scheduledIds.getAll().keySet()) {
			alarmManager.cancel(PendingIntent.getBroadcast(activity, Integer.parseInt(id), new Intent(activity.getApplicationContext(), LocalNotificationReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		// Cleared after cancelling, so the next call starts from an empty record.
		scheduledIds.edit().clear().apply();
	}
	
	/**
	 * Cancels the notification already shown under notifId and the alarm that has not fired yet.
	 * It rebuilds a PendingIntent with the same request code so AlarmManager can match the alarm.
	 */
	public static void unscheduleNotification(int notifId) {
		Activity activity = UnityPlayer.currentActivity;

		NotificationManager nm = (NotificationManager) activity.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(notifId);
		
		PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, notifId, new Intent(activity.getApplicationContext(), LocalNotificationReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
	}

    /**
     * getIdentifier returns 0 when the package has no drawable named app_icon.
     */
    private static int getAppIcon() {
        return UnityPlayer.currentActivity.getResources().getIdentifier("app_icon", "drawable", UnityPlayer.currentActivity.getPackageName());
    }
}
