/*
 * Declares nullable session settings and a refresh that takes a Continuation; the nested defaults
 * class gives a refresh that returns Unit at once.
 */
package sessions;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.time.Duration;

public interface SessionConfigSource {

    public final class SessionConfigSourceDefaults {
        public static Object refresh(final SessionConfigSource sessionConfigSource, Continuation<? super Unit> continuation) {
            return Unit.INSTANCE;
        }
    }

    Boolean getSessionEnabled();

    Duration getSessionRestartTimeout();

    Object refresh(Continuation<? super Unit> continuation);

    Double getSessionSamplingRate();
}
