/*
 * Callback that receives the response to a native debug config query.
 */
package com.renririo.debugconfigstorage.nativeapi

interface NativeQueryProxy {
    fun onQueryResponseReceived(response: NativeQueryResponse)
}
