/*
 * Callbacks for purchase updates: a JSON string on success, or a response code and message.
 */
package com.renririo.googleplay.purchasing.unity.listeners

interface UnityUpdatePurchasesListener {
    fun onUpdatePurchasesSuccess(jsonString: String)
    fun onUpdatePurchasesError(responseCode: Int, message: String)
}
