/*
 * Processes one history-query result for PurchaseRestorer. A non-zero code fails the restore with
 * that code, and a non-empty list goes to verification. An empty or null list counts as a
 * successful restore without verification: success analytics are logged, the list (possibly null)
 * goes to the callback, and then the OrderVerifier cache is cleared.
 */
package app.billing2;

import java.util.List;

import analytics.Analytics;

import purchase2.OrderVerifier;

import gid.Log2;

public class RestoreResultRunnable implements Runnable {

    private final int resultCode;
    private final PurchaseRestorer restorer;
    private final List purchases;

    RestoreResultRunnable(PurchaseRestorer restorer, int resultCode, List purchaseList) {
        this.restorer = restorer;
        this.resultCode = resultCode;
        this.purchases = purchaseList;
    }

    @Override
    public void run() {
        Log2.logInfo("onUpdatePurchaseListener resultCode = " + resultCode);
        if (resultCode != 0) {
            restorer.onRestoreFailed(resultCode);
        } else if (purchases != null && purchases.size() != 0) {
            restorer.verifyHistoryPurchase(purchases);
        } else {
            Log2.logWarn("onUpdatePurchaseListener mtgPurchaseList is empty");
            Analytics.getInstance().logSuccess("restore",
                    "restoreSuccess", null);
            restorer.onRestoreSuccess(purchases);
            OrderVerifier.clearCache();
        }
    }
}
