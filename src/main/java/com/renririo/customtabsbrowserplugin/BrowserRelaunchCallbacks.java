package com.renririo.customtabsbrowserplugin;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

/**
 * While a redirect is awaited, a game activity that resumes means the user came back without
 * one (e.g. from the launcher), so the Custom Tab is brought back over it.
 */
public class BrowserRelaunchCallbacks implements Application.ActivityLifecycleCallbacks
{
    private static final String TAG = "BrowserRedirect";

    @Override
    public void onActivityResumed(Activity activity)
    {
        // The handler activity itself resumes when the tab closes; that case is its own to handle.
        if (activity instanceof BrowserRedirectHandlerActivity || !BrowserRedirectHandlerActivity.isWaiting())
        {
            return;
        }
        Log.d(TAG, "Resumed while waiting for redirect, reopening: " + BrowserRedirectHandlerActivity.getPendingUrl());
        BrowserRedirectHandlerActivity.ensureCustomTabVisible(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityStarted(Activity activity) {}

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityDestroyed(Activity activity) {}
}
