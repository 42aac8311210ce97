/*
 * Callbacks for loading purchases: a JSON string on success, or a response code and message.
 */
package com.renririo.googleplay.purchasing.unity.listeners

interface UnityLoadPurchasesListener {
    fun onLoadPurchasesSuccess(jsonString: String)
    fun onLoadPurchasesError(responseCode: Int, message: String)
}
