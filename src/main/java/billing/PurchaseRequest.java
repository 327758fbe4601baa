package billing;

import com.android.billingclient.api.ProductDetails;

/**
 * What one purchase is started with: the queried product, the chosen subscription offer (null for
 * a one-time product), the profile id passed to the billing flow, and the order id the purchase
 * server gave (set once the order is created).
 */
public class PurchaseRequest {
    /**
     * The fields are public and unchecked, and any of them may be null until set.
     */
    public ProductDetails productDetails;
    public ProductDetails.SubscriptionOfferDetails offerDetails;
    public String profileId;
    public String transactionId;
}
