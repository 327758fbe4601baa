/*
 * Extends a purchase record with an expiry time and grace-period and trial flags taken from a
 * PurchaseInfo; PurchaseRecord.update creates it when the payment type is 1. Its isExpired
 * compares the current time with that stored expiry.
 */
package purchase3;

import com.nordadex.purchases.net.data.PurchaseInfo;

public class SubscriptionPurchaseRecord extends PurchaseRecord {

    public long expireTimeMs;
    public boolean inGracePeriod;
    public boolean trialPeriod;

    /**
     * Starts as a copy of the given record, then replaces orderId with the one from info and adds
     * the subscription fields.
     */
    public SubscriptionPurchaseRecord(PurchaseRecord o, PurchaseInfo info) {
        super(o);
        orderId = info.getOrderId();
        inGracePeriod = info.isInGracePeriod();
        trialPeriod = info.isTrialPeriod();
        expireTimeMs = info.getExpireTimeMs();
    }

    /**
     * Expired only once the current time is strictly past expireTimeMs. An expireTimeMs of 0
     * counts as expired.
     */
    public boolean isExpired() {
        return System.currentTimeMillis() > expireTimeMs;
    }


    @Override
    public String toString() {
        return "SubsPurchase{" +
                "paymentType=" + getPaymentType() +
                ", orderId='" + getOrderId() + '\'' +
                ", productId='" + getProductId() + '\'' +
                ", purchaseTime=" + getPurchaseTime() +
                ", purchaseToken='" + getPurchaseToken() + '\'' +
                ", purchaseState=" + purchaseState +
                ", autoRenewing=" + isAutoRenewing() +
                ", obfuscatedAccountId='" + obfuscatedAccountId + '\'' +
                ", obfuscatedProfileId='" + obfuscatedProfileId + '\'' +
                ", awOrderId='" + getAwOrderId() + '\'' +
                ", status=" + status +
                ", inGracePeriod=" + inGracePeriod +
                ", expireTimeMs=" + expireTimeMs +
                '}';
    }
}
