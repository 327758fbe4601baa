package purchase2;

import static org.junit.Assert.assertEquals;

import app.billing3.EmptyPurchaseListener;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import purchase3.PurchaseRecord;

/**
 * Checks that BillingListeners delivers both a setup result and a purchase update when the two are
 * raised on different threads at the same moment. A subclass hooks setPendingNotification so the
 * second notification starts from inside the first.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingListenersTest {

    /** A setup result and a purchase update raised on two threads at once both reach the listener. */
    @Test
    public void notificationsRaisedTogetherBothDeliver() throws Exception {
        final List<String> heard = new CopyOnWriteArrayList<>();
        // One-slot holder so the anonymous subclass can store the thread it starts.
        final Thread[] other = new Thread[1];
        BillingListeners listeners = new BillingListeners() {
            // The other thread's notify starts right after this one's flag is raised.
            @Override
            public void setPendingNotification() {
                super.setPendingNotification();
                // other[0] is assigned before start(), so the second thread's own call skips this
                // block and no third thread is started.
                if (other[0] == null) {
                    other[0] = new Thread(() -> notifyPurchasesUpdated(0, null));
                    other[0].start();
                    try {
                        // A bounded wait: if the second notify has to wait for this one, the join
                        // gives up after 500 ms and the first call goes on.
                        other[0].join(500);
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        };
        listeners.addListener(new EmptyPurchaseListener() {
            @Override
            public void onResult(int code, List<PurchaseRecord> purchases) {
                heard.add("update");
            }

            @Override
            public void onFailed(int code) {
                heard.add("setup " + code);
            }
        });
        listeners.notifySetupFinished(0);
        other[0].join();
        // Sorted, since the delivery order across the two threads is not fixed.
        assertEquals(Arrays.asList("setup 0", "update"), heard.stream().sorted().collect(Collectors.toList()));
    }
}
