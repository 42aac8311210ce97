/*
 * Collects deep-link URLs, install referrers and push payloads into static fields and reports each
 * new value through the callback set by SetDataCallback. Start creates the headless fragment and
 * adds it once an activity is started. The fragment's onCreate loads the install referrer on first
 * launch and reads the launching intent's URI. Setters notify only once Instance exists, tagging
 * URLs and referrers SOURCE_LINK and push data SOURCE_PUSH. GetUserAgent caches the user agent
 * after one background load.
 */
package com.renririo.mlinks;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class MLinksPlugin extends Fragment implements InstallReferrerListener {
    private InstallReferrerLoader ReferrerLoader;
    private static PluginCallbackIntString NewDataCallback;

    public static final String TAG = "M_LinksPlugin_Fragment";

    public static MLinksPlugin Instance;

    private static final int SOURCE_LINK = 1;
    private static final int SOURCE_PUSH = 2;

    private static boolean FragmentAdded = false;
    private static boolean IsStartCalled = false;
    private static boolean IsFirstLaunch = false;

    private static String URL;
    private static String Referrer;
    private static String PushData;
    private static String UserAgent;
    private static Boolean IsLoadingUserAgent = false;

    public static String GetURL() {
        return URL;
    }

    public static String GetPushData() {
        return PushData;
    }

    public static String GetReferrer() {
        return Referrer;
    }

    /**
     * A cached value answers at once. Otherwise the first call starts one load and calls back when
     * it is done, and calls made while the load is under way return without calling back.
     */
    public static void GetUserAgent(PluginCallbackString callback) {
        if (UserAgent != null) {
            callback.Call(UserAgent);
        } else if (!IsLoadingUserAgent) {
            IsLoadingUserAgent = true;
            // Captures the calling thread's looper, so the callback runs there and not on the
            // thread that finishes the load.
            final Handler callbackCaller = new Handler(Looper.myLooper());
            loadUserAgentAsync(UnityPlayer.currentActivity, res -> {
                IsLoadingUserAgent = false;
                UserAgent = res;
                callbackCaller.post(() -> callback.Call(UserAgent));
            });
        }
    }

    public static void SetDataCallback(PluginCallbackIntString callback) {
        NewDataCallback = callback;
    }

    public static void SetUrl(String newUri) {
        URL = newUri;

        if (Instance != null) {
            Instance.SendNotifyAboutNewData(SOURCE_LINK, URL);
        }
    }

    public static void SetPushData(String message) {
        PushData = message;

        if (Instance != null) {
            Instance.SendNotifyAboutNewData(SOURCE_PUSH, message);
        }
    }

    public static void SetReferrer(String referrer) {
        Referrer = referrer;

        if (Instance != null) {
            Instance.SendNotifyAboutNewData(SOURCE_LINK, Referrer);
        }
    }

    /**
     * Resets the three values to empty strings, not null, and strips the data URI from the current
     * intent, so a later HandleIntent on that intent finds nothing.
     */
    public static void Clear() {
        URL = "";
        Referrer = "";
        PushData = "";
        Activity activity = UnityPlayer.currentActivity;
        if (activity != null) {
            activity.getIntent().setData(null);
        }
    }

    private void SendNotifyAboutNewData(int source, String data) {
        if (NewDataCallback != null) {
            NewDataCallback.Call(source, data);
        }
    }

    private static void loadUserAgentAsync(Activity activity, Action<String> callback) {
        Context context = activity.getApplicationContext();
        UserAgentManager.getUserAgentAsync(context, callback);
    }

    /**
     * Each call makes a fresh Instance and clears FragmentAdded. The new fragment is added now if
     * the activity is active, or later by ActivityStarted.
     */
    public static void Start(boolean isFirstLaunch) {
        IsFirstLaunch = isFirstLaunch;
        Instance = new MLinksPlugin();
        FragmentAdded = false;
        IsStartCalled = true;

        Activity activity = UnityPlayer.currentActivity;
        if (activity != null && MLinksActivityDelegateListener.IsActive()) {
            AddFragment(activity);
        }
    }

    public static void ActivityStarted() {
        if (IsStartCalled && !FragmentAdded) {
            Activity activity = UnityPlayer.currentActivity;
            if (activity != null) {
                AddFragment(activity);
            }
        }
    }

    /**
     * commit throws IllegalStateException once the activity has saved its state; FragmentAdded
     * then stays false, and ActivityStarted tries again on the next start.
     */
    private static void AddFragment(Activity activity) {
        try {
            FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
            ft.add(Instance,TAG).commit();
            FragmentAdded = true;
        } catch (IllegalStateException ignored) {}
    }

    public static void HandleIntent(Intent intent) {
        Uri uri = intent.getData();
        if (uri != null) {
            String str_uri = uri.toString();
            // Empty strings are ignored, so only a non-empty URI replaces URL.
            if (!TextUtils.isEmpty(str_uri)) {
                //HandleURL
                SetUrl(str_uri);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained, so the fragment survives configuration changes and onCreate, with its referrer
        // load, does not run again on rotation.
        setRetainInstance(true);
        Activity activity = UnityPlayer.currentActivity;
        if (activity != null) {
            if (IsFirstLaunch) {
                loadInstallReferrer(activity);
            }

            Intent intent = activity.getIntent();
            HandleIntent(intent);
        }
    }

    private void loadInstallReferrer(Context context) {
        try {
            ReferrerLoader = new InstallReferrerLoader(context, this);
            ReferrerLoader.start();
        } catch (Exception e) {
            Log.e("[MLinks]", "Exception during load install referrer:" + e);
        }
    }

    @Override
    public void onHandleReferrer(String referrer) {
        // Drops the loader once it has answered; null or empty referrers are not stored.
        ReferrerLoader = null;
        if (!TextUtils.isEmpty(referrer)) {
            SetReferrer(referrer);
        }
    }
}
