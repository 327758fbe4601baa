/*
 * Lazily created singleton that owns one HandlerThread, started in the constructor and never quit.
 * All tasks run on that thread one at a time, in order of their due time.
 */
package scheduler;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Runs tasks, at once or after a delay, on one background looper thread; a pending task can be
 * cancelled.
 */
public final class TaskScheduler {

    /**
     * volatile lets the double-checked getInstance publish a fully built scheduler to other
     * threads.
     */
    private static volatile TaskScheduler instance;

    private final Handler handler;

    private TaskScheduler() {
        HandlerThread thread = new HandlerThread("task-scheduler");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static TaskScheduler getInstance() {
        if (instance == null) {
            synchronized (TaskScheduler.class) {
                if (instance == null) {
                    instance = new TaskScheduler();
                }
            }
        }
        return instance;
    }

    public void submit(Runnable runnable) {
        handler.post(runnable);
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    /**
     * Removes only pending posts of this same Runnable instance. A task that is already running is
     * not stopped.
     */
    public void cancel(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }
}
