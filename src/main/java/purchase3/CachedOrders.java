/*
 * Serializable purchase list paired with the time it was saved, which isExpired compares against
 * one day.
 */
package purchase3;

import java.io.Serializable;
import java.util.List;

public class CachedOrders implements Serializable {

    public static final Long ONE_DAY_MILLIS = 24 * 60 * 60 * 1000L;

    public long timestamp;
    public List<PurchaseRecord> purchases;

    public long getTimestamp() {
        return timestamp;
    }

    public List<PurchaseRecord> getPurchases() {
        return purchases;
    }

    /**
     * Expired when the timestamp is older than 24 hours. With now at 100,000,000 ms the cutoff is
     * 13,600,000, so a timestamp of 13,599,999 is expired and one of 13,600,000 is not.
     */
    public boolean isExpired() {
        return System.currentTimeMillis() - ONE_DAY_MILLIS > getTimestamp();
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setPurchases(List<PurchaseRecord> purchases) {
        this.purchases = purchases;
    }
}
