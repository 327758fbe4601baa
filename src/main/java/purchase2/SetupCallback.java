/*
 * run follows a setup with code 0 or an already finished setup; onSetupFinished receives any other
 * setup result.
 */
package purchase2;

import com.android.billingclient.api.BillingResult;

public interface SetupCallback extends Runnable {
    void onSetupFinished(BillingResult billingResult);
}
