/*
 * Wraps an EventTracker and forwards enabling, listener registration and event logging to it
 * unchanged. The bridge keeps no state of its own beyond the tracker it was given.
 */
package analytics;

import android.os.Bundle;

import callback.EventCallback;
import tracker.EventTracker;

public class EventBridge {

    public interface EventListener extends EventCallback {
    }

    public final EventTracker delegate;

    public EventBridge(EventTracker delegate) {
        this.delegate = delegate;
    }

    public final void setEnabled(boolean enabled) {
        this.delegate.setEnabled(enabled);
    }

    public void setListener(EventListener listener) {
        this.delegate.addListener(listener);
    }

    public void logEvent(String eventName, String pageName, Bundle parameters) {
        this.delegate.logEvent(eventName, pageName, parameters);
    }

}
