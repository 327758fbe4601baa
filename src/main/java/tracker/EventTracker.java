package tracker;

import android.os.Bundle;

import callback.EventCallback;

/**
 * The event tracker that analytics.EventBridge forwards to; EventBridge's caller hands it in.
 */
public interface EventTracker {
    void setEnabled(boolean enabled);

    /**
     * EventBridgeTest expects each setListener call to reach here, in call order.
     */
    void addListener(EventCallback listener);

    void logEvent(String eventName, String pageName, Bundle parameters);
}
