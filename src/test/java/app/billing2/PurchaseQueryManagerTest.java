/*
 * Checks that the session listener's history query merges current purchases and purchase history
 * across the "subs" and "inapp" product types into one list of records, keeping each purchase
 * token once. The test seeds paid purchases through f_2's test hooks, calls the client's billing
 * client with "i1", then collects the tokens the query reports. The @After hook resets f_2 so the
 * seeded purchases do not carry into other tests.
 */
package app.billing2;

import static org.junit.Assert.assertEquals;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import l1.f_2;
import l1.h_2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import purchase2.GoogleBillingClient;
import purchase3.PurchaseRecord;

@RunWith(RobolectricTestRunner.class)
public class PurchaseQueryManagerTest {

    @After
    public void unpay() {
        f_2.resetForTest();
    }

    /**
     * Builds a Purchase from JSON holding only an orderId, a productId and a purchase token; the
     * token goes into both the orderId and purchaseToken fields.
     */
    private static Purchase paid(String productId, String token) throws Exception {
        return new Purchase("{\"orderId\":\"GPA." + token + "\",\"productId\":\"" + productId
                + "\",\"purchaseToken\":\"" + token + "\"}");
    }

    @Test
    public void mergesSubsAndInappCurrentAndHistoryWithoutDuplicates() throws Exception {
        f_2.payForTest("subs", paid("premium_monthly", "s1"));
        f_2.payForTest("inapp", paid("coins_100", "i1"));
        f_2.payForTest("inapp", paid("coins_100", "i2"));
        GoogleBillingClient client = new GoogleBillingClient(RuntimeEnvironment.getApplication());
        // i1 consumed: it stays in the history only
        client.billingClient.b(h_2.b().b("i1").a(), (result, token) -> { });

        // One-element array, so the callback lambda can write the result code; -1 shows the
        // callback never ran.
        int[] code = {-1};
        List<String> tokens = new ArrayList<>();
        client.getSessionListener().startHistoryQuery((resultCode, purchases) -> {
            code[0] = resultCode;
            for (PurchaseRecord record : purchases) {
                tokens.add(record.getPurchaseToken());
            }
        });

        // The asserts follow at once with no looper idling, so the callback must have run before
        // startHistoryQuery returned.
        assertEquals(0, code[0]);
        // subs (current s1 + history s1) first, then inapp current i2 and history i1, i2
        assertEquals(Arrays.asList("s1", "i2", "i1"), tokens);
    }
}
