/*
 * Dispatches itself against a registry of its own observer type.
 */
package observer;

public interface Subject<Observer> {
    void dispatch(ObserverRegistry<Observer> observerRegistry);
}
