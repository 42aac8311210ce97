// Stand-in for the Play Billing client (billing service): a local store. Products come from a
// catalogue the host sets; a purchase is never paid unless test code sets paidForTests.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int SERVICE_TIMEOUT = -3;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class OnPurchasesUpdatedSubResponseCode {
        public static final int PAYMENT_DECLINED_DUE_TO_INSUFFICIENT_FUNDS = 1;
        public static final int USER_INELIGIBLE = 2;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    /** Test code only: when true the billing flow ends paid, otherwise the user never pays. */
    public static boolean paidForTests = false;

    private static final Map<String, ProductDetails> catalogue = new LinkedHashMap<>();
    private static final List<Purchase> held = new ArrayList<>();
    private static int orders = 0;
    private static final List<BillingClient> connected = new ArrayList<>();

    /** Puts a product in the store's catalogue (replacing one with the same id). */
    public static synchronized void setProduct(String id, String title, String price, long priceAmountMicros,
                                               String currency, String description, String type) {
        catalogue.put(id, new ProductDetails(id, title, description, type,
            ProductType.INAPP.equals(type)
                ? new ProductDetails.OneTimePurchaseOfferDetails(price, priceAmountMicros, currency) : null));
    }

    /** Empties the catalogue and the held purchases and switches back to unpaid. */
    public static synchronized void resetStore() {
        catalogue.clear();
        held.clear();
        connected.clear();
        paidForTests = false;
    }

    /** Host/test: the billing service goes away; every connected client is told it lost its connection. */
    public static synchronized void disconnectAll() {
        for (BillingClient c : connected) {
            c.ready = false;
            c.main.post(c.stateListener::onBillingServiceDisconnected);
        }
        connected.clear();
    }

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready;
    private BillingClientStateListener stateListener;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public boolean isReady() {
        return ready;
    }

    /** Connects while the device has a connected network; offline the service is unavailable. */
    public void startConnection(BillingClientStateListener stateListener) {
        this.stateListener = stateListener;
        main.post(() -> {
            NetworkInfo net = context.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
            synchronized (BillingClient.class) {
                ready = net != null && net.isConnected();
                if (ready && !connected.contains(this)) {
                    connected.add(this);
                }
            }
            stateListener.onBillingSetupFinished(ready ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.SERVICE_UNAVAILABLE, "Network connection is down"));
        });
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
        List<ProductDetails> found = new ArrayList<>();
        if (ready) {
            synchronized (BillingClient.class) {
                for (QueryProductDetailsParams.Product p : params.getProductList()) {
                    ProductDetails d = catalogue.get(p.getProductId());
                    if (d != null && d.getProductType().equals(p.getProductType())) {
                        found.add(d);
                    }
                }
            }
        }
        BillingResult r = connectionResult();
        main.post(() -> l.onProductDetailsResponse(r, new QueryProductDetailsResult(found)));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
        List<Purchase> found = new ArrayList<>();
        if (ready) {
            synchronized (BillingClient.class) {
                for (Purchase p : held) {
                    if (p.getProductType().equals(params.getProductType())) {
                        found.add(p);
                    }
                }
            }
        }
        BillingResult r = connectionResult();
        main.post(() -> l.onQueryPurchasesResponse(r, found));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        String token = params.getPurchaseToken();
        BillingResult r = connectionResult();
        if (ready) {
            synchronized (BillingClient.class) {
                boolean removed = held.removeIf(p -> p.getPurchaseToken().equals(token));
                r = removed ? r : result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned: " + token);
            }
        }
        BillingResult answer = r;
        main.post(() -> l.onConsumeResponse(answer, token));
    }

    /**
     * No purchase screen is shown and the activity is never used. The outcome is decided at once
     * and posted to the listener, whereas Play Billing opens its purchase flow in the given
     * activity.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult launched = connectionResult();
        BillingResult outcome = launched;
        List<Purchase> bought = null;
        if (ready) {
            ProductDetails d = params.getProductDetailsParamsList().get(0).getProductDetails();
            synchronized (BillingClient.class) {
                boolean owned = false;
                for (Purchase p : held) {
                    owned |= p.getProducts().contains(d.getProductId());
                }
                if (owned) {
                    outcome = result(BillingResponseCode.ITEM_ALREADY_OWNED, "Item already owned: " + d.getProductId());
                } else if (!paidForTests) {
                    outcome = result(BillingResponseCode.USER_CANCELED, "User did not pay");
                } else {
                    Purchase p = new Purchase(context.getPackageName(), "order-" + (++orders), d.getProductId(),
                        d.getProductType(), UUID.randomUUID().toString(), System.currentTimeMillis());
                    held.add(p);
                    bought = new ArrayList<>();
                    bought.add(p);
                }
            }
        }
        BillingResult r = outcome;
        List<Purchase> list = bought;
        main.post(() -> listener.onPurchasesUpdated(r, list));
        return launched;
    }

    private BillingResult connectionResult() {
        return ready ? result(BillingResponseCode.OK, "")
            : result(BillingResponseCode.SERVICE_DISCONNECTED, "Billing client is not connected");
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message, 0);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        /**
         * The argument is ignored and build checks nothing here, unlike Play Billing, whose build
         * throws when pending purchases were not enabled.
         */
        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        /**
         * Does nothing here, so after disconnectAll a client stays not ready until startConnection
         * is called again. In Play Billing this setting reconnects the client by itself.
         */
        public Builder enableAutoServiceReconnection() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }
}
