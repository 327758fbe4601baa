package gid2;

import android.content.Context;
import android.content.SharedPreferences;

import app.storage.AppStorage;
import app.storage.StorageKey;
import gid.GidManager;
import gid.GidStorage;

/**
 * The GID of SDK versions before 3, kept as JSON under "GID" in the shared preferences named after
 * the app key.
 */
public class GidStore {

    /**
     * Returns the old GID once: null when it was migrated before, when no old preferences exist or
     * when they hold no GID.
     */
    public static GidInfo loadOldInfo(Context context, String appKey) {
        AppStorage store = GidManager.getInstance().getStore();
        // The flag is set before the old file is read, so a missing or failing read is never tried
        // a second time.
        if (store.getValue(StorageKey.migratedBefore3)) {
            return null;
        }
        store.putValue(StorageKey.migratedBefore3, true);
        // Checked through the file so that looking does not create the preferences.
        if (!GidStorage.StoragePaths.getPrefsFile(context, appKey + ".xml").exists()) {
            return null;
        }
        SharedPreferences prefs = context.getSharedPreferences(appKey, Context.MODE_PRIVATE);
        GidInfo info = GidInfo.fromJson(prefs.getString(StorageKey.gid.key, null));
        // Preferences that parse without a gid count as having no old GID.
        return info.getId() == null ? null : info;
    }
}
