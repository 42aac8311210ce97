/*
 * Checks DeviceInfoService against Unity's activity, with a Play services package installed and
 * ANDROID_ID set. The advertising id arrives asynchronously, while the bundle version, the version
 * code and the device id are read directly. The Huawei advertising id comes back empty, with
 * status false.
 */
package com.renririo.android.core;

import static com.renririo.UnityTestSupport.installPlayServices;
import static com.renririo.UnityTestSupport.unityActivity;
import static com.renririo.UnityTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoServiceTest {
    @Test
    public void readsIdsVersionsAndDevice() throws Exception {
        Activity activity = unityActivity();
        installPlayServices(activity);
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        DeviceInfoService info = new DeviceInfoService();
        // The advertising id loads in the background, and waiting for 36 characters, the length of
        // a hyphenated UUID, shows that it has arrived.
        until(() -> info.getIDFA().length() == 36);
        assertFalse(info.getIDFAStatus());
        assertEquals("2.80.0", info.getBundleVersion());
        assertEquals(25401412, info.getBundleVersionCode());
        // getUDID returns the ANDROID_ID written into secure settings.
        assertEquals("a1b2c3", info.getUDID());
        assertEquals("", info.GetHuaweiAdvertisingID());
        assertFalse(info.getHuaweiAdvertisingStatus());
    }
}
