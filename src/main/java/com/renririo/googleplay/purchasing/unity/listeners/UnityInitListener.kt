/*
 * Callbacks for initialization: success, or a response code and message.
 */
package com.renririo.googleplay.purchasing.unity.listeners

interface UnityInitListener {
    fun onInitSuccess()
    fun onInitError(responseCode: Int, message: String)
}
