// Stand-in for the Adjust OAID plugin's reader (attribution service). Returns null unless readOaid
// was called, Huawei Mobile Services ("com.huawei.hwid") is installed and the device holds an OAID
// in Settings.Global "pps_oaid"; tracking counts as enabled unless "pps_track_limit" is "true".
package com.adjust.sdk.oaid;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.adjust.sdk.Logger;

import java.util.HashMap;
import java.util.Map;

public class Util {
    public static Map<String, String> getOaidParameters(Context context, Logger logger) {
        if (!AdjustOaid.readEnabled || context == null) {
            return null;
        }
        try {
            context.getPackageManager().getPackageInfo("com.huawei.hwid", 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        String oaid = Settings.Global.getString(context.getContentResolver(), "pps_oaid");
        if (oaid == null || oaid.isEmpty()) {
            return null;
        }
        boolean limited = "true".equals(Settings.Global.getString(context.getContentResolver(), "pps_track_limit"));
        Map<String, String> result = new HashMap<>();
        result.put("oaid", oaid);
        result.put("oaid_tracking_enabled", limited ? "0" : "1");
        return result;
    }
}
