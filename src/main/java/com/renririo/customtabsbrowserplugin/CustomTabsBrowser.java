/*
 * Serves as the Unity-facing entry point for the Custom Tabs flow. openUrl starts
 * BrowserRedirectHandlerActivity with the URL in the "targetUrl" extra. The two setters overwrite
 * that activity's public static fields, which it reads whenever it checks a redirect scheme or
 * sends a Unity message.
 */
package com.renririo.customtabsbrowserplugin;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class CustomTabsBrowser
{
public static final String CUSTOM_TABS_PACKAGE_NAME = "com.android.chrome";
public static final String BROWSER_CLOSED_UNITY_METHOD = "OnSafeBrowserClosed";
public static final String BROWSER_REDIRECT_RESULT_UNITY_METHOD = "OnSafeBrowserRedirectResult";

public static void openUrl(Activity activity, String url)
{
    Log.d("CustomTabsBrowser", "Redirecting to BrowserRedirectHandlerActivity for URL: " + url);
    Intent intent = new Intent(activity, BrowserRedirectHandlerActivity.class);
    // The extra key must match the one BrowserRedirectHandlerActivity.onCreate reads, or the
    // activity finishes without opening anything.
    intent.putExtra("targetUrl", url);
    activity.startActivity(intent);
}

public static void setUnityMessageHandlerName(String name)
{
    Log.d("CustomTabsBrowser", "Setting UnityMessageHandlerGameObjectName to: " + name);
    BrowserRedirectHandlerActivity.UnityMessageHandlerGameObjectName = name;
}

public static void setUrlScheme(String scheme)
{
    Log.d("CustomTabsBrowser", "Setting UrlScheme to: " + scheme);
    BrowserRedirectHandlerActivity.UrlScheme = scheme;
}
}
