package sessions;

import wd.p_2;
import zd.d_2;

public interface SessionConfigSource {

    public final class SessionConfigSourceDefaults {
        /**
         * The default refresh does nothing and returns the unit value at once.
         */
        public static Object refresh(final SessionConfigSource sessionConfigSource, d_2<? super p_2> continuation) {
            p_2 unit = p_2.a;
            return unit;
        }
    }

    /**
     * The getters shown in the implementations return null when the source holds no value.
     */
    Boolean getSessionEnabled();

    re.a_2 getSessionRestartTimeout();

    Object refresh(d_2<? super p_2> continuation);

    Double getSessionSamplingRate();
}
