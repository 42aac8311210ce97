package com.renririo.debugconfigstorage

/**
 * Stored with type "Int" and read back with getInt.
 */
data class DebugConfigIntValue(val value: Int): DebugConfigValue
