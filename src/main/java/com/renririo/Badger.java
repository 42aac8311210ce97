/*
 * Keeps an app icon badge count in private shared preferences and pushes it to the launcher
 * through ShortcutBadger. The stored count and an on/off switch live in one preferences file
 * shared by every method. enableBadgeSupport sets the switch, setBadge and incBadge write the
 * count, and updateBadge recounts it from the notifications currently shown. setBadge and incBadge
 * store the count before checking the switch, so with support off the count keeps changing and
 * only the launcher update is skipped.
 */
package com.renririo;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

public class Badger {
    private static final String PREF_NAME = "RENRIRIO_BADGES_PREF";
    private static final String BADGE_COUNT_KEY = "badge_count";
    private static final String BADGE_SUPPORT_KEY = "badge_support";
    private static final String LOG_TAG = "[CleverTap]/Badger";

    /**
     * Only stores the flag; the launcher badge is not changed until the next setBadge, incBadge or
     * updateBadge call.
     */
    public static void enableBadgeSupport(Context context, boolean value) {
        Log.i(LOG_TAG, "enableBadgeSupport: " + value);
        final SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(BADGE_SUPPORT_KEY, value);
        SharedPreferencesUtil.commitChanges(editor);
    }

    public static void incBadge(Context context, int diff) {
        Log.i(LOG_TAG, "incBadge: diff=" + diff);

        // While the app is in the foreground the change is dropped, not deferred, so the stored
        // count stays as it was.
        if (isAppOnForeground(context)) {
            Log.i(LOG_TAG, "incBadge: skipped because of app is in foreground");
            return;
        }

        final SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        final int current = pref.getInt(BADGE_COUNT_KEY, 0);
        Log.i(LOG_TAG, "incBadge: currentValue=" + current);

        // A negative diff decrements, and the result is clamped at zero, e.g. current 2 and diff
        // -5 gives -3, stored as 0.
        int newValue = current + diff;
        if (newValue < 0) {
            newValue = 0;
        }
        Log.i(LOG_TAG, "incBadge: newValue=" + newValue);

        final SharedPreferences.Editor editor = pref.edit();
        editor.putInt(BADGE_COUNT_KEY, newValue);
        SharedPreferencesUtil.commitChanges(editor);

        // Checked after the commit, so the count stays current with support off and shows once
        // support is on and a badge is next applied.
        if (!pref.getBoolean(BADGE_SUPPORT_KEY, false)) {
            Log.i(LOG_TAG, "badge support is turned off");
            return;
        }

        ShortcutBadger.applyCount(context, newValue);
    }

    /**
     * True only when a process named exactly like the package, the app's default process, has
     * foreground importance; a null process list counts as background.
     */
    private static boolean isAppOnForeground(Context context) {
        // Returns a list of application processes that are running on the device

        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) return false;

        final String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
                    appProcess.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    public static void setBadge(Context context, int value) {
        Log.i(LOG_TAG, "setBadge: " + value);

        final SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = pref.edit();
        editor.putInt(BADGE_COUNT_KEY, value);
        SharedPreferencesUtil.commitChanges(editor);

        if (!pref.getBoolean(BADGE_SUPPORT_KEY, false)) {
            Log.i(LOG_TAG, "badge support is turned off");
            return;
        }

        ShortcutBadger.applyCount(context, value);
    }

    public static void updateBadge(Context context) {
        Log.i(LOG_TAG, "updateBadge");

        final SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // With support off the launcher badge is cleared to 0, but the stored count is left
        // unchanged.
        if (!pref.getBoolean(BADGE_SUPPORT_KEY, false)) {
            Log.i(LOG_TAG, "updateBadge: badge support is turned off: set 0");
            ShortcutBadger.applyCount(context, 0);
            return;
        }

        final NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        final StatusBarNotification[] notifications = notificationManager.getActiveNotifications();

        int count = 0;
        // Group summaries are skipped so a bundled group counts once per child, e.g. a summary
        // with three children gives 3, not 4.
        for (int i = 0; i < notifications.length; ++i) {
            if ((notifications[i].getNotification().flags & Notification.FLAG_GROUP_SUMMARY) == 0) {
                count++;
            }
        }

        // Going through setBadge stores the recount as well as applying it, replacing whatever
        // incBadge accumulated.
        Badger.setBadge(context, count);
    }
}
