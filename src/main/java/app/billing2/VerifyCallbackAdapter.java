/*
 * Wraps a PurchaseManager.PurchaseListener as a HistoryListener for OrderVerifier.verifyOrders.
 * Both callbacks have empty bodies, and the held listener is not called.
 */
package app.billing2;

import java.util.List;

import app.billing3.HistoryListener;

import purchase3.PurchaseRecord;

public class VerifyCallbackAdapter implements HistoryListener {

    private final PurchaseManager.PurchaseListener outer;

    public VerifyCallbackAdapter(PurchaseManager.PurchaseListener outer) {
        this.outer = outer;
    }

    @Override
    public void onHistoryPair(String errorCode, String message) {
    }

    @Override
    public void onHistory(List<PurchaseRecord> purchaseList) {
    }
}
