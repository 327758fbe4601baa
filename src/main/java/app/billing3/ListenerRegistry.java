/*
 * Contract for attaching and detaching query listeners.
 */
package app.billing3;

public interface ListenerRegistry {
    void addListener(PurchaseQueryListener listener);

    void removeListener(PurchaseQueryListener listener);
}
