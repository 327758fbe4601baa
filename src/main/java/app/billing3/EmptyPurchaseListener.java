/*
 * No-op implementation of every query callback, for callers that must pass a listener but ignore
 * the finish, result and failure signals.
 */
package app.billing3;

import java.util.List;

import purchase3.PurchaseRecord;

public class EmptyPurchaseListener implements PurchaseQueryListener {
    @Override
    public void onFinished() {

    }

    @Override
    public void onResult(int code, List<PurchaseRecord> purchases) {

    }

    @Override
    public void onFailed(int code) {

    }
}
