/*
 * Keeps the credential's ID token, storing an empty string when the token is null.
 */
package com.renririo.googlesignin

import com.google.android.gms.auth.api.identity.SignInCredential

class SignInUserData(credential: SignInCredential) {
    var googleIdToken: String = credential.googleIdToken ?: ""
}
