/*
 * Checks that starting the Unity activity with a CRM message extra leaves that payload for the
 * game to take exactly once.
 */
package com.renririo.androidunity.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.renririo.androidunity.push.RenririoGCM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RenririoUnityActivityTest {
    @Test
    public void launchNotificationIsReadOnce() {
        // The launch payload is static. Reading it first discards any value left by another test,
        // so the assertions below see only this launch.
        RenririoGCM.getLaunchNotification();
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), RenririoUnityActivity.class)
                .putExtra(RenririoGCM.CRM_MESSAGE_KEY, "{\"id\":7}");
        Robolectric.buildActivity(RenririoUnityActivity.class, launch).setup();

        assertEquals("{\"id\":7}", RenririoGCM.getLaunchNotification());
        assertNull(RenririoGCM.getLaunchNotification());
    }
}
