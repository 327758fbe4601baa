/*
 * Callback contract that receives either a purchase list or an error code and message pair.
 */
package app.billing3;

import java.util.List;

import purchase3.PurchaseRecord;

public interface HistoryListener {
    void onHistory(List<PurchaseRecord> purchases);

    void onHistoryPair(String errorCode, String message);
}
