/*
 * In-memory purchase cache backed by the OrderCache snapshot. allPurchases holds every known
 * record and is what gets persisted, together with restoreInfo, the restored purchases.
 * validPurchases is the working set served to readers; on load it is rebuilt from allPurchases
 * minus expired subscriptions plus live restore entries, and replacePurchase keeps it to one
 * record per product id. Several writers end in onDataChanged, which recomputes recentSubs, pushes
 * a copy of the valid list to PurchaseNotifier listeners on an AsyncRunner task and saves on
 * TaskExecutor, while addPurchase, clear and updatePurchases leave that to the caller.
 */
package purchase2;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import purchase3.CachedOrders;
import purchase3.OrderCache;
import purchase3.PurchaseRecord;
import purchase3.PurchaseSnapshot;
import purchase3.SubscriptionPurchaseRecord;

import app.billing3.PurchaseNotifier;

import util.AsyncRunner;
import gid.Log2;

import executor.TaskExecutor;

/**
 * 实际的缓存存储
 * 使用CopyOnWriteArrayList操作
 */
public class PurchaseStore extends PurchaseNotifier implements PurchaseReader, PurchaseWriter {

    public static final String TAG = "v";

    /**
     * Readers only see this list. Copy-on-write lets the finders iterate while another thread
     * replaces entries.
     */
    public CopyOnWriteArrayList<PurchaseRecord> validPurchases = new CopyOnWriteArrayList<>();
    /**
     * Only this list is persisted. It may still hold expired subscriptions, which are filtered out
     * when validPurchases is rebuilt.
     */
    public CopyOnWriteArrayList<PurchaseRecord> allPurchases = new CopyOnWriteArrayList<>();

    /**
     * Restored purchases with their own timestamp, persisted beside allPurchases. Saving an empty
     * restore list sets it to null.
     */
    public CachedOrders restoreInfo;
    /**
     * Newest subscription in validPurchases by purchase time, or null; recomputed by
     * updateRecentSubs.
     */
    public SubscriptionPurchaseRecord recentSubs;

    public PurchaseStore() {
    }

    // 从缓存加载订单并刷新状态
    private void syncAll() {
        // Order matters. Loading replaces both lists, then restore entries are merged into the
        // fresh valid list, and only then is the newest subscription computed and listeners
        // notified. The snapshot is written back only when the pending flag is set, for example
        // after an expired record was skipped.
        loadPurchases();
        checkRestore();
        updateRecentSubs();
        updateInBackground();
        if(isPending()){
            writeOrderToCache();
        }
    }

    private void saveCache() {
        // validPurchases is not saved; it is derived again on the next load.
        PurchaseSnapshot purchaseSnapshot = new PurchaseSnapshot(allPurchases, restoreInfo);
        OrderCache.writeOrders(purchaseSnapshot);
    }

    public final boolean removeIfExpired(PurchaseRecord purchaseRecord) {
        // Removes nothing here. It returns true for an expired subscription, so loadPurchases
        // leaves the record out of the valid list while it stays in allPurchases.
        if (purchaseRecord instanceof SubscriptionPurchaseRecord && ((SubscriptionPurchaseRecord) purchaseRecord).isExpired()) {
            Log2.warn(TAG, "SubsPurchase isExpired");
            markPending();
            return true;
        }
        return false;
    }

    public final boolean hasRestorePurchases() {
        // True only for a non-null restore list with at least one entry. Callers rely on it before
        // touching restoreInfo.
        boolean hasRestore = restoreInfo != null && restoreInfo.getPurchases() != null && restoreInfo.getPurchases().size() > 0;
        Log2.debug(TAG, "isRestorePurchasesExist = " + hasRestore);
        return hasRestore;
    }

    public final void updateInBackground() {
        AsyncRunner.run(new Runnable() {
            @Override
            public void run() {
                PurchaseStore.this.markPending();
                // The copy is taken on the background thread, so listeners get the valid list as
                // it is when the task runs, not when it was scheduled.
                ArrayList validPurchaseList = new ArrayList<>(validPurchases);
                Log2.debug(TAG, "currentThread = " + Thread.currentThread().getName());
                PurchaseStore.this.notifyPurchasesUpdated(validPurchaseList);
            }
        });
    }

    /**
     * 加载一次purchases
     */
    public final void loadPurchases() {
        PurchaseSnapshot purchaseSnapshot = OrderCache.readOrders();
        // A missing snapshot or purchase list leaves the current lists and restoreInfo as they
        // are.
        if (purchaseSnapshot != null && purchaseSnapshot.getPurchases() != null) {
            List<PurchaseRecord> purchaseRecords = purchaseSnapshot.getPurchases();
            allPurchases.clear();
            validPurchases.clear();
            for (PurchaseRecord purchaseRecord : purchaseRecords) {
                allPurchases.add(purchaseRecord);
                // Every record goes into allPurchases. Unexpired ones replace any valid record
                // with the same product id, so stored [A1, A2] leaves only A2, the later entry, in
                // the valid list.
                boolean expired = removeIfExpired(purchaseRecord);
                if (!expired) {
                    replacePurchase(validPurchases, purchaseRecord);
                }
            }
            restoreInfo = purchaseSnapshot.getCache();
        }
    }

    /**
     * 从恢复订单列表中删除过期的订阅
     */
    public final void removeExpiredRestore() {

        Log2.info(TAG, "removeExpiredRestorePurchase");
        // Callers must have checked hasRestorePurchases, because restoreInfo is dereferenced here
        // without a null check.
        Iterator<PurchaseRecord> iterator = restoreInfo.getPurchases().iterator();
        while (iterator.hasNext()) {
            PurchaseRecord expired = iterator.next();

            if (expired instanceof SubscriptionPurchaseRecord && ((SubscriptionPurchaseRecord) expired).isExpired()) {
                Log2.info(TAG, "SubsPurchase removed= " + expired.getProductId());
                iterator.remove();
            }
        }
    }

    /**
     * 遍历更新下最近的订阅订单recentSubs
     */
    public final void updateRecentSubs() {
        Log2.info(TAG, "updateRecentSubsPurchase");
        // Reset first, so a store without subscriptions ends with null. On equal purchase times,
        // the earlier record in the list is kept.
        recentSubs = null;
        for (PurchaseRecord purchaseRecord : validPurchases) {
            if (purchaseRecord instanceof SubscriptionPurchaseRecord) {
                if (recentSubs == null || purchaseRecord.getPurchaseTime() > recentSubs.getPurchaseTime()) {
                    recentSubs = (SubscriptionPurchaseRecord) purchaseRecord;
                    Log2.info(TAG, "RecentSubsPurchase = " + recentSubs);
                }

            }
        }
    }

    /**
     * 保存恢复的订单
     */
    public final void saveRestorePurchases(List<PurchaseRecord> purchaseRecords) {
        // A non-empty list becomes the restore list with a fresh timestamp and is merged into
        // validPurchases. Null or empty drops restoreInfo and empties the whole valid list, not
        // just the restore entries. Both paths end in onDataChanged.
        if (purchaseRecords != null && purchaseRecords.size() > 0) {
            if (restoreInfo == null) {
                restoreInfo = new CachedOrders();
            }
            restoreInfo.setPurchases(purchaseRecords);
            restoreInfo.setTimestamp(System.currentTimeMillis());
            fillRestorePurchase();
        } else {
            restoreInfo = null;
            validPurchases.clear();
        }
        onDataChanged();
    }

    // 恢复订单已过期则重新校验，否则移除过期订阅后填入有效订单
    public final void checkRestore() {

        if (hasRestorePurchases()) {
            // An expired restore list is verified again with the server instead of being merged.
            // With the null listener, only verifyRestore's cache update follows.
            if (restoreInfo.isExpired()) {
                OrderVerifier.verifyRestore(restoreInfo.getPurchases(), null);
            } else {
                // Expired subscriptions are taken out of the restore list before the rest are
                // merged into validPurchases.
                removeExpiredRestore();
                fillRestorePurchase();
            }
        }
    }

    public final void writeOrderToCache() {
        Log2.info(TAG, "writeOrderToCache");
        //异步写入数据
        TaskExecutor.getInstance().execute(() -> {
            // saveCache reads allPurchases and restoreInfo when the task runs, so changes made
            // before it starts are included.
            saveCache();
        });
    }

    // --------- PurchaseReader / PurchaseWriter ------------------//

    @Override
    public List<PurchaseRecord> getPurchases() {
        // A copy, so callers can change it without touching the store.
        return new ArrayList<>(validPurchases);
    }

    /**
     * 按订单号或购买令牌查找有效订单，跳过已过期的订阅
     */
    @Override
    public PurchaseRecord queryPurchase(String orderId, String purchaseToken) {

        // An empty order id returns null even when the token alone would match.
        if (TextUtils.isEmpty(orderId))
            return null;

        for (PurchaseRecord purchaseRecord : validPurchases) {
            // Matches on order id or token. A matching expired subscription is skipped and the
            // search goes on, so a later live record with the same token can still be returned.
            if (purchaseRecord != null
                    && (TextUtils.equals(purchaseRecord.getOrderId(), orderId) || TextUtils.equals(purchaseRecord.getPurchaseToken(), purchaseToken))
            ) {
                Log2.debug(TAG, "queryPurchase ORDER_ID = " + purchaseRecord.getOrderId());

                if (purchaseRecord instanceof SubscriptionPurchaseRecord && ((SubscriptionPurchaseRecord) purchaseRecord).isExpired()) {
                    continue;
                }
                return purchaseRecord;
            }
        }
        return null;


    }

    @Override
    public synchronized boolean deletePurchase(PurchaseRecord purchaseRecord) {
        Log2.info(TAG, "deletePurchase");
        // Removal is by order id, of the first match in each list. The result reflects the valid
        // list alone.
        if (purchaseRecord != null) {
            removeFromList(allPurchases, purchaseRecord);
            boolean result2 = removeFromList(validPurchases, purchaseRecord);
            return result2;
        }
        return false;
    }

    @Override
    public void clear() {
        Log2.info(TAG, "clear");
        // Only validPurchases is emptied. allPurchases and restoreInfo remain, so the next save
        // still writes them.
        if (!(validPurchases.size() <= 0)) {
            validPurchases.clear();
        }
    }

    @Override
    public boolean addPurchase(PurchaseRecord purchaseRecord) {
        Log2.info(TAG, "addPurchase");
        // The duplicate check uses PurchaseRecord.equals on the valid list, while insertion
        // replaces by product id. Nothing is notified or saved here; callers such as
        // OrderVerifier.cacheVerifiedPurchase trigger that.
        if (purchaseRecord != null && !containsPurchase(purchaseRecord)) {
            replacePurchase(validPurchases, purchaseRecord);
            replacePurchase(allPurchases, purchaseRecord);
            return true;
        }
        return false;
    }

    @Override
    public PurchaseRecord findByProductId(String productId) {
        // Returns the first valid record for the product, expired or not. An empty id returns
        // null.
        if (!TextUtils.isEmpty(productId)) {
            for (PurchaseRecord purchaseRecord : validPurchases) {
                if (purchaseRecord != null && TextUtils.equals(purchaseRecord.getProductId(), productId)) {
                    Log2.debug(TAG, "isExistPurchase ProductId = " + purchaseRecord.getProductId());
                    return purchaseRecord;

                }
            }
        }
        return null;
    }

    @Override
    public void updatePurchases(List<PurchaseRecord> updatedList) {
        // Changes only allPurchases and neither notifies nor saves. Each incoming record first
        // removes every stored record with its product id, walking backwards so removals do not
        // shift unvisited indices, and then all incoming records are appended. Example: all [A1,
        // B1] updated with [A2] gives [B1, A2].
        if (updatedList != null && updatedList.size() > 0) {
            if (allPurchases.size() > 0) {
                //遍历待更新集合
                for (PurchaseRecord record : updatedList) {

                    //逆序遍历全部订单，移除与待更新项productId相同的记录
                    for (int i = allPurchases.size() - 1; i >= 0; i--) {
                        if (allPurchases.get(i).getProductId().equals(record.getProductId())) {
                            allPurchases.remove(i);
                        }
                    }
                }
            }
            //全量添加
            allPurchases.addAll(updatedList);
        }
    }

    @Override
    public void onDataChanged() {
        Log2.info(TAG, "dataChangedEvent");
        // recentSubs is recomputed before listeners are notified, so both see the same valid list.
        // The save is queued separately on TaskExecutor.
        updateRecentSubs();
        updateInBackground();
        writeOrderToCache();
    }

    @Override
    public void refreshCache() {
        // syncAll runs on TaskExecutor, so this returns before the reload finishes.
        TaskExecutor.getInstance().execute(this::syncAll);
    }

    @Override
    public boolean removeAllExceptRestore(List<PurchaseRecord> purchaseRecords) {
        boolean isChanged = false;
        // The passed list is changed in place: restore entries are removed from it, so they stay
        // in the valid list.
        if (hasRestorePurchases()) {
            //不移除恢复购买项
            purchaseRecords.removeAll(restoreInfo.getPurchases());
        }
        if (purchaseRecords.size() > 0) {
            // removeAll on the valid list compares with PurchaseRecord.equals. onDataChanged runs
            // only if something was removed.
            isChanged = validPurchases.removeAll(purchaseRecords);
        }
        if (isChanged) {
            onDataChanged();
            return true;
        }
        return false;
    }

    @Override
    public void setPurchases(List<PurchaseRecord> purchaseRecords, boolean if4RestoreList) {
        // true stores the list as restore purchases. false replaces the valid list, ignores a null
        // or empty list entirely, and leaves allPurchases untouched.
        if (if4RestoreList) {
            saveRestorePurchases(purchaseRecords);
        } else {
            if (purchaseRecords != null && purchaseRecords.size() > 0) {
                // 此方法设置的是全量数据
                validPurchases.clear();
                validPurchases.addAll(purchaseRecords);
                onDataChanged();
            }
        }
    }

    @Override
    public boolean hasPurchase(String productId) {
        return findByProductId(productId) != null;
    }

    @Override
    public void releaseRestorePurchase(List<PurchaseRecord> orderCaches) {
        Log2.info(TAG, "releaseRestorePurchase");
        // Only the restore list is trimmed, and the save is queued only when removeAll changed it.
        if (hasRestorePurchases() && restoreInfo.getPurchases().removeAll(orderCaches)) {
            writeOrderToCache();
        }
    }

    // ---------- inner functions ------------------//

    public final void replacePurchase(CopyOnWriteArrayList<PurchaseRecord> originPurchases, PurchaseRecord newPurchaseRecord) {
        // Removes the first record with the same product id, then appends the new one at the end.
        // Removing inside the loop works because a CopyOnWriteArrayList iterator walks a snapshot.
        // Example: [A1, B1] with A2 gives [B1, A2].
        for (PurchaseRecord purchaseRecord : originPurchases) {
            if (purchaseRecord.getProductId().equals(newPurchaseRecord.getProductId())) {
                originPurchases.remove(purchaseRecord);
                break;
            }
        }
        originPurchases.add(newPurchaseRecord);
    }

    public final boolean removeFromList(CopyOnWriteArrayList<PurchaseRecord> originPurchases, PurchaseRecord removePurchaseRecord) {

        // Matches on order id and removes only the first hit.
        for (int i = 0; i < originPurchases.size(); i++) {
            PurchaseRecord next = originPurchases.get(i);
            if (TextUtils.equals(removePurchaseRecord.getOrderId(), next.getOrderId()))
            {
                originPurchases.remove(i);
                return true;
            }
        }
        return false;
    }

    public final boolean containsPurchase(PurchaseRecord purchaseRecord) {
        return validPurchases.contains(purchaseRecord);
    }

    public void fillRestorePurchase() {
        Log2.warn(TAG, "fillRestorePurchase");
        // Live restore entries replace valid records of the same product id. Expired subscriptions
        // are skipped and mark the store pending instead.
        if (hasRestorePurchases() && restoreInfo != null && !restoreInfo.isExpired()) {

            for (PurchaseRecord purchaseRecord : restoreInfo.getPurchases()) {

                if (purchaseRecord instanceof SubscriptionPurchaseRecord && ((SubscriptionPurchaseRecord) purchaseRecord).isExpired()) {
                    markPending();
                } else {
                    Log2.warn(TAG, "fillRestorePurchase Success - " + purchaseRecord.getProductId() + " - " + purchaseRecord.getOrderId());
                    replacePurchase(validPurchases, purchaseRecord);
                }
            }
        }
    }
}
