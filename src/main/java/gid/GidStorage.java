/*
 * Resolves storage paths: the app's shared_prefs file for a given name, and a gid folder under
 * external storage. That folder is dot-prefixed, and so hidden, unless visible is true. The app
 * data directory is cached in a static field on first use. External paths are null when storage is
 * not mounted or the lookup throws.
 */
package gid;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public final class GidStorage {

    public static final String folderName = "gid";
    public static boolean visible;

    public static class StoragePaths {

        public static String dataDir;

        public static File getPrefsFile(Context context, String name) {
            // Builds <dataDir>/shared_prefs/<name>; the file need not exist.
            String path = getDataDir(context) + File.separator + "shared_prefs";
            return new File(path, name);
        }

        public static String getGidDirPath() {
            String path = getExternalRoot();
            if (path == null || path.length() == 0) {
                return null;
            }
            // E.g. root /storage/emulated/0 with visible false gives /storage/emulated/0/.gid.
            return path + File.separator + (visible ? folderName : ("." + folderName));
        }

        public static String getDataDir(Context context) {
            // The first context's dataDir is reused for all later calls.
            if (dataDir == null) {
                dataDir = context.getApplicationInfo().dataDir;
            }
            return dataDir;
        }

        public static boolean isExternalStorageMounted() {
            boolean result = false;
            try {
                // Any exception counts as not mounted.
                result = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return result;
        }

        public static String getExternalRoot() {
            String root = null;
            try {
                if (isExternalStorageMounted()) {
                    root = Environment.getExternalStorageDirectory().getAbsolutePath();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return root;
        }
    }
}
