/*
 * Tests how PurchaseStore loads from and writes to OrderCache, including its separate restore set.
 * Helpers build plain and subscription records and wait on TaskExecutor, where the tests let the
 * store's background loading and saving finish before reading.
 */
package purchase2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nordadex.purchases.net.data.PurchaseInfo;

import executor.TaskExecutor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import purchase3.CachedOrders;
import purchase3.OrderCache;
import purchase3.PurchaseRecord;
import purchase3.PurchaseSnapshot;
import purchase3.SubscriptionPurchaseRecord;

@RunWith(RobolectricTestRunner.class)
public class PurchaseStoreTest {

    static PurchaseRecord record(String orderId, String productId, String token) {
        return new PurchaseRecord.PurchaseRecordBuilder().setOrderId(orderId).setProductId(productId)
                .setPurchaseToken(token).setPurchaseState(1).build();
    }

    /**
     * The wrapped record has no order id. The order id and expiry come from PurchaseInfo, and
     * getOrderId returns that id, as the o3 check shows.
     */
    static PurchaseRecord subs(String orderId, String productId, long expireTimeMs) {
        PurchaseInfo info = new PurchaseInfo();
        info.setOrderId(orderId);
        info.setExpireTimeMs(expireTimeMs);
        return new SubscriptionPurchaseRecord(record(null, productId, "t-" + orderId), info);
    }

    static List<String> orderIds(List<PurchaseRecord> records) {
        List<String> ids = new ArrayList<>();
        for (PurchaseRecord record : records) {
            ids.add(record.getOrderId());
        }
        return ids;
    }

    /**
     * Queues a latch count-down on TaskExecutor and waits up to 10 s for it to run, letting
     * earlier queued store work go first.
     */
    static void drainTaskExecutor() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        TaskExecutor.getInstance().execute(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void loadLeavesOutExpiredSubscriptionsAndFillsTheFreshRestoreSet() throws Exception {
        long now = System.currentTimeMillis();
        CachedOrders restore = new CachedOrders();
        restore.setTimestamp(now);
        // The restore set is stamped with the current time and holds o4 plus a subscription that
        // has already expired.
        restore.setPurchases(new ArrayList<>(Arrays.asList(record("o4", "gems", "t4"), subs("o5", "vip", now - 1000))));
        OrderCache.writeOrders(new PurchaseSnapshot(new ArrayList<>(Arrays.asList(record("o1", "coins", "t1"),
                subs("o2", "premium_monthly", now - 1000), subs("o3", "premium_yearly", now + 3600_000))), restore));

        PurchaseStore store = new PurchaseStore();
        store.refreshCache();
        drainTaskExecutor();

        // Expired subscriptions o2 and o5 are dropped from both lists, and restore records follow
        // the snapshot's, giving o1, o3, o4. o3 is the unexpired subscription kept as recentSubs.
        assertEquals(Arrays.asList("o1", "o3", "o4"), orderIds(store.getPurchases()));
        assertEquals("o3", store.recentSubs.getOrderId());
        assertEquals(Arrays.asList("o4"), orderIds(store.restoreInfo.getPurchases()));
    }

    @Test
    public void restoreSetOutlivesRemovalUntilAnEmptyRestoreClearsIt() throws Exception {
        PurchaseStore store = new PurchaseStore();
        // The true flag stores o4 as the restore set.
        store.setPurchases(new ArrayList<>(Arrays.asList(record("o4", "gems", "t4"))), true);
        assertTrue(store.addPurchase(record("o1", "coins", "t1")));
        assertEquals(Arrays.asList("o4", "o1"), orderIds(store.getPurchases()));

        // Removing every purchase still leaves the restore record o4.
        assertTrue(store.removeAllExceptRestore(new ArrayList<>(store.getPurchases())));
        assertEquals(Arrays.asList("o4"), orderIds(store.getPurchases()));

        // the restore set is written with the cache and read back by the next store
        drainTaskExecutor();
        PurchaseStore reloaded = new PurchaseStore();
        reloaded.refreshCache();
        drainTaskExecutor();
        assertTrue(orderIds(reloaded.getPurchases()).contains("o4"));

        // Setting an empty list as the restore set clears both the purchases and the restore flag.
        store.setPurchases(new ArrayList<>(), true);
        assertTrue(store.getPurchases().isEmpty());
        assertFalse(store.hasRestorePurchases());
    }
}
