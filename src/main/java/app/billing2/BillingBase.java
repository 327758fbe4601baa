/*
 * Base class that gives billing helpers one shared BillingClient in billing.
 */
package app.billing2;

import purchase2.BillingClient;

public abstract class BillingBase {

    public BillingClient billing;

    public BillingBase(BillingClient billing) {
        this.billing = billing;
    }
}
