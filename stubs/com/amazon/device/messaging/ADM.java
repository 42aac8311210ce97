// Stand-in for the Amazon Device Messaging client (Amazon's push service). Supported when the app's
// manifest declares a receiver extending ADMMessageReceiver. startRegister makes a UUID-based
// registration id (kept in SharedPreferences "adm") and delivers it through that receiver to its
// handler service (action ADMMessageHandlerBase.ACTION_REGISTRATION); startUnregister drops it and
// delivers "unregistered" (or error "NOT_REGISTERED" when there is none). Under Robolectric the
// handler is then run from the started-service queue.
package com.amazon.device.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import java.util.UUID;

public class ADM {
    private static final String KEY = "registration_id";
    private final Context context;

    public ADM(Context context) {
        this.context = context.getApplicationContext();
    }

    public boolean isSupported() {
        return findReceiver() != null;
    }

    public String getRegistrationId() {
        return prefs().getString(KEY, null);
    }

    public void startRegister() {
        String id = getRegistrationId();
        if (id == null) {
            id = "adm-" + UUID.randomUUID();
            prefs().edit().putString(KEY, id).apply();
        }
        deliver(ADMMessageHandlerBase.EXTRA_REGISTRATION_ID, id);
    }

    public void startUnregister() {
        String id = getRegistrationId();
        if (id == null) {
            deliver(ADMMessageHandlerBase.EXTRA_ERROR, "NOT_REGISTERED");
            return;
        }
        prefs().edit().remove(KEY).apply();
        deliver(ADMMessageHandlerBase.EXTRA_UNREGISTERED, id);
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("adm", Context.MODE_PRIVATE);
    }

    private void deliver(String extra, String value) {
        ADMMessageReceiver receiver = findReceiver();
        if (receiver != null) {
            receiver.onReceive(context, new Intent(ADMMessageHandlerBase.ACTION_REGISTRATION).putExtra(extra, value));
        }
    }

    private ADMMessageReceiver findReceiver() {
        ActivityInfo[] receivers;
        try {
            receivers = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_RECEIVERS).receivers;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        for (ActivityInfo info : receivers == null ? new ActivityInfo[0] : receivers) {
            try {
                Class<?> c = Class.forName(info.name, false, context.getClassLoader());
                if (ADMMessageReceiver.class.isAssignableFrom(c)) {
                    return (ADMMessageReceiver) c.getDeclaredConstructor().newInstance();
                }
            } catch (ReflectiveOperationException | LinkageError e) {
                // not loadable here: not the ADM receiver
            }
        }
        return null;
    }
}
