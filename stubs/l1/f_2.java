// Stand-in for Play Billing's BillingClient (obfuscated l1.f_2). It connects at once with code 0
// and answers product queries from a catalog file the user edits: a JSON array of ProductDetails
// entries, read from the path in the system property "billing.catalog" (default
// stubs/billing-catalog.json) on every query; ids not in it are left out. It answers unpaid: a
// billing flow ends with USER_CANCELED (1) and owns nothing, so purchases and history are empty.
// Only a test's own call to payForTest gives it a paid purchase.
package l1;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.QueryProductDetailsParams;

import org.json.JSONArray;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class f_2 {
    public static final String CATALOG_PROPERTY = "billing.catalog";
    private static final BillingResult OK = new BillingResult(0, "");

    /** Purchases paid through payForTest, by product type: owned until consumed. */
    private static final Map<String, List<Purchase>> owned = new HashMap<>();
    /** Every purchase paid through payForTest, by product type; consuming keeps it here. */
    private static final Map<String, List<Purchase>> history = new HashMap<>();

    private final m_2 purchasesListener;

    f_2(m_2 purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    /**
     * Test hook, the only way to make this stand-in paid: the purchase is owned under its type,
     * shows in purchases and history, and a billing flow for its product ends OK with it.
     */
    public static synchronized void payForTest(String productType, Purchase purchase) {
        owned.computeIfAbsent(productType, k -> new ArrayList<>()).add(purchase);
        history.computeIfAbsent(productType, k -> new ArrayList<>()).add(purchase);
    }

    /** Test hook: back to unpaid. */
    public static synchronized void resetForTest() {
        owned.clear();
        history.clear();
    }

    public static Builder e(Context context) {
        return new Builder();
    }

    public static class Builder {
        private m_2 listener;

        public Builder c(m_2 purchasesUpdatedListener) {
            listener = purchasesUpdatedListener;
            return this;
        }

        /** Pending purchases are always enabled here. */
        public Builder b() {
            return this;
        }

        /**
         * Builds even if b() was never called, while Play Billing's build throws unless pending
         * purchases were enabled.
         */
        public f_2 a() {
            return new f_2(listener);
        }
    }

    public interface ConsumeListener {
        void onConsumed(BillingResult billingResult, String purchaseToken);
    }

    public interface DetailsListener {
        void onDetails(BillingResult billingResult, List<ProductDetails> details);
    }

    public interface HistoryListener {
        void onHistory(BillingResult billingResult, List<PurchaseHistoryRecord> records);
    }

    public interface PurchasesListener {
        void onPurchases(BillingResult billingResult, List<Purchase> purchases);
    }

    /** startConnection. */
    public void i(g_2 stateListener) {
        // The listener runs before i returns, on the caller's thread. Play Billing connects
        // asynchronously and reports on the main thread.
        stateListener.a(OK);
    }

    /** isFeatureSupported: subscriptions and everything else are supported. */
    public BillingResult c(String feature) {
        // Play Billing answers FEATURE_NOT_SUPPORTED where the device lacks a feature.
        return OK;
    }

    /** acknowledgePurchase: 8 (ITEM_NOT_OWNED) when no owned purchase has the token. */
    public void a(b_2 params, c_2 listener) {
        Purchase purchase = findOwned(params.purchaseToken, false);
        if (purchase != null) {
            purchase.setAcknowledged();
        }
        listener.a(purchase != null ? OK : new BillingResult(8, "Item not owned"));
    }

    /** consumeAsync: the purchase is no longer owned but stays in history. */
    public void b(h_2 params, ConsumeListener listener) {
        Purchase purchase = findOwned(params.purchaseToken, true);
        listener.onConsumed(purchase != null ? OK : new BillingResult(8, "Item not owned"), params.purchaseToken);
    }

    /** launchBillingFlow: the result goes to the purchases-updated listener. */
    public BillingResult d(Activity activity, BillingFlowParams params) {
        String productId = params.productDetailsParamsList.get(0).productDetails.getProductId();
        Purchase paid = null;
        synchronized (f_2.class) {
            for (List<Purchase> list : owned.values()) {
                for (Purchase purchase : list) {
                    if (purchase.d().contains(productId)) {
                        paid = purchase;
                    }
                }
            }
        }
        if (paid != null) {
            List<Purchase> purchases = new ArrayList<>();
            purchases.add(paid);
            // This is reported before d returns, on the caller's thread. Play Billing reports only
            // after its purchase screen closes.
            purchasesListener.f(OK, purchases);
        } else {
            purchasesListener.f(new BillingResult(1, "User canceled"), null);
        }
        return OK;
    }

    /** queryProductDetailsAsync: catalog entries matching both id and type, in catalog order. */
    public void f(QueryProductDetailsParams params, DetailsListener listener) {
        File file = new File(System.getProperty(CATALOG_PROPERTY, "stubs/billing-catalog.json"));
        JSONArray catalog;
        try {
            catalog = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (Exception e) {
            listener.onDetails(new BillingResult(6, "Catalog " + file + " unreadable: " + e), new ArrayList<>());
            return;
        }
        List<ProductDetails> found = new ArrayList<>();
        for (int i = 0; i < catalog.length(); i++) {
            ProductDetails details = new ProductDetails(catalog.optJSONObject(i));
            for (QueryProductDetailsParams.Product product : params.productList) {
                if (product.productId.equals(details.getProductId()) && product.productType.equals(details.getProductType())) {
                    found.add(details);
                    break;
                }
            }
        }
        listener.onDetails(OK, found);
    }

    /** queryPurchaseHistoryAsync. */
    public void g(n_2 params, HistoryListener listener) {
        List<PurchaseHistoryRecord> records = new ArrayList<>();
        synchronized (f_2.class) {
            for (Purchase purchase : history.getOrDefault(params.productType, new ArrayList<>())) {
                records.add(new PurchaseHistoryRecord(purchase));
            }
        }
        listener.onHistory(OK, records);
    }

    /** queryPurchasesAsync. */
    public void h(o_2 params, PurchasesListener listener) {
        List<Purchase> purchases;
        synchronized (f_2.class) {
            purchases = new ArrayList<>(owned.getOrDefault(params.productType, new ArrayList<>()));
        }
        listener.onPurchases(OK, purchases);
    }

    private static synchronized Purchase findOwned(String token, boolean remove) {
        for (List<Purchase> list : owned.values()) {
            for (Purchase purchase : list) {
                if (purchase.g().equals(token)) {
                    if (remove) {
                        list.remove(purchase);
                    }
                    return purchase;
                }
            }
        }
        return null;
    }
}
