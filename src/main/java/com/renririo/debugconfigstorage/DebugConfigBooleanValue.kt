package com.renririo.debugconfigstorage

/**
 * Stored with type "Boolean" and read back as an int, 1 meaning true.
 */
data class DebugConfigBooleanValue(val value: Boolean): DebugConfigValue
