/*
 * Verifies purchase records with the server through PurchaseApi and keeps the shared cache,
 * reached through PurchaseCacheProxy.getWriter(), in step with the server's answers. A single new
 * purchase goes through verifyAndSubmit, which caches the record on a positive reply and reports
 * it to a HistoryListener. A batch goes through verifyOrders. Records that already have a valid
 * cached entry are served from the cache and dropped from the caller's list, only the rest are
 * sent to the server, and the merged result replaces the valid list. verifyRestore does the same
 * for restored purchases but stores the result as the restore list, and server entries are always
 * paired with local records by product id.
 */
package purchase2;

import android.text.TextUtils;

import com.nordadex.purchases.net.data.NewResponseSubsInfo;
import com.nordadex.purchases.net.data.PurchaseInfo;

import purchase.OrderCallback;
import purchase.PurchaseApi;
import purchase3.PurchaseRecord;

import app.billing3.HistoryListener;
import app.billing3.PurchaseInfoListener;

import billing.PurchaseRequest;
import tracker.RequestTracker;
import analytics.Analytics;
import gid.Log2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OrderVerifier {


    public static final String TAG = "x";

    // ---------- verify methods ------------------//

    /**
     * 校验一次订单
     */

    public static void verifyPurchase(PurchaseRecord purchaseRecord, PurchaseRequest purchaseRequest, HistoryListener historyListener) {

        OrderVerifier.verifyAndSubmit(purchaseRecord, purchaseRequest, historyListener);

    }

    /**
     * 校单，同时将订单提交给server
     */
    public static void verifyAndSubmit(PurchaseRecord purchaseRecord, PurchaseRequest purchaseRequest, HistoryListener historyListener) {

        // The receipt body is built from the record alone. The order id is passed separately, and
        // purchaseRequest is handed on to the API call.
        String buildSingleRequestParam = PurchaseApi.buildSingleRequestParam(purchaseRecord);
        PurchaseApi.submitGoogleReceipt(purchaseRecord.getAwOrderId(), buildSingleRequestParam, purchaseRequest,new OrderCallback<NewResponseSubsInfo>() {

            @Override
            public void onSuccess(NewResponseSubsInfo data) {
                List<PurchaseInfo> purchaseInfos = data.getPurchaseInfoList();
                Analytics.getInstance().track("purchase", "purchaseSuccess", purchaseRecord.getProductId(), TAG, null);
                if (purchaseInfos != null && purchaseInfos.size() > 0) {
                    List<PurchaseRecord> purchaseRecords = new ArrayList<>();
                    // Only the first server entry is checked. It counts when its payment status is
                    // 1 and its product id equals the submitted record's. For example, a reply
                    // [{status 1, id X}] for record X yields one updated record, while a reply
                    // whose first entry is for product Y yields an empty list even if X comes
                    // later.
                    PurchaseInfo purchaseInfo = purchaseInfos.get(0);
                    if (purchaseInfo != null && purchaseInfo.getPaymentStatus() ==1 && TextUtils.equals(purchaseRecord.getProductId(), purchaseInfo.getProductId())) {
                        // The updated record, not the submitted one, is cached and reported.
                        PurchaseRecord record = purchaseRecord.update(purchaseInfo);
                        purchaseRecords.add(record);
                        Log2.info(TAG, "submitGooglePurchase productID =" + record.getProductId());
                        addVerifiedPurchase(record);
                    }
                    // A non-empty reply with no accepted entry still goes to onHistory, with an
                    // empty list, rather than to onHistoryPair.
                    if (purchaseRecords.size() <= 0) {
                        Log2.error(TAG, "verifier receipt error, found expired purchase");
                    }

                    historyListener.onHistory(purchaseRecords);
                } else {
                    // A null or empty reply list becomes an error pair with code "102" instead of
                    // an empty history.
                    historyListener.onHistoryPair("102", "SERVER_VERIFY_PURCHASE_ERROR");
                }
            }
            @Override
            public void onFailure(String errorCode, String msg) {
                Analytics.getInstance().track("purchase", "purchaseFailed", purchaseRecord.getProductId(), TAG, msg);
                // Server failures pass the API's code and message straight through to the
                // listener.
                historyListener.onHistoryPair(errorCode, msg);
                Log2.error(TAG, "verifier receipt error, code = " + errorCode + ",msg:" + msg);
            }
        });

    }



    /**
     * 验证并缓存数据, 返回验证过的最新订单
     * 以服务器为准
     */
    public static List<PurchaseRecord> verifyPurchases(List<PurchaseInfo> purchaseInfos, List<PurchaseRecord> purchaseRecords) {
        // Caching happens before filtering, so entries whose payment status is not 1 can still
        // update cached records (see cacheVerified) even though they are left out of the result.
        // Example: replies [A status 1, B type 1 status 0], with local records for A and B, cache
        // both updated records but return only A.
        cacheVerified(purchaseInfos, purchaseRecords);
        List<PurchaseRecord> verifiedPurchases = new ArrayList<>();
        for (PurchaseInfo purchaseInfo : purchaseInfos) {
            if (purchaseInfo.getPaymentStatus() == 1) {
                // Server entries with no local record of the same product id are dropped.
                PurchaseRecord updatedRecord = matchVerified(purchaseRecords, purchaseInfo);
                addIfNotNull(verifiedPurchases, updatedRecord);
            } else {
                Log2.warn(TAG, "ProductId =" + purchaseInfo.getProductId() + " onVerified PaymentStatus =" + purchaseInfo.getPaymentStatus());
            }

        }
        return verifiedPurchases;
    }

    /**
     * 新增并缓存一次已经校验好的订单
     */
    public static void addVerifiedPurchase(PurchaseRecord purchaseRecord) {

        cacheVerifiedPurchase(purchaseRecord);
    }

    /**
     * Raw-typed alias of verifyPurchases, used by the verifyOrders and verifyRestore callbacks.
     * Callers must pass lists of PurchaseInfo and PurchaseRecord, or the typed loops fail with a
     * ClassCastException.
     */
    public static List mergeVerified(List purchaseInfos, List purchaseRecords) {
        return verifyPurchases(purchaseInfos, purchaseRecords);
    }

    public static void clearCache() {
        // clear empties only the valid list. onDataChanged then recomputes the newest
        // subscription, notifies listeners and writes the persisted snapshot.
        PurchaseCacheProxy.getWriter().clear();
        PurchaseCacheProxy.getWriter().onDataChanged();
    }

    public static void removeVerified(List<PurchaseRecord> canceledPurchases) {
        Log2.info(TAG, "filterOrderCache");
        // Restore entries that appear in the passed list are taken out of the restore list first.
        PurchaseCacheProxy.getWriter().releaseRestorePurchase(canceledPurchases);
        // 当前订单中未在传入列表里的，从缓存中移除（恢复订单除外）；取不到当前订单时不处理
        List<PurchaseRecord> originCaches = PurchaseCacheProxy.getWriter().getPurchases();
        // getPurchases returns null while logged out, so nothing is removed then. Otherwise the
        // store hands back a copy, so removeAll here leaves the cache itself alone. Example: cache
        // [A, B, C] and passed [A] leave [B, C] to be removed from the valid list.
        if (originCaches != null) {
            originCaches.removeAll(canceledPurchases);
            if (originCaches.size() > 0) {
                // removeAllExceptRestore also strips restore entries from this list before it
                // removes the rest from the valid list.
                PurchaseCacheProxy.getWriter().removeAllExceptRestore(originCaches);
            }
        }
    }
    // ---------- utility methods ------------------//

    public static void addIfNotNull(List<PurchaseRecord> addedList, PurchaseRecord newRecord) {
        if (newRecord != null) addedList.add(newRecord);
    }

    /**
     * Returns the first local record whose product id equals the server entry's, after update()
     * applies the server data to it. It returns null when nothing matches, including for an empty
     * list.
     */
    public static PurchaseRecord matchVerified(List<PurchaseRecord> purchaseRecords, PurchaseInfo purchaseInfo) {
        for (PurchaseRecord purchaseRecord : purchaseRecords) {
            if (TextUtils.equals(purchaseInfo.getProductId(), purchaseRecord.getProductId())) {
                Log2.debug(TAG, "onVerified productID =" + purchaseInfo.getProductId());
                return purchaseRecord.update(purchaseInfo);
            }
        }
        return null;
    }

    /**
     * Collects updated records for every server entry except type 2 entries whose payment status
     * is not 1. It hands them to updatePurchases, which replaces same-product records in the full
     * list only. Nothing is written when no entry matches.
     */
    public static void cacheVerified(List<PurchaseInfo> purchaseInfos, List<PurchaseRecord> purchaseRecords) {
        List<PurchaseRecord> verifiedPurchases = new ArrayList<>();
        for (PurchaseInfo purchaseInfo : purchaseInfos) {//遍历服务器返回订单，批量更新存入
            if (purchaseInfo.getPaymentType() == 2 && purchaseInfo.getPaymentStatus() != 1) {
                continue;
            }
            PurchaseRecord updatedRecord = matchVerified(purchaseRecords, purchaseInfo);
            addIfNotNull(verifiedPurchases, updatedRecord);
        }

        if (verifiedPurchases.size() > 0) {
            PurchaseCacheProxy.getWriter().updatePurchases(verifiedPurchases);
        }
    }

    public static void cacheVerifiedPurchase(PurchaseRecord newRecord) {
        // Notification and saving run only when addPurchase reports a new record. A record already
        // equal to one in the valid list is ignored.
        if (PurchaseCacheProxy.getWriter().addPurchase(newRecord)) {
            PurchaseCacheProxy.getWriter().onDataChanged();
        }
    }


    // ---------- client methods ------------------//

    public static List<PurchaseRecord> verifyFromCache(List<PurchaseRecord> records) {
        // Each record with a live cached match by order id or purchase token is replaced by the
        // cached copy and removed from the caller's list. Afterwards, records holds only the
        // orders that still need the server. The cached object itself gets the incoming auto-renew
        // flag, so the store's entry changes too.
        Log2.info(TAG, "verifyFromCache");
        List<PurchaseRecord> copyOfOrders = new ArrayList<>();
        Iterator<PurchaseRecord> iterator = records.iterator();
        while (iterator.hasNext()) {
            PurchaseRecord purchaseRecord = iterator.next();

            PurchaseRecord cachedRecord = PurchaseCacheProxy.getWriter().queryPurchase(purchaseRecord.getOrderId(), purchaseRecord.getPurchaseToken());
            if (cachedRecord == null) {
                continue;
            }
            cachedRecord.setAutoRenewing(purchaseRecord.isAutoRenewing());
            copyOfOrders.add(cachedRecord);
            iterator.remove();
            Log2.debug(TAG, " get A verified cache productID =" + cachedRecord.getProductId());
        }
        // Cached valid orders that no incoming record matched are then removed from the valid
        // list, except restore entries.
        removeVerified(copyOfOrders);
        return copyOfOrders;
    }

    /**
     * 查询用户支付信息
     */
    public static void fetchPurchases(String buildRequestParam, PurchaseInfoListener listener) {
        verifyFromServer(buildRequestParam, listener);
    }

    /**
     * 向服务器查询订单信息
     */
    public static void verifyFromServer(String requestParam, PurchaseInfoListener listener) {
        // 校验发送请求
        PurchaseApi.restoreOrders(requestParam, new OrderCallback<NewResponseSubsInfo>() {

            @Override
            public void onSuccess(NewResponseSubsInfo data) {
                Log2.info(TAG, "verifyGooglePurchase success");
                List<PurchaseInfo> purchaseInfos = data.getPurchaseInfoList();
                if (purchaseInfos != null) {
                    Log2.debug(TAG, "requestPurchaseInfo List=" + purchaseInfos.toString());
                }
                // The listener receives the list even when it is null. RequestTracker.finish gets
                // the same parameter string after the listener, on both outcomes.
                listener.onPurchases(purchaseInfos);
                RequestTracker.finish(requestParam);
            }

            @Override
            public void onFailure(String errorCode, String msg) {
                Log2.error(TAG, "verifyFromServer errorCode = " + errorCode + "errorMsg = " + msg);
                listener.onPair(errorCode, msg);
                RequestTracker.finish(requestParam);
            }
        });
    }

    /**
     * 校验本地缓存中的全部订单
     */
    public static void verifyOrders(final List<PurchaseRecord> records, HistoryListener listener) {
        // Null or empty input clears the valid cache and returns without calling the listener.
        if (records == null || records.size() == 0) {
            clearCache();
            return;
        }
        // 验证校验订单(是否需要验证)
        final List<PurchaseRecord> verified = new ArrayList<>(verifyFromCache(records));

        // verifyFromCache removed every cache hit from records. An empty list here means
        // everything was answered locally, so no request is sent.
        if (records.size() == 0) {
            listener.onHistory(verified);
            return;
        }

        fetchPurchases(PurchaseApi.buildRequestParams(records), new PurchaseInfoListener() {
            @Override
            public void onPurchases(List<PurchaseInfo> data) {
                boolean isVerified = false;
                if (data != null && data.size() > 0) {
                    // records now holds only the cache misses, so only those are matched against
                    // the reply.
                    List verifiedOrders = mergeVerified(data, records);
                    if (verifiedOrders.size() > 0) isVerified = true;
                    verified.addAll(verifiedOrders);
                }
                // 有验证通过的订单则全量写入缓存，否则只通知更新
                PurchaseWriter purchaseCache = PurchaseCacheProxy.getWriter();
                if (isVerified) {
                    // Cache hits plus new server matches replace the valid list wholesale. When
                    // the server confirmed nothing, the valid list is kept and only the
                    // data-changed cycle runs.
                    purchaseCache.setPurchases(new ArrayList<>(verified), false);
                } else {
                    purchaseCache.onDataChanged();
                }
                //回调全部已验证订单
                listener.onHistory(verified);
            }

            @Override
            public void onPair(String code, String msg) {
                Log2.warn(TAG, "time end=" + System.currentTimeMillis() / 1000);
                // On a failed request, cache hits alone are still reported as history. The error
                // reaches the listener only when there were no hits.
                if (verified.size() > 0) {
                    listener.onHistory(verified);
                } else {
                    listener.onHistoryPair(code, msg);
                }
            }

        });
    }

    /**
     * 发起校验，获取，主要用于处理恢复购买订单
     */
    public static void verifyRestore(List<PurchaseRecord> records, final HistoryListener listener) {

        Log2.info(TAG, "verifyRestorePurchase");
        // Unlike verifyOrders, every record is sent to the server with no cache lookup first.
        String p = PurchaseApi.buildRequestParams(records);
        Log2.debug(TAG, "Size = " + records.size());
        fetchPurchases(p, new PurchaseInfoListener() {
            @Override
            public void onPurchases(List<PurchaseInfo> data) {
                List<PurchaseRecord> canceledPurchases = new ArrayList<>();
                if (data != null && data.size() > 0) {
                    canceledPurchases.addAll(mergeVerified(data, records));
                }
                // Passing true routes the result to the restore list. An empty result clears both
                // the restore list and the whole valid list.
                PurchaseCacheProxy.getWriter().setPurchases(new ArrayList<>(canceledPurchases), true);

                // listener may be null, as in the store's startup restore check.
                if (listener != null) {
                    listener.onHistory(canceledPurchases);
                }
            }

            @Override
            public void onPair(String code, String msg) {
                // A failed request leaves the cache untouched.
                if (listener != null) {
                    listener.onHistoryPair(code, msg);
                }
            }
        });
    }
}
