/*
 * Pairs a value with its creation times, wall-clock millis and elapsed-since-boot millis, either
 * taken now or supplied by the caller.
 */
package observer;

import android.os.SystemClock;

public class Callback<Param> {
    public final long elapsedRealtime;
    public final long timeMillis;
    public final Param value;

    public Callback(Param param) {
        this(param, System.currentTimeMillis(), SystemClock.elapsedRealtime());
    }

    /**
     * Null time arguments throw NullPointerException when they are unboxed into the fields.
     */
    public Callback(Param param, Long timeMillis, Long elapsedRealtime) {
        this.value = param;
        this.timeMillis = timeMillis;
        this.elapsedRealtime = elapsedRealtime;
    }
}
