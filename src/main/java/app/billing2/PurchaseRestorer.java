/*
 * Restores past purchases. restorePurchases starts the PurchaseQueryManager history chain, whose
 * result is passed to RestoreResultRunnable through AsyncRunner. That runnable either fails the
 * restore, ends it at once for an empty result, or sends the records to
 * OrderVerifier.verifyRestore, which answers through this class as a HistoryListener. The
 * restoring flag blocks a new query until success or failure clears it.
 */
package app.billing2;

import java.util.List;

import analytics.Analytics;

import app.billing3.HistoryListener;
import app.billing3.ListPurchaseListener;
import app.billing3.RestoreListener;

import purchase2.BillingClient;
import purchase2.OrderVerifier;

import purchase3.PurchaseRecord;

import util.AsyncRunner;
import gid.Log2;

// 恢复逻辑
public class PurchaseRestorer implements HistoryListener {

    private boolean restoring;
    private PurchaseQueryManager historyQuery;
    private ListPurchaseListener restoreCallback;

    public PurchaseRestorer(BillingClient billing) {
        historyQuery = billing.getSessionListener();
    }

    public final boolean isRestoring() {
        return restoring;
    }

    private void setRestoring(boolean restoring) {
        this.restoring = restoring;
    }

    public void restorePurchases(ListPurchaseListener callback) {
        Log2.logInfo("restorePurchaseFlow");

        // The callback is replaced even when a restore is already running. The running restore
        // then reports to the newest caller, and earlier callers get nothing.
        restoreCallback = callback;

        if (!isRestoring()) {
            Analytics.getInstance().logStart("restore",
                    "restoreStart");
            setRestoring(true);

            RestoreListener listener = (resultCode, purchaseList) ->
                    onUpdatePurchase(resultCode, purchaseList);

            historyQuery.startHistoryQuery(listener);
        }
    }

    private void onUpdatePurchase(int resultCode, List<PurchaseRecord> purchaseRecords) {
        // The result is not handled inside the query callback; RestoreResultRunnable processes it
        // when AsyncRunner runs it.
        AsyncRunner.run(new RestoreResultRunnable(this, resultCode, purchaseRecords));
    }

    void verifyHistoryPurchase(List<PurchaseRecord> purchaseRecords) {
        Log2.logInfo("verifyHistoryPurchase");
        OrderVerifier.verifyRestore(purchaseRecords, this);
    }

    void onRestoreSuccess(List<PurchaseRecord> purchaseRecords) {
        // Clearing restoring before notifying lets the callback start another restore at once.
        setRestoring(false);
        if (restoreCallback != null) {
            restoreCallback.onPurchaseList(purchaseRecords);
        }
    }

    void onRestoreFailed(int code) {
        Analytics.getInstance().logFailure("restore",
                "restoreFailed", null, "error code:" + code);
        setRestoring(false);
        if (restoreCallback != null) {
            restoreCallback.onError(code);
        }
    }

    @Override
    public void onHistory(List<PurchaseRecord> historyList) {
        Log2.logInfo("onVerifySuccess:" + historyList);
        onRestoreSuccess(historyList);
    }

    @Override
    public void onHistoryPair(String errorCode, String message) {
        Log2.logDebug("onVerifyFailed");
        // The verifier's error details are dropped; the caller receives code 100 in every case.
        onRestoreFailed(100);
    }
}
