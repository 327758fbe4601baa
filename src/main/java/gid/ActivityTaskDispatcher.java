/*
 * Turns activity lifecycle events into asynchronous deliveries. dispatch wraps an id and an action
 * code in a DispatchTask and runs it through TaskExecutor. The task's run picks the matching
 * dispatchX method by code, and that method forwards a Callback wrapping the id to the
 * GidManager's observers. The static runX helpers only call the instance method on the dispatcher
 * they are given.
 */
package gid;

import executor.TaskExecutor;
import observer.Callback;
import model.ActivityId;

public final class ActivityTaskDispatcher {

    public void dispatch(ActivityId id, int state) {
        // The inner task captures this dispatcher as its enclosing instance, which run later uses
        // as ActivityTaskDispatcher.this.
        DispatchTask task = new DispatchTask(id, state);
        TaskExecutor.getInstance().execute(task);
    }

    public static void runCreate(ActivityTaskDispatcher dispatcher, Callback<ActivityId> callback) {
        dispatcher.dispatchCreate(callback);
    }

    public static void runStart(ActivityTaskDispatcher dispatcher, Callback<ActivityId> callback) {
        dispatcher.dispatchStart(callback);
    }

    public static void runStop(ActivityTaskDispatcher dispatcher, Callback<ActivityId> callback) {
        dispatcher.dispatchStop(callback);
    }

    public static void runDestroy(ActivityTaskDispatcher dispatcher, Callback<ActivityId> callback) {
        dispatcher.dispatchDestroy(callback);
    }

    /**
     * Create sends a create insert to the provider, like start, stop and destroy.
     */
    public final void dispatchCreate(Callback<ActivityId> callback) {
        GidManager.getInstance().getObservers().onCreate(callback);
    }

    public final void dispatchDestroy(Callback<ActivityId> callback) {
        GidManager.getInstance().getObservers().onDestroy(callback);
    }

    public final void dispatchStart(Callback<ActivityId> callback) {
        GidManager.getInstance().getObservers().onStart(callback);
    }

    public final void dispatchStop(Callback<ActivityId> callback) {
        GidManager.getInstance().getObservers().onStop(callback);
    }

    public class DispatchTask implements Runnable {
        public Callback<ActivityId> target;

        // 1 = create, 2 = start, 3 = stop, 4 = destroy
        public int action;

        public DispatchTask(ActivityId id, int action) {
            // Each task wraps the id in its own new Callback, so every event delivers a separate
            // Callback object, even for the same activity.
            this.target = new Callback<>(id);
            this.action = action;
        }

        @Override
        public void run() {
            // The codes follow ActivityLifecycleTracker's mapping; any other value only logs a
            // warning and delivers nothing, e.g. action 5 reaches the else branch.
            if (action == 1) {
                ActivityTaskDispatcher.runCreate(ActivityTaskDispatcher.this, target);
            } else if (action == 2) {
                ActivityTaskDispatcher.runStart(ActivityTaskDispatcher.this, target);
            } else if (action == 3) {
                ActivityTaskDispatcher.runStop(ActivityTaskDispatcher.this, target);
            } else if (action == 4) {
                ActivityTaskDispatcher.runDestroy(ActivityTaskDispatcher.this, target);
            } else {
                Log2.logWarn("ActivityAsyncDispatcher", "What are you want todo?");
            }
        }
    }
}
