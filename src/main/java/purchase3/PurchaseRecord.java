/*
 * Models one purchase as a serializable record, built through the nested builder or copied from
 * another record. update merges details from a PurchaseInfo into the record. When the resulting
 * payment type is 1 it returns a SubscriptionPurchaseRecord copy that adds expiry and trial data;
 * otherwise the same instance comes back. Equality and hashing use only orderId, so records
 * sharing an order ID collapse into one entry in hash-based collections.
 */
package purchase3;

import android.text.TextUtils;

import com.nordadex.purchases.net.data.PurchaseInfo;

import java.io.Serializable;

public class PurchaseRecord implements Serializable {

    public int paymentType;
    public String orderId;
    public String productId;
    public long purchaseTime;
    public String purchaseToken;
    public int purchaseState;
    public boolean autoRenewing;
    public String obfuscatedAccountId;
    public String obfuscatedProfileId;
    public String awOrderId;
    public int status;
    /**
     * Both constructors overwrite this default. A record built from a builder whose productType
     * was never assigned ends up with 0, not -1.
     */
    public int productType = -1;

    /**
     * Copies every value the builder holds; the builder has no awOrderId, so that field stays null
     * here until setAwOrderId is called.
     */
    public PurchaseRecord(PurchaseRecordBuilder builder) {
        this.paymentType = builder.paymentType;
        this.orderId = builder.orderId;
        this.productId = builder.productId;
        this.purchaseTime = builder.purchaseTime;
        this.purchaseToken = builder.purchaseToken;
        this.purchaseState = builder.purchaseState;
        this.autoRenewing = builder.autoRenewing;
        this.obfuscatedAccountId = builder.obfuscatedAccountId;
        this.obfuscatedProfileId = builder.obfuscatedProfileId;
        this.status = builder.status;
        this.productType = builder.productType;
    }

    /**
     * Field-by-field copy, awOrderId included, that lets SubscriptionPurchaseRecord start from an
     * existing record before adding subscription data.
     */
    public PurchaseRecord(PurchaseRecord o) {
        this.paymentType = o.paymentType;
        this.orderId = o.orderId;
        this.productId = o.productId;
        this.purchaseTime = o.purchaseTime;
        this.purchaseToken = o.purchaseToken;
        this.purchaseState = o.purchaseState;
        this.autoRenewing = o.autoRenewing;
        this.obfuscatedAccountId = o.obfuscatedAccountId;
        this.obfuscatedProfileId = o.obfuscatedProfileId;
        this.awOrderId = o.awOrderId;
        this.status = o.status;
        this.productType = o.productType;
    }

    public String getAwOrderId() {
        return awOrderId;
    }

    public String getOrderId() {
        return orderId;
    }

    public int getPaymentType() {
        return paymentType;
    }

    public String getProductId() {
        return productId;
    }

    public int getProductType() {
        return productType;
    }


    public long getPurchaseTime() {
        return purchaseTime;
    }


    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    /**
     * Compares orderId alone through TextUtils.equals, which also treats two null IDs as equal.
     * Two records with orderId "A1" but different tokens or states are therefore equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        if (this == o) return true;

        if (o instanceof PurchaseRecord) {
            PurchaseRecord that = (PurchaseRecord) o;
            return TextUtils.equals(this.orderId, that.orderId);
        }
        return false;
    }

    public boolean isAutoRenewing() {
        return autoRenewing;
    }

    /**
     * Hashes orderId alone so that it agrees with equals.
     */
    @Override
    public int hashCode() {
        return orderId.hashCode();
    }

    /**
     * Always overwrites paymentType, status and productType from info. It fills orderId and
     * autoRenewing, and sets purchaseState to 1, only when the record has no order ID yet; a
     * record that already has one keeps those three values.
     */
    public PurchaseRecord update(PurchaseInfo info) {
        this.paymentType = info.getPaymentType();
        this.status = info.getStatus();
        this.productType = info.getProductType();
        if (TextUtils.isEmpty(orderId)) {
            orderId = info.getOrderId();
            autoRenewing = info.isAutoRenewing();
            purchaseState = 1;
        }

        // payment type 1 is a subscription
        if (paymentType == 1) {
            // Builds a new object from this already-updated record, and its constructor then
            // replaces orderId with the one from info. Callers must keep the returned value rather
            // than this instance.
            return new SubscriptionPurchaseRecord(this, info);
        }

        return this;
    }

    public void setAutoRenewing(boolean autoRenewing) {
        this.autoRenewing = autoRenewing;
    }

    public void setAwOrderId(String awOrderId) {
        this.awOrderId = awOrderId;
    }

    public void setPaymentType(int paymentType) {
        this.paymentType = paymentType;
    }

    /**
     * Lists every field except productType.
     */
    @Override
    public String toString() {
        return "MTGPurchase{" +
                "paymentType=" + paymentType +
                ", orderId='" + orderId + '\'' +
                ", productId='" + productId + '\'' +
                ", purchaseTime=" + purchaseTime +
                ", purchaseToken='" + purchaseToken + '\'' +
                ", purchaseState=" + purchaseState +
                ", autoRenewing=" + autoRenewing +
                ", obfuscatedAccountId='" + obfuscatedAccountId + '\'' +
                ", obfuscatedProfileId='" + obfuscatedProfileId + '\'' +
                ", awOrderId='" + awOrderId + '\'' +
                ", status=" + status +
                '}';
    }


    /**
     * Mutable builder whose setters return the builder itself for chaining. paymentType, status
     * and productType have no setters, so they stay 0 unless the public fields are assigned
     * directly.
     */
    public static class PurchaseRecordBuilder {
        public int paymentType;
        public String orderId;
        public String productId;
        public long purchaseTime;
        public String purchaseToken;
        public int purchaseState;
        public boolean autoRenewing;
        public String obfuscatedAccountId;
        public String obfuscatedProfileId;
        public int status;
        public int productType;

        /**
         * Each call creates a new PurchaseRecord from the builder's current values, so one builder
         * can produce several records.
         */
        public PurchaseRecord build() {
            return new PurchaseRecord(this);
        }

        /**
         * 是否自动续订。
         */
        public PurchaseRecordBuilder setAutoRenewing(boolean autoRenewing) {
            this.autoRenewing = autoRenewing;
            return this;
        }

        /**
         * 用于购买商品的账号标识符
         */
        public PurchaseRecordBuilder setObfuscatedAccountId(String obfuscatedAccountId) {
            this.obfuscatedAccountId = obfuscatedAccountId;
            return this;
        }

        /**
         * 用于购买商品的用户的唯一标识符
         */
        public PurchaseRecordBuilder setObfuscatedProfileId(String obfuscatedProfileId) {
            this.obfuscatedProfileId = obfuscatedProfileId;
            return this;
        }

        /**
         * 唯一的订单标识符
         */
        public PurchaseRecordBuilder setOrderId(String orderId) {
            this.orderId = orderId;
            return this;
        }

        /**
         * 商品id
         */
        public PurchaseRecordBuilder setProductId(String productId) {
            this.productId = productId;
            return this;
        }

        /**
         * @param purchaseState 购买状态
         */
        public PurchaseRecordBuilder setPurchaseState(int purchaseState) {
            this.purchaseState = purchaseState;
            return this;
        }

        /**
         * 购买时间
         */
        public PurchaseRecordBuilder setPurchaseTime(long purchaseTime) {
            this.purchaseTime = purchaseTime;
            return this;
        }

        /**
         * 购买令牌
         */
        public PurchaseRecordBuilder setPurchaseToken(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }
    }
}
