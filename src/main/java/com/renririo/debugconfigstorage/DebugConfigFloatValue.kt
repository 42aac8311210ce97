package com.renririo.debugconfigstorage

/**
 * Stored with type "Float" and read back with getFloat.
 */
data class DebugConfigFloatValue(val value: Float): DebugConfigValue
