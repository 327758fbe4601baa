package util;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts work to the main looper, so callbacks reach listeners on the main thread after the
 * current call has returned.
 */
public final class AsyncRunner {

    /**
     * Bound to the main looper when the class loads, so run() can be called from any thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private AsyncRunner() {
    }

    public static void run(Runnable runnable) {
        // post never runs the task inline, even when called on the main thread.
        MAIN.post(runnable);
    }
}
