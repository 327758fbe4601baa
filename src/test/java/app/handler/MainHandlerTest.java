/*
 * Checks that the coroutine main dispatcher and MainThreadExecutor both queue their work on the
 * main looper rather than running it inline, and that the queued tasks run there in the order they
 * were posted.
 */
package app.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.messaging.MainThreadExecutor;

import java.util.ArrayList;
import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainHandlerTest {

    @Test
    public void dispatcherAndExecutorRunOnTheMainLooper() {
        List<String> ran = new ArrayList<>();
        HandlerDispatcher main = MainHandler.INSTANCE.getMainHandler();
        // The dispatcher asks for dispatch even when called from the test thread.
        assertTrue(main.isDispatchNeeded(EmptyCoroutineContext.INSTANCE));
        main.dispatch(EmptyCoroutineContext.INSTANCE, () -> ran.add("dispatcher " + (Looper.myLooper() == Looper.getMainLooper())));
        new MainThreadExecutor().execute(() -> ran.add("executor " + (Looper.myLooper() == Looper.getMainLooper())));
        // Neither task ran inside dispatch or execute; both still wait in the main queue.
        assertTrue(ran.isEmpty());
        // Idling the main looper runs the queued tasks in post order, so the dispatcher's entry
        // comes first and each sees the main looper as current.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("dispatcher true", "executor true"), ran);
    }
}
