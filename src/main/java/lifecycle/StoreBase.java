package lifecycle;

/**
 * Base of the stores: ensureStarted loads the store once, under the store's lock, when it is not
 * loaded yet.
 */
public abstract class StoreBase implements StoreLifecycle {
    public volatile boolean started;

    @Override
    public boolean isReady() {
        return started;
    }

    @Override
    public void start() {
        started = true;
    }

    public final void ensureStarted() {
        // The fast path checks the volatile flag. The second check under the lock keeps start from
        // running twice.
        if (isReady()) {
            return;
        }
        synchronized (this) {
            if (!isReady()) {
                start();
            }
        }
    }
}
