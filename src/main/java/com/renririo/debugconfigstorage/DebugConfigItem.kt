/*
 * Pairs a debug config key, which may be null, with its typed value.
 */
package com.renririo.debugconfigstorage

data class DebugConfigItem(val key: String?, val value: DebugConfigValue)
