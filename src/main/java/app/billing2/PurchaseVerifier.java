/*
 * Queries current purchases through PurchaseHistoryQuery and, when the query returns code 0,
 * passes the list to OrderVerifier.verifyOrders. Any other code is dropped. The HistoryListener
 * given to the verifier has empty callbacks, so no verification outcome reaches a caller.
 */
package app.billing2;

import java.util.List;

import app.billing3.HistoryListener;
import app.billing3.RestoreListener;

import purchase2.BillingClient;
import purchase2.OrderVerifier;

import purchase3.PurchaseRecord;

import gid.Log2;

// 对查询到的Purchase进行主动校验
public class PurchaseVerifier {

    private static final String logTag = "e";
    private final PurchaseHistoryQuery queryHelper;

    public PurchaseVerifier(BillingClient context) {
        // One PurchaseHistoryQuery is reused; each queryAndVerify call adds a new one-shot
        // listener to the shared client.
        queryHelper = new PurchaseHistoryQuery(context);
    }

    public void queryAndVerify() {
        RestoreListener callback = (responseCode, purchases) ->
                onQueryResult(responseCode, purchases);

        queryHelper.queryPurchases(callback);
    }

    private void onQueryResult(int responseCode, List<PurchaseRecord> purchases) {
        if (responseCode == 0) {
            verifyPurchases(purchases);
        }
    }

    private void verifyPurchases(List<PurchaseRecord> purchases) {
        Log2.logDebug(logTag, "verifyPurchase");
        OrderVerifier.verifyOrders(purchases, new HistoryListener() {
            @Override
            public void onHistory(List<PurchaseRecord> purchases) {

            }

            @Override
            public void onHistoryPair(String purchaseToken, String error) {
            }
        });
    }
}
