/*
 * Static logging front end: a message is dropped unless its Android priority is at least the
 * cached threshold level. Otherwise it goes to LoggerChain, which writes it to each LogSink in its
 * linked chain, logcat first and file second. setLevels sets both sinks' minimums and recomputes
 * the threshold as the lowest level any sink reports. Until setLevels runs the threshold is 6
 * (Log.ERROR), so only error calls get through.
 */
package gid;

import android.util.Log;

public final class Log2 {
    public static int level = 6;

    public static class LoggerChain implements LogSink {
        public static volatile LoggerChain instance = new LoggerChain();
        public ChainNode<LogSink> sinks = ChainNode.of((LogSink) new LogcatLogger()).append(new FileLogger());

        @Override
        public void write(int level, String tag, String msg) {
            ChainNode<LogSink> sinkNode = this.sinks;
            while (sinkNode != null) {
                sinkNode.value.write(level, tag, msg);
                sinkNode = sinkNode.getNext();
            }
        }

        @Override
        public int getLevel() {
            // Starts at 7 (Log.ASSERT), so the result never exceeds 7 and an empty chain gives 7.
            int i = 7;
            for (ChainNode<LogSink> sinkNode = this.sinks; sinkNode != null; sinkNode = sinkNode.getNext()) {
                i = Math.min(i, sinkNode.value.getLevel());
            }
            return i;
        }
    }

    public static void logDebugf(String tag, String format, Object... args) {
        // Formatting happens only after the level check, so a suppressed message costs no
        // String.format call. A format that does not match its arguments throws from
        // String.format.
        if (Log.DEBUG >= level) {
            LoggerChain.instance.write(Log.DEBUG, tag, String.format(format, args));
        }
    }

    public static void logErrorf(String tag, String format, Object... args) {
        if (Log.ERROR >= level) {
            LoggerChain.instance.write(Log.ERROR, tag, String.format(format, args));
        }
    }

    public static void logInfof(String tag, String format, Object... args) {
        if (Log.INFO >= level) {
            LoggerChain.instance.write(Log.INFO, tag, String.format(format, args));
        }
    }

    public static void logDebug(String tag, String msg) {
        if (Log.DEBUG >= level) {
            LoggerChain.instance.write(Log.DEBUG, tag, msg);
        }
    }

    public static void logInfo(String tag, String msg) {
        if (Log.INFO >= level) {
            LoggerChain.instance.write(Log.INFO, tag, msg);
        }
    }

    public static void logWarn(String tag, String msg) {
        if (Log.WARN >= level) {
            LoggerChain.instance.write(Log.WARN, tag, msg);
        }
    }

    public static void logError(String tag, String msg) {
        if (Log.ERROR >= level) {
            LoggerChain.instance.write(Log.ERROR, tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        logInfo(tag, msg);
    }

    public static void debug(String tag, String msg) {
        logDebug(tag, msg);
    }

    public static void warn(String tag, String msg) {
        logWarn(tag, msg);
    }

    public static void error(String tag, String msg) {
        logError(tag, msg);
    }

    public static void logInfo(String msg) {
        logInfo("Log2", msg);
    }

    public static void logDebug(String msg) {
        logDebug("Log2", msg);
    }

    public static void logWarn(String msg) {
        logWarn("Log2", msg);
    }

    // Levels outside 3..7 fall back to 7.
    public static void setLevels(int logcatLevel, int fileLevel) {
        int fileMinLevel;
        if (logcatLevel > 7 || logcatLevel < 3) {
            logcatLevel = 7;
        }
        LogcatLogger.minLevel = logcatLevel;
        if (fileLevel > 7 || fileLevel < 3) {
            fileMinLevel = 7;
        } else {
            fileMinLevel = fileLevel;
        }
        FileLogger.minLevel = fileMinLevel;
        // For example, sinks reporting 4 and 7 give level 4, so logInfo passes the check and
        // logDebug (3) does not.
        level = LoggerChain.instance.getLevel();
    }
}
