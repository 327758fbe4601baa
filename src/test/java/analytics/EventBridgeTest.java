/*
 * Checks that EventBridge passes each call straight through to the supplied tracker, in call order
 * and with the same objects. Robolectric is needed because Bundle is an Android class.
 */
package analytics;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import callback.EventCallback;
import tracker.EventTracker;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventBridgeTest {

    @Test
    public void forwardsEverythingToTheTracker() {
        // Records every tracker call in order; logEvent is flattened to name@page=n so its
        // arguments can be compared as one string.
        List<Object> calls = new ArrayList<>();
        EventBridge bridge = new EventBridge(new EventTracker() {
            public void setEnabled(boolean enabled) { calls.add(enabled); }
            public void addListener(EventCallback listener) { calls.add(listener); }
            public void logEvent(String eventName, String pageName, Bundle parameters) {
                calls.add(eventName + "@" + pageName + "=" + parameters.getInt("n"));
            }
        });
        EventBridge.EventListener first = new EventBridge.EventListener() {};
        EventBridge.EventListener second = new EventBridge.EventListener() {};
        Bundle params = new Bundle();
        params.putInt("n", 3);

        bridge.setEnabled(false);
        bridge.setListener(first);
        bridge.setListener(second);
        bridge.logEvent("open", "home", params);
        // Both listeners appear, so a second setListener adds to the first rather than replacing
        // it.
        assertEquals(List.of(false, first, second, "open@home=3"), calls);
    }
}
