/*
 * Runs MessageDispatcher tasks by posting each command to a handler bound to the main looper.
 */
package app.messaging;

import android.os.Handler;
import android.os.Looper;

import app.handler.MainHandler;

public class MainThreadExecutor implements MessageDispatcher.TaskRunner {

    public final Handler handler = MainHandler.INSTANCE.createMainHandler(Looper.getMainLooper(), true);

    @Override
    public void execute(Runnable command) {
        // post returns at once; commands run later on the main thread, in the order they were
        // posted.
        handler.post(command);
    }
}
