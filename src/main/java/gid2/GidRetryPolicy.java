/*
 * Maps a retry counter to a wait in milliseconds. state starts at 0, and each increment moves to
 * the next step. States 1 to 4 give 1000, 3000, 10000 and 60000 ms, or 2000 ms at every step when
 * GidManager reports an internal test. reset returns state to 0, and one shared instance is
 * created lazily.
 */
package gid2;

import gid.GidManager;

public class GidRetryPolicy {
    public static GidRetryPolicy instance;

    public final int baseDelay;
    public final int shortDelay;
    public final int maxDelay;
    public final int longDelay;
    public final int pollDelay;
    public final int retryDelay;
    public final int idleDelay;
    public final int probeDelay;

    public int state;

    public GidRetryPolicy() {
        baseDelay = 1000;
        shortDelay = 3000;
        maxDelay = 10000;
        longDelay = 60000;

        probeDelay = 2000;
        retryDelay = 2000;
        pollDelay = 2000;
        idleDelay = 2000;

        state = 0;
    }

    public static GidRetryPolicy getInstance() {
        if (instance == null) {
            // The lock is taken only while the instance is still null; later calls return the
            // stored instance without synchronizing.
            synchronized (GidRetryPolicy.class) {
                if (instance == null) {
                    instance = new GidRetryPolicy();
                }
            }
        }
        return instance;
    }

    public int getState() {
        return state;
    }

    public final int getBaseDelay() {
        return isTestEnv() ? probeDelay : baseDelay;
    }

    public final int getMidDelay() {
        return isTestEnv() ? retryDelay : shortDelay;
    }

    public final int getMaxDelay() {
        return isTestEnv() ? retryDelay : maxDelay;
    }

    public final int getLongDelay() {
        return isTestEnv() ? pollDelay : longDelay;
    }

    /**
     * Outside 1 to 4 the result is 0. For example, after five increments state is 5, isActive is
     * false, and getDelay returns 0.
     */
    public int getDelay() {
        int result = 0;
        switch (state) {
            case 1:
                result = getBaseDelay();
                break;
            case 2:
                result = getMidDelay();
                break;
            case 3:
                result = getMaxDelay();
                break;
            case 4:
                result = getLongDelay();
                break;
        }
        return result;
    }

    public boolean isActive() {
        return (state >= 1 && state <= 4);
    }

    /**
     * False when no GidManager instance exists yet.
     */
    public final boolean isTestEnv() {
        GidManager gid = GidManager.getInstance();
        return (gid == null) ? false : gid.isInternalTest();
    }

    public void reset() {
        state = 0;
    }

    public void increment() {
        ++state;
    }
}
