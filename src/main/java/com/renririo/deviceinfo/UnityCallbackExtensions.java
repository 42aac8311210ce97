/*
 * Moves callback delivery onto the UI thread of UnityPlayer.currentActivity. Each overload
 * captures the callback and value in final variables and posts a Runnable with runOnUiThread. The
 * callback therefore runs on the UI thread, even when the result was produced on a worker or task
 * thread. Overloads cover error text and success values for the advertising-id callback and for
 * the generic string callback.
 */
package com.renririo.deviceinfo;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.unity3d.player.UnityPlayer;

public class UnityCallbackExtensions
{
    public static void InvokeError(final AdvertisingIdInfoCallback proxy, final String value)
    {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                proxy.OnError(value);
            }
        });
    }

    public static void InvokeError(final UnityCallback callback, final String value)
    {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                callback.OnError(value);
            }
        });
    }

    /**
     * The AdvertisingIdClient.Info object is passed through as-is for the callback to read.
     */
    public static void InvokeSuccess(final AdvertisingIdInfoCallback proxy, final AdvertisingIdClient.Info value)
    {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                proxy.OnSuccess(value);
            }
        });
    }

    public static void InvokeSuccess(final UnityCallback callback, final String value)
    {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                callback.OnSuccess(value);
            }
        });
    }
}
