// Stand-in for Play Billing's QueryProductDetailsParams (com.android.billingclient.api) and
// .Product: the product ids and types a details query asks for.
package com.android.billingclient.api;

import java.util.List;

public class QueryProductDetailsParams {
    public final List<Product> productList;

    QueryProductDetailsParams(List<Product> productList) {
        this.productList = productList;
    }

    public static Builder a() {
        return new Builder();
    }

    public static class Builder {
        private List<Product> list;

        /**
         * Takes any list, even empty or of mixed types; Play Billing's setter refuses both.
         */
        public Builder b(List<Product> productList) {
            list = productList;
            return this;
        }

        public QueryProductDetailsParams a() {
            return new QueryProductDetailsParams(list);
        }
    }

    public static class Product {
        public final String productId;
        public final String productType;

        Product(String productId, String productType) {
            this.productId = productId;
            this.productType = productType;
        }

        public static Builder a() {
            return new Builder();
        }

        public static class Builder {
            private String id;
            private String type;

            public Builder b(String productId) {
                id = productId;
                return this;
            }

            public Builder c(String productType) {
                type = productType;
                return this;
            }

            /**
             * No checks here; Play Billing's build throws when id or type is missing.
             */
            public Product a() {
                return new Product(id, type);
            }
        }
    }
}
