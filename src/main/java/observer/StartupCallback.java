/*
 * Receives startup events as timestamped string values wrapped in Callback.
 */
package observer;

public interface StartupCallback {
    void onEvent(Callback<String> callback);
}
