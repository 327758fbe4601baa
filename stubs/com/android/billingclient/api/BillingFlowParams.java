// Stand-in for Play Billing's BillingFlowParams (com.android.billingclient.api) and its builders:
// what one purchase flow is launched with.
package com.android.billingclient.api;

import java.util.List;

public class BillingFlowParams {
    public final List<ProductDetailsParams> productDetailsParamsList;
    public final String obfuscatedAccountId;
    public final String obfuscatedProfileId;

    BillingFlowParams(Builder builder) {
        productDetailsParamsList = builder.list;
        obfuscatedAccountId = builder.accountId;
        obfuscatedProfileId = builder.profileId;
    }

    public static Builder a() {
        return new Builder();
    }

    public static class Builder {
        private List<ProductDetailsParams> list;
        private String accountId;
        private String profileId;

        public Builder d(List<ProductDetailsParams> productDetailsParamsList) {
            list = productDetailsParamsList;
            return this;
        }

        public Builder b(String obfuscatedAccountId) {
            accountId = obfuscatedAccountId;
            return this;
        }

        public Builder c(String obfuscatedProfileId) {
            profileId = obfuscatedProfileId;
            return this;
        }

        /**
         * Builds with whatever was set, a null list included; Play Billing's builder throws when
         * no product details were given.
         */
        public BillingFlowParams a() {
            return new BillingFlowParams(this);
        }
    }

    public static class ProductDetailsParams {
        public final ProductDetails productDetails;
        public final String offerToken;

        ProductDetailsParams(Builder builder) {
            productDetails = builder.details;
            offerToken = builder.token;
        }

        public static Builder a() {
            return new Builder();
        }

        public static class Builder {
            private ProductDetails details;
            private String token;

            public Builder c(ProductDetails productDetails) {
                details = productDetails;
                return this;
            }

            public Builder b(String offerToken) {
                token = offerToken;
                return this;
            }

            /**
             * No check here; Play Billing's builder throws when no ProductDetails was set.
             */
            public ProductDetailsParams a() {
                return new ProductDetailsParams(this);
            }
        }
    }
}
