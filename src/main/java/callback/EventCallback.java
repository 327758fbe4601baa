package callback;

/**
 * A listener registered on a tracker.EventTracker; the tracker decides what it tells it.
 */
public interface EventCallback {
}
