package components;

import android.os.Trace;

/**
 * Trace sections around component creation: begin(name) begins one, end() ends the innermost.
 */
public final class TraceSection {
    public static void begin(String name) {
        Trace.beginSection(name);
    }

    /**
     * Sections are per thread, so this must follow a begin on the same thread.
     */
    public static void end() {
        Trace.endSection();
    }
}
