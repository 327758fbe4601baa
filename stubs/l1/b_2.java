// Stand-in for Play Billing's AcknowledgePurchaseParams (obfuscated l1.b_2): the token of the
// purchase to acknowledge.
package l1;

public class b_2 {
    public final String purchaseToken;

    b_2(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public static Builder b() {
        return new Builder();
    }

    public static class Builder {
        private String token;

        public Builder b(String purchaseToken) {
            token = purchaseToken;
            return this;
        }

        /**
         * Play Billing throws on null token.
         */
        public b_2 a() {
            return new b_2(token);
        }
    }
}
