/*
 * Merges the two receipt lists into one PurchaseInfo list. Entries from latestReceiptInfo are
 * tagged paymentType 1 and come first; inApp entries are tagged 2.
 */
package com.nordadex.purchases.net.data;

import db.BaseResponseModel;

import java.util.ArrayList;
import java.util.List;

public class NewResponseSubsInfo extends BaseResponseModel {
    private List<NewPurchaseInfo> latestReceiptInfo;
    private List<NewPurchaseInfo> inApp;
    private List<PurchaseInfo> purchaseInfoList;

    public List<PurchaseInfo> getPurchaseInfoList() {
        if (purchaseInfoList == null)
            purchaseInfoList = new ArrayList<>();
        for (NewPurchaseInfo purchaseInfo : latestReceiptInfo) {
            // The type is written onto the source entry itself because copyToPurchaseInfo reads
            // paymentType to choose status and order id.
            purchaseInfo.paymentType = 1;
            purchaseInfoList.add(purchaseInfo.copyToPurchaseInfo());
        }

        for (NewPurchaseInfo purchaseInfo : inApp) {
            purchaseInfo.paymentType = 2;
            purchaseInfoList.add(purchaseInfo.copyToPurchaseInfo());
        }
        return purchaseInfoList;
    }
}
