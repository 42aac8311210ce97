/*
 * Opens a URL in a Custom Tab and tells a Unity GameObject how the session ended. A launch intent
 * with a "targetUrl" extra records the URL in static volatile fields that are shared across
 * instances, then starts the tab with startActivityForResult. If a URI with the configured scheme
 * later arrives, through onCreate or onNewIntent, its path is sent as
 * "OnSafeBrowserRedirectResult". When the tab returns, a 500 ms grace timer sends
 * "OnSafeBrowserClosed" with "user_closed", unless a redirect was handled first. Static helpers
 * let other code check for a pending URL and relaunch the tab, at most once per 800 ms.
 */
package com.renririo.customtabsbrowserplugin;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.browser.customtabs.CustomTabsIntent;

import com.unity3d.player.UnityPlayer;

import java.util.List;

public class BrowserRedirectHandlerActivity extends Activity {

/**
 * Compared with uri.getScheme() using exact, case-sensitive equals. CustomTabsBrowser.setUrlScheme
 * replaces it at runtime.
 */
public static String UrlScheme = "murkaweb3pp";
/**
 * Target GameObject name for every UnitySendMessage call.
 * CustomTabsBrowser.setUnityMessageHandlerName can replace it.
 */
public static String UnityMessageHandlerGameObjectName = "BrowserRedirectMessageHandler";

private static final String TAG = "BrowserRedirect";
/**
 * Matched in onActivityResult to recognise the Custom Tab returning.
 */
private static final int REQUEST_CODE_CUSTOM_TAB = 1001;

/**
 * Bound to the main looper so the delayed close check runs on the UI thread.
 */
private final Handler mainHandler = new Handler(Looper.getMainLooper());

// Global flags to remember waiting state across activity instances
private static volatile String sPendingUrl = null;
/**
 * isWaiting needs this flag to be true and sPendingUrl to be non-null at the same time.
 */
private static volatile boolean sWaitingForRedirect = false;
/**
 * Set when a redirect is processed. The grace timer in onActivityResult reads it to decide whether
 * to report a user close.
 */
private static volatile boolean sRedirectHandled = false;
private static final long CLOSE_GRACE_MS = 500L; // grace for potential redirect intent
/**
 * Minimum gap between relaunches triggered by ensureCustomTabVisible.
 */
private static final long RELAUNCH_COOLDOWN_MS = 800L;
/**
 * Starting at 0 lets the first relaunch pass the cooldown check.
 */
private static volatile long sLastAutoRelaunchMs = 0L;

private boolean HandleIntentUri(Uri uri, String source)
{
    if (uri != null && UrlScheme.equals(uri.getScheme()))
    {
        Log.d(TAG, "Redirect intent (" + source + ") received with data: " + uri);
        // Set before the waiting state is cleared, so a grace timer that is already posted skips
        // the "user_closed" message.
        sRedirectHandled = true;
        clearWaitingState();
        String path = uri.getPath();
        String result = (path != null && path.startsWith("/")) ? path.substring(1) : path;
        UnitySendMessage("OnSafeBrowserRedirectResult", result);

        // Bring app to foreground; if already running, this will just focus it.
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launchIntent != null) {
            // CLEAR_TOP with SINGLE_TOP brings the existing launcher activity forward instead of
            // stacking a new copy.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(launchIntent);
        }
        // The handler activity ends once the result has been delivered.
        finish();
        return true;
    }
    return false;
}

public static void UnitySendMessage(String method, String parameter)
{
    UnityPlayer.UnitySendMessage(UnityMessageHandlerGameObjectName, method, parameter);
}

public static boolean isWaiting() {
    return sWaitingForRedirect && sPendingUrl != null;
}

public static String getPendingUrl() {
    return sPendingUrl;
}

/**
 * Does nothing unless a URL is pending. Calls within 800 ms of the last relaunch are dropped: with
 * relaunches at t=1000 and t=1500, the second is skipped, while one at t=1900 runs.
 */
public static void ensureCustomTabVisible(Activity activity) {
    if (!isWaiting()) return;
    long now = System.currentTimeMillis();
    if (now - sLastAutoRelaunchMs < RELAUNCH_COOLDOWN_MS) return;
    sLastAutoRelaunchMs = now;
    // Relaunch the handler activity (SINGLE_TOP reuses it if already on top) to bring Custom Tab overlay above Unity.
    Intent relaunch = new Intent(activity, BrowserRedirectHandlerActivity.class);
    relaunch.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    // The extra holds the pending URL at the moment this method runs.
    relaunch.putExtra("targetUrl", sPendingUrl); // reuse same URL
    activity.startActivity(relaunch);
}

/**
 * Leaves sRedirectHandled untouched. onCreate resets that flag when a new URL starts.
 */
public static void clearWaitingState() {
    sWaitingForRedirect = false;
    sPendingUrl = null;
}

@Override
protected void onCreate(Bundle savedInstanceState)
{
    super.onCreate(savedInstanceState);

    Intent intent = getIntent();
    Uri data = intent.getData();

    // A redirect URI takes priority over any "targetUrl" extra on the same intent.
    if (HandleIntentUri(data, "onCreate")) return;

    String targetUrl = intent.getStringExtra("targetUrl");
    if (targetUrl != null)
    {
        sPendingUrl = targetUrl;
        sWaitingForRedirect = true;
        // Cleared so that a true value left by an earlier redirect cannot suppress this session's
        // close report.
        sRedirectHandled = false;
        launchCustomTab(targetUrl);
    }
    else
    {
        Log.d(TAG, "No URL provided. Finishing.");
        finish();
    }
}

/**
 * setIntent keeps getIntent() current. Only a redirect URI is acted on here, and a "targetUrl"
 * extra on the new intent does not start a tab.
 */
@Override
protected void onNewIntent(Intent intent)
{
    super.onNewIntent(intent);
    setIntent(intent);
    Uri data = intent.getData();
    HandleIntentUri(data, "onNewIntent");
}

private void launchCustomTab(String url)
{
    Log.d(TAG, "Launching Custom Tabs with URL: " + url);

    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
    PackageManager pm = getPackageManager();

    // Check if Chrome is available
    Intent checkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"));
    List<ResolveInfo> activities = pm.queryIntentActivities(checkIntent, 0);
    boolean chromeAvailable = false;
    for (ResolveInfo ri : activities)
    {
        if (ri.activityInfo.packageName.equals("com.android.chrome"))
        {
            chromeAvailable = true;
            break;
        }
    }
    Log.d(TAG, "Chrome found: " + chromeAvailable);

    CustomTabsIntent customTabsIntent = builder.build();

    if (chromeAvailable)
    {
        // Pins the tab to Chrome only when it was found. Otherwise the system picks a handler.
        customTabsIntent.intent.setPackage("com.android.chrome");
    }

    Uri uri = Uri.parse(url);
    // Pre-check ACTION_VIEW resolution
    Intent viewProbe = new Intent(Intent.ACTION_VIEW, uri);
    // The probe uses the real URL with the BROWSABLE category. If resolveActivity returns null,
    // nothing can open it.
    viewProbe.addCategory(Intent.CATEGORY_BROWSABLE);
    android.content.ComponentName viewTarget = viewProbe.resolveActivity(pm);

    if (viewTarget == null)
    {
        Log.w(TAG, "No activity can handle ACTION_VIEW for URL: " + url);
        // Fallback: immediately notify close due to browser absence
        clearWaitingState();
        UnitySendMessage("OnSafeBrowserClosed", "no_browser_found");
        finish();
        return;
    }

    try
    {
        // Ensure this activity's onActivityResult is used for result callback
        startActivityForResult(customTabsIntent.intent.setData(uri), REQUEST_CODE_CUSTOM_TAB);
    }
    catch (ActivityNotFoundException e)
    {
        Log.e(TAG, "No Activity found to handle VIEW: " + e);
        clearWaitingState();
        UnitySendMessage("OnSafeBrowserClosed", "no_browser_found");
        finish();
    }
}

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data)
{
    super.onActivityResult(requestCode, resultCode, data);

    if (requestCode == REQUEST_CODE_CUSTOM_TAB)
    {
        Log.d(TAG, "Custom Tab dismissed (onActivityResult). Waiting grace for possible redirect...");
        // The delay gives a redirect intent time to reach onNewIntent and set sRedirectHandled.
        // When a redirect was handled, this timer neither notifies Unity nor finishes the
        // activity.
        mainHandler.postDelayed(() -> {
            if (!sRedirectHandled) {
                Log.d(TAG, "Custom Tab closed. Sending Unity message.");
                clearWaitingState();
                UnitySendMessage("OnSafeBrowserClosed", "user_closed");
                finish();
            } else {
                Log.d(TAG, "Redirect arrived during grace. Skipping user_closed.");
            }
        }, CLOSE_GRACE_MS);
    }
}
}
