/*
 * Relays Unity player activity callbacks to AdsManager and to the push and local notification
 * readers, each inside its own try/catch so a failure only logs. onCreate marks the app active,
 * reads any launch notification from the starting intent, then calls AdsManager.Create, which must
 * run before the other AdsManager forwarders do anything. Each AdsManager call passes
 * UnityPlayer.currentActivity, so AdsManager follows whichever activity is current.
 * RenririoGCM.APP_ACTIVE is set on create and afterwards follows window focus.
 */
package com.renririo.android.core;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.renririo.android.fortuneslots.push.RenririoGCM;
import com.renririo.lib.localpush.LocalNotification;
import com.renririo.platformutils.ActivityDelegateListener;
import com.unity3d.player.UnityPlayer;

public class RenririoActivityDelegateListener implements ActivityDelegateListener
{
    public static final String TAG = "RenririoActivityDelegate";

    @Override
    public void onBackPressed()
    {
        try
        {
            // The flag telling whether ads consumed the press is discarded, as this callback
            // returns nothing.
            AdsManager.onBackPressed(UnityPlayer.currentActivity);
        }
        catch (Exception e)
        {
            Log.d(TAG, String.format("onBackPressed failed due to error %s", e.getMessage()));
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        try
        {
            Log.v(TAG, "Overrided RenririoActivityDelegateListener >>> STARTING INPUT POINT!");

            RenririoGCM.APP_ACTIVE = true;
            // Both readers share the try block with Create, so a throw from either skips
            // AdsManager.Create for this call.
            RenririoGCM.readLaunchNotification(UnityPlayer.currentActivity.getIntent(), UnityPlayer.currentActivity);
            LocalNotification.readLaunchNotification(UnityPlayer.currentActivity.getIntent());

            AdsManager.Create(UnityPlayer.currentActivity);
        }
        catch (Exception e)
        {
            Log.d(TAG, String.format("onCreate failed due to error %s", e.getMessage()));
        }
    }

    @Override
    public void onDestroy()
    {
        try
        {
            AdsManager.onDestroy(UnityPlayer.currentActivity);
        }
        catch (Exception e)
        {
            Log.d(TAG, String.format("onDestroy failed due to error %s", e.getMessage()));
        }
    }

    @Override
    public void onNewIntent(final Intent intent)
    {
        try
        {
            // The delivered intent is used directly; the player activity has already made it the
            // current intent, which onResume reads again.
            Log.v("MGCM", "Processing new Intent");
            RenririoGCM.readLaunchNotification(intent, UnityPlayer.currentActivity);
            LocalNotification.readLaunchNotification(intent);
        }
        catch (Exception e)
        {
            Log.d(TAG, String.format("onNewIntent failed due to error %s", e.getMessage()));
        }
    }

    @Override
    public void onPause()
    {
        try
        {
            AdsManager.onPause(UnityPlayer.currentActivity);
        }
        catch (Exception e)
        {
            Log.d(TAG, String.format("onPause failed due to error %s", e.getMessage()));
        }
    }

    @Override
    public void onResume()
    {
        try
        {
            // Only LocalNotification is rechecked here; RenririoGCM reads the intent only in
            // onCreate and onNewIntent.
            LocalNotification.readLaunchNotification(UnityPlayer.currentActivity.getIntent());

            AdsManager.onResume(UnityPlayer.currentActivity);
        }
        catch (Exception e)
        {
            Log.d(TAG, String.format("onResume failed due to error %s", e.getMessage()));
        }
    }

    @Override
    public void onStart()
    {
        try
        {
            AdsManager.onStart(UnityPlayer.currentActivity);
        }
        catch (Exception e)
        {
            Log.w(TAG, String.format("onStart failed due to error %s", e.getMessage()));
        }
    }

    @Override
    public void onStop()
    {
        try
        {
            AdsManager.onStop(UnityPlayer.currentActivity);
        }
        catch (Exception e)
        {
            // Passing e as the Throwable argument logs its stack trace.
            Log.d(TAG, "onStop failed due to error %s", e);
        }
    }

    @Override
    public void onWindowFocusChanged(final boolean hasFocus)
    {
        try
        {
            Log.v(TAG, "Focus changed: " + hasFocus);
            // Losing focus, for example to a dialog or on backgrounding, clears APP_ACTIVE;
            // onPause and onStop leave it alone.
            RenririoGCM.APP_ACTIVE = hasFocus;
        }
        catch (Exception e)
        {
            Log.d(TAG, String.format("onWindowFocusChanged failed due to error %s", e.getMessage()));
        }
    }
}
