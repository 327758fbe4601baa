/*
 * Keeps a foreground state code and an atomic count of started activities. Start and stop change
 * the state only on count edges, and the foreground methods set it from a LifecycleState's
 * previous and current pair; each method returns the resulting state.
 */
package gid;

import java.util.concurrent.atomic.AtomicInteger;

public class ActivityStateTracker {

    public int state = 0;
    public AtomicInteger count = new AtomicInteger(0);

    public int getCount() {
        return count.get();
    }

    public int onForegroundEntered(LifecycleState state) {
        if (state.previous == 0 && state.current == 1) {
            this.state = 1;
        }
        return this.state;
    }

    public int onForegroundLeft(LifecycleState state) {
        if (state.current == 0 && state.previous == 1) {
            this.state = 0;
        }
        return this.state;
    }

    public int onActivityStopped(LifecycleState state) {
        int c = count.decrementAndGet();
        if (c == 0) {
            this.state = 1;
        }
        return this.state;
    }

    public int onActivityStarted(LifecycleState state) {
        // Only a start that takes the count from 0 to 1 sets state 2; e.g. two starts give counts
        // 1 then 2, setting the state once.
        int c = count.incrementAndGet();
        if (c == 1) {
            this.state = 2;
        }
        return this.state;
    }
}
