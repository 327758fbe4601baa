package gid;

/**
 * One provider step: the activity counter's size before and after it, and the node's state before
 * and after it.
 */
public class LifecycleState {
    public final int previous;
    public final int current;
    public final int prevState;
    public final int nowState;

    public LifecycleState(int previous, int current, int prevState, int nowState) {
        this.previous = previous;
        this.current = current;
        this.prevState = prevState;
        this.nowState = nowState;
    }

    @Override
    public String toString() {
        // For example, "size 0->1, state 2->3" for a step that raised the counter from 0 to 1.
        return "size " + previous + "->" + current + ", state " + prevState + "->" + nowState;
    }
}
