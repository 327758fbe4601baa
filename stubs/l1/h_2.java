// Stand-in for Play Billing's ConsumeParams (obfuscated l1.h_2): the token of the purchase to
// consume.
package l1;

public class h_2 {
    public final String purchaseToken;

    h_2(String purchaseToken) {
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
        public h_2 a() {
            return new h_2(token);
        }
    }
}
