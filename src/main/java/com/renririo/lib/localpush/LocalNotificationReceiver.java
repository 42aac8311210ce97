/*
 * Turns an alarm broadcast from LocalNotification into a shown notification. onReceive reads the
 * text and notifId extras and looks up the app_icon and notif_icon drawables by name. It builds a
 * tap intent that opens NovaPlatformActivity with the same notifId, makes sure the channel exists,
 * and posts the notification under notifId, so a later cancel of that id removes it.
 */
package com.renririo.lib.localpush;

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

import com.renririo.platformutils.NovaPlatformActivity;

public class LocalNotificationReceiver extends BroadcastReceiver {
    private static final String CHANNEL_ID = "fcm_fallback_notification_channel";

    /**
     * The application label is the title shown on every notification posted here.
     */
    public static String getApplicationName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.v("MLN", "onRecieve");

        try {
            String text = intent.getStringExtra("text");
            // Defaults to 0 when the extra is absent, which shares id 0 with any notification
            // scheduled as 0.
            int notifId = intent.getIntExtra("notifId", 0);

            String pkg = context.getPackageName();

            int largeIconId = context.getResources().getIdentifier("app_icon", "drawable", pkg);
            int smallIconId = context.getResources().getIdentifier("notif_icon", "drawable", pkg);

            Intent launchActivity = new Intent(context, NovaPlatformActivity.class);

            launchActivity.putExtra("notifId", notifId);
            launchActivity.setAction(Intent.ACTION_MAIN);
            // SINGLE_TOP with CLEAR_TOP reuses a running NovaPlatformActivity and hands this
            // intent to its onNewIntent instead of stacking a new instance.
            launchActivity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Using notifId as the request code keeps one tap intent per notification, so each one
            // opens the app with its own notifId extra.
            PendingIntent contentIntent = PendingIntent.getActivity(context, notifId, launchActivity, PendingIntent.FLAG_IMMUTABLE);

            // Android 8 and later drop a notification that has no channel; FCM pushes use this one too.
            NotificationManagerCompat.from(context).createNotificationChannel(new NotificationChannelCompat.Builder(
                    CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_DEFAULT).setName("General").build());
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setContentTitle(getApplicationName(context))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                    .setOngoing(false)
                    .setContentText(text)
                    .setContentIntent(contentIntent);

            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), largeIconId);

            builder.setSmallIcon(smallIconId);
            builder.setLargeIcon(bitmap);
            final Notification notification = builder.build();

            notification.defaults |= Notification.DEFAULT_SOUND;
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            // Assigning flags replaces whatever build set, leaving only alert-once and
            // auto-cancel, so a tap dismisses the notification.
            notification.flags = Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_AUTO_CANCEL;

            notificationManager.notify(notifId, notification);

            Log.v("MLN", "notify");
        }
        catch (Exception e)
        {
            // On any failure the error is logged and nothing is posted.
            Log.v("MLN", "error: " + e.toString());
            e.printStackTrace();
        }
    }
}
