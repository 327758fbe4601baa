/*
 * Serializable pair of a purchase list and a CachedOrders entry, written and read as a whole by
 * OrderCache. The constructor keeps both references as given.
 */
package purchase3;

import java.io.Serializable;
import java.util.List;

public class PurchaseSnapshot implements Serializable {
    public List<PurchaseRecord> purchases;
    public CachedOrders cache;

    public PurchaseSnapshot(List<PurchaseRecord> purchases, CachedOrders cache) {
        this.cache = cache;
        this.purchases = purchases;
    }


    public List<PurchaseRecord> getPurchases() {
        return purchases;
    }

    public CachedOrders getCache() {
        return cache;
    }

}
