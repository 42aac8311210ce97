/*
 * Schedules local notifications through LocalNotification's static methods and fires the resulting
 * alarms from the shadow AlarmManager. It then checks the posted notification, its tap intent into
 * NovaPlatformActivity, and that unscheduling removes both pending alarms and notifications
 * already shown.
 */
package com.renririo.lib.localpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.renririo.platformutils.NovaPlatformActivity;
import com.renririo.slotsera.resources.R;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager shown;

    @Before
    public void setUp() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        alarms = shadowOf(UnityPlayer.currentActivity.getSystemService(AlarmManager.class));
        shown = shadowOf(UnityPlayer.currentActivity.getSystemService(NotificationManager.class));
    }

    /**
     * Fires the earliest scheduled alarm, then idles the main looper so that the work it triggers
     * has finished before the assertions.
     */
    private void fireNext() {
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void alarmShowsNotificationWhoseTapOpensTheGameWithItsId() {
        long now = System.currentTimeMillis();
        LocalNotification.scheduleNotification(60, "Bonus ready", 7);
        // A delay of 60 seconds must give a trigger of now + 60,000 ms, within a 1,000 ms
        // tolerance.
        assertEquals(now + 60_000, alarms.peekNextScheduledAlarm().getTriggerAtMs(), 1000);
        fireNext();

        // The notification is posted under the same id that was passed to scheduleNotification.
        Notification n = shown.getNotification(7);
        assertEquals("Slots Era", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Bonus ready", n.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(UnityPlayer.currentActivity.getSystemService(NotificationManager.class).getNotificationChannel(n.getChannelId()));
        assertEquals(R.drawable.notif_icon, n.getSmallIcon().getResId());
        assertNotNull(n.getLargeIcon());

        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(NovaPlatformActivity.class.getName(), tap.getComponent().getClassName());
        // Starting the game with the tap intent must make getNotificationId return the id carried
        // by that intent.
        ActivityController<NovaPlatformActivity> game = Robolectric.buildActivity(NovaPlatformActivity.class, tap).setup();
        assertEquals(7, LocalNotification.getNotificationId());
        // a second tap while the game runs: the new intent stays the current one after resume
        game.pause().newIntent(new Intent(tap).putExtra("notifId", 8)).resume();
        assertEquals(8, LocalNotification.getNotificationId());
    }

    @Test
    public void unscheduleCancelsAlarmAndShownNotification() {
        // Id 1 is fired and shown, then scheduled again, and id 2 is scheduled too.
        // unscheduleNotification(1) must remove both the shown notification and its new alarm,
        // leaving only id 2's alarm.
        LocalNotification.scheduleNotification(60, "one", 1);
        fireNext();
        LocalNotification.scheduleNotification(60, "one again", 1);
        LocalNotification.scheduleNotification(120, "two", 2);
        LocalNotification.unscheduleNotification(1);
        assertNull(shown.getNotification(1));
        assertEquals(1, alarms.getScheduledAlarms().size());

        fireNext();
        assertEquals("two", shown.getNotification(2).extras.getString(Notification.EXTRA_TEXT));
        // At this point id 2 is shown and id 3 is pending; unscheduleAll must clear both.
        LocalNotification.scheduleNotification(60, "three", 3);
        LocalNotification.unscheduleAll();
        assertEquals(0, shown.size());
        assertEquals(0, alarms.getScheduledAlarms().size());
    }
}
