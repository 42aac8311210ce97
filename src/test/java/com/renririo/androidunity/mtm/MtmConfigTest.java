/*
 * Shows that MtmConfig keeps its state across instances. A fresh MtmConfig bound to the same
 * activity reads back the uid, banner counters, custom event flags, pay count and install referrer
 * written by the earlier one. The referrer arrives through an INSTALL_REFERRER broadcast handled
 * on the main looper, so the looper is idled after each send.
 */
package com.renririo.androidunity.mtm;

import static com.renririo.UnityTestSupport.installPlayServices;
import static com.renririo.UnityTestSupport.unityActivity;
import static com.renririo.UnityTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MtmConfigTest {
    @Test
    public void keepsUidCountersFlagsAndTheInstallReferrer() throws Exception {
        Activity activity = unityActivity();
        installPlayServices(activity);
        MtmConfig config = new MtmConfig();
        config.setActivity(activity);
        String uid = config.getUid();
        // Before any broadcast, the uid is 32 lowercase hex digits and the referrer is empty.
        assertTrue(uid.matches("[0-9a-f]{32}"));
        assertEquals("", config.getRefferer());
        // Banner 7's counter is set to 3. Banner 8 is never written and reads back as 0.
        config.setCountBannerShow(7, 3);
        config.setCustomEvent("tutorial");
        config.setPayCount(2);
        activity.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=ok"));
        ShadowLooper.idleMainLooper();

        MtmConfig next = new MtmConfig(); // the next start reads what was kept
        next.setActivity(activity);
        assertEquals(uid, next.getUid());
        assertEquals(3, next.getCountBannerShow(7));
        assertEquals(0, next.getCountBannerShow(8));
        assertTrue(next.getCustomEvent("tutorial"));
        assertEquals(2, next.getPayCount());
        assertEquals("utm_source=ok", next.getRefferer());
        activity.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")); // no referrer
        ShadowLooper.idleMainLooper();
        // A broadcast without the referrer extra stores the text "null", not an empty string.
        assertEquals("null", next.getRefferer());
        assertTrue(next.getUserAgent().contains(" (Linux; U; " + Build.VERSION.RELEASE + "; " + Build.MODEL + " Build/"));
        // The advertising id arrives asynchronously, so the test waits until it reaches 36
        // characters, the length of a hyphenated UUID string.
        until(() -> next.getIDFA().length() == 36);
        assertFalse(next.getIDFAStatus());
    }
}
