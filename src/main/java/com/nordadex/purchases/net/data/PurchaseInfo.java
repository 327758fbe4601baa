/*
 * Mutable record of one purchase. NewPurchaseInfo.copyToPurchaseInfo fills it through the setters,
 * and callers read it back through the getters. Fields that are never set keep the Java defaults
 * of 0, false or null.
 */
package com.nordadex.purchases.net.data;

public class PurchaseInfo {
    private String productId;
    // paymentStatus: 0 expire
    private int paymentStatus;
    // 1=订阅 2=商品
    private int paymentType;
    // 开始时间戳
    private long startTimeMs;
    // 结束时间戳
    private long expireTimeMs;
    // 是否是宽限期
    private boolean inGracePeriod;
    // "23432432"
    private String orderId;
    // 已确认：1 没确认状态：0
    private int acknowledged;
    // 自动重订
    private boolean autoRenewing;
    // 试用期
    private boolean isTrialPeriod;
    //1:一次性商品 2:订阅
    private int productType;
    //订阅状态
    private int status;

    /**
     * copyToPurchaseInfo never calls setAcknowledged, so converted records report 0.
     */
    public int getAcknowledged() {
        return acknowledged;
    }

    public long getExpireTimeMs() {
        return expireTimeMs;
    }

    /**
     * Comes from transactionId for subscriptions and from originalTransactionId otherwise.
     */
    public String getOrderId() {
        return orderId;
    }

    /**
     * Holds the raw subscription status when paymentType is 1, otherwise 1 or 0 from a boolean. It
     * is 1 whenever the source had a non-empty grace-period value.
     */
    public int getPaymentStatus() {
        return paymentStatus;
    }

    /**
     * Holds 1 or 2, as tagged by NewResponseSubsInfo before conversion.
     */
    public int getPaymentType() {
        return paymentType;
    }

    public String getProductId() {
        return productId;
    }

    /**
     * Returns 0 when the source productType was empty or not an integer.
     */
    public int getProductType() {
        return productType;
    }

    /**
     * Returns 0 when the source purchaseDateMs was empty; getExpireTimeMs does the same for an
     * empty expiresDateMs.
     */
    public long getStartTimeMs() {
        return startTimeMs;
    }

    public int getStatus() {
        return status;
    }

    public boolean isAutoRenewing() {
        return autoRenewing;
    }

    /**
     * True only when the source grace-period string parsed to a value above 0.
     */
    public boolean isInGracePeriod() {
        return inGracePeriod;
    }

    /**
     * Copied only for subscriptions; other payments keep false.
     */
    public boolean isTrialPeriod() {
        return isTrialPeriod;
    }

    public void setAcknowledged(int acknowledged) {
        this.acknowledged = acknowledged;
    }

    public void setAutoRenewing(boolean autoRenewing) {
        this.autoRenewing = autoRenewing;
    }

    public void setExpireTimeMs(long expireTimeMs) {
        this.expireTimeMs = expireTimeMs;
    }

    public void setInGracePeriod(boolean inGracePeriod) {
        this.inGracePeriod = inGracePeriod;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPaymentStatus(int paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    public void setPaymentType(int paymentType) {
        this.paymentType = paymentType;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductType(int productType) {
        this.productType = productType;
    }

    public void setStartTimeMs(long startTimeMs) {
        this.startTimeMs = startTimeMs;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTrialPeriod(boolean trialPeriod) {
        isTrialPeriod = trialPeriod;
    }

    @Override
    public String toString() {
        // Lists every field in declaration order and wraps the two string fields in single quotes.
        return "PurchaseInfo{" +
            "productId='" + productId + '\'' +
            ", paymentStatus=" + paymentStatus +
            ", paymentType=" + paymentType +
            ", startTimeMs=" + startTimeMs +
            ", expireTimeMs=" + expireTimeMs +
            ", inGracePeriod=" + inGracePeriod +
            ", orderId='" + orderId + '\'' +
            ", acknowledged=" + acknowledged +
            ", autoRenewing=" + autoRenewing +
            ", isTrialPeriod=" + isTrialPeriod +
            ", productType=" + productType +
            ", status=" + status +
            '}';
    }
}
