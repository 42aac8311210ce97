/*
 * Robolectric tests of how MLinksPlugin hands deep links, push extras and the install referrer to
 * the callback set with SetDataCallback. Each callback call is recorded in data as a "source
 * value" string. Source 1 carries a link or the referrer and source 2 carries push extras as JSON.
 * The tests drive NovaPlatformActivity through launch, new intents and stop/start, and assert
 * which pairs arrive and in what order. Both start orders are covered: Start before the activity
 * exists, and the activity before Start.
 */
package com.renririo.mlinks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;

import com.android.installreferrer.api.InstallReferrerClient;
import com.renririo.platformutils.NovaPlatformActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MLinksPluginTest {
    /**
     * Filled by the callback registered in reset; a fresh list for each test instance.
     */
    private final List<String> data = new ArrayList<>();

    @Before
    public void reset() {
        // The Unity activity, the plugin instance and the referrer are static fields, so they are
        // cleared here or one test's state would reach the next.
        UnityPlayer.currentActivity = null;
        MLinksPlugin.Instance = null;
        InstallReferrerClient.setReferrer(null);
        // Registered again in every test so the callback writes into this test's own data list
        // rather than an earlier instance's.
        MLinksPlugin.SetDataCallback((source, value) -> data.add(source + " " + value));
    }

    private static Intent intent(String url, String... extras) {
        Intent intent = new Intent(Intent.ACTION_VIEW, url == null ? null : Uri.parse(url));
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return intent;
    }

    /** The activity starts first, then Unity calls Start. */
    private static ActivityController<NovaPlatformActivity> startLate(Intent launch) {
        // setup() takes the activity through create, start and resume before Start runs. The
        // looper is then idled so work posted to the main thread has run before data is checked.
        ActivityController<NovaPlatformActivity> controller = Robolectric.buildActivity(NovaPlatformActivity.class, launch).setup();
        MLinksPlugin.Start(false);
        ShadowLooper.idleMainLooper();
        return controller;
    }

    @Test
    public void linksPushesReferrerUserAgentAndClear() throws Exception {
        InstallReferrerClient.setReferrer("utm_source=ad");
        MLinksPlugin.Start(true);
        ActivityController<NovaPlatformActivity> controller =
                Robolectric.buildActivity(NovaPlatformActivity.class, intent("slotsera://a", "_lpx", "lp1")).setup();
        // Idled here so the launch intent's pairs and the referrer are delivered before the second
        // intent arrives.
        ShadowLooper.idleMainLooper();
        controller.newIntent(intent("slotsera://b", "wzrk_pn", "ct1"));

        // For each intent the push JSON (source 2) comes before its link (source 1), and the
        // referrer follows the launch intent's pair.
        assertEquals(Arrays.asList("2 {\"_lpx\":\"lp1\"}", "1 slotsera://a", "1 utm_source=ad",
                "2 {\"wzrk_pn\":\"ct1\"}", "1 slotsera://b"), data);
        assertEquals("utm_source=ad", MLinksPlugin.GetReferrer());

        ShadowWebSettings.setDefaultUserAgent("UA/1");
        HandlerThread caller = new HandlerThread("unity");
        caller.start();
        String[] got = new String[2];
        // GetUserAgent is called from a thread named "unity", and the callback is expected to run
        // back on that same thread.
        new Handler(caller.getLooper()).post(() -> MLinksPlugin.GetUserAgent(agent -> {
            got[0] = agent;
            got[1] = Thread.currentThread().getName();
        }));
        // Idles the main looper between waits so work posted there can run. It gives up after 200
        // rounds of 5 ms, and the assert then fails with got[1] still null.
        for (int i = 0; i < 200 && got[1] == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        caller.quitSafely();
        assertArrayEquals(new String[] {"UA/1", "unity"}, got);

        MLinksPlugin.Clear();
        // Passes only if all three getters give empty strings; a null from any of them would put
        // "null" into the joined string.
        assertEquals("", MLinksPlugin.GetURL() + MLinksPlugin.GetPushData() + MLinksPlugin.GetReferrer());
        assertNull(controller.get().getIntent().getData());
    }

    @Test
    public void samePushRightAfterIsSkipped() {
        ActivityController<NovaPlatformActivity> controller = startLate(intent(null, "_lpx", "d1"));
        controller.stop().start(); // the launch push is checked again on start
        controller.newIntent(intent(null, "_lpx", "d2"));
        controller.newIntent(intent(null, "_lpx", "d2"));
        controller.newIntent(intent(null, "other", "x"));
        controller.newIntent(intent(null, "_lpx", "d1"));

        // The launch push and its recheck add nothing, the repeated d2 is reported once, the
        // "other"-only intent adds nothing, and d1 is reported again once another push has come
        // between.
        assertEquals(Arrays.asList("2 {\"_lpx\":\"d2\"}", "2 {\"_lpx\":\"d1\"}"), data);
    }

    @Test
    public void newIntentPushNeedsDisabledTrampolines() {
        ActivityController<NovaPlatformActivity> controller = startLate(intent("slotsera://late"));
        // At 30 only the new intent's link is expected, not its _lpx push; at 31 the push is
        // reported. The value is read when each intent arrives.
        controller.get().getApplicationInfo().targetSdkVersion = 30; // push taps go through PushReceiver
        controller.newIntent(intent("slotsera://t1", "_lpx", "t1"));
        controller.get().getApplicationInfo().targetSdkVersion = 31;
        controller.newIntent(intent(null, "_lpx", "t2"));

        assertEquals(Arrays.asList("1 slotsera://late", "1 slotsera://t1", "2 {\"_lpx\":\"t2\"}"), data);
    }
}
