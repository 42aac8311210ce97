// Stand-in for the Google Play services advertising ID client (ads-identifier). The device's
// advertising ID is a random UUID made once and kept in SharedPreferences; Play services must be
// installed (package com.google.android.gms) and enabled, as on a real device.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {
    private static final String PREFS = "gms_ads_identifier";
    /** The ID a user who opted out of ad personalisation gets (Android 12 and later). */
    private static final String ZERO_ID = "00000000-0000-0000-0000-000000000000";

    public static synchronized Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Calling this from your main thread can lead to deadlock");
        }
        ApplicationInfo gms;
        try {
            gms = context.getPackageManager().getApplicationInfo("com.google.android.gms", 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new GooglePlayServicesNotAvailableException(1); // SERVICE_MISSING
        }
        if (!gms.enabled) {
            throw new GooglePlayServicesRepairableException(3, "Google Play services is disabled"); // SERVICE_DISABLED
        }
        SharedPreferences prefs = prefs(context);
        boolean limited = prefs.getBoolean("limit_ad_tracking", false);
        String id = prefs.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("id", id).commit();
        }
        return new Info(limited ? ZERO_ID : id, limited);
    }

    /** Host/test setting: the user's "opt out of ads personalisation" switch. */
    public static void setLimitAdTracking(Context context, boolean limited) {
        prefs(context).edit().putBoolean("limit_ad_tracking", limited).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static final class Info {
        private final String id;
        private final boolean limitAdTracking;

        public Info(String id, boolean limitAdTracking) {
            this.id = id;
            this.limitAdTracking = limitAdTracking;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTracking;
        }
    }
}
