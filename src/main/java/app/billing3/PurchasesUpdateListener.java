package app.billing3;

import java.util.List;

import purchase3.PurchaseRecord;

/**
 * Receives the updated purchase list.
 */
public interface PurchasesUpdateListener {
    void onPurchasesUpdated(List<PurchaseRecord> purchases);
}
