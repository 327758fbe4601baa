// Stand-in for Play Billing's PurchasesUpdatedListener (obfuscated l1.m_2): hears how each
// billing flow ends.
package l1;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

public interface m_2 {
    void f(BillingResult billingResult, List<Purchase> purchases);
}
