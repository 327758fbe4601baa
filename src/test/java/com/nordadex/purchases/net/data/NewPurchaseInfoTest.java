/*
 * Parses a server reply with Gson into NewResponseSubsInfo and checks the PurchaseInfo list it
 * yields: entries from latestReceiptInfo come first as subscriptions, then the inApp entries as
 * one-time products, and each kind fills the fields differently.
 */
package com.nordadex.purchases.net.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** How a server reply's receipts become PurchaseInfo: subscriptions and one-time products differ. */
@RunWith(RobolectricTestRunner.class)
public class NewPurchaseInfoTest {

    @Test
    public void receiptsMapBySubscriptionOrOneTime() {
        // Date fields arrive as strings of milliseconds and productType as a string; the
        // grace-period receipt has an empty expiresDateMs.
        List<PurchaseInfo> infos = new Gson().fromJson("{\"latestReceiptInfo\":[{\"productId\":\"s\",\"status\":4,"
                + "\"isTrialPeriod\":true,\"paymentStatus\":true,\"transactionId\":\"t2\",\"originalTransactionId\":\"t1\","
                + "\"expiresDateMs\":\"900\",\"purchaseDateMs\":\"100\",\"productType\":\"3\"}],"
                + "\"inApp\":[{\"productId\":\"i\",\"status\":4,\"paymentStatus\":true,\"transactionId\":\"t4\","
                + "\"originalTransactionId\":\"t3\",\"productType\":\"x\"},"
                + "{\"productId\":\"g\",\"paymentStatus\":false,\"gracePeriodExpiresDateMs\":\"500\",\"expiresDateMs\":\"\"}]}",
                NewResponseSubsInfo.class).getPurchaseInfoList();
        PurchaseInfo subs = infos.get(0);
        // For the subscription: payment type 1, status 4 passed through, trial flag kept, orderId
        // from transactionId t2, productType "3" read as 3, and dates 100 and 900 read from their
        // strings.
        assertEquals("1 4 true t2 3 100 900", subs.getPaymentType() + " " + subs.getPaymentStatus() + " " + subs.isTrialPeriod()
                + " " + subs.getOrderId() + " " + subs.getProductType() + " " + subs.getStartTimeMs() + " " + subs.getExpireTimeMs());
        PurchaseInfo oneTime = infos.get(1);
        // For the one-time receipt: payment type 2, status 4 reported as 1, trial false as the
        // field is absent, orderId from originalTransactionId t3, and the non-numeric productType
        // "x" read as 0.
        assertEquals("2 1 false t3 0", oneTime.getPaymentType() + " " + oneTime.getPaymentStatus() + " "
                + oneTime.isTrialPeriod() + " " + oneTime.getOrderId() + " " + oneTime.getProductType());
        // A receipt in its grace period counts as paid; an empty date keeps the default.
        PurchaseInfo grace = infos.get(2);
        assertEquals(1, grace.getPaymentStatus());
        assertTrue(grace.isInGracePeriod() && grace.getExpireTimeMs() == 0);
    }
}
