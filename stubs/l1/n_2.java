// Stand-in for Play Billing's QueryPurchaseHistoryParams (obfuscated l1.n_2): the product type ("inapp" or
// "subs") to query.
package l1;

public class n_2 {
    public final String productType;

    n_2(String productType) {
        this.productType = productType;
    }

    public static Builder a() {
        return new Builder();
    }

    public static class Builder {
        private String type;

        public Builder b(String productType) {
            type = productType;
            return this;
        }

        /**
         * Play Billing throws on null type.
         */
        public n_2 a() {
            return new n_2(type);
        }
    }
}
