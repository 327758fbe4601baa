/*
 * Immutable value object for one product. The private constructor copies every field from a
 * Builder, so instances come only from Builder.build and never change afterwards; the
 * ProductDetails and offer objects, however, are shared references. Each price exists twice, as
 * display text and as micros. The intro fields describe an introductory phase and freeTrialPeriod
 * describes a free one.
 */
package product;

import com.android.billingclient.api.ProductDetails;

/**
 * A product as the app shows it: its price, and for a subscription the chosen offer with its
 * billing period, free trial and intro price. Built by billing2.ProductMapper.
 */
public class ProductInfo {
    public final String productId;
    public final String productType;
    public final String title;
    public final String description;
    public final String price;
    /**
     * Price in millionths of the currency unit, as Play Billing reports it; for example, 1.99 is
     * stored as 1990000.
     */
    public final long priceMicros;
    public final String originalPrice;
    public final long originalPriceMicros;
    public final String currencyCode;
    /**
     * Held as the text it was given; nothing here parses or checks its format.
     */
    public final String billingPeriod;
    public final String freeTrialPeriod;
    public final String introPrice;
    public final long introPriceMicros;
    public final String introPeriod;
    public final int introCycles;
    public final ProductDetails productDetails;
    /**
     * Null unless setOfferDetails was called with an offer.
     */
    public final ProductDetails.SubscriptionOfferDetails offerDetails;

    /**
     * Copies the builder's current values, so later setter calls on the same builder do not change
     * a ProductInfo that was already built.
     */
    private ProductInfo(Builder b) {
        productId = b.productId;
        productType = b.productType;
        title = b.title;
        description = b.description;
        price = b.price;
        priceMicros = b.priceMicros;
        originalPrice = b.originalPrice;
        originalPriceMicros = b.originalPriceMicros;
        currencyCode = b.currencyCode;
        billingPeriod = b.billingPeriod;
        freeTrialPeriod = b.freeTrialPeriod;
        introPrice = b.introPrice;
        introPriceMicros = b.introPriceMicros;
        introPeriod = b.introPeriod;
        introCycles = b.introCycles;
        productDetails = b.productDetails;
        offerDetails = b.offerDetails;
    }

    /**
     * Mutable accumulator without synchronization. Each setter overwrites its field and returns
     * the builder for chaining. Fields that are never set keep Java defaults: null for text and 0
     * for micros and introCycles. As a result, 0 micros cannot tell a free phase from a missing
     * one.
     */
    public static class Builder {
        private String productId;
        private String productType;
        private String title;
        private String description;
        private String price;
        private long priceMicros;
        private String originalPrice;
        private long originalPriceMicros;
        private String currencyCode;
        private String billingPeriod;
        private String freeTrialPeriod;
        private String introPrice;
        private long introPriceMicros;
        private String introPeriod;
        private int introCycles;
        private ProductDetails productDetails;
        private ProductDetails.SubscriptionOfferDetails offerDetails;

        /**
         * No validation is done: null or empty ids are accepted as they are.
         */
        public Builder setProductId(String productId) {
            this.productId = productId;
            return this;
        }

        public Builder setProductType(String productType) {
            this.productType = productType;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setPrice(String price) {
            this.price = price;
            return this;
        }

        public Builder setPriceMicros(long priceMicros) {
            this.priceMicros = priceMicros;
            return this;
        }

        public Builder setOriginalPrice(String originalPrice) {
            this.originalPrice = originalPrice;
            return this;
        }

        public Builder setOriginalPriceMicros(long originalPriceMicros) {
            this.originalPriceMicros = originalPriceMicros;
            return this;
        }

        public Builder setCurrencyCode(String currencyCode) {
            this.currencyCode = currencyCode;
            return this;
        }

        public Builder setBillingPeriod(String billingPeriod) {
            this.billingPeriod = billingPeriod;
            return this;
        }

        public Builder setFreeTrialPeriod(String freeTrialPeriod) {
            this.freeTrialPeriod = freeTrialPeriod;
            return this;
        }

        public Builder setIntroPrice(String introPrice) {
            this.introPrice = introPrice;
            return this;
        }

        public Builder setIntroPriceMicros(long introPriceMicros) {
            this.introPriceMicros = introPriceMicros;
            return this;
        }

        public Builder setIntroPeriod(String introPeriod) {
            this.introPeriod = introPeriod;
            return this;
        }

        public Builder setIntroCycles(int introCycles) {
            this.introCycles = introCycles;
            return this;
        }

        public Builder setProductDetails(ProductDetails productDetails) {
            this.productDetails = productDetails;
            return this;
        }

        public Builder setOfferDetails(ProductDetails.SubscriptionOfferDetails offerDetails) {
            this.offerDetails = offerDetails;
            return this;
        }

        /**
         * Can be called any number of times, and each call gives a new, independent ProductInfo.
         * For example, build, then setPrice, then build again yields two objects with different
         * prices.
         */
        public ProductInfo build() {
            return new ProductInfo(this);
        }
    }
}
