/*
 * Wraps a mutable list of SkuDetailsDto entries in one data object.
 */
package com.renririo.googleplay.purchasing.unity.dto

data class SkuDetailsListDto(
    val entries: ArrayList<SkuDetailsDto>
)
