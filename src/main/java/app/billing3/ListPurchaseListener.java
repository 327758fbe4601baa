/*
 * Callback contract that receives either a purchase list or an integer error code.
 */
package app.billing3;

import java.util.List;

import purchase3.PurchaseRecord;

public interface ListPurchaseListener {
    void onPurchaseList(List<PurchaseRecord> purchases);

    void onError(int code);
}
