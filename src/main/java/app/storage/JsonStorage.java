/*
 * JSON-backed key-value store bound to one watched file. loadJson reads the file into a wrapped
 * JSONObject that serves every getter and setter. Each put sets the modified flag, and queueIdle
 * saves only when that flag is set. Each save raises the PREFS_VERSION counter stored in the same
 * JSON, and subclasses compare that counter when merging another copy of the data.
 */
package app.storage;

import android.os.MessageQueue;

import app.file.WatchedFile;
import gid.JsonUtil;
import gid.Log2;
import lifecycle.StoreLifecycle;
import lifecycle.StoreRegistry;

import java.io.IOException;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonStorage implements KeyValueStore, StoreLifecycle, MessageQueue.IdleHandler {
    public WatchedFile file;
    public JsonUtil.JsonWrapper editor;
    /**
     * Set by puts and by overlays, and cleared only after a successful write.
     */
    public boolean modified = false;

    public JsonStorage(WatchedFile file) {
        this.file = file;
    }

    @Override
    public KeyValueStore putString(String key, String value) {
        editor.put(key, value);
        modified = true;
        return this;
    }

    @Override
    public KeyValueStore putBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        modified = true;
        return this;
    }

    @Override
    public KeyValueStore putInt(String key, int value) {
        editor.putInt(key, value);
        modified = true;
        return this;
    }

    @Override
    public KeyValueStore putLong(String key, long value) {
        editor.putLong(key, value);
        modified = true;
        return this;
    }

    @Override
    public boolean isReady() {
        // True once loadJson has run, because loadJson always assigns a wrapper, even on failure.
        return editor != null;
    }

    @Override
    public void start() {
        loadJson();
        StoreRegistry.register(this);
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        return editor.getBoolean(key, defValue);
    }

    @Override
    public int getInt(String key, int defValue) {
        return editor.getInt(key, defValue);
    }

    @Override
    public long getLong(String key, long defValue) {
        return editor.getLong(key, defValue);
    }

    @Override
    public String getString(String key, String defValue) {
        return editor.getString(key, defValue);
    }

    public long getVersion() {
        // Returns 0 for a file that has never been saved, so any saved copy, at version 1 or
        // higher, counts as newer.
        return editor.getLong("PREFS_VERSION", 0L);
    }

    public void loadJson() {
        JSONObject value = null;
        try {
            value = new JSONObject(file.readText());
            Log2.logInfo("JsonStorage", "Successful load json:" + file.getPath());
        } catch (IOException e) {
            Log2.logError("JsonStorage", "Failed read json file:" + file.getPath());
        } catch (JSONException e) {
            Log2.logError("JsonStorage", "Failed init json:" + file.getPath());
        } finally {
            // A read error or a parse error both leave the value null, so the store falls back to
            // an empty object and every getter returns its default.
            if (value == null) {
                value = new JSONObject();
            }
        }
        editor = JsonUtil.wrap(value);
    }

    // Copies the source values into the current json, skipping blank strings and excluded keys;
    // with secureKey set only secure keys and the version are taken.
    public void overlayJsonValues(JSONObject source, boolean includeVersion, boolean secureKey, Set<String> excluded) {
        Iterator<String> keys = source.keys();
        // Writes go into the live JSON object, so merged values are visible to getters at once and
        // are persisted on the next save.
        JSONObject json = editor.get();
        int errorCount = 0;
        while (keys.hasNext()) {
            String key = keys.next();
            if (!includeVersion && "PREFS_VERSION".equals(key)) {
                continue;
            }
            try {
                Object value = source.get(key);
                if ((value instanceof String && ((String) value).trim().length() == 0) ||
                        (excluded != null && excluded.contains(key)) ||
                        secureKey && !StorageKey.isSecureKey(key) && !"PREFS_VERSION".equals(key)) {
                    continue;
                }
                json.put(key, value);
                modified = true;
            } catch (JSONException e) {
                errorCount++;
                Log2.logWarn("JsonStorage", "Failed put json on overlayJsonValue:" + key);
            }
        }
        Log2.logInfo("JsonStorage", "OverlayJsonValue end! errorCount:" + errorCount);
    }

    public void saveJson() {
        // The version is raised before serializing, so the written file carries the new number. If
        // the write fails, modified stays true, and the next idle save raises the number again.
        editor.putLong("PREFS_VERSION", getVersion() + 1);
        String value = editor.get().toString();
        Log2.logInfo("JsonStorage", "value length ->" + value.length());
        try {
            file.writeText(value);
            modified = false;
            Log2.logDebug("JsonStorage", "Successful save json:" + file.getPath());
        } catch (IOException e) {
            Log2.logError("JsonStorage", "Failed save json:" + file.getPath());
        }
    }

    @Override
    public boolean queueIdle() {
        // Returning true in both cases keeps the idle handler registered, so it is called again at
        // later idle points.
        if (!modified) {
            return true;
        }
        saveJson();
        return true;
    }
}
