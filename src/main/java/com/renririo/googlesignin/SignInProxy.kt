/*
 * Receives the sign-in outcome: user data on success, or an ErrorCode ordinal with a message.
 */
package com.renririo.googlesignin

interface SignInProxy {
    fun OnSuccess(signInUserData: SignInUserData)
    fun OnError(errorCode: Int, error: String)
}
