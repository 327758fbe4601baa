// Stand-in for Play Billing's QueryPurchasesParams (obfuscated l1.o_2): the product type ("inapp" or
// "subs") to query.
package l1;

public class o_2 {
    public final String productType;

    o_2(String productType) {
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
        public o_2 a() {
            return new o_2(type);
        }
    }
}
