// Stand-in for the CleverTap SDK's activity lifecycle hook (analytics service): records the
// application it was registered with.
package com.clevertap.android.sdk;

import android.app.Application;

public class ActivityLifecycleCallback {
    public static volatile Application registeredApplication;

    public static void register(Application application) {
        registeredApplication = application;
    }
}
