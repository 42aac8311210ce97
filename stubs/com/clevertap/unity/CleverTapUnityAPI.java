// Stand-in for the CleverTap Unity bridge (analytics and push service): initialize creates the
// default CleverTapAPI instance; the launcher activity's intents are recorded in `launcherIntents`.
package com.clevertap.unity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.clevertap.android.sdk.CleverTapAPI;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CleverTapUnityAPI {
    public static final List<Intent> launcherIntents = new CopyOnWriteArrayList<>();

    public static void initialize(Application application) {
        CleverTapAPI.getDefaultInstance(application);
    }

    public static void onLauncherActivityCreate(Activity activity) {
        launcherIntents.add(activity.getIntent());
    }

    public static void onLauncherActivityNewIntent(Activity activity, Intent intent) {
        launcherIntents.add(intent);
    }
}
