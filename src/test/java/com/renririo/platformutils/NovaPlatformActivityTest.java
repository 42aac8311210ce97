/*
 * Robolectric tests of NovaPlatformActivity and NovaPlatformApplication starting the listeners
 * named in the manifest's meta-data. The checks go through static fields that the CleverTap,
 * Adjust and ads classes expose: the application listener at app start, lifecycle calls through
 * AdsManager, and deep links from both the launch intent and a new intent. A second test checks
 * that no listener starts when the meta-data is gone.
 */
package com.renririo.platformutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.adjust.sdk.Adjust;
import com.clevertap.android.sdk.ActivityLifecycleCallback;
import com.renririo.android.ads.adssmartmanager.AdsSmartPartnerManager;
import com.renririo.android.core.AdsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NovaPlatformActivityTest {
    @Test
    public void startRunsTheListenersNamedInTheManifest() {
        // These statics can carry over from another test, so they are reset before the activity is
        // built.
        AdsManager.Instance = null;
        Adjust.deeplinks.clear();
        Uri launchLink = Uri.parse("slotsera://bonus/launch");
        Uri newLink = Uri.parse("slotsera://bonus/new");

        ActivityController<NovaPlatformActivity> controller =
                Robolectric.buildActivity(NovaPlatformActivity.class, new Intent(Intent.ACTION_VIEW, launchLink)).setup();
        controller.newIntent(new Intent(Intent.ACTION_VIEW, newLink));
        // The full teardown is needed for the pause, stop and destroy calls in the expected list;
        // DetectInstallers is expected before OnCreate.
        controller.pause().stop().destroy();

        // the application listener (CleverTap) ran at app start
        assertSame(RuntimeEnvironment.getApplication(), ActivityLifecycleCallback.registeredApplication);
        // the ads listener got every lifecycle call through AdsManager
        assertEquals(Arrays.asList("DetectInstallers", "OnCreate", "OnStart", "OnResume", "OnPause", "OnStop", "OnDestroy"),
                AdsSmartPartnerManager.last.calls);
        // the Adjust listener got the launch and the new-intent deep link
        assertEquals(Arrays.asList(launchLink, newLink), Adjust.deeplinks);
    }

    @Test
    public void startsWithNoListenersWhenTheManifestHasNoMetaData() {
        Application app = RuntimeEnvironment.getApplication();
        // Removing the meta-data removes every listener entry, and onCreate is then run by hand so
        // the application reads the emptied manifest.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
        AdsManager.Instance = null;

        new NovaPlatformApplication().onCreate();
        Robolectric.buildActivity(NovaPlatformActivity.class).setup().pause().stop().destroy();
        assertNull(AdsManager.Instance);
    }
}
