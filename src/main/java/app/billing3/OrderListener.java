/*
 * Callback contract for enabled-state changes, code changes, and single purchases being added or
 * removed.
 */
package app.billing3;

import purchase3.PurchaseRecord;

public interface OrderListener {
    void onStateChanged(boolean enabled);

    void onCodeChanged(int code);

    void onPurchaseAdded(PurchaseRecord purchase);

    void onPurchaseRemoved(PurchaseRecord purchase);
}
