package com.renririo.platformutils

interface TokenReceivedProxy {
    fun Invoke(token: String)
}
