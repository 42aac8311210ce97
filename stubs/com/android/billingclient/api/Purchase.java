// Stand-in for the Play Billing client (billing service): a purchase held by the local store.
package com.android.billingclient.api;

import androidx.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

public final class Purchase {
    public static final class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    private final String packageName;
    private final String orderId;
    private final String productId;
    private final String productType;
    private final String purchaseToken;
    private final long purchaseTime;
    private final String originalJson;

    Purchase(String packageName, String orderId, String productId, String productType,
             String purchaseToken, long purchaseTime) {
        this.packageName = packageName;
        this.orderId = orderId;
        this.productId = productId;
        this.productType = productType;
        this.purchaseToken = purchaseToken;
        this.purchaseTime = purchaseTime;
        try {
            originalJson = new JSONObject().put("orderId", orderId).put("packageName", packageName)
                .put("productIds", new JSONArray().put(productId)).put("purchaseTime", purchaseTime)
                .put("purchaseState", PurchaseState.PURCHASED).put("purchaseToken", purchaseToken)
                .put("acknowledged", false).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    String getProductType() {
        return productType;
    }

    public String getPackageName() {
        return packageName;
    }

    @Nullable
    public String getOrderId() {
        return orderId;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    /**
     * Fixed at PURCHASED; Play Billing reads the state from the purchase JSON and can report
     * PENDING.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    /** Empty: the local store has no signing key. */
    public String getSignature() {
        return "";
    }

    public String getOriginalJson() {
        return originalJson;
    }

    /** The local store has no acknowledge call, so nothing is ever acknowledged. */
    public boolean isAcknowledged() {
        return false;
    }
}
