package com.renririo.debugconfigstorage

import android.net.Uri

/**
 * The debug config provider lives in a separate app; its rows have columns key, type and value.
 */
object DebugConfig {
    @JvmField
    val CONTENT_URI: Uri = Uri.parse("content://com.renririo.debugconfig")
}
