/*
 * Each test runs against the Robolectric application, with a fake launcher that resolves badge
 * broadcasts and an empty list of running processes. The badge is read back from the badge_count
 * extra of the broadcast intents. Notifications are checked through the shadow
 * NotificationManager. Expiry works through alarms that the tests fire by hand, after which they
 * idle the main looper so that the posted work runs.
 */
package com.renririo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

/** Badger, and the expiring pushes (ExpiredNotificationCleaner, ThreadIdHandler) that lower the badge. */
@RunWith(RobolectricTestRunner.class)
public class BadgerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = app.getSystemService(NotificationManager.class);
    /**
     * The shadow lets the tests look up posted notifications by id and count those that remain.
     */
    private final ShadowNotificationManager shown = shadowOf(nm);
    private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));

    @Before
    public void setUp() {
        ResolveInfo launcher = new ResolveInfo(); // a launcher that takes badge broadcasts
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.example.launcher";
        // Registers the launcher as a resolver for BADGE_COUNT_UPDATE intents so the package
        // manager finds a receiver for badge broadcasts.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("android.intent.action.BADGE_COUNT_UPDATE"), launcher);
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.emptyList()); // in the background
    }

    /** The last count ShortcutBadger broadcast to the launcher, -1 when none. */
    private int launcherCount() {
        int count = -1;
        // Later broadcasts overwrite earlier ones, and an intent without badge_count keeps the
        // count found so far.
        for (Intent i : shadowOf(app).getBroadcastIntents()) count = i.getIntExtra("badge_count", count);
        return count;
    }

    /**
     * Posts under id a notification on channel c in the given group, marked as the group summary
     * when summary is true.
     */
    private void post(int id, String group, boolean summary) {
        nm.notify(id, new NotificationCompat.Builder(app, "c").setGroup(group).setGroupSummary(summary).build());
    }

    @Test
    public void badgeFollowsSetIncAndActiveNotifications() {
        Badger.enableBadgeSupport(app, true);
        Badger.setBadge(app, 5);
        assertEquals(5, launcherCount());
        // 5 - 7 would be -2, but the launcher is sent 0, so the badge never goes below zero.
        Badger.incBadge(app, -7);
        assertEquals(0, launcherCount());
        post(1, "g", false);
        post(2, "g", false);
        post(3, "g", true);
        // Two children and one summary are active, and the badge becomes 2, so the group summary
        // is not counted.
        Badger.updateBadge(app);
        assertEquals(2, launcherCount());
    }

    @Test
    public void countIsStoredButReachesTheLauncherOnlyWithSupportAndNotInForeground() {
        Badger.setBadge(app, 4);
        Badger.incBadge(app, 1);
        // With support off, neither setBadge nor incBadge broadcasts anything, so no badge_count
        // has been seen yet.
        assertEquals(-1, launcherCount());
        Badger.updateBadge(app);
        // updateBadge broadcasts 0 even with support off, and the stored count survives it: the
        // next inc gives 4 + 1 + 1 = 6.
        assertEquals(0, launcherCount());

        Badger.enableBadgeSupport(app, true);
        Badger.incBadge(app, 1);
        assertEquals(6, launcherCount());

        // Reports this app's own process at foreground importance, replacing the empty background
        // list from setUp.
        ActivityManager.RunningAppProcessInfo self = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), 1, null);
        self.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(self));
        Badger.incBadge(app, 1);
        // The increment in the foreground sends no broadcast, so the last count seen is still 6.
        assertEquals(6, launcherCount());
    }

    @Test
    public void expiredPushIsRemovedBadgeLoweredAndItsOrphanSummaryDroppedASecondLater() {
        Badger.enableBadgeSupport(app, true);
        Badger.setBadge(app, 3);
        post(5, "g", false);
        post(9, "g", true);
        Bundle message = new Bundle();
        message.putInt("timeout", 5);
        message.putString("notificationGroup", "g");
        long now = System.currentTimeMillis();

        // A timeout of 5 is read as minutes, so the alarm is due at now + 5 * 60_000 = now +
        // 300_000 ms, checked within one second.
        ExpiredNotificationCleaner.checkOutdatedNotifications(app, 5, message);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(now + 5 * 60_000, alarm.getTriggerAtMs(), 1000);
        alarms.fireAlarm(alarm);
        ShadowLooper.idleMainLooper();
        assertNull(shown.getNotification(5));
        // Removing expired child 5 lowers the badge from 3 to 2, while summary 9 stays for the
        // moment.
        assertEquals(2, launcherCount());
        assertNotNull(shown.getNotification(9));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // A second later the summary, now without children, is dropped as well, leaving nothing
        // shown.
        assertEquals(0, shown.size());
    }

    @Test
    public void timeoutIsInMinutesAsNumberOrText() {
        long now = System.currentTimeMillis();
        Bundle message = new Bundle();
        message.putString("timeout", "1.5");
        // "1.5" schedules an alarm one minute ahead, so the fractional minutes are dropped rather
        // than rounded.
        ExpiredNotificationCleaner.checkOutdatedNotifications(app, 1, message);
        message.putDouble("timeout", 2.7);
        // putDouble replaces the text under the same key, and 2.7 gives two minutes, again
        // truncated.
        ExpiredNotificationCleaner.checkOutdatedNotifications(app, 2, message);
        message.putString("timeout", "soon");
        // Text that is not a number schedules nothing, which is why only 3 of the 4 calls leave an
        // alarm.
        ExpiredNotificationCleaner.checkOutdatedNotifications(app, 3, message);
        message.putInt("timeout", 43_200); // 30 days
        ExpiredNotificationCleaner.checkOutdatedNotifications(app, 4, message);
        assertEquals(3, alarms.getScheduledAlarms().size());
        assertEquals(now + 60_000, alarms.getScheduledAlarms().get(0).getTriggerAtMs(), 1000);
        assertEquals(now + 120_000, alarms.getScheduledAlarms().get(1).getTriggerAtMs(), 1000);
        // The 60_000L keeps this sum in long: 43_200 * 60_000 = 2_592_000_000 would overflow an
        // int.
        assertEquals(now + 43_200 * 60_000L, alarms.getScheduledAlarms().get(2).getTriggerAtMs(), 1000);
    }

    @Test
    public void openCancelsAnOrphanSummaryAndCancelKnowsItsDeleteIntent() {
        post(9, "g", true);
        // Opening a push of group g cancels the group summary that has no children left.
        ThreadIdHandler.HandleOpen(app, new Intent().putExtra("notificationGroup", "g"));
        assertEquals(0, shown.size());

        Bundle extras = new Bundle();
        extras.putString("notificationGroup", "g");
        NotificationCompat.Builder builder = new NotificationCompat.Builder(app, "c");
        ThreadIdHandler.HandleCreate(builder, app, extras, BadgerTest.class, 0);
        // HandleCreate put a delete intent on the builder, and HandleCancel answers true for
        // exactly that intent, but false for a plain intent that only carries the same group
        // extra.
        assertTrue(ThreadIdHandler.HandleCancel(app, shadowOf(builder.build().deleteIntent).getSavedIntent()));
        assertFalse(ThreadIdHandler.HandleCancel(app, new Intent().putExtra("notificationGroup", "g")));
    }
}
