/*
 * Groups push notifications into threads by a tag carried in the message extras, and keeps one
 * summary notification per tag in step with its members on Android N and above. HandleCreate marks
 * the builder with the tag, attaches a delete broadcast to the given receiver class that carries
 * the same tag, then checks the group. HandleCancel recognises that broadcast, and HandleOpen and
 * MessageDeleted check the group again after a member goes away. checkSummaryForTag counts the
 * active members and summaries for the tag, cancels a summary left with no members, or posts a new
 * inbox-style summary when members exist without one.
 */
package com.renririo;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import java.util.Random;

public class ThreadIdHandler {
    private final static String ACTION_KEY = "threadIdAction";
    private final static String DELETE_ACTION = "delete";
    private final static String GROUP_ID_KEY = "notificationGroup";
    private final static String CT_CHANNEL_ID_KEY = "wzrk_cid";
    private final static String FALLBACK_CHANNEL_ID = "fcm_fallback_notification_channel";
    private final static String LOG_TAG = "[CleverTap]/ThreadId";

    /**
     * Returns true only on Android N or later when the intent's extras carry the delete action
     * written by HandleCreate; null extras, a missing action or any other value give false, and
     * the context is not used.
     */
    public static boolean HandleCancel(@NonNull Context context, Intent intent) {
        if (!supportedByAndroidVersion()) {
            Log.i(LOG_TAG, "HandleCancel: not supported");
            return false;
        }

        Log.i(LOG_TAG, "HandleCancel");

        Bundle extras = intent.getExtras();
        if (extras != null) {
            String action = extras.getString(ACTION_KEY);
            if (DELETE_ACTION.equals(action)) {
                Log.i(LOG_TAG, "delete action found");
                return true;
            }
        }

        return false;
    }

    public static void HandleCreate(
            @NonNull NotificationCompat.Builder builder,
            @NonNull Context context, @NonNull Bundle extras, @NonNull Class receiverClass, int iconResId) {
        if (!supportedByAndroidVersion()) {
            Log.i(LOG_TAG, "HandleCreate: not supported");
            return;
        }

        // The value is cast, so a non-String stored under the group key throws ClassCastException;
        // a missing key gives null and the notification is left ungrouped.
        final String tag = (String) extras.get(GROUP_ID_KEY);
        Log.i(LOG_TAG, "HandleCreate: Firebase message received1: tag=" + tag);

        if (tag != null) {
            Log.i(LOG_TAG, "Set tag: " + tag);
            builder.setGroup(tag);

            final Intent i = new Intent(context, receiverClass);
            i.putExtra(ACTION_KEY, DELETE_ACTION);
            i.putExtra(GROUP_ID_KEY, tag);
            // A random request code keeps each delete PendingIntent separate, because intents that
            // differ only in extras count as equal and would otherwise share one PendingIntent
            // whose extras FLAG_UPDATE_CURRENT overwrites; FLAG_IMMUTABLE is required for apps
            // targeting Android 12 and later.
            PendingIntent deletePendingIntent = PendingIntent.getBroadcast(context, new Random().nextInt(), i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            builder.setDeleteIntent(deletePendingIntent);

            // The builder has not been posted yet, so the counts cover only notifications already
            // showing: the first message of a thread gets no summary, the second one finds one
            // member and none summary and creates it.
            checkSummaryForTag(context, tag, extras, iconResId);
        }
    }

    public static void HandleOpen(@NonNull Context context, @NonNull Intent intent) {
        if (!supportedByAndroidVersion()) {
            Log.i(LOG_TAG, "HandleOpen: not supported");
            return;
        }

        Bundle extras = intent.getExtras();
        if (extras != null) {
            String tag = (String) extras.get(GROUP_ID_KEY);
            Log.i(LOG_TAG, "HandleOpen: tag=" + tag);
            if (tag != null) {
                // Without extras this call can only cancel an orphaned summary; creating one needs
                // extras for the channel, so it never happens from here.
                checkSummaryForTag(context, tag, null, 0);
            }
        }
    }

    public static void MessageDeleted(@NonNull Context context, @NonNull Bundle extras) {
        if (!supportedByAndroidVersion()) {
            Log.i(LOG_TAG, "MessageDeleted: not supported");
            return;
        }

        Log.i(LOG_TAG, "MessageDeleted: " + extras);

        final String tag = (String) extras.get(GROUP_ID_KEY);
        if (tag != null) {
            checkSummaryForTag(context, tag, extras, 0);
        }
    }

    /**
     * Decides from the live notification list alone, keeping no state between calls, so it gives
     * the same answer however often it is called for a tag.
     */
    private static void checkSummaryForTag(@NonNull Context context, @NonNull String tag, Bundle extras, int iconResId) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns only this app's posted notifications; the first loop only logs them.
        StatusBarNotification[] statusBarNotifications = notificationManager.getActiveNotifications();
        Log.i(LOG_TAG, String.format("notificationCount=%d", statusBarNotifications.length));
        for (int i = 0; i < statusBarNotifications.length; i++) {
            StatusBarNotification sbn = statusBarNotifications[i];
            Log.i(LOG_TAG, String.format("notification[%d]: id=%d, isGroup=%b, group=%s", i, sbn.getId(), sbn.isGroup(), sbn.getGroupKey()));
        }

        // summaryId stays -1 until a summary is found; with several summaries for one tag, the
        // last one seen wins and only that one is cancelled.
        int notificationCount = 0, summaryCount = 0, summaryId = -1;

        for (int i = 0; i < statusBarNotifications.length; i++) {
            StatusBarNotification sbn = statusBarNotifications[i];

            Notification notification = sbn.getNotification();
            // Notifications with no group return null here and never match, so ungrouped
            // notifications are ignored.
            if (tag.equals(notification.getGroup())) {
                if ((notification.flags & Notification.FLAG_GROUP_SUMMARY) != 0) {
                    summaryCount++;
                    summaryId = sbn.getId();
                } else {
                    notificationCount++;
                }
            }
        }

        Log.i(LOG_TAG, String.format("tag=%s, summCount=%d, summId=%d, notCount=%d", tag, summaryCount, summaryId, notificationCount));

        // Example: one summary and zero members for the tag means the thread was emptied, so the
        // summary is cancelled.
        if ((summaryCount > 0) && (notificationCount == 0)) {
            Log.i(LOG_TAG, "delete summary");
            notificationManager.cancel(summaryId);
        } else if ((summaryCount == 0) && (notificationCount > 0) && (extras != null)) {
            // The id is not stored; later calls find the summary again by its group and
            // FLAG_GROUP_SUMMARY, not by id.
            final int id = new Random().nextInt();
            Log.i(LOG_TAG, "create summary with id = " + id);

            // An icon id of 0 falls back to the application's own icon.
            Notification summary = createNotificationCompatBuilder(context, extras, statusBarNotifications, tag)
                    .setSmallIcon(iconResId != 0
                            ? iconResId
                            : context.getApplicationInfo().icon)
                    .setStyle(new NotificationCompat.InboxStyle())
                    .setGroup(tag)
                    .setGroupSummary(true)
                    .build();
            notificationManager.notify(id, summary);
        }
    }

    private static NotificationCompat.Builder createNotificationCompatBuilder(
            @NonNull Context context,
            @NonNull Bundle extras,
            @NonNull StatusBarNotification[] statusBarNotifications,
            @NonNull String tag) {
        NotificationCompat.Builder builder;
        // From Android O a channel id is required, so it is resolved only there; older versions
        // use the builder without a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final String channelId = resolveChannelId(context, extras, statusBarNotifications, tag);
            builder = new NotificationCompat.Builder(context, channelId);
        } else {
            builder = new NotificationCompat.Builder(context);
        }
        return builder;
    }

    /**
     * Creates the fallback channel named General with default importance only when it is absent;
     * below Android O, or with no manager, it does nothing.
     */
    private static void ensureFallbackChannelExists(@NonNull Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }

        NotificationChannel existingChannel =
                notificationManager.getNotificationChannel(FALLBACK_CHANNEL_ID);
        if (existingChannel != null) {
            return;
        }

        notificationManager.createNotificationChannel(
                new NotificationChannel(
                        FALLBACK_CHANNEL_ID,
                        "General",
                        NotificationManager.IMPORTANCE_DEFAULT
                )
        );
    }

    // Channel from the push payload first, then from a live notification of the same group, else the fallback channel
    private static String resolveChannelId(
            @NonNull Context context,
            Bundle extras,
            StatusBarNotification[] statusBarNotifications,
            @NonNull String tag) {
        if (extras != null) {
            final String channelIdFromPush = extras.getString(CT_CHANNEL_ID_KEY);
            // A blank channel id in the payload counts as missing and moves on to the next source.
            if (channelIdFromPush != null && !channelIdFromPush.trim().isEmpty()) {
                return channelIdFromPush;
            }
        }

        if (statusBarNotifications != null) {
            for (StatusBarNotification sbn : statusBarNotifications) {
                Notification notification = sbn.getNotification();
                if (notification == null) {
                    continue;
                }
                // The version check is repeated because getChannelId exists only from Android O;
                // the first member of the same group with a non-blank channel decides.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && tag.equals(notification.getGroup())) {
                    String existingChannelId = notification.getChannelId();
                    if (existingChannelId != null && !existingChannelId.trim().isEmpty()) {
                        return existingChannelId;
                    }
                }
            }
        }

        ensureFallbackChannelExists(context);
        return FALLBACK_CHANNEL_ID;
    }

    /**
     * Android N is API 24; each public entry point returns early when this is false.
     */
    private static boolean supportedByAndroidVersion() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }
}
