/*
 * Contract to count observers, add one, and get a single observer to call.
 */
package observer;

public interface ObserverRegistry<Observer> {
    int size();

    Observer getObserver();

    void register(Observer observer);
}
