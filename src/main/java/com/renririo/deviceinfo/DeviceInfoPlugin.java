/*
 * Answers Unity's queries for device identifiers, tokens and hardware figures. Synchronous getters
 * read system values and return a fallback of "" or 0 when an exception is caught. Asynchronous
 * getters for the advertising id, App Set id and push token run work off the caller's thread.
 * Their results reach Unity callbacks on the UI thread of UnityPlayer.currentActivity, either
 * directly or through UnityCallbackExtensions.
 */
package com.renririo.deviceinfo;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Debug;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.appset.AppSet;
import com.google.android.gms.appset.AppSetIdClient;
import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.unity3d.player.UnityPlayer;

public class DeviceInfoPlugin
{
	private static final String TAG = "DeviceInfoPlugin";

    /**
     * getAdvertisingIdInfo blocks and may not be called on the main thread, so it runs on a new
     * background thread. Exactly one of InvokeError or InvokeSuccess fires per successful thread
     * start.
     */
    public static void GetAdvertisingIdInfo(AdvertisingIdInfoCallback proxy)
    {
        try
        {
            // The application context is captured before the thread starts, so the worker does not
            // read currentActivity itself.
            final Context currentContext = UnityPlayer.currentActivity.getApplicationContext();

            Thread thread = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    AdvertisingIdClient.Info adInfo;

                    try
                    {
                        adInfo = AdvertisingIdClient.getAdvertisingIdInfo(currentContext);
                    }
                    catch (Exception e)
                    {
                        Log.e(TAG, "Failed to get advertising id info", e);

                        // Returning right after the error keeps success from also being reported.
                        UnityCallbackExtensions.InvokeError(proxy, e.toString());
                        return;
                    }

                    if (adInfo == null)
                    {
                        UnityCallbackExtensions.InvokeError(proxy, "Advertising id info is null");
                        return;
                    }

                    UnityCallbackExtensions.InvokeSuccess(proxy, adInfo);
                }
            });

            thread.start();
        }
        catch (Exception e)
        {
            Log.e(TAG, "Failed to get advertising id info", e);

	        UnityCallbackExtensions.InvokeError(proxy, e.toString());
        }
    }

    /**
     * Returns "" when the lookup throws. Otherwise it returns whatever Settings.Secure.getString
     * yields.
     */
    public static String GetAndroidId()
    {
        String androidId = "";

        try
        {
            androidId = Settings.Secure.getString(UnityPlayer.currentActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        catch (Exception e)
        {
            Log.e(TAG, "Fail get Android Id", e);
        }

        return androidId;
    }

    /**
     * Only a success listener is attached. The scope and id are copied out of the result and
     * handed to the callback on the UI thread.
     */
    public static void GetAppSetIdInfo(final AppSetIdInfoCallback callback)
    {
        AppSetIdClient client = AppSet.getClient(UnityPlayer.currentActivity.getApplicationContext());

        Task<AppSetIdInfo> task = client.getAppSetIdInfo();

        task.addOnSuccessListener(new OnSuccessListener<AppSetIdInfo>()
        {
            @Override
            public void onSuccess(AppSetIdInfo appSetIdInfo)
            {
                final int scope = appSetIdInfo.getScope();
                final String id = appSetIdInfo.getId();

                UnityPlayer.currentActivity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        callback.OnSuccess(scope, id);
                    }
                });
            }
        });
    }

    /**
     * Returns total PSS in whole megabytes, or 0 on failure.
     */
    public static int GetAppRamUsage()
    {
        int mb = 0;

        try
        {
            Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();

            Debug.getMemoryInfo(memoryInfo);

            int kb = memoryInfo.getTotalPss();

            // Integer division truncates, so 150000 KB becomes 146 MB.
            mb = kb / 1024;
        }
        catch (Exception e)
        {
            Log.e(TAG, "Failed to get app RAM usage", e);
        }

        return mb;
    }

    public static String GetDeviceModel()
    {
        return android.os.Build.MODEL;
    }

    public static String GetDeviceVendor()
    {
        return Build.MANUFACTURER;
    }

    public static String GetOSVersion()
    {
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * Requests the instance id asynchronously and delivers the token string or the error text
     * through the callback on the UI thread.
     */
    public static void GetNotificationToken(final UnityCallback callback)
    {
        try
        {
            FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>()
            {
                @Override
                public void onComplete(Task<InstanceIdResult> task)
                {
                    // The failure path passes the task exception's text and returns before
                    // getResult is read.
                    if (!task.isSuccessful())
                    {
                        Log.e(TAG, "Failed to get push token", task.getException());
	                    UnityCallbackExtensions.InvokeError(callback, task.getException().toString());
                        return;
                    }

                    String token = task.getResult().getToken();

	                UnityCallbackExtensions.InvokeSuccess(callback, token);
                }
            });
        }
        catch (Exception e)
        {
            Log.e(TAG, "Failed to get push token", e);

	        UnityCallbackExtensions.InvokeError(callback, e.toString());
        }
    }

    public static int GetSdkInt()
    {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Returns 0 when there is no current activity, no application context, or the memory query
     * throws.
     */
    public static long GetRamTotal()
    {
        final Activity activity = UnityPlayer.currentActivity;

        if (activity == null)
            return 0;

        final Context context = activity.getApplicationContext();

        if (context == null)
            return 0;

        try
        {
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);

            activityManager.getMemoryInfo(mi);

            // totalMem is in bytes, and 1048576 is 1024 squared, so 4294967296 bytes becomes 4096.
            return mi.totalMem / 1048576L;
        }
        catch (Exception e)
        {
            Log.e(TAG, "Failed to get device RAM total", e);
        }

        return 0;
    }
}
