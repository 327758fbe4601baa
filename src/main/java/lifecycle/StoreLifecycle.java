package lifecycle;

/**
 * Something loaded once before use: isReady tells whether it is loaded, start loads it now.
 */
public interface StoreLifecycle {
    boolean isReady();

    /**
     * start does no guarding of its own. Callers check isReady under the object's lock.
     */
    void start();
}
