// Stand-in for the Identity entry point of Google Play services (One Tap sign-in). The device's
// Google accounts are what the host puts there with addAccount.
package com.google.android.gms.auth.api.identity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class Identity {
    private Identity() {
    }

    public static SignInClient getSignInClient(Activity activity) {
        return new SignInClient(activity);
    }

    /** Host/test: puts a Google account on the device; its ID token is made once per account. */
    public static void addAccount(Context context, String email, String displayName) {
        SharedPreferences prefs = SignInClient.prefs(context);
        SharedPreferences.Editor editor = prefs.edit().putString("name:" + email, displayName);
        if (!prefs.contains("token:" + email)) {
            editor.putString("token:" + email, UUID.randomUUID().toString());
        }
        editor.commit();
    }
}
