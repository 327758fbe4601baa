/*
 * Collects purchases in four chained asynchronous calls on the shared BillingClient: subscription
 * history, subscription records, in-app history, then in-app records. Each callback starts the
 * next step and carries forward the lists gathered so far. A failed history step ends the chain
 * early with what has been collected. Each delivery removes records with a repeated purchaseToken,
 * and the listener field is cleared once the chain ends. Because listener is a single field, a
 * second startHistoryQuery made before the chain ends sends both chains' results to the newer
 * callback, and whichever chain finishes first clears it.
 */
package app.billing2;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.billing3.HistoryResultListener;
import app.billing3.ReceiptListener;
import app.billing3.RestoreListener;

import purchase2.BillingClient;

import purchase3.PurchaseRecord;

import gid.Log2;

// 历史查询
public class PurchaseQueryManager extends BillingBase {

    /**
     * Null when no query is running; deliverResultToListener drops results while it is null.
     */
    public RestoreListener listener;

    public PurchaseQueryManager(BillingClient context) {
        super(context);
    }

    // 依次查询subs历史、subs已购、inapp历史、inapp已购，合并并按purchaseToken去重后回调
    public void startHistoryQuery(RestoreListener callback) {
        this.listener = callback;
        querySubsHistory();
    }

    // step1: get SUBS type purchase history
    private void querySubsHistory() {
        Log2.logInfo("querySubsHistoryPurchase");
        billing.queryPurchaseHistory("subs", new HistoryResultListener() {
            @Override
            public void onHistoryResult(int resultCode, List<PurchaseRecord> subsHistory) {
                // A failed subscription history stops the chain: the code and whatever list came
                // back are delivered at once.
                if (resultCode == 0) {
                    querySubsPurchase(subsHistory);
                } else {
                    deliverResultToListener(resultCode, subsHistory);
                    clearListenerField();
                }
            }
        });
    }

    // step2: get SUBS type purchase record
    private void querySubsPurchase(List<PurchaseRecord> subsHistory) {
        Log2.logInfo("querySubsPurchase");
        billing.queryHistory("subs", new ReceiptListener() {
            @Override
            public void onReceipts(int resultCode, List<PurchaseRecord> subsPendingRecords) {
                List<PurchaseRecord> subs;
                // A failed record query is not fatal; the chain continues with the history list
                // alone. Example: history tokens [A] and records [A, B] merge to [A, B].
                if (resultCode == 0) {
                    subs = mergePurchaseLists(subsHistory, subsPendingRecords);
                } else {
                    subs = subsHistory;
                }
                queryIapHistoryPurchase(subs);
            }
        });
    }

    // step3: get InAPP type purchase history
    private void queryIapHistoryPurchase(List<PurchaseRecord> subs) {
        Log2.logInfo("queryIAPHistoryPurchase");
        boolean hasSubs = subs != null && subs.size() > 0;
        billing.queryPurchaseHistory("inapp", new HistoryResultListener() {
            @Override
            public void onHistoryResult(int resultCode, List<PurchaseRecord> iapHistoryResult) {
                if (resultCode == 0) {
                    queryIapPurchase(subs, iapHistoryResult);
                } else {
                    // On failure the subscriptions are preferred. They are delivered if non-empty;
                    // otherwise the in-app history result is delivered, which may be null.
                    if (hasSubs) {
                        deliverResultToListener(resultCode, subs);
                    } else {
                        deliverResultToListener(resultCode, iapHistoryResult);
                    }
                    clearListenerField();
                }
            }
        });
    }

    // step4: get InAPP type purchase record
    private void queryIapPurchase(List<PurchaseRecord> subs, List<PurchaseRecord> iapHistory) {
        Log2.logInfo("queryIAPPurchase");
        boolean hasSubs = subs != null && subs.size() > 0;
        billing.queryHistory("inapp", new ReceiptListener() {
            @Override
            public void onReceipts(int resultCode, List<PurchaseRecord> iapPendingRecords) {
                // Merging runs even when the result code is a failure. iap is the in-app history
                // extended with any records whose token it lacks, or just the records when the
                // history is empty.
                List<PurchaseRecord> iap = mergePurchaseLists(iapHistory, iapPendingRecords);
                // Example: subs [A, B], in-app history null and in-app records [C] give iap [C]
                // and a delivered list [A, B, C]. On failure only one type is reported: iap when
                // there are no subscriptions, otherwise subs.
                if (resultCode == 0) {
                    List<PurchaseRecord> result = new ArrayList<>();
                    if (hasSubs) {
                        result.addAll(subs);
                    }
                    if (iap != null && iap.size() > 0) {
                        result.addAll(iap);
                    }
                    deliverResultToListener(resultCode, result);
                } else if (!hasSubs) {
                    deliverResultToListener(resultCode, iap);
                } else {
                    deliverResultToListener(resultCode, subs);
                }
                clearListenerField();
            }
        });
    }

    private void deliverResultToListener(int resultCode, List<PurchaseRecord> purchases) {
        // Logical result delivery: remove the duplicates
        if (listener != null) {
            // Duplicates are removed here because merging only checks the second list against the
            // first. Repeats within one list, or between subs and in-app, can still reach this
            // point.
            listener.onRestore(resultCode, removeDuplicates(purchases));
        }
    }

    // 合并两个列表，跳过purchaseToken已存在的记录
    private List<PurchaseRecord> mergePurchaseLists(List<PurchaseRecord> subs, List<PurchaseRecord> iapHistoryPurchase) {
        // An empty or null first list returns the second as is, which may be null. Otherwise,
        // records of the second whose token is absent from the first are appended to the first
        // list itself, and that list is returned, so the caller's list changes too. Example: first
        // [A, B] and second [B, C] give [A, B, C] in the same first-list object.
        if (subs == null || subs.size() == 0) {
            return iapHistoryPurchase;
        } else if (iapHistoryPurchase != null && iapHistoryPurchase.size() != 0) {
            List<PurchaseRecord> result = new ArrayList<>();

            for (PurchaseRecord iapPurchaseTemp : iapHistoryPurchase) {
                boolean canAdd = true;

                for (PurchaseRecord subsPurchaseTemp : subs) {
                    if (TextUtils.equals(iapPurchaseTemp.getPurchaseToken(),
                            subsPurchaseTemp.getPurchaseToken())) {
                        canAdd = false;
                        break;
                    }
                }

                if (canAdd) {
                    result.add(iapPurchaseTemp);
                }
            }

            subs.addAll(result);
        }

        return subs;
    }

    private void clearListenerField() {
        listener = null;
    }

    // 去重
    private List<PurchaseRecord> removeDuplicates(List<PurchaseRecord> purchaseList) {
        // Keeps the first record for each token, in the original order; tokens [A, B, A] give [A,
        // B]. A null token counts as one value, so only the first record with a null token
        // survives. Returns a new list; null stays null.
        if (purchaseList == null) {
            return null;
        } else {
            List<PurchaseRecord> result = new ArrayList<>();
            Set<String> tempSet = new HashSet<>();

            for (PurchaseRecord iapPurchase : purchaseList) {
                if (!tempSet.contains(iapPurchase.getPurchaseToken())) {
                    result.add(iapPurchase);
                    tempSet.add(iapPurchase.getPurchaseToken());
                }
            }

            return result;
        }
    }
}
