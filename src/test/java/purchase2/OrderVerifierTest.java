/*
 * Tests OrderVerifier.verifyOrders, which answers from the PurchaseCacheProxy cache where it can
 * and asks the local PurchaseServer about the rest. Each test gets a new server and an empty
 * writer, and Answer waits for whichever callback arrives. The cases cover cache hits, orders the
 * server reports paid, and a stopped server.
 */
package purchase2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static purchase2.PurchaseStoreTest.orderIds;
import static purchase2.PurchaseStoreTest.record;

import app.billing3.HistoryListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import purchase.PurchaseApi;
import purchase3.PurchaseRecord;
import purchaseserver.PurchaseServer;

@RunWith(RobolectricTestRunner.class)
public class OrderVerifierTest {
    private PurchaseServer server;
    private PurchaseWriter cache;

    /** One answer of verifyOrders. */
    static class Answer implements HistoryListener {
        final CountDownLatch done = new CountDownLatch(1);
        List<PurchaseRecord> history;
        String error;

        @Override
        public void onHistory(List<PurchaseRecord> purchases) {
            history = purchases;
            done.countDown();
        }

        @Override
        public void onHistoryPair(String code, String message) {
            error = code;
            done.countDown();
        }

        Answer await() throws InterruptedException {
            assertTrue(done.await(10, TimeUnit.SECONDS));
            return this;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = PurchaseServer.start(0);
        System.setProperty("purchase.server", server.url());
        PurchaseApi.init(0, "key", "secret", "app.test", "7", "user", "google");
        // Clearing the singleton before getWriter gives each test a new, empty cache; login is set
        // before the writer is fetched.
        PurchaseCacheProxy.instance = null;
        PurchaseCacheProxy.setLogin(true);
        cache = PurchaseCacheProxy.getWriter();
    }

    @After
    public void tearDown() {
        server.stop();
        // The property is JVM-wide, so it is cleared to keep the URL out of later tests.
        System.clearProperty("purchase.server");
    }

    private static List<PurchaseRecord> list(PurchaseRecord... records) {
        // A growable list rather than the fixed-size view from Arrays.asList.
        return new ArrayList<>(Arrays.asList(records));
    }

    @Test
    public void cachedRecordsAnswerAtOnceAndTheRestOfTheCacheIsDropped() {
        cache.addPurchase(record("o1", "coins", "t1"));
        cache.addPurchase(record("o9", "gems", "t9"));
        Answer answer = new Answer();
        OrderVerifier.verifyOrders(list(record("o1", "coins", "t1")), answer);

        // answered on this thread: no server round trip
        assertEquals(Arrays.asList("o1"), orderIds(answer.history));
        // o9 was cached but not asked about, so it is dropped and only o1 remains.
        assertEquals(Arrays.asList("o1"), orderIds(cache.getPurchases()));
    }

    @Test
    public void uncachedRecordsGoToTheServerAndOnlyPaidOnesAreCached() throws Exception {
        cache.addPurchase(record("o1", "coins", "t1"));
        // Only token t3 is reported paid, so o2 is left out of both the answer and the cache,
        // while o3 joins the cached o1.
        server.setPaid("t3");
        Answer answer = new Answer();
        OrderVerifier.verifyOrders(list(record("o1", "coins", "t1"), record("o2", "gems", "t2"),
                record("o3", "coins_200", "t3")), answer);

        assertEquals(Arrays.asList("o1", "o3"), orderIds(answer.await().history));
        assertEquals(Arrays.asList("o1", "o3"), orderIds(cache.getPurchases()));
    }

    @Test
    public void serverFailureReportsCachedRecordsOrTheError() throws Exception {
        // With the server stopped, a cached record still answers; with nothing cached, the history
        // is null and an error code is given instead.
        server.stop();
        cache.addPurchase(record("o1", "coins", "t1"));
        Answer partly = new Answer();
        OrderVerifier.verifyOrders(list(record("o1", "coins", "t1"), record("o2", "gems", "t2")), partly);
        assertEquals(Arrays.asList("o1"), orderIds(partly.await().history));

        Answer none = new Answer();
        OrderVerifier.verifyOrders(list(record("o2", "gems", "t2")), none);
        assertNull(none.await().history);
        assertNotNull(none.error);
    }
}
