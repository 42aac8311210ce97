/*
 * Read-only record of one purchase's store fields, with equality and copy generated by the data
 * class.
 */
package com.renririo.googleplay.purchasing.unity.dto

data class PurchaseDto(
    val packageName: String,
    val orderId: String,
    val productId: String,
    val purchaseTime: Long,
    val purchaseState: Int,
    val purchaseToken: String,
    val signature: String,
    val originalJson: String
)
