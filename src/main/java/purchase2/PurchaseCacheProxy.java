/*
 * Single access point to the purchase cache: a lazily created singleton that forwards each reader
 * and writer call to one PurchaseStore, which getInstance installs as both delegates. The reads
 * getPurchases, findByProductId and hasPurchase depend on the login flag and report null or false
 * while it is off. Every other call, queryPurchase included, goes through regardless of login.
 */
package purchase2;

import java.util.List;

import purchase3.PurchaseRecord;

import gid.Log2;

public class PurchaseCacheProxy implements PurchaseReader, PurchaseWriter {
    public PurchaseWriter writer;
    public PurchaseReader reader;
    /**
     * Gates the reads listed above. It starts false and is set only through setLogin.
     */
    public boolean loggedIn = false;
    public static final String TAG = "w";

    /**
     * volatile, so the double-checked creation in getInstance publishes a fully built object to
     * other threads.
     */
    public static volatile PurchaseCacheProxy instance;

    public PurchaseCacheProxy(PurchaseWriter writer, PurchaseReader reader) {
        this.writer = writer;
        this.reader = reader;
    }

    public static PurchaseCacheProxy getInstance() {
        if (instance == null) {
            synchronized (PurchaseCacheProxy.class) {
                if (instance == null) {
                    PurchaseStore purchaseStore = new PurchaseStore();
                    instance = new PurchaseCacheProxy(purchaseStore, purchaseStore);
                }
            }
        }
        return instance;
    }

    /**
     * Both accessors return the same singleton, so writes through one are seen by reads through
     * the other.
     */
    public static PurchaseWriter getWriter() {
        return getInstance();
    }
    public static PurchaseReader getReader() {
        return getInstance();
    }
    public static boolean isLogin() {
        return getInstance().loggedIn;
    }
    /**
     * Flipping the flag changes what the gated reads return at once, without reloading the store.
     */
    public static void setLogin(boolean isLogin) {
        Log2.info(TAG, "isLogin = " + isLogin);
        getInstance().loggedIn = isLogin;
    }

    @Override
    public List<PurchaseRecord> getPurchases() {
        // Logged out yields null, not an empty list, and callers such as
        // OrderVerifier.removeVerified check for that.
        if (!isLogin())
            return null;
        return reader.getPurchases();
    }

    @Override
    public PurchaseRecord queryPurchase(String orderId, String purchaseToken) {
        // Lookups by order id or token go to the writer and ignore login, so verifyFromCache can
        // find cached records while logged out.
        return writer.queryPurchase(orderId,purchaseToken);
    }

    @Override
    public boolean deletePurchase(PurchaseRecord purchaseRecord) {
        return writer.deletePurchase(purchaseRecord);
    }

    @Override
    public void clear() {
        writer.clear();
    }

    @Override
    public boolean addPurchase(PurchaseRecord purchaseRecord) {
        return writer.addPurchase(purchaseRecord);
    }

    @Override
    public PurchaseRecord findByProductId(String productId) {
        if (!isLogin()) {
            return null;
        }
        return reader.findByProductId(productId);
    }

    @Override
    public void updatePurchases(List<PurchaseRecord> purchaseRecords) {
        writer.updatePurchases(purchaseRecords);
    }

    @Override
    public void onDataChanged() {
        writer.onDataChanged();
    }

    @Override
    public void refreshCache() {
        reader.refreshCache();
    }

    @Override
    public boolean removeAllExceptRestore(List<PurchaseRecord> canceledPurchases) {
        // Returns the store's result unchanged. When it is true, the store has already run its
        // data-changed cycle.
        boolean isChanged = writer.removeAllExceptRestore(canceledPurchases);
        Log2.debug(TAG, "removeAllExceptRestore = " + isChanged);
        return isChanged;
    }

    @Override
    public void setPurchases(List<PurchaseRecord> purchaseRecords, boolean if4RestoreList) {
        // The flag selects, inside the store, either the restore list or a full replacement of the
        // valid list.
        writer.setPurchases(purchaseRecords, if4RestoreList);
    }

    @Override
    public boolean hasPurchase(String productId) {
        if (!isLogin())
            return false;
        return reader.hasPurchase(productId);
    }

    @Override
    public boolean containsPurchase(PurchaseRecord purchaseRecord) {
        return writer.containsPurchase(purchaseRecord);
    }

    @Override
    public void releaseRestorePurchase(List<PurchaseRecord> orderCaches) {
        writer.releaseRestorePurchase(orderCaches);
    }

}
