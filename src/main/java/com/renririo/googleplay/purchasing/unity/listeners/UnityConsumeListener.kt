/*
 * Callbacks for a consume call: success, or a response code and message.
 */
package com.renririo.googleplay.purchasing.unity.listeners

interface UnityConsumeListener {
    fun onConsumeSuccess()
    fun onConsumeError(responseCode: Int, message: String)
}
