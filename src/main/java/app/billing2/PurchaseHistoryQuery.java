/*
 * Runs a one-shot query of current purchases through the shared BillingClient and hands the
 * outcome to a RestoreListener. queryPurchases registers a temporary listener and then starts
 * queryAllPurchases. The listener unregisters itself on the first result or the first non-zero
 * failure, so each call yields one callback.
 */
package app.billing2;

import java.util.List;

import app.billing3.PurchaseQueryListener;
import app.billing3.RestoreListener;

import purchase2.BillingClient;

import purchase3.PurchaseRecord;

import gid.Log2;

// 查询当前已购商品，收到一次结果后移除监听
public class PurchaseHistoryQuery extends BillingBase {

    private static final String logTag = "f";

    public PurchaseHistoryQuery(BillingClient context) {
        super(context);
    }

    /**
     * The listener is added before queryAllPurchases is called, so it is already registered when
     * the result comes back. Each call adds its own listener.
     */
    public void queryPurchases(RestoreListener callback) {
        billing.addListener(new PurchaseQueryListener() {
            @Override
            public void onFailed(int code) {
                // A failure code of 0 is ignored and leaves the listener registered, still waiting
                // for onResult.
                if (code != 0) {
                    billing.removeListener(this);
                    callback.onRestore(code, null);
                }
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onResult(int resultCode, List<PurchaseRecord> purchases) {
                if (resultCode != 0) {
                    Log2.logError(logTag, "onPurchasesUpdated resultCode = " + resultCode);
                } else {
                    Log2.logDebug(logTag, "onPurchasesUpdated resultCode = " + resultCode);
                }
                // The listener is removed before the callback runs, so a later event from the
                // client cannot reach the same callback a second time.
                billing.removeListener(this);
                callback.onRestore(resultCode, purchases);
            }
        });
        billing.queryAllPurchases();
    }
}
