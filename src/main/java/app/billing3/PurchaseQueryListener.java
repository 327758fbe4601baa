package app.billing3;

import java.util.List;

import purchase3.PurchaseRecord;

/**
 * Callbacks for a purchase query, carrying a result code or failure code.
 */
public interface PurchaseQueryListener {
    void onFinished();
    void onResult(int code, List<PurchaseRecord> purchases);
    void onFailed(int code);
}
