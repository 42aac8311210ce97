/*
 * Forwards the launcher activity's create and new-intent events to the CleverTap Unity plugin,
 * using Unity's current activity. Every other lifecycle hook does nothing.
 */
package com.renririo.clevertap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.clevertap.unity.CleverTapUnityAPI;
import com.renririo.platformutils.ActivityDelegateListener;
import com.unity3d.player.UnityPlayer;

public class CleverTapActivityDelegateListener implements ActivityDelegateListener {

    @Override
    public void onNewIntent(Intent intent) {
        // If Unity has no current activity yet, the event is skipped rather than passed on.
        Activity activity = UnityPlayer.currentActivity;
        if (activity == null) {
            return;
        }
        CleverTapUnityAPI.onLauncherActivityNewIntent(activity, intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Activity activity = UnityPlayer.currentActivity;
        if (activity == null) {
            return;
        }
        CleverTapUnityAPI.onLauncherActivityCreate(activity);
    }

    /**
     * The remaining hooks exist to satisfy the interface and need no CleverTap work.
     */
    @Override public void onStart() {}
    @Override public void onStop() {}
    @Override public void onResume() {}
    @Override public void onPause() {}
    @Override public void onDestroy() {}
    @Override public void onBackPressed() {}
    @Override public void onWindowFocusChanged(boolean hasFocus) {}
}
