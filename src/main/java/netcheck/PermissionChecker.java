/*
 * Checks whether the current process and user ID hold a named permission. It throws before asking
 * the Context if the name is null or empty.
 */
package netcheck;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

public class PermissionChecker {

    public static int checkPermission(Context context, String permission) {
        if (TextUtils.isEmpty(permission)) {
            throw new IllegalArgumentException("permission is null");
        }
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
