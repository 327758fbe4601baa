/*
 * Tells whether the current process is the app's main process by comparing its process name with
 * the package name. The process name is looked up through ActivityManager by matching the current
 * pid. It is then cached statically along with the package name, so later calls skip the lookup.
 */
package gid;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import java.util.List;

public final class RomUtils {

    public static class ProcessNameCache {
        public static String packageName;

        public static String processName;
    }

    public static boolean isMainProcess(Context context) {
        if (!TextUtils.isEmpty(ProcessNameCache.processName)) {
            if (TextUtils.isEmpty(ProcessNameCache.packageName)) {
                ProcessNameCache.packageName = context.getPackageName();
            }
            return ObjectUtils.equalsNullSafe(ProcessNameCache.packageName, ProcessNameCache.processName);
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Without an ActivityManager or a process list the answer is false, and nothing is cached.
        if (manager == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> appProcesses = manager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        int pid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.pid == pid) {
                ProcessNameCache.processName = appProcess.processName;
                if (TextUtils.isEmpty(ProcessNameCache.packageName)) {
                    ProcessNameCache.packageName = context.getPackageName();
                }
                return ObjectUtils.equalsNullSafe(ProcessNameCache.packageName, ProcessNameCache.processName);
            }
        }
        // When no running process matches the pid, processName stays unset, so the result is false
        // unless the package name is also empty.
        if (TextUtils.isEmpty(ProcessNameCache.packageName)) {
            ProcessNameCache.packageName = context.getPackageName();
        }
        return ObjectUtils.equalsNullSafe(ProcessNameCache.packageName, ProcessNameCache.processName);
    }
}
