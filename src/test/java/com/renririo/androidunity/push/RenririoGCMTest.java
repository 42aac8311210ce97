/*
 * Runs the push flow with the real Unity activity as the game. Registration goes through the
 * intent service. A push while the activity keeps its focus goes straight to Unity, and a push
 * after focus is lost becomes a notification instead. Tapping that notification reaches the
 * running activity as a new intent, which stores the payload for the game to take once.
 */
package com.renririo.androidunity.push;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.renririo.androidunity.core.RenririoUnityActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RenririoGCMTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds a fresh service for each intent and handles it synchronously on the test thread.
     */
    private void run(Intent intent) {
        Robolectric.buildIntentService(RenririoGCMIntentService.class, intent).handleIntent();
    }

    /**
     * Drains started services and returns the first one aimed at the intent service, discarding
     * the others. Returns null if none is pending.
     */
    private Intent startedIntent() {
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(RenririoGCMIntentService.class.getName())) return i;
        }
        return null;
    }

    @Test
    public void registrationAndMessagesReachUnityElseTheNotificationHandsTheMessageToTheGame() {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        // The package manager gets a Play services package before anything registers.
        shadowOf(app.getPackageManager()).installPackage(gms);
        UnityPlayer.sentMessages.clear();
        // The controller is kept so the test can change the activity's window focus and deliver a
        // new intent later.
        ActivityController<RenririoUnityActivity> game = Robolectric.buildActivity(RenririoUnityActivity.class).setup();
        RenririoGCM.setReceiverName("Push");

        RenririoGCM.register("111,222");
        run(startedIntent());
        String regId = RenririoGCM.getRegistrationId();
        assertTrue(RenririoGCM.isRegistered());
        // The registration id ends with ":" plus the sender list passed to register, so "111,222"
        // gives an id ending ":111,222".
        assertTrue(regId.endsWith(":111,222"));
        assertArrayEquals(new String[] {"Push", "AndroidOnRegistered", regId}, UnityPlayer.sentMessages.get(0));

        String raw = "{\"message\":\"Free coins\",\"bonus\":5}";
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", raw);
        run(push);
        assertArrayEquals(new String[] {"Push", "AndroidOnMessage", raw}, UnityPlayer.sentMessages.get(1));

        // After focus is lost, the same push produces a notification and no third Unity message.
        game.windowFocusChanged(false);
        run(push);
        assertEquals(2, UnityPlayer.sentMessages.size());
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
        // The notification text is the "message" field. The whole raw payload, "bonus" included,
        // is what the game receives later.
        assertEquals("Free coins", n.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(RenririoUnityActivity.class.getName(), tap.getComponent().getClassName());
        // The tap is delivered as a new intent to the running activity, not as a fresh launch, and
        // the payload is still stored.
        game.newIntent(tap);
        assertEquals(raw, RenririoGCM.getLaunchNotification());
        // The payload is consumed on read, so a second read returns null.
        assertNull(RenririoGCM.getLaunchNotification());

        RenririoGCM.unregister();
        assertFalse(RenririoGCM.isRegistered());
    }
}
