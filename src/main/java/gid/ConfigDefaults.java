/*
 * Reads device identifiers. Each getter returns the caller's default when its GidManager flag is
 * off, a required permission is missing, the lookup throws, or the value is null or empty. The
 * GUID is instead kept in the app's storage under StorageKey.deviceGuid. It is generated as a
 * random UUID when no value is stored or when a new one is forced.
 */
package gid;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import app.storage.AppStorage;
import app.storage.StorageKey;
import netcheck.RefreshGuard;

import java.util.UUID;

public final class ConfigDefaults {

    public static String getAndroidId(Context context, String def) {
        GidManager mgr = GidManager.getInstance();
        if (mgr != null && mgr.isFlagSet(DeviceIdType.C_ANDROID_ID)) {
            String id = null;
            try {
                id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Settings may return null, and an exception also leaves id null, so both cases fall
            // back to def.
            return (id == null || id.length() == 0) ? def : id;
        }
        return def;
    }

    public static String getIccid(Context context, String def) {
        GidManager mgr = GidManager.getInstance();
        if (mgr != null && mgr.isFlagSet(DeviceIdType.C_ICCID)) {
            try {
                if (!RefreshGuard.hasPermission(context, android.Manifest.permission.READ_PHONE_STATE)) {
                    return def;
                }
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // A null TelephonyManager returns def instead of throwing.
                if (tm == null) {
                    return def;
                }
                String id = tm.getSimSerialNumber();
                return (id == null || id.length() == 0) ? def : id;
            } catch (Exception ignored) {

            }
        }
        return def;
    }

    public static String getImei(Context context, String def) {
        GidManager mgr = GidManager.getInstance();
        if (mgr == null || !mgr.isFlagSet(DeviceIdType.C_IMEI)) {
            return def;
        }
        // Android 10 limits these hardware identifiers to privileged apps, so from API 29 the
        // method returns def without querying.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return def;
        }
        try {
            if (!RefreshGuard.hasPermission(context, android.Manifest.permission.READ_PHONE_STATE)) {
                return def;
            }
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String id = null;
            // On API 26 to 28, getImei is tried first and getMeid is the fallback for devices that
            // report an MEID; below 26, getDeviceId covers both.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                id = tm.getImei();
                if (id == null || id.length() == 0) {
                    id = tm.getMeid();
                }
            } else {
                id = tm.getDeviceId();
            }
            return (id == null || id.length() == 0) ? def : id;
        } catch (Exception ignored) {

        }
        return def;
    }

    public static String getGuid(Context context, String def) {
        return getOrCreateGuid(context, def, false);
    }

    /**
     * When forceNew is true, a new UUID always replaces the stored one. When false, a new
     * UUID is created only if none is stored. Any storage exception returns def, and nothing is
     * written.
     */
    public static String getOrCreateGuid(Context context, String def, boolean forceNew) {
        GidManager mgr = GidManager.getInstance();
        // Without a GidManager instance there is no store to read, so def is returned.
        if (mgr == null) {
            return def;
        }
        try {
            AppStorage storage = mgr.getStore();
            StorageKey<String> key = StorageKey.deviceGuid;
            String guid = storage.getValue(key);
            // E.g. a first call with forceNew false finds nothing, stores a new UUID and returns
            // it; later calls return that same value until forceNew is true.
            if (forceNew || TextUtils.isEmpty(guid)) {
                guid = UUID.randomUUID().toString();
                Log.e("DeviceUtil", "guuid ->" + guid);
                // The generated value is returned only after putValue completes.
                mgr.getStore().putValue(key, guid);
            }
            return guid;
        } catch (Exception ex) {
            return def;
        }
    }
}
