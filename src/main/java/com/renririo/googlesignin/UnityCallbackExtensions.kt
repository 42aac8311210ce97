/*
 * Delivers sign-in outcomes to a SignInProxy on the Unity activity's UI thread and turns an
 * ErrorCode into its ordinal for OnError.
 */
package com.renririo.googlesignin

import com.unity3d.player.UnityPlayer

class UnityCallbackExtensions {

    companion object {
        fun InvokeError(proxy: SignInProxy, errorCode: ErrorCode, error: String) {
            // Posted rather than called directly, so the proxy runs on the UI thread, not on the
            // caller's thread.
            UnityPlayer.currentActivity.runOnUiThread {
                proxy.OnError(errorCode.ordinal, error)
            }
        }

        fun InvokeSuccess(proxy: SignInProxy, signInUserData: SignInUserData) {
            UnityPlayer.currentActivity.runOnUiThread {
                proxy.OnSuccess(signInUserData)
            }
        }
    }
}
