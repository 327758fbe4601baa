package billing;

import android.app.Activity;

import app.billing.ProductDetailsQuery;
import app.billing3.CodeListener;
import app.billing3.ListPurchaseListener;
import app.billing3.OrderListener;

import com.android.billingclient.api.ProductDetails;

import purchase2.BillingManager;

import purchase3.PurchaseRecord;

import java.util.List;

/**
 * What the plug-in calls: purchases, consumption and restore go to purchase2.BillingManager,
 * product queries and the details they cached to app.billing.ProductDetailsQuery. AwSdk.configure
 * creates it; before that getInstance() is null.
 */
public class PurchaseManager {
    /**
     * Volatile, so a thread other than the one that ran configure sees the set instance.
     * Package-private, so only this package sets it.
     */
    static volatile PurchaseManager instance;
    public final BillingManager billingManager;
    public final ProductDetailsQuery productQuery;

    PurchaseManager(BillingManager billingManager, ProductDetailsQuery productQuery) {
        this.billingManager = billingManager;
        this.productQuery = productQuery;
    }

    public static PurchaseManager getInstance() {
        return instance;
    }

    /**
     * The details of an earlier queryProducts, or null when it did not return the product.
     */
    public ProductDetails getProduct(String productId) {
        // Null also when no query has run yet.
        return productQuery.getDetails(productId);
    }

    public void queryProducts(String productType, List<String> productIds, ProductQueryListener listener) {
        productQuery.queryProducts(productType, productIds, listener);
    }

    public void purchase(Activity activity, PurchaseRequest request, OrderListener listener) {
        billingManager.launchFlow(activity, request, listener);
    }

    /**
     * Consumes a verified one-time purchase so it can be bought again.
     */
    public void acknowledge(PurchaseRecord purchase, CodeListener listener) {
        billingManager.consume(purchase, listener);
    }

    public void restorePurchases(ListPurchaseListener listener) {
        // Only registers the listener with BillingManager; no query is started here.
        billingManager.addQueryListener(listener);
    }
}
