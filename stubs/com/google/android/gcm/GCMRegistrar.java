// Stand-in for the legacy GCM client library's registrar. Registration ids are made here (a random
// UUID tied to the sender ids) and kept in SharedPreferences; the outcome goes, as a
// com.google.android.c2dm.intent.REGISTRATION intent, to every service in the manifest that extends
// GCMBaseIntentService. The device supports GCM when Google Play services (com.google.android.gms)
// is installed.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public final class GCMRegistrar {
    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    private GCMRegistrar() {
    }

    public static void checkDevice(Context context) {
        try {
            // Looks for com.google.android.gms, where the GCM library checks
            // com.google.android.gsf and an API level of at least 8.
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new UnsupportedOperationException("Device does not have package com.google.android.gms");
        }
    }

    public static void checkManifest(Context context) {
        PackageInfo info = packageInfo(context, PackageManager.GET_PERMISSIONS);
        String permission = "com.google.android.c2dm.permission.RECEIVE";
        if (info.requestedPermissions == null || !Arrays.asList(info.requestedPermissions).contains(permission)) {
            throw new IllegalStateException("Application does not request permission " + permission);
        }
        if (services(context).isEmpty()) {
            throw new IllegalStateException("No service extending GCMBaseIntentService in the manifest");
        }
    }

    public static void register(Context context, String... senderIds) {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No senderIds");
        }
        String senders = TextUtils.join(",", senderIds);
        Intent result = new Intent(ACTION_REGISTRATION);
        if (!senders.matches("\\d+(,\\d+)*")) { // sender ids are numeric project numbers
            deliver(context, result.putExtra("error", "INVALID_SENDER"));
            return;
        }
        SharedPreferences prefs = prefs(context);
        String regId = getRegistrationId(context);
        if (regId.isEmpty() || !senders.equals(prefs.getString("senders", null))) {
            regId = UUID.randomUUID() + ":" + senders;
            prefs.edit().putString("regId", regId).putString("senders", senders).commit();
        }
        deliver(context, result.putExtra("registration_id", regId));
    }

    public static void unregister(Context context) {
        String regId = getRegistrationId(context);
        // Clears the stored id at once; the GCM library sends an UNREGISTER request and clears it
        // only when the reply arrives.
        prefs(context).edit().remove("regId").remove("senders").commit();
        deliver(context, new Intent(ACTION_REGISTRATION).putExtra("unregistered", regId));
    }

    public static String getRegistrationId(Context context) {
        // Returns the stored id as is; the GCM library gives an empty string when the app version
        // changed since it was stored.
        return prefs(context).getString("regId", "");
    }

    public static boolean isRegistered(Context context) {
        return !getRegistrationId(context).isEmpty();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("gcm_registrar", Context.MODE_PRIVATE);
    }

    private static PackageInfo packageInfo(Context context, int flags) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), flags);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Class names of the manifest's services that extend GCMBaseIntentService. */
    private static List<String> services(Context context) {
        List<String> names = new ArrayList<>();
        ServiceInfo[] services = packageInfo(context, PackageManager.GET_SERVICES).services;
        for (ServiceInfo service : services == null ? new ServiceInfo[0] : services) {
            try {
                if (GCMBaseIntentService.class.isAssignableFrom(Class.forName(service.name, false, context.getClassLoader()))) {
                    names.add(service.name);
                }
            } catch (ClassNotFoundException ignored) {
                // a declared service whose class is absent is not a GCM service
            }
        }
        return names;
    }

    private static void deliver(Context context, Intent intent) {
        for (String name : services(context)) {
            context.startService(new Intent(intent).setClassName(context, name));
        }
    }
}
