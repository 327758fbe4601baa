/*
 * Holds one receipt entry whose times arrive as millisecond strings, and converts it into a
 * PurchaseInfo. Whether paymentType marks a subscription (1) decides which status, trial flag and
 * order id are carried over.
 */
package com.nordadex.purchases.net.data;

import android.text.TextUtils;

public class NewPurchaseInfo {
    /**
     * Must be set before copyToPurchaseInfo is called, because it picks the branch below;
     * NewResponseSubsInfo sets 1 for latestReceiptInfo entries and 2 for inApp entries.
     */
    public int paymentType;

    //自动续费状态
    public boolean autoRenewStatus;
    //期间类型
    public String productType;
    //过期时间
    public String expiresDateMs;
    //优惠信息
    public String offerCodeRefName;
    public String promotionalOfferId;
    //宽限期
    public String gracePeriodExpiresDateMs;
    //购买时间
    public String purchaseDateMs;
    //商品id
    public String productId;
    //购买数量
    public String quantity;
    //首次购买时间
    public String originalPurchaseDateMs;
    //最新购买交易id
    public String transactionId;
    //首次购买交易id
    public String originalTransactionId;

    public boolean paymentStatus;
    //试用期
    public boolean isTrialPeriod;
    //优惠期
    public boolean isInIntroOfferPeriod;
    //订阅状态
    public int status;

    private final int PAYMENT_TYPE_SUBS = 1;

    public PurchaseInfo copyToPurchaseInfo() {
        PurchaseInfo purchaseInfo = new PurchaseInfo();
        purchaseInfo.setAutoRenewing(autoRenewStatus);
        // TextUtils.isEmpty treats both null and "" as empty, and an empty value leaves
        // expireTimeMs at 0. A non-numeric value throws NumberFormatException out of this method.
        if (!TextUtils.isEmpty(expiresDateMs))
            purchaseInfo.setExpireTimeMs(Long.parseLong(expiresDateMs));
        if (paymentType == PAYMENT_TYPE_SUBS) {
            purchaseInfo.setPaymentStatus(status);
            purchaseInfo.setTrialPeriod(isTrialPeriod);
        } else {
            purchaseInfo.setPaymentStatus(paymentStatus ? 1 : 0);
        }
        // Any non-empty grace value forces paymentStatus to 1, overriding the branch above. For
        // example, "0" gives inGracePeriod false but paymentStatus 1.
        if (!TextUtils.isEmpty(gracePeriodExpiresDateMs)) {
            purchaseInfo.setInGracePeriod(Long.parseLong(gracePeriodExpiresDateMs) > 0);
            purchaseInfo.setPaymentStatus(1);
        }
        if (!TextUtils.isEmpty(purchaseDateMs))
            purchaseInfo.setStartTimeMs(Long.parseLong(purchaseDateMs));
        purchaseInfo.setPaymentType(paymentType);
        purchaseInfo.setProductId(productId);
        // Subscriptions use the latest transactionId; other payments use originalTransactionId.
        purchaseInfo.setOrderId(paymentType == PAYMENT_TYPE_SUBS ? transactionId : originalTransactionId);
        purchaseInfo.setStatus(status);
        if (!TextUtils.isEmpty(productType)) {
            // Unlike the time fields, an unparseable productType is swallowed, and productType
            // stays at 0.
            try {
                purchaseInfo.setProductType(Integer.parseInt(productType));
            } catch (Exception e) {
            }
        }

        return purchaseInfo;
    }
}
