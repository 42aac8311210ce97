/*
 * Items returned by a native query, an empty array until they are set.
 */
package com.renririo.debugconfigstorage.nativeapi

import com.renririo.debugconfigstorage.DebugConfigItem

class NativeQueryResponse {
    @JvmField
    var items: Array<DebugConfigItem> = arrayOf()
}
