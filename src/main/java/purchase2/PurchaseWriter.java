package purchase2;

import java.util.List;

import purchase3.PurchaseRecord;

/**
 * Setup code 3 calls clear then clearAndReload. A successful consume calls clearAndReload only
 * when contains() finds the record.
 */
public interface PurchaseWriter {
    boolean add(PurchaseRecord purchaseRecord);

    void addAll(List<PurchaseRecord> list);

    void clear();

    void clearAndReload();

    boolean contains(PurchaseRecord purchaseRecord);

    boolean containsAll(List<PurchaseRecord> list);

    PurchaseRecord findPurchase(String str, String str2);

    List<PurchaseRecord> getPurchases();

    void removeAll(List<PurchaseRecord> list);

    void setItems(List<PurchaseRecord> list, boolean z);
}
