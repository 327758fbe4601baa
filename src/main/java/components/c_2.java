package components;

import android.os.Trace;

/**
 * Trace sections around component creation: b(name) begins one, a() ends the innermost.
 */
public final class c_2 {
    public static void b(String name) {
        Trace.beginSection(name);
    }

    public static void a() {
        Trace.endSection();
    }
}
