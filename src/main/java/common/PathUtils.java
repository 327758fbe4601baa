package common;

import android.app.ActivityThread;
import android.app.Application;

import java.io.File;

/**
 * Paths under the running application's own data directory.
 */
public class PathUtils {

    /**
     * The app's directory of that name ("files" is the files dir), created when missing, with a
     * trailing separator.
     */
    public static String getDirPath(String name) {
        Application application = ActivityThread.currentApplication();
        // The name is resolved next to the files dir: "files" gives the files dir itself, and
        // "cache" gives its sibling cache dir.
        File dir = new File(application.getFilesDir().getParentFile(), name);
        // The result is not checked, so the returned path may not exist.
        dir.mkdirs();
        return dir.getPath() + File.separator;
    }
}
