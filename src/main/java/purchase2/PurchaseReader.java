package purchase2;

import java.util.List;

import purchase3.PurchaseRecord;

public interface PurchaseReader {
    /**
     * Purchase records are looked up by product id.
     */
    PurchaseRecord findByProductId(String productId);

    List<PurchaseRecord> getPurchases();

    boolean hasPurchase(String productId);

    void refreshCache();
}
