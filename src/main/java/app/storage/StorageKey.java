/*
 * Typed descriptors for the stored preferences. Each key carries a string name, a secure flag, a
 * default value and its value class, and AppStorage dispatches on that class. The constructor
 * records every secure name in a shared static set. JsonStorage queries that set when overlaying
 * with only secure keys.
 */
package app.storage;

import java.util.HashSet;

public class StorageKey<Type> {
    /**
     * Declared before the constants, so the set already exists when their constructors add secure
     * names. If it were moved below them, class initialization would throw NullPointerException.
     */
    public static final HashSet<String> secureKeys = new HashSet<>(20);
    public static final StorageKey<String> gid = new StorageKey<>("GID", false, null, String.class);
    public static final StorageKey<Long> prefsVersionShared = new StorageKey<>("PREFS_V_SHARED", false, 0L, Long.class);

    /**
     * Of the keys declared here, four are secure: D_IMEI, D_ICC_ID, DEVICE_ID_UDID and
     * DEVICE_ID_VAID.
     */
    public static final StorageKey<String> deviceImei = new StorageKey<>("D_IMEI", true, null, String.class);
    public static final StorageKey<String> deviceIccId = new StorageKey<>("D_ICC_ID", true, null, String.class);
    public static final StorageKey<String> deviceAndroidId = new StorageKey<>("D_ANDROID_ID", false, null, String.class);

    public static final StorageKey<String> deviceGuid = new StorageKey<>("D_G_UUID", false, null, String.class);
    public static final StorageKey<String> androidUpdateCount = new StorageKey<>("N_ANDROID_UPDATE_COUNT", false, null, String.class);
    public static final StorageKey<String> switcher = new StorageKey<>("SWITCHER", false, "", String.class);
    public static final StorageKey<Long> lastTimeGetApps = new StorageKey<>("LAST_TIME_GET_APPS", false, 0L, Long.class);
    public static final StorageKey<Long> lastTimeLaunchStarted = new StorageKey<>("LAST_TIME_LAUNCH_STARTED", false, 0L, Long.class);
    public static final StorageKey<String> cloudControl = new StorageKey<>("CLOUD_CONTROL", false, "", String.class);
    public static final StorageKey<String> emergencyCloudControl = new StorageKey<>("EMERGENCY_CLOUD_CONTROL", false, "", String.class);

    public static final StorageKey<String> oldImei = new StorageKey<>("O_IMEI", false, null, String.class);
    public static final StorageKey<String> oldIccId = new StorageKey<>("O_ICC_ID", false, null, String.class);
    public static final StorageKey<String> oldAndroidId = new StorageKey<>("O_ANDROID_ID", false, null, String.class);
    public static final StorageKey<String> oldAds = new StorageKey<>("O_ADS", false, null, String.class);
    public static final StorageKey<Boolean> migratedBefore3 = new StorageKey<>("IS_MIGRATED_BEFORE_3", false, false, Boolean.class);

    public static final StorageKey<String> deviceIdUdid = new StorageKey<>("DEVICE_ID_UDID", true, null, String.class);
    public static final StorageKey<String> deviceIdOaid = new StorageKey<>("DEVICE_ID_OAID", false, null, String.class);
    public static final StorageKey<String> deviceIdVaid = new StorageKey<>("DEVICE_ID_VAID", true, null, String.class);
    public static final StorageKey<String> deviceIdAaid = new StorageKey<>("DEVICE_ID_AAID", false, null, String.class);

    public String key;
    public boolean secure;
    public Type defaultValue;
    public Class<Type> valueClass;

    /**
     * Any secure key constructed later is added to the same set. The set is not synchronized.
     */
    public StorageKey(String key, boolean secure, Type defaultValue, Class<Type> valueClass) {
        this.key = key;
        this.secure = secure;
        this.defaultValue = defaultValue;
        this.valueClass = valueClass;
        if (secure) {
            secureKeys.add(key);
        }
    }

    public static boolean isSecureKey(String key) {
        return secureKeys.contains(key);
    }
}
