/*
 * Read-only record of one product's title, price fields, type, description and product id.
 */
package com.renririo.googleplay.purchasing.unity.dto

data class SkuDetailsDto(
    val title: String,
    val price: String,
    val type: String,
    val description: String,
    val productId: String,
    val priceCurrencyCode: String,
    val priceAmountMicros: Long

)
