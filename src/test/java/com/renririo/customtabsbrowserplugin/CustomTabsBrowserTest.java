/*
 * Covers the Custom Tabs flow that opens a URL for the game and waits for a redirect back through
 * a custom scheme. openUrl starts BrowserRedirectHandlerActivity, which launches the tab for a
 * result. A redirect that arrives as a new intent sends its path to Unity, while a tab closed
 * without a redirect sends user_closed only after a delay. The waiting state is static, so setUp
 * clears it. While it is set, any other activity that comes up is sent back to the handler along
 * with the target URL.
 */
package com.renririo.customtabsbrowserplugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CustomTabsBrowserTest {
    private static final String URL = "https://pay.example.com/start";
    private Activity unity;

    @Before
    public void setUp() {
        // Static state is reset before each test: the Unity message log, the waiting flag, and the
        // scheme and handler name, which the third test changes.
        UnityPlayer.sentMessages.clear();
        BrowserRedirectHandlerActivity.clearWaitingState();
        CustomTabsBrowser.setUrlScheme("murkaweb3pp");
        CustomTabsBrowser.setUnityMessageHandlerName("BrowserRedirectMessageHandler");
        unity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Registers a browser that resolves ACTION_VIEW for the URL. Tests that skip this leave the
     * handler with no browser to launch.
     */
    private void installBrowser() {
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = "org.example.browser";
        ri.activityInfo.name = "org.example.browser.Main";
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(URL)).addCategory(Intent.CATEGORY_BROWSABLE);
        shadowOf(unity.getPackageManager()).addResolveInfoForIntent(view, ri);
    }

    /**
     * Calls openUrl from the game activity, then builds the handler from the intent it started.
     */
    private ActivityController<BrowserRedirectHandlerActivity> open() {
        CustomTabsBrowser.openUrl(unity, URL);
        Intent intent = shadowOf(unity).getNextStartedActivity();
        return Robolectric.buildActivity(BrowserRedirectHandlerActivity.class, intent).setup();
    }

    /**
     * Requires exactly one sent message, so a duplicate or stray reply fails the test.
     */
    private void assertSent(String... message) {
        assertEquals(1, UnityPlayer.sentMessages.size());
        assertArrayEquals(message, UnityPlayer.sentMessages.get(0));
    }

    @Test
    public void redirectSendsResult() {
        installBrowser();
        ActivityController<BrowserRedirectHandlerActivity> handler = open();
        Intent tab = shadowOf(handler.get()).getNextStartedActivityForResult().intent;
        assertEquals(Uri.parse(URL), tab.getData());
        // The session extra marks the tab intent as a Custom Tabs launch.
        assertTrue(tab.hasExtra("android.support.customtabs.extra.SESSION"));

        Intent redirect = new Intent(Intent.ACTION_VIEW, Uri.parse("murkaweb3pp://host/ok-42")).addCategory(Intent.CATEGORY_BROWSABLE);
        // The manifest routes the custom scheme to the handler activity.
        assertEquals(BrowserRedirectHandlerActivity.class.getName(),
                unity.getPackageManager().resolveActivity(redirect, 0).activityInfo.name);
        handler.newIntent(redirect);
        shadowOf(handler.get()).receiveResult(tab, Activity.RESULT_CANCELED, null);
        // The redirect comes first and the canceled result after it. The looper runs a full
        // second, past the close delay, to show the redirect alone is reported.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertSent("BrowserRedirectMessageHandler", "OnSafeBrowserRedirectResult", "ok-42");
        assertTrue(handler.get().isFinishing());
        assertEquals("com.renririo.platformutils.NovaPlatformActivity", // the game comes back
                shadowOf(handler.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void closedTabSendsUserClosedAfterGraceAndIsBroughtBackMeanwhile() {
        Robolectric.buildContentProvider(BrowserInitProvider.class).create(); // as at process start, from the manifest
        installBrowser();
        ActivityController<BrowserRedirectHandlerActivity> handler = open();
        Intent tab = shadowOf(handler.get()).getNextStartedActivityForResult().intent;
        // The tab launch is also recorded as a plain started activity. Consuming it here leaves
        // only new launches for the next check.
        assertEquals(tab, shadowOf(handler.get()).getNextStartedActivity());
        handler.pause().resume(); // the handler itself resuming relaunches nothing
        assertNull(shadowOf(handler.get()).getNextStartedActivity());

        // the game comes back (e.g. from the launcher) while the redirect is awaited
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        Intent relaunch = shadowOf(game).getNextStartedActivity();
        // During the wait, a newly set-up activity starts the handler again, carrying the URL as
        // targetUrl.
        assertEquals(BrowserRedirectHandlerActivity.class.getName(), relaunch.getComponent().getClassName());
        assertEquals(URL, relaunch.getStringExtra("targetUrl"));

        shadowOf(handler.get()).receiveResult(tab, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        // At 400 ms after the canceled result nothing has been sent yet.
        assertTrue(UnityPlayer.sentMessages.isEmpty());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // By 500 ms the close has been reported, so the grace period ends between 400 and 500 ms.
        assertSent("BrowserRedirectMessageHandler", "OnSafeBrowserClosed", "user_closed");
        assertTrue(handler.get().isFinishing());
        // Once the close is reported the waiting state is cleared, so a new activity no longer
        // relaunches the handler.
        assertNull(shadowOf(Robolectric.buildActivity(Activity.class).setup().get()).getNextStartedActivity());
    }

    @Test
    public void noBrowserAndSettersTakeEffect() {
        CustomTabsBrowser.setUnityMessageHandlerName("Shop");
        CustomTabsBrowser.setUrlScheme("slotsgame");
        // No browser is installed here, so the handler finishes at once and reports
        // no_browser_found to the new handler name.
        assertTrue(open().get().isFinishing());
        assertSent("Shop", "OnSafeBrowserClosed", "no_browser_found");

        UnityPlayer.sentMessages.clear();
        Uri old = Uri.parse("murkaweb3pp://host/x");
        Robolectric.buildActivity(BrowserRedirectHandlerActivity.class, new Intent(Intent.ACTION_VIEW, old)).setup();
        // A redirect with the old scheme is ignored once setUrlScheme has changed it.
        assertTrue(UnityPlayer.sentMessages.isEmpty());
        Uri redirect = Uri.parse("slotsgame://host/paid");
        Robolectric.buildActivity(BrowserRedirectHandlerActivity.class, new Intent(Intent.ACTION_VIEW, redirect)).setup();
        assertSent("Shop", "OnSafeBrowserRedirectResult", "paid");
    }
}
