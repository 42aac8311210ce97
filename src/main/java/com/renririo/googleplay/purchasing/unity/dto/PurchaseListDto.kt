/*
 * Wraps a mutable list of PurchaseDto entries in one data object.
 */
package com.renririo.googleplay.purchasing.unity.dto

data class PurchaseListDto(
    val entries: ArrayList<PurchaseDto>,
)
