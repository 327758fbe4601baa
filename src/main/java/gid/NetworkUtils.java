package gid;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import netcheck.RefreshGuard;

public final class NetworkUtils {
    /**
     * Returns the carrier name only when the phone-state permission is held and the SIM is ready;
     * every other path, including a thrown exception, returns the fallback str.
     */
    public static String getOperatorName(Context context, String str) {
        try {
            if (!RefreshGuard.hasPermission(context, "android.permission.READ_PHONE_STATE")) {
                return str;
            }
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
            // 5 is TelephonyManager.SIM_STATE_READY
            if (telephonyManager == null || telephonyManager.getSimState() != 5) {
                return str;
            }
            String networkOperatorName = telephonyManager.getNetworkOperatorName();
            // A null carrier name yields the fallback, but an empty name is returned as is.
            return networkOperatorName != null ? networkOperatorName : str;
        } catch (Exception e) {
            return str;
        }
    }

    /**
     * Maps a mobile network subtype code to a generation label; any code not listed, including 0
     * and 20, returns the caller's fallback.
     */
    public static String getNetworkGeneration(int i, String str) {
        switch (i) {
            case 1:
            case 2:
            case 4:
            case 7:
            case 11:
                return "2G";
            case 3:
            case 5:
            case 6:
            case 8:
            case 9:
            case 10:
            case 12:
            case 14:
            case 15:
                return "3G";
            case 13:
                return "4G";
            default:
                return str;
        }
    }

    /**
     * Returns "NoNetwork" when there is no connected active network, "WIFI" for Wi-Fi, a
     * generation label for mobile, and str for anything else or on failure.
     */
    public static String getNetworkType(Context context, String str) {
        if (context == null) {
            return str;
        }
        try {
            // Both permissions are required; lacking either gives str rather than "NoNetwork".
            if (RefreshGuard.hasPermission(context, "android.permission.ACCESS_NETWORK_STATE")) {
                if (RefreshGuard.hasPermission(context, "android.permission.INTERNET")) {
                    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
                    if (connectivityManager == null) {
                        return str;
                    }
                    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                    // type 0 is mobile, type 1 is Wi-Fi
                    return (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) ? "NoNetwork" : activeNetworkInfo.getType() != 0 ? activeNetworkInfo.getType() != 1 ? str : "WIFI" : getNetworkGeneration(activeNetworkInfo.getSubtype(), str);
                }
            }
            return str;
        } catch (Exception e) {
            return str;
        }
    }

    /**
     * False on null context, missing permission, absent service or any exception; true only for an
     * active connected network.
     */
    public static boolean isNetworkConnected(Context context) {
        if (context == null) {
            return false;
        }
        try {
            if (RefreshGuard.hasPermission(context, "android.permission.ACCESS_NETWORK_STATE")) {
                if (RefreshGuard.hasPermission(context, "android.permission.INTERNET")) {
                    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
                    if (connectivityManager == null) {
                        return false;
                    }
                    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }
}
