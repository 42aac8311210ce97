/*
 * Drives the asynchronous calls of DeviceInfoPlugin (advertising id, notification token and app
 * set id) and two of its synchronous getters under Robolectric. Each callback is recorded together
 * with the thread it ran on. The test waits with until for the expected count of results before
 * asserting on them.
 */
package com.renririo.deviceinfo;

import static com.renririo.UnityTestSupport.installPlayServices;
import static com.renririo.UnityTestSupport.unityActivity;
import static com.renririo.UnityTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoPluginTest {
    /**
     * Copy-on-write because callbacks may append from a background thread while the test thread
     * polls the size and reads entries.
     */
    final List<String> got = new CopyOnWriteArrayList<>();

    void got(String s) {
        // Each entry is prefixed "ui " when the callback ran on the main looper and "bg "
        // otherwise, so the assertions can demand delivery on the UI thread.
        got.add((Looper.myLooper() == Looper.getMainLooper() ? "ui " : "bg ") + s);
    }

    @Test
    public void idsTokenAndDeviceFiguresReachUnity() throws Exception {
        Activity activity = unityActivity();
        AdvertisingIdInfoCallback ad = new AdvertisingIdInfoCallback() {
            public void OnSuccess(AdvertisingIdClient.Info info) { got("id " + info.getId()); }
            public void OnError(String error) { got(error); }
        };
        // Made before Play services is installed, so it must produce exactly one error entry.
        DeviceInfoPlugin.GetAdvertisingIdInfo(ad); // no Play services yet
        until(() -> got.size() == 1);
        installPlayServices(activity);
        // Eight requests at once on a fresh install must all succeed: the count goes from 1 to 9,
        // and entries 1 to 8 must be identical.
        for (int i = 0; i < 8; i++) DeviceInfoPlugin.GetAdvertisingIdInfo(ad); // at once, on a fresh install
        until(() -> got.size() == 9);
        DeviceInfoPlugin.GetNotificationToken(new UnityCallback() {
            public void OnSuccess(String token) { got("token " + !token.isEmpty()); }
            public void OnError(String error) { got(error); }
        });
        DeviceInfoPlugin.GetAppSetIdInfo((scope, id) -> got("appset " + scope + " " + id.length()));
        until(() -> got.size() == 11);
        // Splitting on ':' keeps only the exception class name from the error text and drops its
        // message.
        assertEquals("ui com.google.android.gms.common.GooglePlayServicesNotAvailableException", got.get(0).split(":")[0]);
        assertEquals(1, got.subList(1, 9).stream().distinct().count()); // the device has one id
        // A 36-character id plus the six-character prefix "ui id " gives an entry length of 42.
        assertEquals(36 + "ui id ".length(), got.get(1).length());
        assertTrue(got.containsAll(List.of("ui token true", "ui appset 1 36")));

        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", DeviceInfoPlugin.GetAndroidId());
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 3L << 30 is 3,221,225,472 bytes; GetRamTotal must report 3072 for it, which is that
        // figure divided by 1024 twice.
        memory.totalMem = 3L << 30;
        shadowOf(activity.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        assertEquals(3072, DeviceInfoPlugin.GetRamTotal());
    }
}
