/*
 * Wraps a string setting, stored and read back under type tag "String".
 */
package com.renririo.debugconfigstorage

data class DebugConfigStringValue(val value: String): DebugConfigValue
