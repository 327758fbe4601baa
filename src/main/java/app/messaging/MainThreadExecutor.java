package app.messaging;

import android.os.Handler;
import android.os.Looper;

import util.HandlerFactory;

public class MainThreadExecutor implements MessageDispatcher.TaskRunner {

    /**
     * Async handler on the main looper, so posted tasks are not held back by sync barriers.
     */
    public final Handler handler = HandlerFactory.createAsync(Looper.getMainLooper());

    @Override
    public void execute(Runnable command) {
        handler.post(command);
    }
}
