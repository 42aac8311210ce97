/*
 * Hands the deep link URI of the activity's launch intent, and of each later intent, to Adjust for
 * processing; start and stop events do nothing.
 */
package com.renririo.adjustdeeplinklib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustDeeplink;
import com.renririo.mlinks.ActivityEventsListener;

public class MainActivityEventListener implements ActivityEventsListener {

    @Override
    public void onCreate(Activity activity) {
        Log.i("[Adjust]", "MainActivityEventListener.onCreate");
        final Uri deeplinkUri = activity.getIntent().getData();
        Adjust.processDeeplink(new AdjustDeeplink(deeplinkUri), activity.getApplicationContext());
    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        Log.i("[Adjust]", "MainActivityEventListener.onNewIntent");
        // Reads the new intent rather than activity.getIntent(), which still holds the launch
        // intent unless the activity replaces it.
        final Uri deeplinkUri = intent.getData();
        Adjust.processDeeplink(new AdjustDeeplink(deeplinkUri), activity.getApplicationContext());
    }
}
