/*
 * Checks that the static AdsManager calls reach the AdsSmartPartnerManager created while
 * NovaPlatformActivity is set up, together with that activity. It also checks that pause and stop
 * still complete when the partner manager throws during OnStop.
 */
package com.renririo.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import com.renririo.android.ads.adssmartmanager.AdsSmartPartnerManager;
import com.renririo.platformutils.NovaPlatformActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AdsManagerTest {
    @Test
    public void facadeReachesThePartnerManagerCreatedAtStart() {
        // Resets the static instance so that this activity's setup starts from none.
        AdsManager.Instance = null;
        ActivityController<NovaPlatformActivity> controller = Robolectric.buildActivity(NovaPlatformActivity.class).setup();
        Activity activity = controller.get();
        // The partner manager most recently constructed is the one the facade calls below.
        AdsSmartPartnerManager partners = AdsSmartPartnerManager.last;

        AdsManager.InstallPartner("p1");
        // Options are read as key/value pairs: a maps to 1, and the trailing unpaired b is
        // dropped, as the options assertion shows.
        AdsManager.InstallPartnerComplex("p2", new String[] {"a", "1", "b"});
        AdsManager.InstallPartners(new String[] {"p3", "p4"});
        // The comma-separated text arrives as one request string and is not split into ids.
        AdsManager.SetAllInstalled("i1,i2");
        AdsManager.SetSomeInstalled(new String[] {"i3", "i4"});

        assertSame(activity, partners.activity);
        assertEquals(Arrays.asList("p1", "p2", "p3", "p4"), partners.installedPartners);
        assertEquals(Collections.singletonMap("a", "1"), partners.partnerOptions.get("p2"));
        assertEquals(Collections.singletonList("i1,i2"), partners.setAllInstalledRequests);
        assertEquals(Arrays.asList("i3", "i4"), partners.markedInstalled);

        // a partner manager that fails on stop is asked once, and the activity still stops
        AdsSmartPartnerManager failing = new AdsSmartPartnerManager() {
            @Override
            public void OnStop() {
                super.OnStop();
                throw new IllegalStateException("ad network down");
            }
        };
        // Swaps the failing manager in behind the facade, so the activity's lifecycle calls reach
        // it.
        AdsManager.Instance.PartnerManager = failing;
        controller.pause().stop();
        // Pause reached the manager too. Getting to this assertion at all shows that the exception
        // did not escape stop().
        assertEquals(Arrays.asList("OnPause", "OnStop"), failing.calls);
    }
}
