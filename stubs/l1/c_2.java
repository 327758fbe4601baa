// Stand-in for Play Billing's AcknowledgePurchaseResponseListener (obfuscated l1.c_2).
package l1;

import com.android.billingclient.api.BillingResult;

public interface c_2 {
    void a(BillingResult billingResult);
}
