/*
 * Answers three network questions: carrier name, a connection type label, and whether a connection
 * is up. Android system services are read only after RefreshGuard confirms the needed permissions.
 * Each method turns a missing permission, an absent service or a thrown exception into the
 * caller's fallback or false, so callers get a value without handling errors. getNetworkType
 * relies on getNetworkGeneration to label mobile connections.
 */
package gid;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import netcheck.RefreshGuard;

public final class NetworkUtils {
    /**
     * Returns the carrier name only when the phone-state permission is held and the SIM is ready;
     * every other path, including a thrown exception, returns the fallback.
     */
    public static String getOperatorName(Context context, String fallback) {
        try {
            // Without READ_PHONE_STATE the telephony service is not touched at all.
            if (!RefreshGuard.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                return fallback;
            }
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A SIM in any state but READY, such as absent or locked, gives the fallback even when
            // a network name exists.
            if (telephonyManager == null || telephonyManager.getSimState() != TelephonyManager.SIM_STATE_READY) {
                return fallback;
            }
            String networkOperatorName = telephonyManager.getNetworkOperatorName();
            return networkOperatorName != null ? networkOperatorName : fallback;
        } catch (Exception e) {
            return fallback;
        }
    }

    /**
     * Maps a TelephonyManager subtype to "2G", "3G" or "4G"; for example NETWORK_TYPE_HSPAP gives
     * "3G". Any subtype not listed, such as NETWORK_TYPE_UNKNOWN or the 5G NR type, returns
     * fallback.
     */
    public static String getNetworkGeneration(int subtype, String fallback) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            default:
                return fallback;
        }
    }

    /**
     * Returns "NoNetwork" when there is no connected active network, "WIFI" for Wi-Fi, a
     * generation label for mobile, and fallback for anything else or on failure.
     */
    public static String getNetworkType(Context context, String fallback) {
        if (context == null) {
            return fallback;
        }
        try {
            // Both permissions are required; lacking either gives fallback rather than "NoNetwork".
            if (RefreshGuard.hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)) {
                if (RefreshGuard.hasPermission(context, Manifest.permission.INTERNET)) {
                    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    if (connectivityManager == null) {
                        return fallback;
                    }
                    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                    // A missing or disconnected network gives "NoNetwork". TYPE_MOBILE gives the
                    // generation from the subtype, so LTE gives "4G", and TYPE_WIFI gives "WIFI".
                    // Any other type, such as Ethernet, gives fallback.
                    return (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) ? "NoNetwork" : activeNetworkInfo.getType() != ConnectivityManager.TYPE_MOBILE ? activeNetworkInfo.getType() != ConnectivityManager.TYPE_WIFI ? fallback : "WIFI" : getNetworkGeneration(activeNetworkInfo.getSubtype(), fallback);
                }
            }
            return fallback;
        } catch (Exception e) {
            return fallback;
        }
    }

    /**
     * Uses the same permission gate as getNetworkType, so lacking either permission reports false
     * regardless of the real state.
     */
    public static boolean isNetworkConnected(Context context) {
        if (context == null) {
            return false;
        }
        try {
            if (RefreshGuard.hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)) {
                if (RefreshGuard.hasPermission(context, Manifest.permission.INTERNET)) {
                    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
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
