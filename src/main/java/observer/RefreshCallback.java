/*
 * Pair of callbacks for an attach and a detach event.
 */
package observer;

public interface RefreshCallback {
    void onAttach();

    void onDetach();
}
