/*
 * Forwards activity lifecycle events to link and push handling. onStart marks the activity active,
 * lets MLinksPlugin attach its fragment if Start was called earlier, and then checks the current
 * intent for a push payload. onNewIntent checks new intents for push data when trampolines are
 * disabled and passes every new intent to MLinksPlugin for links.
 */
package com.renririo.mlinks;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.renririo.platformutils.ActivityDelegateListener;
import com.unity3d.player.UnityPlayer;

public class MLinksActivityDelegateListener implements ActivityDelegateListener {
    public static final String TAG = "MLinksActivityListener";
    /**
     * Read by MLinksPlugin.Start, which adds its fragment at once only while this is true.
     */
    private static boolean isActive = false;

    public static boolean IsActive() {
        return isActive;
    }

    @Override
    public void onStop() {
        isActive = false;
    }

    @Override
    public void onStart() {
        isActive = true;
        MLinksPlugin.ActivityStarted();
        if (UnityPlayer.currentActivity == null) {
            Log.e(TAG,"MLinksActivityDelegateListener.onStart Current activity is null.");
            return;
        }
        Intent intent = UnityPlayer.currentActivity.getIntent();
        if (intent != null) {
            // This runs on every start, so the same intent can be seen again; PushReceiver drops a
            // repeat by its push id.
            PushReceiver.handlePush(intent);
        }
    }

    @Override
    public void onDestroy() {}

    @Override
    public void onPause() {}

    @Override
    public void onResume() {}

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {}

    @Override
    public void onBackPressed() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {}

    @Override
    public void onNewIntent(Intent intent) {
        // Without trampolines the push tap reaches the activity directly, so handle the payload here
        if (Utils.shouldDisableTrampolines(UnityPlayer.currentActivity)) {
            PushReceiver.handlePush(intent);
        }

        MLinksPlugin.HandleIntent(intent);
    }
}
