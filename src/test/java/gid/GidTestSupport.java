package gid;

import android.app.Application;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import options.Storage;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the SDK as a host app does and waits for its init thread. */
public final class GidTestSupport {

    public static GidManager start(Application app, String url, boolean tracking) {
        GidManager gid = new GidManager.Builder(app).setTracking(tracking).setStorage(new Storage("gid-data.json", url)).build();
        // The event hub is made lazily by the init thread; ask for it only once ClientInfo listens.
        Uri notify = Uri.parse(ProviderUris.buildUri(app, "notify"));
        waitFor(() -> !shadowOf(app.getContentResolver()).getContentObservers(notify).isEmpty());
        waitFor(() -> gid.getEventHub().stateListeners.size() >= 2);
        return gid;
    }

    /** Polls for up to 10 s, letting the main looper run in between. */
    public static void waitFor(BooleanSupplier condition) {
        // 500 rounds of 20 ms sleep is 10 s. Idling the looper adds to that, so it is a lower
        // bound.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idleMain();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Check once more after the loop, so a condition met in the last round still passes.
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Lets the main looper run once and go idle, so idle handlers (store saves, log flush) run. */
    public static void idleMain() {
        // The empty post gives the looper a message to run, so it passes through idle even when
        // its queue was empty.
        new Handler(Looper.getMainLooper()).post(() -> { });
        shadowOf(Looper.getMainLooper()).idle();
    }
}
