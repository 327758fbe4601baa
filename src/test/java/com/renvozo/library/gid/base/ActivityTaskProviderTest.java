/*
 * Drives ActivityTaskProvider through insert calls whose URI names an action (create, start, stop,
 * destroy) and carries a key "7:type". It checks the sizes the provider reports back, the keys it
 * notifies to observers of the "notify" URI, and a stop that is deferred while the app is visible.
 * Its counter and state live in static fields, so each test clears them before and after; the
 * second test also blocks TaskScheduler so only the provider itself can run the deferred stop.
 */
package com.renvozo.library.gid.base;

import android.content.ContentValues;
import android.database.ContentObserver;
import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import gid.ProviderUris;
import scheduler.TaskScheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

/** The provider's counter and state machine, and its deferred stop. */
@RunWith(RobolectricTestRunner.class)
public class ActivityTaskProviderTest {
    ActivityTaskProvider provider;
    /**
     * Copy-on-write, so observer callbacks can add to it from another thread while the test reads
     * it.
     */
    final List<String> actions = new CopyOnWriteArrayList<>();

    /** The counter and state are static: start and leave them as a fresh process has them. */
    @After
    public void reset() {
        ActivityTaskProvider.appState = 0;
        ActivityTaskProvider.stateCalculator.counts.clear();
        ActivityTaskProvider.stateManager.state = 0;
        ActivityTaskProvider.stateManager.count.set(0);
    }

    @Before
    public void setUp() {
        reset();
        provider = Robolectric.setupContentProvider(ActivityTaskProvider.class);
        // Records the key query parameter of every notification sent to the notify URI.
        RuntimeEnvironment.getApplication().getContentResolver().registerContentObserver(uri("notify", 0), false,
                new ContentObserver(null) {
                    @Override
                    public void onChange(boolean selfChange, Uri uri) {
                        actions.add(uri.getQueryParameter("key"));
                    }
                });
    }

    /**
     * The key joins a fixed 7 with the type: type 1 gives "7:1".
     */
    Uri uri(String action, int type) {
        return Uri.parse(ProviderUris.buildUri(RuntimeEnvironment.getApplication(), action))
                .buildUpon().appendQueryParameter("key", "7:" + type).build();
    }

    Uri insert(String action, int type) {
        return provider.insert(uri(action, type), new ContentValues());
    }

    @Test
    public void twoActivitiesGiveOneAppearForegroundBackDisappear() {
        // The first create reports the count of tracked activities going from 0 to 1.
        Uri result = insert("create", 1);
        assertEquals("0", result.getQueryParameter("prevSize"));
        assertEquals("1", result.getQueryParameter("nowSize"));
        insert("start", 1);
        insert("create", 2);
        insert("start", 2);
        insert("stop", 1);
        insert("stop", 2);
        insert("destroy", 1);
        insert("destroy", 2);
        // Two activities through a full lifecycle give four notifications, one per app-level
        // change rather than one per activity event.
        assertEquals(Arrays.asList("101", "102", "103", "104"), actions);

        // An action name the provider does not know throws instead of being ignored.
        assertThrows(UnsupportedOperationException.class, () -> insert("crash", 1));
        // A type after the colon that is not a number fails when parsed; null ContentValues are
        // accepted up to that point.
        assertThrows(NumberFormatException.class,
                () -> provider.insert(Uri.parse(ProviderUris.buildUri(RuntimeEnvironment.getApplication(), "start") + "?key=7:x"), null));
    }

    @Test
    public void stopWhileVisibleIsDeferredAndRunsBeforeNextStart() throws Exception {
        // Held closed until the finally block, so the task submitted below keeps the scheduler
        // busy.
        CountDownLatch release = new CountDownLatch(1);
        // Keeps the scheduler busy so only the provider itself can run the deferred stop.
        TaskScheduler.getInstance().submit(() -> {
            try {
                release.await();
            } catch (InterruptedException ignored) {
            }
        });
        try {
            insert("create", 1);
            // A stop while the activity is visible only defers work: no notification beyond the
            // appear key, and the count is 0.
            insert("stop", 1);
            assertEquals(Arrays.asList("101"), actions);
            assertEquals(0, ActivityTaskProvider.stateManager.getCount());
            // Kept so the test can run the first deferred stop after a second stop has replaced
            // it.
            Runnable first = provider.pendingDelayRunnable;
            insert("stop", 1);
            // Only the newest deferred stop may act.
            first.run();
            assertEquals(0, ActivityTaskProvider.stateManager.getCount());

            // The pending stop runs ahead of the scheduler before the start is counted, so no stop
            // lands after the start.
            insert("start", 1);
            // The start cleared the pending deferred stop after running it.
            assertNull(provider.pendingDelayRunnable);
            assertEquals(0, ActivityTaskProvider.stateManager.getCount());
            assertEquals(Arrays.asList("101"), actions);
        } finally {
            // Releases the blocked scheduler task even if an assertion failed, so later tests get
            // a free scheduler.
            release.countDown();
        }
    }
}
