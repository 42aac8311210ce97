/*
 * Callback that receives a single string message through Invoke.
 */
package com.renririo.platformutils

interface MessageReceivedProxy {
    fun Invoke(message: String)
}
