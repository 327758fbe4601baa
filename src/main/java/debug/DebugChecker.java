package debug;

import android.app.Application;
import android.content.pm.ApplicationInfo;

public final class DebugChecker {

    /**
     * True when the host app is built debuggable.
     */
    public static boolean check(Application app) {
        // A null app counts as not debuggable instead of throwing.
        return app != null && (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
