/*
 * Covers the local-notification scheduler from alarm to tap target. Scheduling sets an
 * AlarmManager alarm with an immutable PendingIntent, firing it posts a notification under the
 * given id, and the notification's tap opens the Unity activity. The test then checks that
 * unscheduling by id removes both the alarm and any shown notification, and that unscheduleAll
 * clears every pending alarm.
 */
package com.renririo.androidunity.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;

import com.renririo.androidunity.core.RenririoUnityActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {
    @Test
    public void alarmShowsNotificationThatOpensTheUnityActivityUntilUnscheduled() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // currentActivity is static and is set before any scheduling call. The managers read below
        // belong to this activity.
        UnityPlayer.currentActivity = activity;
        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        ShadowNotificationManager shown = shadowOf(activity.getSystemService(NotificationManager.class));

        // The arguments are a delay, the text and an id. The notification is later looked up under
        // that same id, 3.
        LocalNotification.scheduleNotification(30, "Spin again", 3);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // a mutable-unspecified PendingIntent throws on the manifest's target SDK (31+)
        assertTrue(shadowOf(alarm.operation).isImmutable());
        alarms.fireAlarm(alarm);
        // The work started by the fired alarm runs on the main looper, so the looper is idled
        // before the notification is read.
        ShadowLooper.idleMainLooper();

        Notification n = shown.getNotification(3);
        assertEquals("Spin again", n.extras.getString(Notification.EXTRA_TEXT));
        // The tap intent is immutable too, and it targets the Unity activity.
        assertTrue(shadowOf(n.contentIntent).isImmutable());
        assertEquals(RenririoUnityActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        LocalNotification.scheduleNotification(30, "later", 4);
        // Id 4 is removed before it ever fires, and id 3 after its notification was shown.
        LocalNotification.unscheduleNotification(4);
        LocalNotification.unscheduleNotification(3);
        // Unscheduling id 3 also takes its shown notification down.
        assertNull(shown.getNotification(3));
        // No alarms remain, so unscheduling cancels by id whether or not the alarm has fired.
        assertEquals(0, alarms.getScheduledAlarms().size());

        LocalNotification.scheduleNotification(30, "five", 5);
        LocalNotification.scheduleNotification(60, "six", 6);
        // unscheduleAll clears alarms with different ids and delays in one call.
        LocalNotification.unscheduleAll();
        assertEquals(0, alarms.getScheduledAlarms().size());
    }
}
