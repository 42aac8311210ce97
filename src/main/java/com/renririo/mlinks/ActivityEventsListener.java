package com.renririo.mlinks;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.renririo.platformutils.ActivityDelegateListener;
import com.unity3d.player.UnityPlayer;

/**
 * Lifecycle events that carry the activity. The defaults adapt the host activity's delegate calls,
 * so an implementor can be listed as a MainActivityEventListener in the manifest meta-data.
 */
public interface ActivityEventsListener extends ActivityDelegateListener {
    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onStop(Activity activity);

    void onNewIntent(Activity activity, Intent intent);

    @Override
    default void onCreate(Bundle savedInstanceState) {
        onCreate(UnityPlayer.currentActivity);
    }

    @Override
    default void onStart() {
        onStart(UnityPlayer.currentActivity);
    }

    @Override
    default void onStop() {
        onStop(UnityPlayer.currentActivity);
    }

    @Override
    default void onNewIntent(Intent intent) {
        onNewIntent(UnityPlayer.currentActivity, intent);
    }

    @Override
    default void onResume() {}

    @Override
    default void onPause() {}

    @Override
    default void onDestroy() {}

    @Override
    default void onBackPressed() {}

    @Override
    default void onWindowFocusChanged(boolean hasFocus) {}
}
