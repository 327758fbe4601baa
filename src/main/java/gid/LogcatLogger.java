/*
 * Sends log messages at or above minLevel to logcat, with the tag prefixed by [GidLog]- and the
 * Log method chosen by level.
 */
package gid;

public class LogcatLogger implements LogSink {

    public static int minLevel = 7;

    @Override
    public int getLevel() {
        return minLevel;
    }

    @Override
    public void write(int level, String tag, String msg) {
        if (level < minLevel) {
            return;
        }
        // Only levels 3 to 6 have a case, so any other level that passes the filter prints
        // nothing.
        switch (level) {
            case android.util.Log.DEBUG:
                android.util.Log.d("[GidLog]-" + tag, msg);
                break;
            case android.util.Log.INFO:
                android.util.Log.i("[GidLog]-" + tag, msg);
                break;
            case android.util.Log.WARN:
                android.util.Log.w("[GidLog]-" + tag, msg);
                break;
            case android.util.Log.ERROR:
                android.util.Log.e("[GidLog]-" + tag, msg);
                break;
        }
    }
}
