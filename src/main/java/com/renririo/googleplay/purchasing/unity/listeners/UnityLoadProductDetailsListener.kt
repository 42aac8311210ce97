/*
 * Callbacks for loading product details: a JSON string on success, or a response code and message.
 */
package com.renririo.googleplay.purchasing.unity.listeners

interface UnityLoadProductDetailsListener {
    fun onLoadProductDetailsSuccess(jsonString: String)
    fun onLoadProductDetailsError(responseCode: Int, message: String)
}
