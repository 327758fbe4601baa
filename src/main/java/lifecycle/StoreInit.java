package lifecycle;

/**
 * Body of the init thread: loads the lifecycle when it is not loaded, then runs the follow-up.
 */
public class StoreInit implements Runnable {
    public final StoreLifecycle lifecycle;
    public final Runnable then;

    public StoreInit(StoreLifecycle lifecycle, Runnable then) {
        this.lifecycle = lifecycle;
        this.then = then;
    }

    @Override
    public void run() {
        // Locks the lifecycle object itself, which is the lock ensureStarted uses, so the two
        // never load at the same time.
        synchronized (lifecycle) {
            if (!lifecycle.isReady()) {
                lifecycle.start();
            }
        }
        if (then != null) {
            // The follow-up runs outside the lock, and it runs whether or not start was needed.
            then.run();
        }
    }
}
