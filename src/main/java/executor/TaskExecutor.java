package executor;

import android.os.Looper;
import android.os.MessageQueue;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs background work on one worker thread, so tasks keep the order they were handed in.
 */
public final class TaskExecutor {

    private static final TaskExecutor INSTANCE = new TaskExecutor();

    /**
     * The thread is a daemon, so queued tasks never keep the process alive. There is one thread,
     * so tasks run one at a time in submission order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "task-executor");
        thread.setDaemon(true);
        return thread;
    });

    public static TaskExecutor getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    /** Runs the handler whenever the main looper goes idle, until it returns false. */
    public static void addIdleHandler(MessageQueue.IdleHandler handler) {
        // The handler always runs on the main thread, whichever thread registers it.
        Looper.getMainLooper().getQueue().addIdleHandler(handler);
    }
}
