/*
 * Fetches product details through a ProductQueryService and keeps a lookup of the results keyed by
 * product id. queryProducts starts the request, and the service's callback is handed to
 * AsyncRunner, which runs handleResponse. handleResponse updates the lookup, records analytics and
 * notifies the caller's listener. getDetails answers only from entries stored by earlier
 * successful responses, so it returns null for any id that has not come back yet.
 */
package app.billing;

import android.text.TextUtils;

import util.AsyncRunner;
import gid.Log2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import billing.ProductQueryListener;

import com.android.billingclient.api.ProductDetails;

import analytics.Analytics;

/**
 * Queries product details and caches each returned entry keyed by its product id.
 */
public class ProductDetailsQuery {
    public static final String TAG = "d";
    public final ProductQueryService service;


    /**
     * Filled only by handleResponse on a zero response code. A later response with the same
     * product id replaces the earlier entry, and nothing removes entries.
     */
    public Map<String, ProductDetails> detailsBySku = new HashMap<>();

    public ProductDetailsQuery(ProductQueryService service) {
        this.service = service;
    }

    /**
     * Defers the callback's arguments to handleResponse through AsyncRunner instead of handling
     * them inside the service callback; the argument order differs between the two methods.
     */
    private void postResponse(ProductQueryListener listener, List skuList, String productType,
        int code, String message, List skuDetailsList) {
        AsyncRunner.run(() -> handleResponse(code, message, listener, skuList, productType, skuDetailsList));
    }

    private void handleResponse(int responseCode, String msg, ProductQueryListener listener, List skuList, String productType, List skuDetailsList) {
        // 根据响应码为客户提供产品
        if (responseCode != 0) {
            Log2.logError(TAG, "ResponseCode = " + responseCode + " msg = " + msg);
            if (null != listener) {
                // The listener receives the numeric code as a string, for example 3 becomes "3";
                // the message goes only to the log and analytics.
                listener.onError(responseCode + "");
            }

            Map<String, Object> querySkuParams = new HashMap<>();
            querySkuParams.put("ids", skuList);

            Analytics.getInstance().logEvent("requestProduct", "requestFailed", null, msg, querySkuParams);
        } else {
            Log2.logInfo(TAG, "query Product successful - " + productType);
            // A successful code with a null or empty list is logged as a failure ("sku illegal"),
            // but the listener is still given that list below.
            if (skuDetailsList != null && skuDetailsList.size() > 0) {
                Log2.logDebug(TAG, "query success skuList - " + skuList.toString());
                for (ProductDetails details : (List<ProductDetails>) skuDetailsList) {
                    detailsBySku.put(details.getProductId(), details);
                }
                Analytics.getInstance().logEvent("requestProduct", "requestSuccess");
            } else {

                Map<String, Object> querySkuParams = new HashMap<>();
                querySkuParams.put("ids", skuList);

                Analytics.getInstance().logEvent("requestProduct", "requestFailed", null, "sku illegal", querySkuParams);
            }
            if (null != listener) {
                // Called for every zero code, so the listener may receive null or an empty list.
                listener.onPurchasesUpdated(skuDetailsList);
            }
        }
    }

    public ProductDetails getDetails(String sku) {
        // Null and empty ids return null without touching the map.
        if (TextUtils.isEmpty(sku)) {
            return null;
        }
        return detailsBySku.get(sku);
    }

    public void queryProducts(final String productType, final List<String> skuList,
                              final ProductQueryListener listener) {

        // skuList must not be null, since toString is called on it before the request is made.
        Log2.logDebug(TAG, "query skuList - " + skuList.toString());
        Analytics.getInstance().logEvent("requestProduct", "requestStart");
        service.requestDetails(productType, skuList, (code, message, skuDetailsList) ->
            postResponse(listener, skuList, productType, code, message, skuDetailsList));
    }
}
