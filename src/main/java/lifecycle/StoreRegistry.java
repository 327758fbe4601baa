package lifecycle;

import android.os.MessageQueue;

import executor.TaskExecutor;

/**
 * Stores save when the main looper goes idle: register hands the store to the main queue.
 */
public final class StoreRegistry {

    /**
     * The handler runs on the main thread, and returning true keeps it registered.
     */
    public static void register(MessageQueue.IdleHandler store) {
        TaskExecutor.addIdleHandler(store);
    }
}
