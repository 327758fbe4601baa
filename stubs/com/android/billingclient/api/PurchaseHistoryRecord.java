// Stand-in for Play Billing's PurchaseHistoryRecord (com.android.billingclient.api): the latest
// purchase of a product, kept after it is consumed.
package com.android.billingclient.api;

import java.util.List;

public class PurchaseHistoryRecord {
    private final Purchase purchase;

    public PurchaseHistoryRecord(Purchase purchase) {
        this.purchase = purchase;
    }

    public List<String> b() {
        return purchase.d();
    }

    public long c() {
        return purchase.f();
    }

    public String d() {
        return purchase.g();
    }
}
