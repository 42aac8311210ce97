/*
 * Marker type implemented by the Boolean, Float and Int debug config values.
 */
package com.renririo.debugconfigstorage

interface DebugConfigValue
