/*
 * Adapts the billing library client held in billingClient to BillingClient. It sets up the
 * connection, queries purchases, product details and history, starts purchase flows, consumes and
 * acknowledges purchases, and reports results through the inherited BillingListeners notify
 * methods. Most operations go through runWhenReady, which runs them at once after a successful
 * setup or otherwise starts setup and runs them from the setup result. Purchase results land in
 * the purchases list and in purchaseCache, where order ids map back to Purchase objects so a later
 * consume can remove them. Setup state lives in setupFinished and responseCode, which the
 * anonymous callbacks reach through static accessors.
 */
package purchase2;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import app.billing2.PurchaseQueryManager;
import app.billing3.CodeListener;
import app.billing3.HistoryResultListener;
import app.billing3.ReceiptListener;

import billing.PurchaseResponseListener;

import billingflow.ProductIdList;
import billing.PurchaseRequest;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.nordadex.purchases.net.data.NewResponseSubsInfo;

import executor.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

import l1.b_2;
import l1.f_2;
import l1.g_2;
import l1.h_2;
import l1.m_2;
import l1.n_2;
import l1.o_2;

import purchase.OrderCallback;
import purchase.PurchaseApi;
import purchase.UserConfig;

import purchase3.PurchaseRecord;

import util.AsyncRunner;
import purchaseutil.IdObfuscator;
import gid.Log2;

public class GoogleBillingClient extends AbstractBillingClient implements m_2 {
    public static final String TAG = "h";
    /**
     * True only after a setup result of code 0. The setup listener's b callback resets it to
     * false, so the next runWhenReady starts setup again.
     */
    public boolean setupFinished;
    /**
     * Current purchases: replaced on a successful full query, appended to by purchase updates, and
     * shrunk by successful consumes.
     */
    public final List<Purchase> purchases = new ArrayList();
    /**
     * Stays -1 until the first setup result or setup failure stores a code.
     */
    public int responseCode = -1;
    /**
     * With subsQueried, lets queryAllPurchases2 dispatch only after both the in-app and the
     * subscription queries have answered.
     */
    public boolean inAppQueried = false;
    public boolean subsQueried = false;
    public f_2 billingClient;
    public final PurchaseCache purchaseCache;

    public GoogleBillingClient(Context context) {
        Log.d(TAG, "Creating Billing client.");
        // Registers this object as the m_2 listener, so purchase updates arrive in f below.
        this.billingClient = f_2.e(context).c(this).b().a();
        this.purchaseCache = new PurchaseCache();
    }

    /**
     * These static setters and getters give the anonymous callbacks access to instance state; each
     * setter returns the value it stored.
     */
    public static int setResponseCode(GoogleBillingClient googleBillingClient, int i) {
        googleBillingClient.responseCode = i;
        return i;
    }

    public static void logAcknowledgeResult(BillingResult billingResult) {
        if (billingResult.b() == 0) {
            Log2.info(TAG, "AcknowledgePurchase Success");
        }
    }

    private void handleConsumeResult(PurchaseRecord purchaseRecord, CodeListener codeListener, BillingResult billingResult, String str) {
        // Codes 0 and 8 both count as consumed. The server is told, the purchase leaves the local
        // list and cache, and the writer is refreshed only when it held the record. The listener,
        // if there is one, gets the raw code whatever it is.
        if (billingResult.b() == 0 || billingResult.b() == 8) {
            Log2.info(TAG, "Consume Success! -" + purchaseRecord.getProductId());
            reportToServer(purchaseRecord);
            removePurchase(purchaseRecord);
            if (PurchaseCacheProxy.getWriter().containsPurchase(purchaseRecord)) {
                PurchaseCacheProxy.getWriter().onDataChanged();
            }
        }
        if (codeListener != null) {
            codeListener.onCode(billingResult.b());
        }
    }

    private void handleQueryPurchases(int i, List<Purchase> list) {
        // On code 0 the held list is replaced by the non-null entries. On failure it is kept, and
        // the failure code is still forwarded with null records.
        if (i == 0) {
            Log2.info(TAG, "Query Purchase successful.");
            this.purchases.clear();
            if (list != null) {
                for (Purchase purchase : list) {
                    if (purchase != null) {
                        this.purchases.add(purchase);
                    }
                }
            }
        }
        // For example, code 0 with [P, null, Q] leaves purchases as [P, Q] and notifies with those
        // two.
        notifyPurchaseResult(i, this.purchases);
    }

    public static String getTag() {
        return TAG;
    }

    public static f_2 getClient(GoogleBillingClient googleBillingClient) {
        return googleBillingClient.billingClient;
    }

    public static BillingFlowParams createFlowParams(GoogleBillingClient googleBillingClient, ProductIdList productIdList,
            ProductDetails productDetails, ProductDetails.SubscriptionOfferDetails offerDetails, String str) {
        return googleBillingClient.buildBillingFlowParams(productIdList, productDetails, offerDetails, str);
    }

    public static void dispatchPurchases(GoogleBillingClient googleBillingClient, int i, List list) {
        googleBillingClient.postPurchases(i, list);
    }

    public static boolean setSetupFinished(GoogleBillingClient googleBillingClient, boolean finished) {
        googleBillingClient.setupFinished = finished;
        return finished;
    }

    public final void acknowledgePurchase(Purchase purchase) {
        // Null purchases are skipped; the acknowledge runs asynchronously and only a success is
        // logged.
        if (purchase != null && purchase.e() == 1 && !purchase.i()) {
            acknowledgeAsync(b_2.b().b(purchase.g()).a(), billingResult -> logAcknowledgeResult(billingResult));
        }
    }

    public final void acknowledgePurchases(List<Purchase> list) {
        // A null or empty list does nothing.
        if (list != null && list.size() != 0) {
            for (Purchase purchase : list) {
                acknowledgePurchase(purchase);
            }
        }
    }

    public final void acknowledgeAsync(b_2 acknowledgeParams, l1.c_2 acknowledgeListener) {
        this.billingClient.a(acknowledgeParams, acknowledgeListener);
    }

    public boolean areSubscriptionsSupported2() {
        // Synchronous check; any non-zero code is logged and counts as unsupported.
        int b = this.billingClient.c("subscriptions").b();
        if (b != 0) {
            Log2.warn(TAG, "areSubscriptionsSupported() got an error response: " + b);
        }
        return b == 0;
    }

    /**
     * Once setup has finished, the callback runs at once on the calling thread. Otherwise a new
     * setup starts, and the callback gets run or onSetupFinished from the setup result. Each call
     * made before setup finishes starts its own setup.
     */
    public final void runWhenReady(SetupCallback setupCallback) {
        if (this.setupFinished) {
            setupCallback.run();
        } else {
            startSetup(setupCallback);
        }
    }

    public final BillingFlowParams buildBillingFlowParams(ProductIdList productIdList, ProductDetails productDetails,
            ProductDetails.SubscriptionOfferDetails offerDetails, String str) {
        // Builds a single product entry. The offer token is added only when an offer is given,
        // which BillingManager already requires for subscriptions.
        BillingFlowParams.ProductDetailsParams.Builder c = BillingFlowParams.ProductDetailsParams.a().c(productDetails);
        if (offerDetails != null) {
            c.b(offerDetails.getOfferToken());
        }
        BillingFlowParams.ProductDetailsParams a = c.a();
        List<BillingFlowParams.ProductDetailsParams> arrayList = new ArrayList<>();
        arrayList.add(a);
        BillingFlowParams.Builder a2 = BillingFlowParams.a();
        a2.d(arrayList);
        a2.b(IdObfuscator.obfuscate(UserConfig.getInstance().getAccountId()));
        if (!TextUtils.isEmpty(str)) {
            a2.c(IdObfuscator.obfuscate(str));
        }
        return a2.a();
    }

    public final void notifyPurchaseResult(int i, List<Purchase> list) {
        List<PurchaseRecord> records;
        // On code 0 the purchases are acknowledged and converted, which also records them in
        // purchaseCache by order id. Any other code sends null records.
        if (i == 0) {
            acknowledgePurchases(list);
            records = this.purchaseCache.toPurchaseRecords(list);
        } else {
            records = null;
        }
        notifyPurchasesUpdated(i, records);
    }

    public final void postPurchases(int i, List<Purchase> list) {
        // Handling is deferred through AsyncRunner.run instead of running inside the query
        // callback.
        AsyncRunner.run(() -> handleQueryPurchases(i, list));
    }

    public final void queryAllPurchases2() {
        Log2.info(TAG, "queryPurchases");
        runWhenReady(new SetupCallback() {
            // results are posted once both the in-app and the subscription queries have returned
            private void onInAppPurchases(List list, BillingResult billingResult, List list2) {
                list.addAll(list2);
                GoogleBillingClient googleBillingClient = GoogleBillingClient.this;
                googleBillingClient.inAppQueried = true;
                if (googleBillingClient.subsQueried) {
                    dispatchPurchases(googleBillingClient, billingResult.b(), list);
                }
            }

            private void onSubsPurchases(List list, BillingResult billingResult, List list2) {
                list.addAll(list2);
                GoogleBillingClient googleBillingClient = GoogleBillingClient.this;
                googleBillingClient.subsQueried = true;
                if (googleBillingClient.inAppQueried) {
                    dispatchPurchases(googleBillingClient, billingResult.b(), list);
                }
            }

            @Override
            public void run() {
                // The flags are reset for each query. Both callbacks append to one shared list,
                // and whichever answers second dispatches it with its own result code. For
                // example, in-app answers first with 2 purchases and sets inAppQueried; subs then
                // answers with 1, sees inAppQueried and dispatches all 3 with the subs code.
                GoogleBillingClient.this.inAppQueried = false;
                GoogleBillingClient.this.subsQueried = false;
                List arrayList = new ArrayList();
                o_2 a = o_2.a().b("inapp").a();
                getClient(GoogleBillingClient.this).h(a, (billingResult, list) -> onInAppPurchases(arrayList, billingResult, list));
                if (GoogleBillingClient.this.areSubscriptionsSupported2()) {
                    o_2 a2 = o_2.a().b("subs").a();
                    getClient(GoogleBillingClient.this).h(a2, (billingResult, list) -> onSubsPurchases(arrayList, billingResult, list));
                } else {
                    // Without subscription support the subs side counts as answered, so the in-app
                    // callback dispatches alone.
                    GoogleBillingClient.this.subsQueried = true;
                }
            }

            // A setup failure is not reported to this caller; listeners still hear it through
            // notifySetupFinished.
            @Override
            public void onSetupFinished(BillingResult billingResult) {
            }
        });
    }

    public final void removePurchase(PurchaseRecord purchaseRecord) {
        String str = TAG;
        Log2.warn(str, "removePurchase");
        // List.remove uses equals, so it finds the entry that toPurchaseRecords stored. Order ids
        // not in the cache leave the list unchanged.
        Purchase takePurchase = this.purchaseCache.takePurchase(purchaseRecord.getOrderId());
        if (takePurchase != null) {
            Log2.warn(str, "Remove Purchase = " + this.purchases.remove(takePurchase));
        }
    }

    public final void reportToServer(PurchaseRecord purchaseRecord) {
        Log2.info(TAG, "reportToServer");
        // Fire-and-forget: the result is only logged and does not affect the consume outcome.
        PurchaseApi.restoreOrders(PurchaseApi.buildSingleRequestParam(purchaseRecord), new OrderCallback<NewResponseSubsInfo>() {
            @Override
            public void onFailure(String str, String str2) {
                Log2.info(GoogleBillingClient.getTag(), "reportToServer Failed");
                Log2.info(GoogleBillingClient.getTag(), "errorCode = " + str + "errorMessage = " + str2);
            }

            @Override
            public void onSuccess(NewResponseSubsInfo newResponseSubsInfo) {
                Log2.info(GoogleBillingClient.getTag(), "reportToServer Success");
            }
        });
    }

    public void startSetup(SetupCallback setupCallback) {
        try {
            this.billingClient.i(new g_2() {
                @Override
                public void a(BillingResult billingResult) {
                    PurchaseCacheProxy.setLogin(billingResult.b() == 0);
                    Log2.info(GoogleBillingClient.getTag(), "Setup finished. Response code: " + billingResult.b());
                    if (billingResult.b() == 0) {
                        setSetupFinished(GoogleBillingClient.this, true);
                        if (setupCallback != null) {
                            setupCallback.run();
                        }
                    } else {
                        // Code 3 empties the writer's stored purchases and signals the change
                        // before the failure reaches the callback.
                        if (3 == billingResult.b()) {
                            PurchaseCacheProxy.getWriter().clear();
                            PurchaseCacheProxy.getWriter().onDataChanged();
                        }
                        if (setupCallback != null) {
                            setupCallback.onSetupFinished(billingResult);
                        }
                    }
                    // Listeners hear the code before responseCode is stored, so a listener that
                    // reads responseCode during notification sees the previous value.
                    GoogleBillingClient.this.notifySetupFinished(billingResult.b());
                    setResponseCode(GoogleBillingClient.this, billingResult.b());
                }

                @Override
                public void b() {
                    // After this, runWhenReady starts a fresh setup instead of running at once.
                    setSetupFinished(GoogleBillingClient.this, false);
                }
            });
        } catch (SecurityException | IllegalArgumentException e) {
            // A start call that throws SecurityException or IllegalArgumentException is reported
            // as code 5. The setup callback gets neither run nor onSetupFinished.
            e.printStackTrace();
            notifySetupFinished(5);
            this.responseCode = 5;
        }
    }

    @Override
    public PurchaseQueryManager getSessionListener() {
        // A new manager is created on every call.
        return new PurchaseQueryManager(this);
    }

    @Override
    public void consumeAsync(PurchaseRecord purchaseRecord, CodeListener codeListener) {
        Log2.info(TAG, "consumeAsync MTGPurchase-" + purchaseRecord.getProductId());
        // Consumes by purchase token without going through runWhenReady; handleConsumeResult
        // handles the result inside the listener callback.
        h_2 a = h_2.b().b(purchaseRecord.getPurchaseToken()).a();
        this.billingClient.b(a, (billingResult, str) -> handleConsumeResult(purchaseRecord, codeListener, billingResult, str));
    }

    @Override
    public void queryPurchaseHistory(String str, HistoryResultListener historyResultListener) {
        runWhenReady(new SetupCallback() {
            public static void deliverPurchases(HistoryResultListener listener, BillingResult billingResult, List<Purchase> list) {
                List<PurchaseRecord> arrayList = new ArrayList<>();
                // Records carry only the first product id, the time and the token. A non-zero code
                // gives an empty list, while a failed setup gives null.
                if (billingResult.b() == 0) {
                    for (Purchase purchase : list) {
                        arrayList.add(new PurchaseRecord.PurchaseRecordBuilder().setProductId(purchase.d().get(0)).setPurchaseTime(purchase.f()).setPurchaseToken(purchase.g()).build());
                    }
                }
                listener.onHistoryResult(billingResult.b(), arrayList);
            }

            @Override
            public void onSetupFinished(BillingResult billingResult) {
                historyResultListener.onHistoryResult(billingResult.b(), null);
            }

            @Override
            public void run() {
                o_2 a = o_2.a().b(str).a();
                getClient(GoogleBillingClient.this).h(a, (billingResult, list) -> deliverPurchases(historyResultListener, billingResult, list));
            }
        });
    }

    @Override
    public void launchBillingFlow(Activity activity, PurchaseRequest purchaseRequest) {
        runWhenReady(new SetupCallback() {
            @Override
            public void run() {
                // A finishing activity gets no flow and no code. A failed setup is silent as well,
                // because onSetupFinished is empty.
                if (!activity.isFinishing()) {
                    GoogleBillingClient googleBillingClient = GoogleBillingClient.this;
                    PurchaseRequest purchaseRequest2 = purchaseRequest;
                    // No product id list is passed; buildBillingFlowParams works from the
                    // request's details, offer and profile id.
                    BillingFlowParams billingFlowParams = createFlowParams(googleBillingClient, null, purchaseRequest2.productDetails, purchaseRequest2.offerDetails, purchaseRequest2.profileId);
                    getClient(GoogleBillingClient.this).d(activity, billingFlowParams);
                }
            }

            @Override
            public void onSetupFinished(BillingResult billingResult) {
            }
        });
    }

    @Override
    public void f(BillingResult billingResult, List<Purchase> list) {
        int b = billingResult.b();
        // On code 0 the delivered purchases are appended to the held list rather than replacing
        // it, and notifyPurchaseResult acknowledges and forwards only the delivered ones.
        if (b == 0) {
            if (list != null) {
                this.purchases.addAll(list);
            }
        } else {
            Log2.info(TAG, "onPurchasesUpdated() got unknown resultCode: " + b);
            notifyPurchaseResult(b, list);
        }
        notifyPurchaseResult(b, list);
    }

    @Override
    public void queryAllPurchases() {
        // Runs on TaskExecutor, so the caller returns before the query starts; results come
        // through notifyPurchasesUpdated.
        TaskExecutor.getInstance().execute(() -> queryAllPurchases2());
    }

    @Override
    public void queryHistory(String str, ReceiptListener receiptListener) {
        runWhenReady(new SetupCallback() {
            public static void deliverHistory(ReceiptListener listener, BillingResult billingResult, List<PurchaseHistoryRecord> list) {
                List<PurchaseRecord> arrayList = new ArrayList<>();
                // Same record shape as queryPurchaseHistory, but a null list is tolerated and
                // yields an empty list.
                if (billingResult.b() == 0 && list != null) {
                    for (PurchaseHistoryRecord purchaseHistoryRecord : list) {
                        arrayList.add(new PurchaseRecord.PurchaseRecordBuilder().setProductId(purchaseHistoryRecord.b().get(0)).setPurchaseTime(purchaseHistoryRecord.c()).setPurchaseToken(purchaseHistoryRecord.d()).build());
                    }
                }
                listener.onReceipts(billingResult.b(), arrayList);
            }

            @Override
            public void onSetupFinished(BillingResult billingResult) {
                receiptListener.onReceipts(billingResult.b(), null);
            }

            @Override
            public void run() {
                n_2 a = n_2.a().b(str).a();
                getClient(GoogleBillingClient.this).g(a, (billingResult, list) -> deliverHistory(receiptListener, billingResult, list));
            }
        });
    }

    @Override
    public void requestDetails(String str, List<String> list, PurchaseResponseListener purchaseResponseListener) {
        Log2.info(TAG, "queryProductAsync itemType-" + str);
        runWhenReady(new SetupCallback() {
            public static void deliverDetails(PurchaseResponseListener listener, BillingResult billingResult, List list2) {
                listener.onPurchasesResult(billingResult.b(), billingResult.a(), list2);
            }

            @Override
            public void onSetupFinished(BillingResult billingResult) {
                purchaseResponseListener.onPurchasesResult(billingResult.b(), billingResult.a(), null);
            }

            @Override
            public void run() {
                // An empty id list returns without calling the listener at all.
                if (list.isEmpty()) {
                    return;
                }
                List<QueryProductDetailsParams.Product> arrayList = new ArrayList<>();
                for (String str2 : list) {
                    // Every id is queried with the same product type str.
                    arrayList.add(QueryProductDetailsParams.Product.a().b(str2).c(str).a());
                }
                QueryProductDetailsParams a = QueryProductDetailsParams.a().b(arrayList).a();
                getClient(GoogleBillingClient.this).f(a, (billingResult, list2) -> deliverDetails(purchaseResponseListener, billingResult, list2));
            }
        });
    }

    @Override
    public void initialize() {
        Log.d(TAG, "Starting setup.");
        // Success triggers notifyClientSetupFinished, which BillingManager's one-shot listener
        // waits for. A failure reaches listeners only through notifySetupFinished in startSetup.
        startSetup(new SetupCallback() {
            @Override
            public void run() {
                Log2.info(GoogleBillingClient.getTag(), "Setup successful.");
                GoogleBillingClient.this.notifyClientSetupFinished();
            }

            @Override
            public void onSetupFinished(BillingResult billingResult) {
            }
        });
    }
}
