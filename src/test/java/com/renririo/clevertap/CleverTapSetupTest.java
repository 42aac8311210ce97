/*
 * Checks what launching NovaPlatformActivity does for CleverTap. It installs the push-template
 * notification handler and forwards the launch intent and each later new intent to the Unity API,
 * in order. The test then feeds Push Amplification payloads to the listener on the default
 * instance. A payload with the customization key is drawn as a local notification under its
 * wzrk_pid id, and one without it but carrying wzrk_pn goes to the FCM message handler to render.
 */
package com.renririo.clevertap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import com.clevertap.android.pushtemplates.PushTemplateNotificationHandler;
import com.clevertap.android.sdk.CleverTapAPI;
import com.clevertap.android.sdk.pushnotification.fcm.CTFcmMessageHandler;
import com.clevertap.unity.CleverTapUnityAPI;
import com.renririo.platformutils.NovaPlatformActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CleverTapSetupTest {
    @Test
    public void startSetsUpCleverTapAndPushAmpPicksThePath() throws Exception {
        // Both lists are static and shared between tests, so they are emptied first.
        CleverTapUnityAPI.launcherIntents.clear();
        CTFcmMessageHandler.rendered.clear();
        Intent launch = new Intent(Intent.ACTION_MAIN);
        Robolectric.buildActivity(NovaPlatformActivity.class, launch).setup().newIntent(new Intent("again"));
        assertTrue(CleverTapAPI.notificationHandler instanceof PushTemplateNotificationHandler);
        assertEquals(launch.getAction(), CleverTapUnityAPI.launcherIntents.get(0).getAction());
        assertEquals("again", CleverTapUnityAPI.launcherIntents.get(1).getAction());

        CleverTapAPI api = CleverTapAPI.getDefaultInstance(RuntimeEnvironment.getApplication());
        // Polls up to 200 times at 10 ms each, about two seconds in all, until the background
        // setup has registered the listener.
        for (int i = 0; i < 200 && api.pushAmpListener == null; i++) Thread.sleep(10); // init runs off the main thread
        Bundle custom = new Bundle();
        custom.putString("renririo_customization", "1");
        custom.putString("wzrk_pid", "5");
        custom.putString("nt", "Amp");
        api.pushAmpListener.onPushAmpPayloadReceived(custom);
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // The notification id comes from wzrk_pid ("5" gives 5), and the title comes from nt.
        assertEquals("Amp", shadowOf(nm).getNotification(null, 5).extras.getString("android.title"));
        // A customized payload is drawn locally and is never handed to the FCM handler.
        assertTrue(CTFcmMessageHandler.rendered.isEmpty());

        custom.remove("renririo_customization");
        custom.putString("wzrk_pn", "true");
        api.pushAmpListener.onPushAmpPayloadReceived(custom);
        assertEquals("Amp", CTFcmMessageHandler.rendered.get(0).getString("nt"));
    }
}
