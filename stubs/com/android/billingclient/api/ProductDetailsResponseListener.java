// Stand-in for the Play Billing client (billing service): product query callback.
package com.android.billingclient.api;

import androidx.annotation.NonNull;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(@NonNull BillingResult result, @NonNull QueryProductDetailsResult details);
}
