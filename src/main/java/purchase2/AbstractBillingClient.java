/*
 * Billing base that joins listener bookkeeping, product queries and BillingClient operations, and
 * adds an initialize step.
 */
package purchase2;

import app.billing.ProductQueryService;

public abstract class AbstractBillingClient extends BillingListeners implements ProductQueryService, BillingClient {
    public abstract void initialize();
}
