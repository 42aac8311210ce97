/*
 * Debug config items written in one native request; the array may be null.
 */
package com.renririo.debugconfigstorage.nativeapi

import com.renririo.debugconfigstorage.DebugConfigItem

class NativeSetRequest(@JvmField val items: Array<DebugConfigItem>?)
