/*
 * Callback contract that receives a status code together with a purchase list.
 */
package app.billing3;

import java.util.List;

import purchase3.PurchaseRecord;

public interface HistoryResultListener {
    void onHistoryResult(int code, List<PurchaseRecord> purchases);
}
