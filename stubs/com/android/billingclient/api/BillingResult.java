// Stand-in for Play Billing's BillingResult (com.android.billingclient.api): a response code and
// its debug message.
package com.android.billingclient.api;

public class BillingResult {
    private final int responseCode;
    private final String debugMessage;

    public BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    /** Debug message. */
    public String a() {
        return debugMessage;
    }

    /** Response code: 0 OK, 1 USER_CANCELED, 6 ERROR, 8 ITEM_NOT_OWNED. */
    public int b() {
        return responseCode;
    }
}
