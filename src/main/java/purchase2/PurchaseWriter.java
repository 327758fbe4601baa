package purchase2;

import java.util.List;

import purchase3.PurchaseRecord;

/**
 * Setup code 3 calls clear then onDataChanged. A successful consume calls onDataChanged only
 * when containsPurchase() finds the record.
 */
public interface PurchaseWriter {
    boolean addPurchase(PurchaseRecord purchaseRecord);

    void updatePurchases(List<PurchaseRecord> list);

    void clear();

    void onDataChanged();

    boolean containsPurchase(PurchaseRecord purchaseRecord);

    void releaseRestorePurchase(List<PurchaseRecord> list);

    PurchaseRecord queryPurchase(String orderId, String purchaseToken);

    List<PurchaseRecord> getPurchases();

    boolean removeAllExceptRestore(List<PurchaseRecord> list);

    void setPurchases(List<PurchaseRecord> purchaseRecords, boolean if4RestoreList);

    boolean deletePurchase(PurchaseRecord purchaseRecord);
}
