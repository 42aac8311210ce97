/*
 * Keys a native debug config query asks for; the array may be null.
 */
package com.renririo.debugconfigstorage.nativeapi

class NativeQueryRequest(@JvmField val keys: Array<String>?)
