/*
 * Writable store for the main process that keeps a backup copy of the data file. On start it loads
 * the data file, then merges the backup if the backup's PREFS_VERSION is higher. Each save writes
 * the data file and then copies it over the backup. A null backup file turns off both steps.
 */
package app.storage;

import app.file.WatchedFile;
import gid.GidManager;
import gid.Log2;

import java.io.IOException;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public class MainProcessStorage extends JsonStorage {
    public final WatchedFile backupFile;

    public MainProcessStorage(GidManager gm) {
        super(gm.getDataFile());
        backupFile = gm.getBackupFile();
    }

    @Override
    public void start() {
        // The main file must be loaded first, because getVersion below reads its counter.
        super.start();
        if (backupFile == null) {
            return;
        }
        try {
            String content = backupFile.readText();
            // A backup that lacks PREFS_VERSION makes getLong throw JSONException. The error is
            // logged and the backup is ignored.
            JSONObject backupJson = new JSONObject(content);
            // A newer backup overrides the loaded values, except the GID.
            if (backupJson.getLong("PREFS_VERSION") > getVersion()) {
                HashSet<String> skipKeys = new HashSet<>(1);
                skipKeys.add(StorageKey.gid.key);
                // Example: main version 3, backup version 5. The backup values, including its
                // version, overwrite the loaded values, so getVersion returns 5 and the next save
                // writes version 6.
                overlayJsonValues(backupJson, true, false, skipKeys);
            }
        } catch (IOException e) {
            Log2.logError("MainProcessStorage", "Failed read backup file:" + backupFile.getPath());
        } catch (JSONException e) {
            Log2.logError("MainProcessStorage", "Failed with backup json:" + backupFile.getPath());
        }
    }

    @Override
    public void saveJson() {
        super.saveJson();
        if (backupFile == null) {
            return;
        }
        try {
            // Runs after the main write, so the backup mirrors whatever the data file holds,
            // including the version number just raised.
            backupFile.copyFrom(file);
        } catch (IOException e) {
            Log2.logError("MainProcessStorage", "Failed overlay to backup file:" + backupFile.getPath());
        }
    }
}
