/*
 * Billing operations that report back asynchronously through listeners: consuming a purchase,
 * starting a purchase flow from an activity, querying all current purchases, querying by product
 * type, and creating a PurchaseQueryManager. Listener registration comes from ListenerRegistry.
 */
package purchase2;

import android.app.Activity;

import app.billing2.PurchaseQueryManager;
import app.billing3.CodeListener;
import app.billing3.HistoryResultListener;
import app.billing3.ListenerRegistry;
import app.billing3.ReceiptListener;

import billing.PurchaseRequest;

import purchase3.PurchaseRecord;

public interface BillingClient extends ListenerRegistry {
    void consumeAsync(PurchaseRecord purchaseRecord, CodeListener codeListener);

    PurchaseQueryManager getSessionListener();

    void launchBillingFlow(Activity activity, PurchaseRequest purchaseRequest);

    void queryAllPurchases();

    void queryHistory(String productType, ReceiptListener receiptListener);

    void queryPurchaseHistory(String productType, HistoryResultListener historyResultListener);
}
