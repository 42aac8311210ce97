/*
 * Runs the push client through registration, incoming messages and unregistering, with the intent
 * service driven by hand through Robolectric. setUp installs a Play services package, clears the
 * Unity message log, sets a current activity and marks the app active. The first test shows that
 * while the app is active a push goes to Unity; otherwise it becomes a notification whose tap
 * opens the platform activity, which hands the payload over once. The second test covers sender
 * ids read from metadata and payloads that show nothing or a fixed text.
 */
package com.renririo.android.fortuneslots.push;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.renririo.platformutils.NovaPlatformActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class RenririoGCMTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Captures notifications posted through the application's NotificationManager, so tests can
     * read them back by id.
     */
    private final ShadowNotificationManager shown = shadowOf(app.getSystemService(NotificationManager.class));

    @Before
    public void setUp() {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        // Registered so that the code under test finds Play services installed.
        shadowOf(app.getPackageManager()).installPackage(gms);
        // sentMessages is static and outlives each test, so it is emptied here and the assertions
        // can index from 0.
        UnityPlayer.sentMessages.clear();
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // APP_ACTIVE is static, so each test starts in the active state even after an earlier test
        // turned it off.
        RenririoGCM.APP_ACTIVE = true;
    }

    /**
     * Feeds one intent straight into a fresh RenririoGCMIntentService on the calling thread, so
     * its effects are visible as soon as this returns.
     */
    private static void run(Intent intent) {
        Robolectric.buildIntentService(RenririoGCMIntentService.class, intent).handleIntent();
    }

    /**
     * Builds a GCM receive intent that carries a single extra.
     */
    private static Intent push(String key, String value) {
        return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra(key, value);
    }

    @Test
    public void registrationAndMessagesReachUnityElseTheNotificationHandsTheMessageToTheGame() {
        RenririoGCM.setReceiverName("Push");
        RenririoGCM.register("111,222");
        // register only queues service starts. This loop drains every started service and runs
        // just those aimed at the intent service.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(RenririoGCMIntentService.class.getName())) run(i);
        }
        assertTrue(RenririoGCM.isRegistered());
        // The registration id reaches Unity as the third field of the first message, addressed to
        // the receiver name set above.
        assertArrayEquals(new String[] {"Push", "AndroidOnRegistered", RenririoGCM.getRegistrationId()},
                UnityPlayer.sentMessages.get(0));

        String raw = "{\"message\":\"Free coins\"}";
        run(push("message", raw));
        assertArrayEquals(new String[] {"Push", "AndroidOnMessage", raw}, UnityPlayer.sentMessages.get(1));

        RenririoGCM.APP_ACTIVE = false;
        run(push("message", raw));
        // The inactive push is posted under id 1, with its text taken from the "message" field
        // inside the JSON payload.
        Notification n = shown.getNotification(1);
        assertEquals("Free coins", n.extras.getString(Notification.EXTRA_TEXT));
        // The notification's channel must exist on the manager, or Android 8 and later would not
        // show it.
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(n.getChannelId()));
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(NovaPlatformActivity.class.getName(), tap.getComponent().getClassName());
        // Launching the activity with the tap intent is what stores the payload for the game.
        Robolectric.buildActivity(NovaPlatformActivity.class, tap).setup();
        assertEquals(raw, RenririoGCM.getLaunchNotification());
        // The launch payload is consumed on read, so a second read returns null.
        assertNull(RenririoGCM.getLaunchNotification());

        RenririoGCM.unregister();
        assertFalse(RenririoGCM.isRegistered());
    }

    @Test
    public void senderIdFromMetaDataHelpshiftBodyAndUninstallTrackingSkipped() {
        // With a null intent the service is only built, not run, so that its sender ids can be
        // read from the manifest metadata.
        assertArrayEquals(new String[] {"12345"},
                Robolectric.buildIntentService(RenririoGCMIntentService.class, null).get().getSenderIds(app));

        RenririoGCM.APP_ACTIVE = false;
        // An uninstall-tracking push posts nothing, even when it has a body and the app is
        // inactive.
        run(push("af-uinstall-tracking", "true").putExtra("body", "hidden"));
        assertEquals(0, shown.size());
        run(push("origin", "helpshift"));
        // A push that carries this origin extra shows a fixed support text instead of a payload
        // field.
        assertEquals("New message from Support", shown.getNotification(1).extras.getString(Notification.EXTRA_TEXT));
    }
}
