/*
 * Decides whether a refresh may go ahead by running a fixed series of checks against the
 * GidManager. It logs the first failing check under the caller's tag. Permission lookups go
 * through PermissionChecker, so an empty permission name throws instead of returning false.
 */
package netcheck;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import gid.GidManager;
import gid.Log2;
import gid.NetworkUtils;
import gid.NetworkType;

public class RefreshGuard {

    public static boolean canRefresh(GidManager gidManager, String tag) {

        // The checks stop at the first failure, so at most one reason is logged. Only when all
        // four pass does the method return true, with nothing logged.
        String reason = null;
        if (!gidManager.isProcessReady()) {
            reason = "Cancel refresh current isn't main process.";
        } else if (!gidManager.isEnabledFor(NetworkType.NETWORK)) {
            reason = "Cancel refresh current NETWORK switcher Off.";
        } else if (!hasPermission(gidManager.getContext(), Manifest.permission.INTERNET)) {
            reason = "Cancel refresh current miss net permission.";
        } else if (!NetworkUtils.isNetworkConnected(gidManager.getContext())) {
            reason = "Cancel refresh current miss network.";
        } else {
            return true;
        }
        Log2.logDebug(tag, reason);

        return false;
    }

    public static int permissionState(Context context, String permission) {
        return PermissionChecker.checkPermission(context, permission);
    }

    public static boolean hasPermission(Context context, String permission) {
        return permissionState(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
