/*
 * Drives RenririoADM and its message handler under Robolectric. While APP_ACTIVE is true, the
 * registration id and the raw payload of each push reach Unity as receiver/method/argument arrays.
 * While it is false, the same push is turned into a local notification once a scheduled alarm
 * fires. Each step completes only after the handler service started for it has run.
 */
package com.renririo.amazon.push;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.renririo.android.fortuneslots.push.RenririoGCM;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RenririoADMTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void runStartedHandler() {
        // Runs the intent of the service most recently started by the code under test,
        // synchronously, so that its effects can be asserted right afterwards.
        Robolectric.buildIntentService(RenririoADMMessageHandler.class, shadowOf(app).getNextStartedService()).handleIntent();
    }

    @Test
    public void registrationAndMessagesReachUnityElseALocalNotificationIsScheduled() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        UnityPlayer.sentMessages.clear();
        // APP_ACTIVE selects between forwarding a push to Unity and showing it as a notification,
        // as the two halves of the test show.
        RenririoGCM.APP_ACTIVE = true;
        RenririoADM adm = RenririoADM.getInstance();
        // The receiver name becomes the first field of every message sent to Unity.
        adm.setReceiverName("Push");

        assertFalse(adm.isRegistered());
        adm.register();
        runStartedHandler();
        assertTrue(adm.isRegistered());
        // Registration completes only after the handler has run, and it sends the new id to
        // AndroidOnRegistered.
        assertArrayEquals(new String[] {"Push", "AndroidOnRegistered", adm.getRegistrationId()}, UnityPlayer.sentMessages.get(0));

        String raw = "{\"message\":\"Daily bonus\"}";
        Intent push = new Intent(ADMMessageHandlerBase.ACTION_RECEIVE).putExtra("message", raw);
        new RenririoADMMessageHandler.Receiver().onReceive(app, push);
        runStartedHandler();
        // The JSON text is passed to AndroidOnMessage exactly as received, without being parsed.
        assertArrayEquals(new String[] {"Push", "AndroidOnMessage", raw}, UnityPlayer.sentMessages.get(1));

        RenririoGCM.APP_ACTIVE = false;
        new RenririoADMMessageHandler.Receiver().onReceive(app, push);
        runStartedHandler();
        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        // An inactive push schedules an alarm. Firing it by hand and then idling the main looper
        // posts notification id 1.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        ShadowLooper.idleMainLooper();
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
        // When shown as a notification, the message field of the payload becomes its text.
        assertEquals("Daily bonus", n.extras.getString(Notification.EXTRA_TEXT));

        adm.unregister();
        // Unregistering takes effect at once, without the handler service being run.
        assertFalse(adm.isRegistered());
    }
}
