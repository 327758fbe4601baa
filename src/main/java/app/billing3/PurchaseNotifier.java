/*
 * Fans a purchase list out to the registered update listeners, calling them in reverse order of
 * registration. The pending flag and the listener vector are shared state guarded by this object's
 * monitor. The listener calls run after the lock is released.
 */
package app.billing3;

import gid.Log2;
import purchase3.PurchaseRecord;

import java.util.List;
import java.util.Vector;

public class PurchaseNotifier {

    public static final String TAG = "i";

    public boolean pending = false;
    public Vector<PurchasesUpdateListener> listeners;

    public PurchaseNotifier() {
        listeners = new Vector<>();
    }

    public synchronized void clearPending() {
        this.pending = false;
    }

    public synchronized boolean isPending() {
        return this.pending;
    }

    // Notifies the listeners from the last registered to the first.
    public void notifyPurchasesUpdated(List<PurchaseRecord> purchases) {
        Log2.logInfo(TAG, "notifyPurchasesUpdated");
        // The flag is raised before the lock is taken. If another call clears it in between, the
        // check below returns early, so that call's delivery stands in for this one.
        markPending();
        Object[] snapshot;
        synchronized (this) {
            if (!isPending()) {
                return;
            }
            // The listeners are copied while the lock is held, so a listener added or removed
            // during the callbacks does not change this pass.
            snapshot = listeners.toArray();
            clearPending();
        }
        for (int i = snapshot.length - 1; i >= 0; --i) {
            ((PurchasesUpdateListener) snapshot[i])
                    .onPurchasesUpdated(purchases);
        }
    }

    public synchronized void markPending() {
        this.pending = true;
    }
}
