/*
 * Wraps a Play Billing client and receives every client callback itself. It caches loaded product
 * details and unacknowledged purchases, and forwards each outcome to a separate PurchasingPlugin
 * listener. Product details must arrive through onProductDetailsResponse before launchPurchaseFlow
 * can find a sku. A purchase must be cached from an update or query before consumePurchase can
 * consume it. Disconnects and service errors during setup schedule reconnect attempts on the main
 * looper with growing, jittered delays, and a successful setup after such an attempt resets the
 * delay.
 */
package com.renririo.googleplay.purchasing.billing

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsResult
import com.renririo.googleplay.purchasing.PurchasingPlugin
import kotlin.math.pow
import kotlin.random.Random

class BillingManager : PurchasesUpdatedListener,
    BillingClientStateListener,
    ProductDetailsResponseListener,
    PurchasesResponseListener,
    ConsumeResponseListener {

    /**
     * Delays posted here run on the main looper, so connectClient is invoked on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Only its count is used here: it is incremented before each delay calculation and reset to 0
     * after a successful reconnect.
     */
    private val backoff = PurchaseCounter()
    /**
     * One shared Runnable instance is posted for every reconnect attempt.
     */
    private val reconnectRunnable: Runnable = Runnable { connectClient() }

    /**
     * Must be assigned before any method or callback here touches it; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var billingClient: BillingClient

    /**
     * Each callback family reports to its own listener; while a listener is null, that result is
     * dropped without notice.
     */
    var connectionListener: PurchasingPlugin? = null
    var skuDetailsListener: PurchasingPlugin? = null
    var purchaseQueryListener: PurchasingPlugin? = null
    var purchaseUpdateListener: PurchasingPlugin? = null
    var consumeListener: PurchasingPlugin? = null

    var connected = false
    /**
     * Set by scheduleReconnect and cleared in connectClient, so at most one reconnect is pending
     * at a time.
     */
    var reconnectScheduled = false
    /**
     * Marks that the next OK setup result follows a reconnect attempt and should reset the backoff
     * count.
     */
    var reconnecting = false

    /**
     * Cache of PURCHASED, unacknowledged purchases, kept unique by orderId; consumePurchase
     * searches it by product id.
     */
    val purchases = ArrayList<Purchase>()
    /**
     * Keyed by productId; a later details response overwrites entries with the same id.
     */
    val skuDetailsMap = HashMap<String, ProductDetails>()


    /**
     * Within this class, startConnection is reached only through reconnectRunnable.
     */
    private fun connectClient() {
        reconnectScheduled = false
        // Skips starting a connection only when the client reports ready and connected is also
        // true.
        if (billingClient.isReady && connected) {
            return
        }

        billingClient.startConnection(
            this
        )
    }

    // Exponential backoff with jitter, capped at 6 seconds
    fun scheduleReconnect() {
        if (reconnectScheduled) {
            return
        }

        reconnectScheduled = true
        reconnecting = true

        val maxWaitMillis = 6000.0
        // Count goes 1, 2, 3, 4, giving 1000, 2000 and 4000 ms, then 8000 capped to 6000 ms.
        val nextWaitMillis = (2.0.pow(++backoff.count) * 500.0).coerceAtMost(maxWaitMillis)
        // Jitter scales the wait to 50–100%, so the fourth attempt waits between 3000 and 6000 ms.
        val waitDelta = Random.nextDouble(0.5, 1.0)
        val totalMillis = (waitDelta * nextWaitMillis).toLong()
        handler.postDelayed(reconnectRunnable, totalMillis)
    }

    fun consumePurchase(sku: String) {
        // Takes the first cached purchase whose product list contains the sku; a purchase with
        // several products matches any of them.
        val purchase = purchases.find { it.products.contains(sku) }
        if (purchase == null) {
            // Code -100 marks every lookup failure this class detects itself rather than receives
            // from the client.
            consumeListener?.onConsumeError(-100, "Not found purchase with sku: $sku")
            return
        }

        val params =
            ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken)
                .build()

        // The result arrives in onConsumeResponse, which removes the purchase from the cache on
        // success.
        billingClient.consumeAsync(params, this)
    }

    fun launchPurchaseFlow(sku: String, activity: Activity) {
        // Only details stored by onProductDetailsResponse can be purchased.
        val skuDetails = skuDetailsMap[sku]
        if (skuDetails == null) {
            purchaseUpdateListener?.onUpdatePurchasesError(-100, "Not found sku details for: $sku")
            return
        }
        val productDetailsParams =
            listOf(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(skuDetails)
                    .build()
            )

        // Launch the billing flow
        val billingFlowParams =
            BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParams).build()

        // The purchase outcome arrives later in onPurchasesUpdated.
        billingClient.launchBillingFlow(activity, billingFlowParams)
    }

    fun removePurchase(token: String) {
        // Removes only the first match; an unknown token leaves the list unchanged.
        val index = purchases.indexOfFirst { it.purchaseToken == token }
        if (index != -1) {
            purchases.removeAt(index)
        }
    }

    override fun onBillingServiceDisconnected() {
        connectionListener?.onDisconnected()

        // The listener is notified first, then a reconnect is scheduled.
        scheduleReconnect()
    }

    override fun onBillingSetupFinished(
        result: BillingResult
    ) {
        connectionListener?.onConnectionUpdated(result.responseCode, result.debugMessage)

        // Other non-OK codes are only reported to the listener and do not trigger a reconnect.
        when (result.responseCode) {
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED,
            BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE,
            BillingClient.BillingResponseCode.SERVICE_TIMEOUT -> {
                scheduleReconnect()
            }

            BillingClient.BillingResponseCode.OK -> {
                // An OK result while reconnecting is false leaves the count untouched.
                if (reconnecting) {
                    reconnecting = false
                    backoff.count = 0
                }
            }
        }
    }


    override fun onConsumeResponse(result: BillingResult, token: String) {
        if (result.responseCode != BillingClient.BillingResponseCode.OK) {
            consumeListener?.onConsumeError(result.responseCode, result.debugMessage)
        } else {
            // Drops the consumed purchase from the cache before reporting success, so
            // consumePurchase cannot find it again.
            removePurchase(token)

            consumeListener?.onConsumeSuccess()
        }
    }


    override fun onProductDetailsResponse(
        result: BillingResult,
        qProductDetailsResult: QueryProductDetailsResult
    ) {
        if (result.responseCode != BillingClient.BillingResponseCode.OK) {
            skuDetailsListener?.onLoadSkuDetailsError(result.responseCode, result.debugMessage)
            return
        }

        val skuDetailsList = qProductDetailsResult.productDetailsList

        // An OK response with no products is still reported as an error.
        if (skuDetailsList.isEmpty()) {
            skuDetailsListener?.onLoadSkuDetailsError(-100, "Receive empty sku details")
            return
        }

        for (skuDetail in skuDetailsList) {
            skuDetailsMap[skuDetail.productId] = skuDetail
        }

        skuDetailsListener?.onLoadSkuDetailsSuccess(skuDetailsList)
    }

    override fun onPurchasesUpdated(
        result: BillingResult,
        purchases: MutableList<Purchase>?
    ) {
        when (result.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                // A null or empty list still counts as success and is reported as null rather than
                // as an empty list.
                if (purchases.isNullOrEmpty()) {
                    Log.d("Purchasing", "Receive empty updated purchases list")
                    purchaseUpdateListener?.onUpdatePurchasesSuccess(null)

                    return
                }

                val filteredPurchasesList = ArrayList<Purchase>()
                for (purchase in purchases) {
                    // Pending or already acknowledged purchases are neither cached nor forwarded.
                    if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED || purchase.isAcknowledged) {
                        continue
                    }

                    // Checking orderId keeps repeated reports from adding duplicates to the cache,
                    // but each report is still forwarded.
                    if (!this.purchases.any { it.orderId == purchase.orderId }) {
                        this.purchases.add(purchase)
                    }

                    filteredPurchasesList.add(purchase)
                }

                purchaseUpdateListener?.onUpdatePurchasesSuccess(filteredPurchasesList)
            }

            else -> {
                var message = result.debugMessage

                // For example, debugMessage "Error" with USER_INELIGIBLE becomes
                // "Error_sub-response-code: USER_INELIGIBLE"; unlisted sub-codes append nothing.
                if (result.onPurchasesUpdatedSubResponseCode != 0) {
                    message += when (result.onPurchasesUpdatedSubResponseCode) {
                        BillingClient.OnPurchasesUpdatedSubResponseCode.PAYMENT_DECLINED_DUE_TO_INSUFFICIENT_FUNDS -> {
                            "_sub-response-code: PAYMENT_DECLINED_DUE_TO_INSUFFICIENT_FUNDS"
                        }

                        BillingClient.OnPurchasesUpdatedSubResponseCode.USER_INELIGIBLE -> {
                            "_sub-response-code: USER_INELIGIBLE"
                        }

                        else -> ""
                    }
                }

                purchaseUpdateListener?.onUpdatePurchasesError(result.responseCode, message)
            }
        }
    }


    override fun onQueryPurchasesResponse(
        result: BillingResult,
        queriedPurchases: MutableList<Purchase>
    ) {
        if (result.responseCode != BillingClient.BillingResponseCode.OK) {
            purchaseQueryListener?.onLoadPurchasesError(result.responseCode, result.debugMessage)
            return
        }

        // An empty query result is reported as success with null, as in onPurchasesUpdated.
        if (queriedPurchases.isEmpty()) {
            purchaseQueryListener?.onLoadPurchasesSuccess(null)
            return
        }

        val filteredPurchasesList = ArrayList<Purchase>()
        for (purchase in queriedPurchases) {
            // Each pending purchase gets a consume request, whose outcome comes back through
            // onConsumeResponse to consumeListener.
            if (purchase.purchaseState == Purchase.PurchaseState.PENDING) {
                val params =
                    ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken)
                        .build()

                billingClient.consumeAsync(params, this)
            }

            // Same rule as in onPurchasesUpdated: only PURCHASED, unacknowledged purchases are
            // cached and forwarded.
            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged) {
                if (!this.purchases.any { it.orderId == purchase.orderId }) {
                    this.purchases.add(purchase)
                }

                filteredPurchasesList.add(purchase)
            } else if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED && purchase.isAcknowledged) {
                // Acknowledged purchases are evicted from the cache by token, since they no longer
                // meet its rule.
                removePurchase(purchase.purchaseToken)
            }
        }

        purchaseQueryListener?.onLoadPurchasesSuccess(filteredPurchasesList)
    }
}
