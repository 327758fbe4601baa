/*
 * Coordinates purchase work on top of a BillingClient. At construction it registers a one-shot
 * listener that, once the client reports setup finished, has the PurchaseVerifier query and verify
 * purchases. Purchases and consumes go to a lazily created PurchaseManager, and restores go to a
 * lazily created PurchaseRestorer. Subclasses can override the create methods to supply their own
 * helpers.
 */
package purchase2;

import android.app.Activity;

import app.billing2.PurchaseManager;
import app.billing2.PurchaseRestorer;
import app.billing2.PurchaseVerifier;
import app.billing3.CodeListener;
import app.billing3.EmptyPurchaseListener;
import app.billing3.OrderListener;
import app.billing3.ListPurchaseListener;

import billing.PurchaseRequest;

import purchase3.PurchaseRecord;

public class BillingManager {
    public final BillingClient billingService;
    public volatile PurchaseRestorer consumeManager;
    public volatile PurchaseManager purchaseManager;
    public PurchaseVerifier setupHandler;

    public BillingManager(final BillingClient billingClient) {
        // Built before the listener is registered, so notifyReady finds a verifier when setup
        // completes.
        this.setupHandler = createSetupHandler(billingClient);
        this.billingService = billingClient;
        // one-shot listener: unregisters itself once the client setup has finished
        billingClient.addListener(new EmptyPurchaseListener() {
            @Override
            public void onFinished() {
                // Removing itself first makes the listener fire once. BillingListeners iterates a
                // copy, so removal during the callback is allowed.
                billingClient.removeListener(this);
                BillingManager.this.notifyReady();
            }
        });
    }

    public void notifyReady() {
        this.setupHandler.queryAndVerify();
    }

    public void addQueryListener(ListPurchaseListener listPurchaseListener) {
        getConsumeManager().restorePurchases(listPurchaseListener);
    }

    public PurchaseManager createPurchaseManager(BillingClient billingClient) {
        return new PurchaseManager(billingClient);
    }

    public PurchaseRestorer createConsumeManager(BillingClient billingClient) {
        return new PurchaseRestorer(billingClient);
    }

    public PurchaseVerifier createSetupHandler(BillingClient billingClient) {
        return new PurchaseVerifier(billingClient);
    }

    public void consume(PurchaseRecord purchaseRecord, CodeListener codeListener) {
        getPurchaseManager().consumePurchase(purchaseRecord, codeListener);
    }

    public final PurchaseManager getPurchaseManager() {
        if (this.purchaseManager == null) {
            // Locks on the class object, so creation is serialized across all BillingManager
            // instances. The volatile field lets the unlocked first check see a fully built
            // manager.
            synchronized (PurchaseManager.class) {
                if (this.purchaseManager == null) {
                    this.purchaseManager = createPurchaseManager(this.billingService);
                }
            }
        }
        return this.purchaseManager;
    }

    public void launchFlow(Activity activity, PurchaseRequest purchaseRequest, OrderListener orderListener) {
        if (purchaseRequest.productDetails == null) {
            orderListener.onCodeChanged(5);
        } else if ("subs".equals(purchaseRequest.productDetails.getProductType()) && purchaseRequest.offerDetails == null) {
            orderListener.onCodeChanged(107);
        } else {
            getPurchaseManager().startPurchase(activity, purchaseRequest, orderListener);
        }
    }

    public final PurchaseRestorer getConsumeManager() {
        if (this.consumeManager == null) {
            // Same double-checked creation as getPurchaseManager, locked on
            // PurchaseRestorer.class.
            synchronized (PurchaseRestorer.class) {
                if (this.consumeManager == null) {
                    this.consumeManager = createConsumeManager(this.billingService);
                }
            }
        }
        return this.consumeManager;
    }
}
