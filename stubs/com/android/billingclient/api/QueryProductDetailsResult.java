// Stand-in for the Play Billing client (billing service): products found by a query.
package com.android.billingclient.api;

import androidx.annotation.NonNull;

import java.util.List;

public final class QueryProductDetailsResult {
    private final List<ProductDetails> productDetailsList;

    QueryProductDetailsResult(List<ProductDetails> productDetailsList) {
        this.productDetailsList = productDetailsList;
    }

    @NonNull
    public List<ProductDetails> getProductDetailsList() {
        return productDetailsList;
    }
}
