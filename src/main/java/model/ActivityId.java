package model;

/**
 * Identifies an activity by its hash code.
 */
public class ActivityId {
    /**
     * Hash codes can collide, so two activities may share an id.
     */
    public final int hash;

    public ActivityId(int hash) {
        this.hash = hash;
    }
}
