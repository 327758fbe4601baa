package app.billing3;

import java.util.List;

import purchase3.PurchaseRecord;

/**
 * Receives a code and the restored purchases.
 */
public interface RestoreListener {
    void onRestore(int code, List<PurchaseRecord> purchases);
}
