// Stand-in for the One Tap sign-in credential (the Google ID token of the chosen account).
package com.google.android.gms.auth.api.identity;

import androidx.annotation.Nullable;

public final class SignInCredential {
    private final String googleIdToken;

    SignInCredential(String googleIdToken) {
        this.googleIdToken = googleIdToken;
    }

    @Nullable
    public String getGoogleIdToken() {
        return googleIdToken;
    }
}
