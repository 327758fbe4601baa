/*
 * Typed key-value access over a store that depends on the process. When gidManager reports the
 * process ready, start builds a MainProcessStorage, which is writable and backed up; otherwise it
 * builds a SubProcessStorage, which is read-only and reloads on file changes. getValue and
 * putValue dispatch on the key's valueClass to the matching primitive getter or setter of that
 * store. Only String, Integer, Long and Boolean keys are accepted; any other class throws
 * IllegalArgumentException.
 */
package app.storage;

import gid.GidManager;
import lifecycle.StoreBase;

public class AppStorage extends StoreBase {
    public GidManager gidManager;
    public KeyValueStore storage;

    public AppStorage(GidManager gidManager) {
        this.gidManager = gidManager;
    }

    @Override
    public boolean isReady() {
        // Ready only after start has assigned a store and that store has loaded its JSON.
        return storage != null && storage.isReady();
    }

    @Override
    public void start() {
        JsonStorage jsonStorage;
        // The same readiness check gates writes in putValue, so the store built here matches
        // whether writes are allowed.
        if (gidManager.isProcessReady()) {
            jsonStorage = new MainProcessStorage(gidManager);
        } else {
            jsonStorage = new SubProcessStorage(gidManager);
        }
        // The store is started before it is published in the field, so isReady never sees a store
        // that has not loaded.
        jsonStorage.start();
        this.storage = jsonStorage;
        super.start();
    }

    public <T> T getValue(StorageKey<T> key) {
        ensureStarted();
        // The key's default is cast to the primitive type and passed down, so the store returns it
        // when the name is absent. For example, lastTimeGetApps yields 0L on a fresh file.
        if (String.class.equals(key.valueClass)) {
            //noinspection unchecked
            return (T) storage.getString(key.key, (String) key.defaultValue);
        } else if (Integer.class.equals(key.valueClass)) {
            //noinspection unchecked
            return (T) Integer.valueOf(storage.getInt(key.key, (int) key.defaultValue));
        } else if (Long.class.equals(key.valueClass)) {
            //noinspection unchecked
            return (T) Long.valueOf(storage.getLong(key.key, (long) key.defaultValue));
        } else if (Boolean.class.equals(key.valueClass)) {
            //noinspection unchecked
            return (T) Boolean.valueOf(storage.getBoolean(key.key, (boolean) key.defaultValue));
        }
        throw new IllegalArgumentException("Illegal ues:" + key.valueClass.getSimpleName());
    }

    // Writes are ignored outside the main process.
    public <T> AppStorage putValue(StorageKey<T> key, T value) {
        // Checked before ensureStarted, so in a sub-process a put returns immediately without
        // touching the store.
        if (!gidManager.isProcessReady()) {
            return this;
        }
        ensureStarted();
        String keyName = key.key;
        boolean secureKey = key.secure;
        if (String.class.equals(key.valueClass)) {
            putStringValue(keyName, (String) value, secureKey);
        } else if (Integer.class.equals(key.valueClass)) {
            putIntegerValue(keyName, (Integer) value, secureKey);
        } else if (Long.class.equals(key.valueClass)) {
            putLongValue(keyName, (Long) value, secureKey);
        } else if (Boolean.class.equals(key.valueClass)) {
            putBooleanValue(keyName, (Boolean) value, secureKey);
        } else {
            throw new IllegalArgumentException("Illegal ues:" + key.valueClass.getSimpleName());
        }
        return this;
    }

    /**
     * Writes go straight to the underlying store, and persisting to disk is left to that store.
     */
    public final void putStringValue(String key, String value, boolean secure) {
        storage.putString(key, value);
    }

    public final void putIntegerValue(String key, Integer value, boolean secure) {
        storage.putInt(key, value);
    }

    public final void putLongValue(String key, Long value, boolean secure) {
        storage.putLong(key, value);
    }

    public final void putBooleanValue(String key, Boolean value, boolean secure) {
        storage.putBoolean(key, value);
    }
}
