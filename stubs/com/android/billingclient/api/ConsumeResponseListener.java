// Stand-in for the Play Billing client (billing service): consume callback.
package com.android.billingclient.api;

import androidx.annotation.NonNull;

public interface ConsumeResponseListener {
    void onConsumeResponse(@NonNull BillingResult result, @NonNull String purchaseToken);
}
