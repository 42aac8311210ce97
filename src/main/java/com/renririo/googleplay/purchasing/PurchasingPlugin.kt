/*
 * Bridges Unity scripts to Google Play Billing: Unity calls init once, then the request methods,
 * and results come back through the stored Unity listeners. init keeps the five Unity listeners,
 * creates a BillingManager, puts this object into all five of its listener slots, and builds the
 * BillingClient with the manager as its purchases-updated listener. Requests go to the manager, or
 * straight to the BillingClient with the manager as the response listener, and the on* methods
 * below hand results to Unity. Successful lists become DTOs serialized with Gson, so Unity
 * receives JSON strings, while errors pass the response code and message through unchanged.
 */
package com.renririo.googleplay.purchasing

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.google.gson.Gson
import com.renririo.googleplay.purchasing.billing.BillingManager
import com.renririo.googleplay.purchasing.unity.dto.PurchaseDto
import com.renririo.googleplay.purchasing.unity.dto.PurchaseListDto
import com.renririo.googleplay.purchasing.unity.dto.SkuDetailsDto
import com.renririo.googleplay.purchasing.unity.dto.SkuDetailsListDto
import com.renririo.googleplay.purchasing.unity.listeners.UnityConsumeListener
import com.renririo.googleplay.purchasing.unity.listeners.UnityInitListener
import com.renririo.googleplay.purchasing.unity.listeners.UnityLoadProductDetailsListener
import com.renririo.googleplay.purchasing.unity.listeners.UnityLoadPurchasesListener
import com.renririo.googleplay.purchasing.unity.listeners.UnityUpdatePurchasesListener
import com.unity3d.player.UnityPlayer

/**
 * Silences unused-member warnings, since the public members here have no callers inside this
 * Kotlin code.
 */
@Suppress("UNUSED")
object PurchasingPlugin {
    private val gson = Gson()

    /**
     * Every lateinit field is set only by init; using any request or callback method before init
     * throws UninitializedPropertyAccessException.
     */
    lateinit var initListener: UnityInitListener
    lateinit var loadProductDetailsListener: UnityLoadProductDetailsListener
    lateinit var loadPurchasesListener: UnityLoadPurchasesListener
    lateinit var updatePurchasesListener: UnityUpdatePurchasesListener
    lateinit var consumeListener: UnityConsumeListener
    lateinit var purchasingManager: BillingManager

    fun init(initListener: UnityInitListener,
             loadProductDetailsListener: UnityLoadProductDetailsListener,
             loadPurchasesListener: UnityLoadPurchasesListener,
             updatePurchasesListener: UnityUpdatePurchasesListener,
             consumeListener: UnityConsumeListener) {
        this.initListener = initListener
        this.loadProductDetailsListener = loadProductDetailsListener
        this.loadPurchasesListener = loadPurchasesListener
        this.updatePurchasesListener = updatePurchasesListener
        this.consumeListener = consumeListener

        // Each init call replaces any earlier manager and its client with fresh ones.
        purchasingManager = BillingManager()

        purchasingManager.connectionListener = this
        purchasingManager.skuDetailsListener = this
        purchasingManager.purchaseQueryListener = this
        purchasingManager.purchaseUpdateListener = this
        purchasingManager.consumeListener = this

        // Takes the application context of Unity's current activity, and the !! throws
        // NullPointerException when there is none yet; pending one-time purchases are enabled and
        // the manager receives purchase updates.
        purchasingManager.billingClient = BillingClient.newBuilder(UnityPlayer.currentActivity!!.applicationContext)
            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
            .enableAutoServiceReconnection().setListener(purchasingManager)
            .build()

        // A freshly built client is not ready, so this branch runs on every init call; the
        // connection result arrives asynchronously.
        if (!purchasingManager.billingClient.isReady || !purchasingManager.connected) {
            purchasingManager.billingClient.startConnection(purchasingManager)
        }

        // The flag is set as soon as the connection attempt starts, without waiting for its
        // result.
        purchasingManager.connected = true
    }

    fun processPurchase(sku: String) {
        // The purchase screen needs a host activity; the !! throws when Unity has no current
        // activity.
        purchasingManager.launchPurchaseFlow(sku, UnityPlayer.currentActivity!!)
    }

    fun querySkuDetails(skuList: Array<String>) {
        // Every requested id is tagged with the product type "inapp", the Billing library's
        // one-time product type.
        val productList = skuList.map {
            QueryProductDetailsParams.Product.newBuilder().setProductId(it).setProductType("inapp").build()
        }
        val params = QueryProductDetailsParams.newBuilder().setProductList(productList)
        // The result is not returned here; the manager receives it asynchronously as the response
        // listener.
        purchasingManager.billingClient.queryProductDetailsAsync(params.build(), purchasingManager)
    }

    fun queryPurchases() {
        val params = QueryPurchasesParams.newBuilder().setProductType("inapp")
        // Asks only for in-app purchases the user currently owns; the manager receives the
        // response.
        purchasingManager.billingClient.queryPurchasesAsync(params.build(), purchasingManager)
    }

    fun consumePurchase(sku: String) {
        purchasingManager.consumePurchase(sku)
    }

    // Connection listener methods

    fun onConnectionUpdated(responseCode: Int, message: String) {
        // Any code other than OK is reported as an init failure together with the library's
        // message.
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            initListener.onInitError(responseCode, message)
            return
        }

        initListener.onInitSuccess()
    }

    fun onDisconnected() {
        // A lost connection is reported as an init failure with the fixed code -1 and the message
        // "Disconnected".
        initListener.onInitError(-1, "Disconnected")
    }

    // SKU details listener methods

    fun onLoadSkuDetailsError(responseCode: Int, message: String) {
        loadProductDetailsListener.onLoadProductDetailsError(responseCode, message)
    }

    fun onLoadSkuDetailsSuccess(skuDetailsList: List<ProductDetails>) {
        val unitySkuDetailsList = ArrayList<SkuDetailsDto>()

        for (productDetails in skuDetailsList) {
            // Null when the product has no one-time offer; the DTO then gets an empty price
            // string, an empty currency code and 0 micros. Prices are in micros, so 1990000 means
            // 1.99 in the given currency.
            val offerDetails = productDetails.oneTimePurchaseOfferDetails

            val skuDetailsDto = SkuDetailsDto(
                productDetails.title,
                offerDetails?.formattedPrice ?: "",
                productDetails.productType,
                productDetails.description,
                productDetails.productId,
                offerDetails?.priceCurrencyCode ?: "",
                offerDetails?.priceAmountMicros ?: 0L
            )

            unitySkuDetailsList.add(skuDetailsDto)
        }

        val dto = SkuDetailsListDto(unitySkuDetailsList)

        val json = gson.toJson(dto)

        // Unity receives the whole list as one JSON string wrapped in a SkuDetailsListDto.
        loadProductDetailsListener.onLoadProductDetailsSuccess(json)
    }

    // Purchase query listener methods

    fun onLoadPurchasesError(responseCode: Int, message: String) {
        loadPurchasesListener.onLoadPurchasesError(responseCode, message)
    }

    fun onLoadPurchasesSuccess(purchases: List<Purchase>?) {
        // Null and empty lists both send an empty string rather than JSON with an empty list, so
        // the Unity side must handle that case separately.
        if (purchases.isNullOrEmpty()) {
            loadPurchasesListener.onLoadPurchasesSuccess("")
            return
        }

        val purchasesList = ArrayList<PurchaseDto>()

        for (purchase in purchases) {
            // Only the first product id of each purchase is kept, and if the order id is null,
            // toString() yields the text "null".
            purchasesList.add(
                PurchaseDto(
                    purchase.packageName,
                    purchase.orderId.toString(),
                    purchase.products[0],
                    purchase.purchaseTime,
                    purchase.purchaseState,
                    purchase.purchaseToken,
                    purchase.signature,
                    purchase.originalJson
                )
            )
        }

        val dto = PurchaseListDto(purchasesList)

        val json = gson.toJson(dto)
        loadPurchasesListener.onLoadPurchasesSuccess(json)
    }

    // Purchase update listener methods

    fun onUpdatePurchasesError(responseCode: Int, message: String) {
        updatePurchasesListener.onUpdatePurchasesError(responseCode, message)
    }

    fun onUpdatePurchasesSuccess(purchases: List<Purchase>?) {
        // Mirrors onLoadPurchasesSuccess, including the empty-string case, but reports to the
        // update listener.
        if (purchases.isNullOrEmpty()) {
            updatePurchasesListener.onUpdatePurchasesSuccess("")
            return
        }

        val purchasesList = ArrayList<PurchaseDto>()

        for (purchase in purchases) {
            purchasesList.add(
                PurchaseDto(
                    purchase.packageName,
                    purchase.orderId.toString(),
                    purchase.products[0],
                    purchase.purchaseTime,
                    purchase.purchaseState,
                    purchase.purchaseToken,
                    purchase.signature,
                    purchase.originalJson
                )
            )
        }

        val dto = PurchaseListDto(purchasesList)

        val json = gson.toJson(dto)
        updatePurchasesListener.onUpdatePurchasesSuccess(json)
    }

    // Consume listener methods

    fun onConsumeError(responseCode: Int, message: String) {
        consumeListener.onConsumeError(responseCode, message)
    }

    fun onConsumeSuccess() {
        // Carries no data, so this callback does not identify which purchase was consumed.
        consumeListener.onConsumeSuccess()
    }
}
