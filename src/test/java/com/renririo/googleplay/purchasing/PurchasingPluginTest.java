/*
 * Runs PurchasingPlugin.INSTANCE against a BillingClient test double whose static store holds
 * products, a paid flag and purchases. The Unity inner class implements all five listener
 * interfaces and logs each callback as a string in calls. last() drains the main looper and
 * returns the newest entry. The tests cover product-detail JSON, unpaid and paid purchases,
 * consumption, error codes, and reconnecting with backoff.
 */
package com.renririo.googleplay.purchasing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;

import com.android.billingclient.api.BillingClient;
import com.renririo.googleplay.purchasing.unity.listeners.*;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PurchasingPluginTest {
    private final List<String> calls = new ArrayList<>();
    private final PurchasingPlugin plugin = PurchasingPlugin.INSTANCE;

    class Unity implements UnityInitListener, UnityLoadProductDetailsListener, UnityLoadPurchasesListener,
            UnityUpdatePurchasesListener, UnityConsumeListener {
        public void onInitSuccess() { calls.add("init"); }
        public void onInitError(int code, String m) { calls.add("initError " + code + " " + m); }
        public void onLoadProductDetailsSuccess(String json) { calls.add(json); }
        public void onLoadProductDetailsError(int code, String m) { calls.add("detailsError " + code + " " + m); }
        public void onLoadPurchasesSuccess(String json) { calls.add("purchases " + json); }
        public void onLoadPurchasesError(int code, String m) { calls.add("purchasesError " + code + " " + m); }
        public void onUpdatePurchasesSuccess(String json) { calls.add(json); }
        public void onUpdatePurchasesError(int code, String m) { calls.add("updateError " + code + " " + m); }
        public void onConsumeSuccess() { calls.add("consumed"); }
        public void onConsumeError(int code, String m) { calls.add("consumeError " + code + " " + m); }
    }

    /**
     * Idling the main looper first runs any callbacks posted there, so the returned entry is the
     * result of the request just made.
     */
    private String last() {
        ShadowLooper.idleMainLooper();
        return calls.get(calls.size() - 1);
    }

    @Before
    public void init() {
        // The store is static, so it is reset before products are registered again for each test.
        BillingClient.resetStore();
        // Arguments are id, title, display price, price in micros, currency, description and type,
        // which is how they reappear in the JSON asserted below.
        BillingClient.setProduct("coins", "Coins", "$0.99", 990000, "USD", "100 coins", "inapp");
        BillingClient.setProduct("gems", "Gems", "$1.99", 1990000, "USD", "10 gems", "inapp");
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        Unity unity = new Unity();
        plugin.init(unity, unity, unity, unity, unity);
        assertEquals("init", last());
    }

    @Test
    public void unpaidStoreListsProductsAndRefusesPurchases() throws Exception {
        plugin.querySkuDetails(new String[] {"coins", "gems"});
        JSONArray entries = new JSONObject(last()).getJSONArray("entries");
        assertEquals(2, entries.length());
        // The field order of the product JSON is asserted exactly, not just the values.
        assertEquals("{\"title\":\"Gems\",\"price\":\"$1.99\",\"type\":\"inapp\",\"description\":\"10 gems\","
                + "\"productId\":\"gems\",\"priceCurrencyCode\":\"USD\",\"priceAmountMicros\":1990000}",
                entries.get(1).toString());
        plugin.processPurchase("coins");
        // Without the paid flag, a purchase fails with code 1.
        assertEquals("updateError 1 User did not pay", last());
        plugin.queryPurchases();
        // No purchases gives an empty JSON string after the "purchases " prefix.
        assertEquals("purchases ", last());
    }

    @Test
    public void unknownProductsAndPurchasesAreErrors() {
        plugin.querySkuDetails(new String[] {"nope"});
        assertEquals("detailsError -100 Receive empty sku details", last());
        // Details for "gems" were never loaded in this test, so the purchase fails with -100. This
        // is why the paid test queries details first.
        plugin.processPurchase("gems");
        assertEquals("updateError -100 Not found sku details for: gems", last());
        plugin.consumePurchase("gems");
        assertEquals("consumeError -100 Not found purchase with sku: gems", last());
    }

    @Test
    public void paidPurchaseIsListedAndConsumedOnce() throws Exception {
        BillingClient.paidForTests = true;
        plugin.querySkuDetails(new String[] {"gems"});
        last();
        plugin.processPurchase("gems");
        JSONObject bought = new JSONObject(last()).getJSONArray("entries").getJSONObject(0);
        assertEquals("gems", bought.getString("productId"));
        assertEquals("gems", new JSONObject(bought.getString("originalJson")).getJSONArray("productIds").get(0));
        plugin.queryPurchases();
        assertEquals(bought.toString(),
                new JSONObject(last().substring(10)).getJSONArray("entries").get(0).toString());
        plugin.consumePurchase("gems");
        assertEquals("consumed", last());
        // The first consume removed the purchase, so a second one fails and the purchase list is
        // empty again.
        plugin.consumePurchase("gems");
        assertEquals("consumeError -100 Not found purchase with sku: gems", last());
        plugin.queryPurchases();
        assertEquals("purchases ", last());
    }

    @Test
    public void disconnectReconnectsWithGrowingBackoffResetOnSuccess() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        ConnectivityManager cm = UnityPlayer.currentActivity.getSystemService(ConnectivityManager.class);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network every reconnect attempt fails; the original info is kept to
        // restore later.
        shadowOf(cm).setActiveNetworkInfo(null); // offline: every reconnect fails
        BillingClient.disconnectAll();
        assertEquals("initError -1 Disconnected", last());
        // Each wait must lie in [max/2, max), that is 500–999, 1000–1999, 2000–3999, then
        // 3000–5999 twice. The delay doubles from 1 s up to a 6 s cap, with a random part that can
        // halve it.
        for (long max : new long[] {1000, 2000, 4000, 6000, 6000}) {
            // The wait is the scheduled time of the next main-looper task minus the current
            // uptime.
            long wait = looper.getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
            assertTrue(wait + " ms for " + max, wait >= max / 2 && wait < max);
            looper.runToNextTask();
            assertEquals("initError 2 Network connection is down", last());
        }
        shadowOf(cm).setActiveNetworkInfo(network);
        looper.runToNextTask();
        assertEquals("init", last());
        // After a successful init the delay must start again from the first window, 500–999 ms.
        BillingClient.disconnectAll(); // the backoff starts again at 1 s
        last();
        long wait = looper.getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
        assertTrue(wait + " ms", wait >= 500 && wait < 1000);
        looper.runToNextTask();
        assertEquals("init", last());
    }
}
