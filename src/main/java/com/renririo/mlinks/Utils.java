package com.renririo.mlinks;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONObject;

public class Utils {
    public static final String TAG = "MLinks_Utils";

    /**
     * True on Android 12+ when the app also targets 31+: notification trampolines are blocked
     * there, so a push tap reaches the activity directly.
     */
    public static boolean shouldDisableTrampolines(Activity activity) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return false;
        }
        return activity.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.S;
    }

    /**
     * One key per extra; nested bundles become nested objects. Null if conversion fails.
     */
    public static JSONObject convertJSON(Bundle bundle) {
        try {
            JSONObject json = new JSONObject();
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                json.put(key, value instanceof Bundle ? convertJSON((Bundle) value) : JSONObject.wrap(value));
            }
            return json;
        } catch (Exception e) {
            Log.e(TAG, "Utils.convertJSON failed: " + e);
            return null;
        }
    }
}
