package app.storage;

/**
 * Typed key-value access of a loaded store; puts return the store for chaining.
 */
public interface KeyValueStore {
    KeyValueStore putString(String key, String value);

    KeyValueStore putBoolean(String key, boolean value);

    KeyValueStore putInt(String key, int value);

    KeyValueStore putLong(String key, long value);

    String getString(String key, String defValue);

    boolean getBoolean(String key, boolean defValue);

    int getInt(String key, int defValue);

    long getLong(String key, long defValue);

    /**
     * Whether the store has finished loading.
     */
    boolean isReady();
}
