package purchase2;

import java.util.List;

import purchase3.PurchaseRecord;

public interface PurchaseReader {
    /**
     * Purchase records are looked up by sku string.
     */
    PurchaseRecord findBySku(String str);

    List<PurchaseRecord> getAll();

    boolean hasSku(String str);

    void refresh();
}
