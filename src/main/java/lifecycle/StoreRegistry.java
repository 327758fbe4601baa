package lifecycle;

import android.os.Looper;
import android.os.MessageQueue;

/**
 * Stores save when the main looper goes idle: register hands the store to the main queue.
 */
public final class StoreRegistry {

    public static void register(MessageQueue.IdleHandler store) {
        Looper.getMainLooper().getQueue().addIdleHandler(store);
    }
}
