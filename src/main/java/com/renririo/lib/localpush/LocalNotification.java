/*
 * Schedules and cancels local notifications from Unity through AlarmManager. scheduleNotification
 * sets an RTC_WAKEUP alarm whose broadcast carries the icon, text and id to
 * LocalNotificationReceiver, uses the id as the PendingIntent request code, and records the id in
 * private preferences. unscheduleNotification cancels one id's shown notification and its alarm.
 * unscheduleAll cancels all shown notifications, then the alarm for each recorded id, and clears
 * the record. readLaunchNotification keeps the notifId of a launch intent for getNotificationId.
 */
package com.renririo.lib.localpush;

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

public class LocalNotification extends UnityPlayerActivity {

    private static LocalNotification instance = null;

    /**
     * Last notifId read from a launch intent: 0 when the extras lack the key, unchanged when the
     * intent has no extras.
     */
    private static int notificationId = 0;

    /** Preferences that keep each scheduled id, so that unscheduleAll can cancel its alarm. */
    private static final String SCHEDULED_IDS = "com.renririo.lib.localpush.scheduled_ids";

    /**
     * Looks the drawable up by name at run time; getIdentifier gives 0 if no app_icon resource
     * exists.
     */
    private static int getAppIcon()
    {
        return UnityPlayer.currentActivity.getResources().getIdentifier("app_icon", "drawable", UnityPlayer.currentActivity.getPackageName());
    }
    public static int getNotificationId()
    {
        return notificationId;
    }

    public static void readLaunchNotification(Intent intent)
    {
        if (intent != null) {
            Bundle data = intent.getExtras();
            if (data != null) {
                notificationId = data.getInt("notifId", 0);
            }
        }
        else
        {
            Log.v("MLN", "readLaunchNotification: null");
        }
    }

    public static void scheduleNotification(int delaySec, String text, int id)
    {
        Log.v("MLN", "schedule: " + text + " notifId: " + id);

        Activity unityCurrentActivity = UnityPlayer.currentActivity;
        try
        {
            Context context = unityCurrentActivity.getApplicationContext();
            Intent intent = new Intent(context, LocalNotificationReceiver.class);
            intent.putExtra("icon", getAppIcon());
            intent.putExtra("text", text);
            intent.putExtra("notifId", id);

            // The same id gives the same PendingIntent, so scheduling an id again updates its
            // extras and replaces its earlier alarm instead of adding a second one.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(unityCurrentActivity, id, intent,  PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            // The fire time is now plus delaySec, so 3600 fires in an hour; a zero or negative
            // delay is already past and fires at once.
            calendar.add(Calendar.SECOND, delaySec);

            AlarmManager alarmManager = (AlarmManager) unityCurrentActivity.getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
            // The id is recorded only after the alarm is set, so unscheduleAll can find it; an
            // exception above skips the record.
            context.getSharedPreferences(SCHEDULED_IDS, Context.MODE_PRIVATE).edit().putBoolean(String.valueOf(id), true).apply();
        }
        catch (Exception e)
        {
            // Failures, such as a null current activity, are logged and swallowed, so callers see
            // no error.
            Log.v("MLN", "error: " + e.toString());
            e.printStackTrace();
        }
    }

    public static void unscheduleNotification(int id)
    {
        Activity unityCurrentActivity = UnityPlayer.currentActivity;

        Context context = unityCurrentActivity.getApplicationContext();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);

        Intent notificationIntent = new Intent(context, LocalNotificationReceiver.class);
        // No extras are needed, because PendingIntent matching ignores extras; the component and
        // the request code id are enough to find the scheduled one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(unityCurrentActivity, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarmManager = (AlarmManager) unityCurrentActivity.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    public static void unscheduleAll()
    {
        Activity unityCurrentActivity = UnityPlayer.currentActivity;
        Context context = unityCurrentActivity.getApplicationContext();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();

        // Request code 0 matches only the alarm scheduled with id 0, and the other ids' alarms are
        // cancelled from the kept ids; cancelAll above covers shown notifications only.
        Intent notificationIntent = new Intent(context, LocalNotificationReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(unityCurrentActivity, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarmManager = (AlarmManager) unityCurrentActivity.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        SharedPreferences scheduledIds = context.getSharedPreferences(SCHEDULED_IDS, Context.MODE_PRIVATE);
        // Keys are ids stored as strings, so parseInt restores the request code; for example, key
        // "7" cancels the alarm of id 7.
        for (String id : scheduledIds.getAll().keySet()) {
            alarmManager.cancel(PendingIntent.getBroadcast(unityCurrentActivity, Integer.parseInt(id), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        // The record is cleared only after every recorded id has been cancelled.
        scheduledIds.edit().clear().apply();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LocalNotification.instance = this;
        super.onCreate(savedInstanceState);
    }
}
