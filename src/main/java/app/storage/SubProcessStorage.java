/*
 * Read-only view of the shared data file for processes other than the main one. Every put does
 * nothing and never sets modified, so the inherited queueIdle never writes. Instead, the store
 * reloads the whole file whenever the watched file reports a change.
 */
package app.storage;

import app.file.WatchedFile;
import gid.GidManager;
import gid.Log2;

public class SubProcessStorage extends JsonStorage implements WatchedFile.ChangeListener {
    public SubProcessStorage(GidManager gm) {
        super(gm.getDataFile());
        // Watching begins in the constructor, before start's first load, so a change event can
        // replace the JSON at any time after construction.
        file.startWatching(this);
    }

    @Override
    public KeyValueStore putString(String key, String value) {
        return this;
    }

    @Override
    public KeyValueStore putBoolean(String key, boolean value) {
        return this;
    }

    @Override
    public KeyValueStore putInt(String key, int value) {
        return this;
    }

    @Override
    public KeyValueStore putLong(String key, long value) {
        return this;
    }

    @Override
    public void onFileChanged(WatchedFile fd) {
        Log2.logInfo("SubProcessStorage", "Start reload on file changed:" + fd.getPath());
        // A reload replaces the wrapper object entirely, and a read or parse failure at this point
        // resets every value to its default.
        loadJson();
    }
}
