/*
 * Drives a single purchase. startPurchase creates a server order through PurchaseApi, then
 * registers a PurchaseListener and launches the billing flow. The listener receives the billing
 * result, finds the record for the requested product, tags it with the server transaction id and a
 * payment type, and sends it to OrderVerifier. Verification answers come back to the same
 * listener, which reports to the caller's OrderListener. The purchasing flag, shared with the
 * inner listener, blocks a second purchase until the current one ends.
 */
package app.billing2;

import android.app.Activity;
import android.text.TextUtils;

import com.nordadex.purchases.net.data.AWOrderInfo;

import java.util.List;

import analytics.Analytics;

import app.billing3.CodeListener;
import app.billing3.HistoryListener;
import app.billing3.OrderListener;
import app.billing3.PurchaseQueryListener;
import app.billing3.RestoreListener;

import purchase.OrderCallback;
import purchase.PurchaseApi;

import purchase2.BillingClient;
import purchase2.OrderVerifier;

import purchase3.PurchaseRecord;

import billing.PurchaseRequest;

import gid.Log2;

public class PurchaseManager {

    private static final String TAG = "a";
    private BillingClient billingClient;
    /**
     * Holds the product id of the latest startPurchase, not an order id; failure analytics use it
     * as their label.
     */
    private String orderId;

    /**
     * startPurchase sets this flag; it is cleared on order-creation failure or when the listener
     * receives the billing result. While it is true, startPurchase returns at once.
     */
    private boolean purchasing = false;

    public PurchaseManager(BillingClient billingClient) {
        this.billingClient = billingClient;
    }

    /**
     * 消耗商品
     */
    public void consumePurchase(PurchaseRecord purchaseRecord, CodeListener listener) {
        // Consumption goes straight to consumeAsync and does not touch purchasing or any listener
        // state; only listener sees the outcome.
        Log2.logDebug(TAG, "consumePurchaseFlow - " + purchaseRecord.getProductId());
        billingClient.consumeAsync(purchaseRecord, listener);
    }

    /**
     * Every path that ends the purchase must clear purchasing. An empty transaction id or an order
     * failure reports code 104 and resets it; a launched flow leaves the reset to
     * PurchaseListener.onResult. With a null callback no order is created and purchasing stays
     * true, so later calls return at once.
     */
    public void startPurchase(Activity activity, PurchaseRequest request, OrderListener callback) {
        if (purchasing) {
            // 购买进行中
            return;
        }
        purchasing = true;
        orderId = request.productDetails.getProductId();

        Analytics.getInstance().logEvent("purchase", "purchaseStart", request.productDetails.getProductId(), null, null);

        if (callback != null) {
            PurchaseApi.createOrder(request, new OrderCallback<AWOrderInfo>() {
                @Override
                public void onSuccess(AWOrderInfo data) {
                    // A server order counts as created only when it carries a non-empty awTransId.
                    // The id is copied into the request so the listener can stamp it on the
                    // purchase record.
                    if (!TextUtils.isEmpty(data.awTransId)) {
                        request.transactionId = data.awTransId;
                        PurchaseListener listener = new PurchaseListener(request, callback);
                        // Payment type is 1 for product type "subs" and 2 for anything else,
                        // including a null type.
                        listener.productType = "subs".equals(request.productDetails.getProductType()) ? 1 : 2;
                        billingClient.addListener(listener);
                        billingClient.launchBillingFlow(activity, request);
                    } else {
                        purchasing = false;
                        callback.onCodeChanged(104);
                    }
                }

                @Override
                public void onFailure(String errorCode, String message) {
                    purchasing = false;
                    Analytics.getInstance().logFailure("purchase",
                            "purchaseFailed", null, message);
                    callback.onCodeChanged(104);
                }
            });
        }
    }

    /**
     * Non-static, so it reads and clears the outer purchasing flag and uses the outer
     * billingClient and orderId. One instance serves one purchase: it is both the billing-result
     * listener and the HistoryListener passed to OrderVerifier.verifyPurchase.
     */
    public class PurchaseListener
            implements PurchaseQueryListener, HistoryListener {

        private PurchaseRequest request;
        private OrderListener callback;
        /**
         * Set only when the billing result is 7; it makes a verified result report
         * onPurchaseRemoved instead of onPurchaseAdded.
         */
        private boolean alreadyOwned;
        private int productType;
        /**
         * Copied from request.transactionId at construction, so reassigning the request field
         * later does not change the id stamped on the record.
         */
        private String transactionId;

        PurchaseListener(PurchaseRequest request, OrderListener callback) {
            this.request = request;
            this.callback = callback;
            this.transactionId = request.transactionId;
        }

        @Override
        public void onFinished() {
        }

        @Override
        public void onFailed(int code) {
        }

        @Override
        public void onResult(int responseCode, List<PurchaseRecord> purchases) {
            // Any result ends the purchase. The flag is cleared and the listener removed before
            // branching, so a new startPurchase can run while verification is still pending.
            purchasing = false;
            billingClient.removeListener(this);
            Log2.logDebug(TAG, "onPurchasesUpdated resultCode = " + responseCode);

            // Code 0 goes to verification. Code 7 is logged as ITEM_ALREADY_OWNED and triggers a
            // full history query. Code 1 and every other code go to callback.onCodeChanged
            // unchanged; codes other than 0, 1 and 7 are also logged as errors.
            if (responseCode == 0) {
                submitPurchase(purchases);

                if (shouldQueryPurchases()) {
                    queryPurchasesSilently();
                }
            } else if (responseCode == 1) {
                Analytics.getInstance().logEvent("purchase",
                        "purchaseFailed", orderId, null, "google result:" + responseCode);
                callback.onCodeChanged(responseCode);
            } else if (responseCode == 7) {
                Analytics.getInstance().logEvent("purchase",
                        "purchaseFailed", orderId, null, "google result:" + responseCode);
                alreadyOwned = true;
                Log2.logWarn(TAG, "ITEM_ALREADY_OWNED");
                queryPurchases();
            } else {
                Analytics.getInstance().logEvent("purchase",
                        "purchaseFailed", orderId, null, "google result:" + responseCode);
                callback.onCodeChanged(responseCode);
                Log2.logError(TAG, "onPurchasesUpdated() got unknown resultCode: " + responseCode);
            }
        }

        private boolean shouldQueryPurchases() {
            return false;
        }

        private void queryPurchasesSilently() {
            Log2.logDebug(TAG, "queryPurchaseNoCallBck");
            RestoreListener callback = (responseCode, itemList) -> verifyPurchases(responseCode, itemList);
            new PurchaseHistoryQuery(billingClient).queryPurchases(callback);
        }

        private void verifyPurchases(int responseCode, List<PurchaseRecord> purchases) {
            if (responseCode == 0) {
                Log2.logDebug(TAG, "verifyPurchase");
                OrderVerifier.verifyOrders(purchases, new VerifyCallbackAdapter(this));
            }
        }

        private void submitPurchase(List<PurchaseRecord> purchases) {
            // Example: for a request for product P and purchases [Q, P], the P record is picked.
            // Its awOrderId is set to the stored transaction id and its payment type is set,
            // onStateChanged(true) is signalled, and the record goes to verifyPurchase with this
            // listener waiting for the answer. If no record is for P, the caller gets
            // onPurchaseAdded(null) and no verification runs.
            PurchaseRecord realPurchase = findMatchingPurchase(purchases);

            if (realPurchase != null && purchases.size() > 0) {
                realPurchase.setAwOrderId(transactionId);
                realPurchase.setPaymentType(productType);
                callback.onStateChanged(true);
                Log2.logDebug(TAG, "submitPurchaseToServer - " + realPurchase.getProductId());
                OrderVerifier.verifyPurchase(realPurchase, request, this);
            } else {
                Log2.logError(TAG, "submit purchases is null");
                callback.onPurchaseAdded(null);
            }
        }

        /**
         * 订单验证通过
         */
        @Override
        public void onHistory(List<PurchaseRecord> purchases) {
            Log2.logDebug(TAG, "onVerifySuccess");
            // Verification has finished, so the busy state is cleared first. An empty or null list
            // reports code 101. After an already-owned result, the record for the requested
            // product is reported as removed (null if absent). Otherwise the first record in the
            // list is reported as added, whether or not it is the requested product.
            callback.onStateChanged(false);

            if (purchases == null || purchases.size() == 0) {
                callback.onCodeChanged(101);
            } else if (alreadyOwned) {
                callback.onPurchaseRemoved(findMatchingPurchase(purchases));
            } else {
                callback.onPurchaseAdded(purchases.get(0));
            }
        }

        /**
         * 订单验证失败
         */
        @Override
        public void onHistoryPair(String errorCode, String message) {
            // Every verification failure is reported as code 100; errorCode and message are not
            // passed on.
            callback.onStateChanged(false);
            callback.onCodeChanged(100);
        }

        private PurchaseRecord findMatchingPurchase(List<PurchaseRecord> purchases) {
            // Returns the first record whose product id equals the requested one. TextUtils.equals
            // is used, so two null ids match. Returns null when no record matches.
            for (PurchaseRecord record : purchases) {
                if (TextUtils.equals(request.productDetails.getProductId(), record.getProductId())) {
                    return record;
                }
            }
            return null;
        }

        private void queryPurchases() {
            RestoreListener callback = (responseCode, itemList) ->
                    handleQueryResult(responseCode, itemList);
            // Runs the four-step PurchaseQueryManager history query and routes its merged,
            // de-duplicated result to handleQueryResult.
            billingClient.getSessionListener().startHistoryQuery(callback);
        }

        private void handleQueryResult(int responseCode, List<PurchaseRecord> itemList) {
            // Only a successful, non-empty result is submitted, through the same match-and-verify
            // path as a fresh purchase, and submitPurchase signals onStateChanged(true) again. In
            // this code the method is reached only after alreadyOwned is set, so any other result
            // gives onPurchaseRemoved(null).
            if (responseCode == 0 && itemList != null && itemList.size() > 0) {
                // 当成功了才通知成功
                callback.onStateChanged(true);
                submitPurchase(itemList);
            } else if (alreadyOwned) {
                callback.onPurchaseRemoved(null);
            }
        }
    }
}
