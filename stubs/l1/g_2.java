// Stand-in for Play Billing's BillingClientStateListener (obfuscated l1.g_2): a() setup finished,
// b() service disconnected.
package l1;

import com.android.billingclient.api.BillingResult;

public interface g_2 {
    void a(BillingResult billingResult);

    void b();
}
