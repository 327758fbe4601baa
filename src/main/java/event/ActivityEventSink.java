package event;

/**
 * Receives an activity's create, start, stop and destroy.
 */
public interface ActivityEventSink<T> {
    /**
     * Every event carries the same key of type T for the activity.
     */
    void onCreate(T id);

    void onStart(T id);

    void onStop(T id);

    void onDestroy(T id);
}
