/*
 * Runs Google One Tap sign-in for a Unity activity and reports the outcome to a SignInProxy. The
 * constructor adds a GoogleSignInFragment with no UI to UnityPlayer.currentActivity. signIn then
 * asks the One Tap client for a credential and falls back to a sign-up request when that request
 * fails. It launches the returned intent through the fragment, so the result comes back to
 * onActivityResult, which turns it into an ID token or an ErrorCode for UnityCallbackExtensions.
 * The proxy from the latest signIn call and the time of the last cancel are shared by these steps,
 * and the cancel time drives a cooldown on later signIn calls.
 */
package com.renririo.googlesignin

import android.app.Activity
import android.app.FragmentManager
import android.app.FragmentTransaction
import android.content.Intent
import android.content.IntentSender
import android.os.Build
import android.util.Log
import com.google.android.gms.auth.api.identity.BeginSignInRequest
import com.google.android.gms.auth.api.identity.Identity
import com.google.android.gms.auth.api.identity.SignInClient
import com.google.android.gms.auth.api.identity.SignInCredential
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.unity3d.player.UnityPlayer

/**
 * userCancelTimeoutMilliseconds is the cooldown after a cancel. With the default 0 the expiry
 * equals the cancel time, which is already past by the next call, so no cooldown applies. The
 * other three parameters are read only while the two requests below are built.
 */
class GoogleSignInManager(
    webClientId: String,
    private val userCancelTimeoutMilliseconds: Int = 0,
    autoSelectEnabled: Boolean,
    filterByAuthorizedAccounts: Boolean
) : OnActivityResultListener {

    /**
     * Epoch milliseconds of the last cancel, set in onActivityResult. The starting value 0 means
     * the first expiry is just the timeout value, far below the current epoch time for any
     * realistic timeout.
     */
    private var lastUserCancelTime: Long = 0
    /**
     * Off by default; logMessage drops everything until setLoggingEnabled(true) is called.
     */
    private var isLoggingEnabled: Boolean = false

    /**
     * Request for the first attempt; it uses the caller's account filter and auto-select choice.
     */
    private val signInRequest = BeginSignInRequest.builder()
        .setGoogleIdTokenRequestOptions(
            BeginSignInRequest.GoogleIdTokenRequestOptions.builder()
                .setSupported(true)
                .setServerClientId(webClientId)
                .setFilterByAuthorizedAccounts(filterByAuthorizedAccounts)
                .build()
        )
        .setAutoSelectEnabled(autoSelectEnabled)
        .build()

    /**
     * Fallback request used by singUp. It never filters to previously authorized accounts and
     * leaves auto-select at the builder default.
     */
    private val signUpRequest = BeginSignInRequest.builder()
        .setGoogleIdTokenRequestOptions(
            BeginSignInRequest.GoogleIdTokenRequestOptions.builder()
                .setSupported(true)
                .setServerClientId(webClientId)
                .setFilterByAuthorizedAccounts(false)
                .build()
        )
        .build()

    /**
     * Set by each signIn call that finds an activity and read with !! on every callback path, so
     * results go to the proxy of the most recent such call.
     */
    private var signInProxy: SignInProxy? = null

    /**
     * The fragment is added only here, so the constructor must run while
     * UnityPlayer.currentActivity exists; no later call creates it again.
     */
    init {
        createFragment()
    }

    /**
     * Adds the fragment under FRAGMENT_TAG. Failures are only logged, and getGoogleSignInFragment
     * then reports the fragment as missing.
     */
    private fun createFragment() {
        val activity = UnityPlayer.currentActivity
        if (activity == null) {
            logMessage("VERBOSE", "Can't create GoogleSignInFragment because UnityPlayer.currentActivity is null")
            return
        }
        try {
            val fragmentManager: FragmentManager = activity.fragmentManager
            val fragment = GoogleSignInFragment()
            val transaction: FragmentTransaction =
                fragmentManager.beginTransaction()
            transaction.add(fragment, GoogleSignInConstants.FRAGMENT_TAG)
            // commit() is asynchronous, so the fragment counts as added only once the fragment
            // manager has run the transaction. Until then getGoogleSignInFragment returns null.
            transaction.commit()
            logMessage("VERBOSE", "GoogleSignInFragment created and added to UnityPlayer.currentActivity")
        } catch (e: Exception) {
            logMessage("VERBOSE", "Can't create fragment with tag '" + GoogleSignInConstants.FRAGMENT_TAG + "'. (" + e.message + ")")
        }
    }

    /**
     * Finds the fragment by tag and registers this manager as its result listener, so results of
     * intents started through it reach onActivityResult. It returns null when there is no
     * activity, when the fragment is not yet added, or when the lookup throws. If no fragment has
     * the tag, isAdded is called on null and throws, and the catch turns that into null.
     */
    private fun getGoogleSignInFragment(): GoogleSignInFragment? {
        val activity = UnityPlayer.currentActivity
        if (activity == null) {
            logMessage("VERBOSE", "Can't create GoogleSignInFragment because UnityPlayer.currentActivity is null")
            return null
        }

        try {
            val fragmentManager: FragmentManager = activity.fragmentManager ?: return null

            val fragment = fragmentManager.findFragmentByTag(GoogleSignInConstants.FRAGMENT_TAG)
            if (!fragment.isAdded) {
                return null
            }

            val googleSignInFragment = fragment as GoogleSignInFragment
            googleSignInFragment.setOnActivityResultListener(this)
            return googleSignInFragment
        } catch (e: Exception) {
            logMessage("VERBOSE", "Can't find fragment with tag '" + GoogleSignInConstants.FRAGMENT_TAG + "'. (" + e.message + ")")
            return null
        }
    }

    /**
     * Every message goes to Log.i whatever its level; the level only appears in the tag, for
     * example "[GoogleSignIn - WARN]".
     */
    private fun logMessage(level: String, message: String) {
        if (!isLoggingEnabled) return

        Log.i("[GoogleSignIn - $level]", message)
    }

    /**
     * Second attempt, made when the sign-in request fails. It follows the same launch path as
     * signIn but uses signUpRequest, and a failure here ends the flow with UNDEFINED instead of
     * trying again.
     */
    private fun singUp() {
        // Returns without any proxy callback when there is no activity.
        if (UnityPlayer.currentActivity == null) return

        val oneTapClient: SignInClient = Identity.getSignInClient(UnityPlayer.currentActivity)

        oneTapClient.beginSignIn(signUpRequest)
            .addOnSuccessListener { result ->
                try {
                    // The API version check runs only after the request has succeeded, so on an
                    // old API the caller gets UNAVAILABLE_API_VERSION only once the One Tap
                    // request completes.
                    if (Build.VERSION.SDK_INT < GoogleSignInConstants.MINIMUM_SUPPORTED_API_VERSION) {
                        logMessage(
                            "VERBOSE",
                            "This plugin is not supported on API " + Build.VERSION.SDK_INT + ", minimum supported API " + GoogleSignInConstants.MINIMUM_SUPPORTED_API_VERSION
                        )
                        UnityCallbackExtensions.InvokeError(
                            signInProxy!!, ErrorCode.UNAVAILABLE_API_VERSION,
                            "This plugin is not supported on API " + Build.VERSION.SDK_INT + ", minimum supported API " + GoogleSignInConstants.MINIMUM_SUPPORTED_API_VERSION
                        )
                        return@addOnSuccessListener
                    }

                    // A missing fragment ends the flow with only a log line; no proxy callback is
                    // made.
                    val fragment = getGoogleSignInFragment()
                    if (fragment == null) {
                        logMessage("VERBOSE", "GoogleSignInFragment is not ready during sign up")
                        return@addOnSuccessListener
                    }

                    // Launches the One Tap UI through the fragment rather than the activity, so
                    // the result is sent to GoogleSignInFragment.onActivityResult and on to this
                    // class with REQUEST_ONE_TAP_CODE.
                    fragment.startIntentSenderForResult(
                        result.pendingIntent.intentSender,
                        GoogleSignInConstants.REQUEST_ONE_TAP_CODE,
                        null,
                        0,
                        0,
                        0,
                        null
                    )
                } catch (e: IntentSender.SendIntentException) {
                    logMessage("WARN", "Couldn't send intent to sign up. (" + e.message + ")")
                    UnityCallbackExtensions.InvokeError(
                        signInProxy!!,
                        ErrorCode.UNDEFINED,
                        "Couldn't send intent to sign up. (" + e.message + ")"
                    )
                }
            }
            .addOnFailureListener {
                // A failed sign-up request is reported as UNDEFINED, with the task's exception
                // message attached.
                logMessage(
                    "VERBOSE",
                    "No Google account found, impossible to sign up. (" + it.message + ")"
                )
                UnityCallbackExtensions.InvokeError(
                    signInProxy!!,
                    ErrorCode.UNDEFINED,
                    "No Google account found, impossible to sign up. (" + it.message + ")"
                )
            }
    }

    /**
     * Uses the same threshold as the checks inside the success listeners: API 23 returns false and
     * API 24 returns true.
     */
    fun isAvailable(): Boolean {
        return Build.VERSION.SDK_INT >= GoogleSignInConstants.MINIMUM_SUPPORTED_API_VERSION
    }

    /**
     * Handles only REQUEST_ONE_TAP_CODE; other request codes reach the empty branch and are
     * ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        logMessage(
            "VERBOSE",
            "OnActivityResult invoked with requestCode $requestCode and resultCode $resultCode"
        )
        when (requestCode) {
            GoogleSignInConstants.REQUEST_ONE_TAP_CODE -> {
                // Taken when the result arrives, so a cancel starts the cooldown from this moment,
                // not from when signIn was called.
                val timestamp: Long = System.currentTimeMillis()
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        // Returns without any proxy callback when the activity is gone, since the
                        // client is built from it.
                        if (UnityPlayer.currentActivity == null) return

                        try {
                            val oneTapClient: SignInClient =
                                Identity.getSignInClient(UnityPlayer.currentActivity)
                            val credential: SignInCredential =
                                oneTapClient.getSignInCredentialFromIntent(data)

                            // A credential without an ID token is reported as UNDEFINED. Without
                            // this check SignInUserData would receive an empty token.
                            if (credential.googleIdToken == null) {
                                logMessage("ERROR", "No google ID token")
                                UnityCallbackExtensions.InvokeError(
                                    signInProxy!!, ErrorCode.UNDEFINED,
                                    "No google ID token"
                                )
                                return
                            }

                            // On success only the ID token is passed to Unity.
                            val userData = SignInUserData(credential)
                            UnityCallbackExtensions.InvokeSuccess(signInProxy!!, userData)
                        } catch (e: ApiException) {
                            // Maps the ApiException status: CANCELED becomes USER_CANCEL and
                            // starts the cooldown, NETWORK_ERROR keeps its own code, and every
                            // other status becomes UNDEFINED.
                            when (e.statusCode) {
                                CommonStatusCodes.CANCELED -> {
                                    lastUserCancelTime = timestamp
                                    logMessage("VERBOSE", "Closed by user. (" + e.message + ")")
                                    UnityCallbackExtensions.InvokeError(
                                        signInProxy!!,
                                        ErrorCode.USER_CANCEL,
                                        "Closed by user. (" + e.message + ")"
                                    )
                                }
                                CommonStatusCodes.NETWORK_ERROR -> {
                                    logMessage("VERBOSE", "Network error. (" + e.message + ")")
                                    UnityCallbackExtensions.InvokeError(
                                        signInProxy!!,
                                        ErrorCode.NETWORK_ERROR,
                                        "Network error. (" + e.message + ")"
                                    )
                                }
                                else -> {
                                    logMessage("WARN", "Couldn't get credential from result. (" + e.message + ")")
                                    UnityCallbackExtensions.InvokeError(
                                        signInProxy!!,
                                        ErrorCode.UNDEFINED,
                                        "Couldn't get credential from result. (" + e.message + ")"
                                    )
                                }
                            }
                        }
                    }
                    // A cancelled activity result also starts the cooldown, but it is reported as
                    // UNDEFINED (ordinal 0) rather than USER_CANCEL.
                    Activity.RESULT_CANCELED -> {
                        lastUserCancelTime = timestamp
                        logMessage("WARN", "Activity result is not OK")
                        UnityCallbackExtensions.InvokeError(
                            signInProxy!!, ErrorCode.UNDEFINED,
                            "Activity with requestCode $requestCode returned result $resultCode"
                        )
                    }
                    else -> {
                        // Any other result code is reported as UNDEFINED and leaves the cooldown
                        // unchanged.
                        logMessage("WARN", "Activity result is not OK")
                        UnityCallbackExtensions.InvokeError(
                            signInProxy!!, ErrorCode.UNDEFINED,
                            "Activity with requestCode $requestCode returned result $resultCode"
                        )
                    }
                }
            }
            else -> {}
        }
    }

    /**
     * Affects only later logMessage calls. Messages from createFragment during construction are
     * never logged, because the flag is still false then.
     */
    fun setLoggingEnabled(enabled: Boolean) {
        isLoggingEnabled = enabled
    }

    /**
     * Entry point from Unity. It stores the proxy, applies the cancel cooldown, then requests a
     * credential with signInRequest. It returns without calling the proxy when there is no
     * activity.
     */
    fun signIn(proxy: SignInProxy) {
        if (UnityPlayer.currentActivity == null) return

        val oneTapClient: SignInClient = Identity.getSignInClient(UnityPlayer.currentActivity)
        // Stored before the cooldown check so that the TIMEOUT error below, and every later
        // result, goes to this proxy.
        signInProxy = proxy

        val currentTime = System.currentTimeMillis()
        // Example: a cancel at 10_000 with a 5_000 ms timeout gives an expiry of 15_000. A call at
        // 12_000 is refused with 3_000 ms left, while a call at 15_000 goes ahead.
        val expiryTime = lastUserCancelTime + userCancelTimeoutMilliseconds

        if (currentTime < expiryTime) {
            val timeUntilExpiry = expiryTime - currentTime
            logMessage("VERBOSE", "Timeout. You need to wait $timeUntilExpiry milliseconds more")
            UnityCallbackExtensions.InvokeError(
                signInProxy!!,
                ErrorCode.TIMEOUT,
                "User has canceled previous OneTap flow, cooldown should be applied, please try again after $timeUntilExpiry milliseconds"
            )
            return
        }

        oneTapClient.beginSignIn(signInRequest)
            .addOnSuccessListener { result ->
                try {
                    if (Build.VERSION.SDK_INT < GoogleSignInConstants.MINIMUM_SUPPORTED_API_VERSION) {
                        logMessage(
                            "VERBOSE",
                            "This plugin is not supported on API " + Build.VERSION.SDK_INT + ", minimum supported API " + GoogleSignInConstants.MINIMUM_SUPPORTED_API_VERSION
                        )
                        UnityCallbackExtensions.InvokeError(
                            signInProxy!!, ErrorCode.UNAVAILABLE_API_VERSION,
                            "This plugin is not supported on API " + Build.VERSION.SDK_INT + ", minimum supported API " + GoogleSignInConstants.MINIMUM_SUPPORTED_API_VERSION
                        )
                        return@addOnSuccessListener
                    }

                    // Stops with only a log line, as in singUp, when the fragment is not yet
                    // added.
                    val fragment = getGoogleSignInFragment()
                    if (fragment == null) {
                        logMessage("VERBOSE", "GoogleSignInFragment is not ready during sign in")
                        return@addOnSuccessListener
                    }

                    fragment.startIntentSenderForResult(
                        result.pendingIntent.intentSender,
                        GoogleSignInConstants.REQUEST_ONE_TAP_CODE,
                        null,
                        0,
                        0,
                        0,
                        null
                    )
                } catch (e: IntentSender.SendIntentException) {
                    logMessage("WARN", "Couldn't send intent to sign in. (" + e.message + ")")
                    UnityCallbackExtensions.InvokeError(
                        signInProxy!!,
                        ErrorCode.UNDEFINED,
                        "Couldn't send intent to sign in. (" + e.message + ")"
                    )
                }
            }
            .addOnFailureListener {
                // Any failure of the sign-in request, whatever its cause, moves on once to the
                // sign-up request. Errors from this path are reported only by that second attempt.
                singUp()
            }
    }

    /**
     * Returns early when there is no activity. The task returned by signOut() is not observed, so
     * the caller gets no completion or error callback.
     */
    fun signOut() {
        if (UnityPlayer.currentActivity == null) return

        val oneTapClient: SignInClient = Identity.getSignInClient(UnityPlayer.currentActivity)
        oneTapClient.signOut()
    }

    /**
     * FRAGMENT_TAG links createFragment with getGoogleSignInFragment, and REQUEST_ONE_TAP_CODE
     * links the launched intent with the onActivityResult branch, so each pair must stay in step.
     */
    object GoogleSignInConstants {
        const val FRAGMENT_TAG = "gpg.GoogleSignInFragment"
        /**
         * Checked by isAvailable and inside both success listeners.
         */
        const val MINIMUM_SUPPORTED_API_VERSION = 24
        const val REQUEST_ONE_TAP_CODE = 240
    }
}
