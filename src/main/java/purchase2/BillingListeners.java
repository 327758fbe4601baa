/*
 * Holds the purchase query listeners and fans billing events out to them: setup finished with a
 * response code, purchases updated, and client setup finished. Registration and the pending flag
 * are guarded by the object's lock. Each notify method copies the listener list under that lock
 * and then calls the listeners outside it, last registered first. GoogleBillingClient calls the
 * notify methods when billing results arrive.
 */
package purchase2;

import app.billing3.PurchaseQueryListener;

import gid.Log2;

import purchase3.PurchaseRecord;

import java.util.List;
import java.util.Vector;

public class BillingListeners {
    public static final String TAG = "b";
    /**
     * The order in which listeners are added sets the notification order, which runs in reverse.
     */
    public Vector<PurchaseQueryListener> listeners;
    /**
     * Set and cleared inside the same locked block of each notify method, so outside those blocks
     * it reads false.
     */
    public boolean pendingNotification;

    public BillingListeners() {
        this.pendingNotification = false;
        this.listeners = new Vector<>();
    }

    /**
     * Removes the first equal entry; an absent listener is a no-op.
     */
    public synchronized void removeListener(PurchaseQueryListener purchaseQueryListener) {
        this.listeners.removeElement(purchaseQueryListener);
    }

    /**
     * Null throws NullPointerException, and a listener that is already registered is not added
     * twice.
     */
    public synchronized void addListener(PurchaseQueryListener purchaseQueryListener) {
        if (purchaseQueryListener != null) {
            if (!this.listeners.contains(purchaseQueryListener)) {
                this.listeners.addElement(purchaseQueryListener);
            }
        } else {
            throw new NullPointerException();
        }
    }

    public synchronized void clearPendingNotification() {
        this.pendingNotification = false;
    }

    public synchronized boolean isPendingNotification() {
        return this.pendingNotification;
    }

    public void notifySetupFinished(int responseCode) {
        Log2.info(TAG, "notifyBillingSetupFinished billingResponseCode= " + responseCode);
        // The flag is set and checked under one lock, so a concurrent notify cannot clear it in
        // between and each call delivers.
        Object[] snapshot = null;
        synchronized (this) {
            setPendingNotification();
            if (isPendingNotification()) {
                // The copy lets a listener remove itself during its callback, as BillingManager's
                // setup listener does, without disturbing the loop. Callbacks run after the lock
                // is released.
                snapshot = this.listeners.toArray();
                clearPendingNotification();
            }
        }
        if (snapshot == null) {
            return;
        }
        // listeners are notified in reverse order of registration
        for (int i = snapshot.length - 1; i >= 0; i--) {
            ((PurchaseQueryListener) snapshot[i]).onFailed(responseCode);
        }
    }

    /**
     * The same list is handed to every listener: code 0 with purchases [A, B] gives each listener
     * onResult(0, [A, B]).
     */
    public void notifyPurchasesUpdated(int responseCode, List<PurchaseRecord> purchases) {
        Log2.info(TAG, "notifyPurchasesUpdated");
        Object[] snapshot = null;
        synchronized (this) {
            setPendingNotification();
            if (isPendingNotification()) {
                snapshot = this.listeners.toArray();
                clearPendingNotification();
            }
        }
        if (snapshot == null) {
            return;
        }
        // Same reverse order as above. purchases is null when the code is non-zero.
        for (int i = snapshot.length - 1; i >= 0; i--) {
            ((PurchaseQueryListener) snapshot[i]).onResult(responseCode, purchases);
        }
    }

    public void notifyClientSetupFinished() {
        Log2.info(TAG, "notifyOnBillingClientSetupFinished");
        Object[] snapshot = null;
        synchronized (this) {
            setPendingNotification();
            if (isPendingNotification()) {
                snapshot = this.listeners.toArray();
                clearPendingNotification();
            }
        }
        if (snapshot == null) {
            return;
        }
        // This signal is what BillingManager's one-shot listener waits for before it verifies
        // purchases.
        for (int i = snapshot.length - 1; i >= 0; i--) {
            ((PurchaseQueryListener) snapshot[i]).onFinished();
        }
    }

    public synchronized void setPendingNotification() {
        this.pendingNotification = true;
    }
}
