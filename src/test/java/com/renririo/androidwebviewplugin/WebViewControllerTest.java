/*
 * Tests the controller that opens a WebViewActivity from the Unity activity and passes page events
 * to a callback. setUp gives the controller the test activity and a callback that appends to a
 * list, closes any view a previous test left, and clears the list. open() then builds the activity
 * from the intent the controller started. The order of events in the list is checked exactly,
 * including the error events for calls made before any view exists.
 */
package com.renririo.androidwebviewplugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebViewControllerTest {
    private final List<String> got = new ArrayList<>();
    private Activity unity;

    @Before
    public void setUp() {
        unity = Robolectric.buildActivity(Activity.class).setup().get();
        // got::add receives every event string, so the order of the list is the order of delivery.
        WebViewController.init(unity, got::add);
        WebViewController.closeWebView(); // drop a view left by another test
        got.clear();
    }

    private WebViewActivity open() {
        Intent intent = shadowOf(unity).getNextStartedActivity();
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    @Test
    public void showUrlRunsScriptsAndPassesPageEvents() {
        // The third argument 0 leads to requested orientation 6. The other test passes -1 and gets
        // 4.
        WebViewController.showUrl("https://example.com/", 0xFF112233, 0);
        WebViewActivity web = open();
        ShadowWebView view = shadowOf((WebView) web.findViewById(R.id.webView));
        assertEquals("https://example.com/", view.getLastLoadedUrl());
        // The colour is passed as ARGB and becomes the web view background unchanged.
        assertEquals(0xFF112233, view.getBackgroundColor());
        assertEquals(6, web.getRequestedOrientation());

        WebViewController.invokeScriptAsync("start()");
        // Scripts reach the open view through evaluateJavascript.
        assertEquals("start()", view.getLastEvaluatedJavascript());
        // The page calls native code through a JavaScript interface named externalNotify.
        JsCallback page = (JsCallback) view.getJavascriptInterface("externalNotify");
        page.notify("{\"event\":\"score\",\"n\":1}");
        // Text that is not JSON is still forwarded as it is.
        page.notify("not json");
        // A webViewClosed event is forwarded and also finishes the activity.
        page.notify("{\"event\":\"webViewClosed\"}");
        // The looper is idled so that any events handed to the main thread are delivered before
        // the check.
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("{\"event\":\"score\",\"n\":1}", "not json", "{\"event\":\"webViewClosed\"}"), got);
        assertTrue(web.isFinishing());
    }

    @Test
    public void showFromTextBackAndCallsWithoutAView() {
        WebViewController.invokeScriptAsync("x()");
        // With no view open, the script call and the close each report one "not initialized"
        // error.
        WebViewController.closeWebView();
        WebViewController.showFromText("<b>hi</b>", -1, -1);
        WebViewActivity web = open();
        ShadowWebView view = shadowOf((WebView) web.findViewById(R.id.webView));
        assertEquals("<b>hi</b>", view.getLastLoadData().data);
        assertEquals(4, web.getRequestedOrientation());
        // Back closes the page, reports webViewClosed and finishes the activity.
        web.onBackPressed();
        ShadowLooper.idleMainLooper();
        String error = "{\"event\":\"error\",\"desc\":\"not initialized\"}";
        assertEquals(Arrays.asList(error, error, "{\"event\":\"webViewClosed\"}"), got);
        assertTrue(web.isFinishing());
    }
}
