/*
 * Keys that a native request removes from the debug config; the array may be null.
 */
package com.renririo.debugconfigstorage.nativeapi

class NativeRemoveRequest(@JvmField val keys: Array<String>?)
