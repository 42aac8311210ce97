/*
 * Turns an FCM data message into a string Bundle and routes it: a payload with
 * RENRIRIO_CUSTOMIZATION_KEY gets a notification assembled by the static helpers here, and
 * anything else goes to CTFcmMessageHandler followed by CleverTapAPI.processPushNotification. The
 * custom path resolves title, text, id, launch intent, picture and icon, then builds the
 * notification, applies badge, group, NotificationCustomizationManager and ThreadIdHandler, posts
 * it, and only then reports a viewed event to CleverTap. The static helpers share one static
 * BitmapDownloader. New tokens are passed to the same CTFcmMessageHandler instance.
 */
package com.renririo.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.clevertap.android.sdk.CleverTapAPI;
import com.clevertap.android.sdk.pushnotification.fcm.CTFcmMessageHandler;
import com.clevertap.android.sdk.pushnotification.fcm.CTFirebaseMessagingReceiver;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.renririo.BitmapDownloader;
import com.renririo.NotificationCustomizationManager;
import com.renririo.ThreadIdHandler;

import java.util.Map;
import java.util.Random;

/**
 * Handles FCM pushes for CleverTap. A payload carrying RENRIRIO_CUSTOMIZATION_KEY gets a notification
 * built here; any other payload goes to the CleverTap handler.
 */
public class CleverTapFcmListener implements FcmListener {

    private static final String TAG = "CleverTapFcmListener";

    /**
     * Only the key's presence matters: onMessageReceived tests containsKey, so any value, even an
     * empty one, selects the custom notification path.
     */
    public static final String RENRIRIO_CUSTOMIZATION_KEY = "renririo_customization";

    /**
     * Payload keys read by the custom path; every value is a String because toBundle copies the
     * data map with putString.
     */
    private static final String CHANNEL_ID_KEY = "wzrk_cid";
    private static final String MESSAGE_KEY = "nm";
    private static final String TITLE_KEY = "nt";
    private static final String BIG_PICTURE_KEY = "wzrk_bp";
    private static final String BADGE_ICON_KEY = "wzrk_bi";
    private static final String BADGE_COUNT_KEY = "wzrk_bc";
    private static final String GROUP_KEY = "notificationGroup";

    /**
     * resolveMessageText tries FALLBACK_MESSAGE_KEY first, then WIZARD_MESSAGE_KEY, then
     * MESSAGE_KEY.
     */
    private static final String WIZARD_MESSAGE_KEY = "wzrk_msg";
    private static final String FALLBACK_MESSAGE_KEY = "message";
    /**
     * FALLBACK_CHANNEL_NAME becomes the visible name of every channel created here, including
     * channels named by the payload, not just the fallback one.
     */
    private static final String FALLBACK_CHANNEL_ID = "fcm_fallback_notification_channel";
    private static final String FALLBACK_CHANNEL_NAME = "General";

    /**
     * Shared by every call to getBigPictureBitmap, across all instances.
     */
    private static final BitmapDownloader bitmapDownloader = new BitmapDownloader();

    /**
     * Per-instance handler used only for payloads without the customization key and for new
     * tokens.
     */
    private final CTFcmMessageHandler mHandler = new CTFcmMessageHandler();

    /**
     * The id is computed first because createContentIntent uses it as the PendingIntent request
     * code. Customization runs before ThreadIdHandler, which receives the finished builder and the
     * same small icon. The notification is posted under the tag read from GROUP_KEY plus the id,
     * so a later payload with the same tag and id replaces it. The viewed event is sent only after
     * posting.
     */
    public static void createRenririoCustomizedNotification(Context context, Bundle notificationPayload) {
        Log.d(TAG, "[CleverTap] Create notification with " + RENRIRIO_CUSTOMIZATION_KEY);

        String title = resolveTitle(context, notificationPayload);
        String message = resolveMessageText(notificationPayload);
        int notificationId = generateNotificationId(notificationPayload);

        PendingIntent contentIntent = createContentIntent(context, notificationId, notificationPayload);
        Bitmap bigPictureBitmap = getBigPictureBitmap(notificationPayload);
        int smallIconResId = resolveDefaultIcon(context);

        NotificationCompat.Builder builder = createNotificationCompatBuilder(
            context,
            notificationPayload,
            contentIntent,
            title,
            message,
            bigPictureBitmap,
            smallIconResId
        );

        applyBadgeSettings(builder, notificationPayload);
        applyGrouping(builder, notificationPayload);
        new NotificationCustomizationManager().Customize(builder, context, title, notificationPayload);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Returning here skips ThreadIdHandler, posting and the viewed event, so nothing is shown
        // or reported.
        if (notificationManager == null) {
            Log.e(TAG, "[CleverTap] NotificationManager is null");
            return;
        }

        ThreadIdHandler.HandleCreate(builder, context, notificationPayload, CTFirebaseMessagingReceiver.class, smallIconResId);

        // This is the raw value and may be null or blank, even though applyGrouping ignores a
        // blank group; null posts the notification with no tag.
        String groupKey = notificationPayload.getString(GROUP_KEY);
        notificationManager.notify(groupKey, notificationId, builder.build());

        CleverTapAPI cleverTapAPI = CleverTapAPI.getDefaultInstance(context);
        // Without a default CleverTap instance the notification stays posted and only the viewed
        // event is skipped.
        if (cleverTapAPI != null) {
            cleverTapAPI.pushNotificationViewedEvent(notificationPayload);
        } else {
            Log.w(TAG, "CleverTap default instance is null in createRenririoCustomizedNotification");
        }
    }

    /**
     * A missing or whitespace-only id falls back to FALLBACK_CHANNEL_ID. Either way the channel is
     * created if absent before the builder uses it.
     */
    private static String resolveChannelId(Context context, Bundle notificationPayload) {
        String channelId = notificationPayload.getString(CHANNEL_ID_KEY);

        if (channelId == null || channelId.trim().isEmpty()) {
            ensureNotificationChannelExists(context, FALLBACK_CHANNEL_ID);
            return FALLBACK_CHANNEL_ID;
        }

        ensureNotificationChannelExists(context, channelId);
        return channelId;
    }

    /**
     * A whitespace-only title counts as missing. Then the application label is used, and the
     * package name only if the label is null.
     */
    private static String resolveTitle(Context context, Bundle notificationPayload) {
        String explicitTitle = notificationPayload.getString(TITLE_KEY);
        if (explicitTitle != null && !explicitTitle.trim().isEmpty()) {
            return explicitTitle;
        }

        CharSequence appLabel = context.getApplicationInfo()
            .loadLabel(context.getPackageManager());

        return appLabel != null ? appLabel.toString() : context.getPackageName();
    }

    /**
     * Each candidate must be non-blank. With none the result is "", so the notification has empty
     * content text and an empty BigTextStyle.
     */
    private static String resolveMessageText(Bundle notificationPayload) {
        String fallbackMessage = notificationPayload.getString(FALLBACK_MESSAGE_KEY);
        if (fallbackMessage != null && !fallbackMessage.trim().isEmpty()) {
            return fallbackMessage;
        }

        String wzrkMessage = notificationPayload.getString(WIZARD_MESSAGE_KEY);
        if (wzrkMessage != null && !wzrkMessage.trim().isEmpty()) {
            return wzrkMessage;
        }

        String legacyMessage = notificationPayload.getString(MESSAGE_KEY);
        if (legacyMessage != null && !legacyMessage.trim().isEmpty()) {
            return legacyMessage;
        }

        return "";
    }

    /**
     * A null result makes createNotificationCompatBuilder choose BigTextStyle instead of
     * BigPictureStyle.
     */
    private static Bitmap getBigPictureBitmap(Bundle notificationPayload) {
        String bigPictureUrl = notificationPayload.getString(BIG_PICTURE_KEY);

        if (bigPictureUrl == null || bigPictureUrl.trim().isEmpty()) {
            return null;
        }

        return bitmapDownloader.Download(bigPictureUrl);
    }

    /**
     * An icon value of 0 means the manifest gives no application icon, so a system drawable is
     * used as the small icon.
     */
    private static int resolveDefaultIcon(Context context) {
        int applicationIcon = context.getApplicationInfo().icon;

        if (applicationIcon != 0) {
            return applicationIcon;
        }

        return android.R.drawable.ic_dialog_info;
    }

    /**
     * Below API 26 both values are ignored. Each value must parse as a non-negative int, else it
     * is skipped silently: for example "3" gives setNumber(3), while "-1" and "abc" leave the
     * builder unchanged.
     */
    private static void applyBadgeSettings(NotificationCompat.Builder builder, Bundle notificationPayload) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        String badgeIcon = notificationPayload.getString(BADGE_ICON_KEY);
        if (badgeIcon != null) {
            try {
                int badgeIconValue = Integer.parseInt(badgeIcon);
                if (badgeIconValue >= 0) {
                    builder.setBadgeIconType(badgeIconValue);
                }
            } catch (NumberFormatException ignored) {
            }
        }

        String badgeCount = notificationPayload.getString(BADGE_COUNT_KEY);
        if (badgeCount != null) {
            try {
                int badgeCountValue = Integer.parseInt(badgeCount);
                if (badgeCountValue >= 0) {
                    builder.setNumber(badgeCountValue);
                }
            } catch (NumberFormatException ignored) {
            }
        }
    }

    /**
     * Blank or missing keys leave the notification ungrouped.
     */
    private static void applyGrouping(NotificationCompat.Builder builder, Bundle notificationPayload) {
        String groupKey = notificationPayload.getString(GROUP_KEY);

        if (groupKey != null && !groupKey.trim().isEmpty()) {
            builder.setGroup(groupKey);
        }
    }

    /**
     * Returns null when the package has no launch activity, and the builder then gets no content
     * intent. Every payload entry travels as an extra. Because the request code is the
     * notification id, FLAG_UPDATE_CURRENT only overwrites the extras of an earlier PendingIntent
     * with the same id.
     */
    private static PendingIntent createContentIntent(Context context, int notificationId, Bundle notificationPayload) {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());

        if (launchIntent == null) {
            Log.w(TAG, "[CleverTap] Launch intent is null");
            return null;
        }

        launchIntent.putExtras(notificationPayload);
        launchIntent.addFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
        );

        return PendingIntent.getActivity(
            context,
            notificationId,
            launchIntent,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
    }

    /**
     * Resolving the channel here also creates it on API 26 and above, so the channel exists before
     * the notification is posted.
     */
    private static NotificationCompat.Builder createNotificationCompatBuilder(
        Context context,
        Bundle notificationPayload,
        PendingIntent contentIntent,
        String title,
        String message,
        Bitmap bigPicture,
        int smallIcon
    ) {
        NotificationCompat.Builder builder =
            new NotificationCompat.Builder(context, resolveChannelId(context, notificationPayload))
                .setSmallIcon(smallIcon)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentText(message)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setPriority(NotificationCompat.PRIORITY_HIGH);

        if (contentIntent != null) {
            builder.setContentIntent(contentIntent);
        }

        if (bigPicture != null) {
            builder.setStyle(
                new NotificationCompat.BigPictureStyle()
                    .bigPicture(bigPicture)
                    .setBigContentTitle(title)
                    .setSummaryText(message)
            );
        } else {
            builder.setStyle(
                new NotificationCompat.BigTextStyle()
                    .bigText(message)
            );
        }

        return builder;
    }

    /**
     * A numeric "wzrk_pid" is used as is, so "42" gives 42 and "-5" gives -5. Otherwise a Random
     * seeded with the hash of the bundle's string form yields a value from 0 up to
     * Integer.MAX_VALUE minus one.
     */
    private static int generateNotificationId(Bundle notificationPayload) {
        String cleverTapId = notificationPayload.getString("wzrk_pid");

        if (cleverTapId != null) {
            try {
                return Integer.parseInt(cleverTapId);
            } catch (NumberFormatException ignored) {
            }
        }

        // Deterministic id derived from the payload contents
        return new Random(notificationPayload.toString().hashCode()).nextInt(Integer.MAX_VALUE);
    }

    /**
     * An existing channel is left untouched, so its name and importance are never updated. A new
     * one gets FALLBACK_CHANNEL_NAME and default importance.
     */
    private static void ensureNotificationChannelExists(Context context, String channelId) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager == null) {
            return;
        }

        if (notificationManager.getNotificationChannel(channelId) != null) {
            return;
        }

        NotificationChannel channel = new NotificationChannel(
            channelId,
            FALLBACK_CHANNEL_NAME,
            NotificationManager.IMPORTANCE_DEFAULT
        );

        notificationManager.createNotificationChannel(channel);
    }

    /**
     * Only the data map is copied; a RemoteMessage's notification section is not, so a message
     * without data counts as empty.
     */
    private Bundle toBundle(RemoteMessage message) {
        Bundle bundle = new Bundle();

        for (Map.Entry<String, String> entry : message.getData().entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }

        return bundle;
    }

    @Override
    public void onCreate(Context context) {

    }

    @Override
    public void onMessageReceived(FirebaseMessagingService service, RemoteMessage message) {

        Context context = service.getApplicationContext();

        if (context == null) {
            Log.d(TAG, "[CleverTap] Context is null");
            return;
        }

        Bundle notificationPayload = toBundle(message);

        // An empty data payload is dropped before either path, so even CleverTap never sees it.
        if (notificationPayload.isEmpty()) {
            Log.d(TAG, "[CleverTap] Push payload is empty");
            return;
        }

        if (notificationPayload.containsKey(RENRIRIO_CUSTOMIZATION_KEY)) {
            // Returning here keeps CleverTap's own handler from also building a notification for
            // the same payload.
            createRenririoCustomizedNotification(context, notificationPayload);
            return;
        }

        Log.d(TAG, "[CleverTap] Create CleverTap notification");
        // An exception from createNotification propagates to the caller and skips
        // processPushNotification; only processPushNotification's failures are caught here.
        mHandler.createNotification(context, message);

        try {
            CleverTapAPI.processPushNotification(context, notificationPayload);
        } catch (Exception exception) {
            Log.e(TAG, "[CleverTap] Failed to process CleverTap push payload", exception);
        }
    }

    @Override
    public void onNewToken(FirebaseMessagingService service, String token) {
        Context context = service.getApplicationContext();

        if (context == null) {
            Log.d(TAG, "[CleverTap] Context is null");
            return;
        }

        Log.d(TAG, "[CleverTap] Received new token");
        mHandler.onNewToken(context, token);
    }

}
