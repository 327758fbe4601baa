package gid;

public final class Log2 {
    /**
     * Global minimum level; a message at level L is written only when L >= level.
     */
    public static int level = 6;

    public static class LoggerChain implements LogSink {
        public static volatile LoggerChain instance = new LoggerChain();
        public ChainNode<LogSink> sinks = ChainNode.of((LogSink) new LogcatLogger()).append(new FileLogger());

        @Override
        public void write(int i, String str, String str2) {
            ChainNode<LogSink> sinkNode = this.sinks;
            while (sinkNode != null) {
                sinkNode.value.write(i, str, str2);
                sinkNode = sinkNode.getNext();
            }
        }

        @Override
        public int getLevel() {
            // Starts at 7 so the result is the lowest level of any sink, e.g. sinks at 4 and 6
            // give 4.
            int i = 7;
            for (ChainNode<LogSink> sinkNode = this.sinks; sinkNode != null; sinkNode = sinkNode.getNext()) {
                i = Math.min(i, sinkNode.value.getLevel());
            }
            return i;
        }
    }

    public static void logDebugf(String str, String str2, Object... objArr) {
        if (3 >= level) {
            LoggerChain loggerChain = LoggerChain.instance;
            loggerChain.write(3, str, String.format(str2, objArr));
        }
    }

    public static void logErrorf(String str, String str2, Object... objArr) {
        if (6 >= level) {
            LoggerChain loggerChain = LoggerChain.instance;
            loggerChain.write(6, str, String.format(str2, objArr));
        }
    }

    public static void logInfof(String str, String str2, Object... objArr) {
        if (4 >= level) {
            LoggerChain loggerChain = LoggerChain.instance;
            loggerChain.write(4, str, String.format(str2, objArr));
        }
    }

    public static void logDebug(String str, String str2) {
        if (3 >= level) {
            LoggerChain.instance.write(3, str, str2);
        }
    }

    public static void logInfo(String str, String str2) {
        if (4 >= level) {
            LoggerChain.instance.write(4, str, str2);
        }
    }

    public static void logWarn(String str, String str2) {
        if (5 >= level) {
            LoggerChain.instance.write(5, str, str2);
        }
    }

    public static void logError(String str, String str2) {
        if (6 >= level) {
            LoggerChain.instance.write(6, str, str2);
        }
    }

    public static void info(String str, String str2) {
        logInfo(str, str2);
    }

    public static void debug(String str, String str2) {
        logDebug(str, str2);
    }

    public static void warn(String str, String str2) {
        logWarn(str, str2);
    }

    public static void error(String str, String str2) {
        logError(str, str2);
    }

    public static void logInfo(String str) {
        logInfo("Log2", str);
    }

    public static void logDebug(String str) {
        logDebug("Log2", str);
    }

    public static void logWarn(String str) {
        logWarn("Log2", str);
    }

    // Levels outside 3..7 fall back to 7.
    public static void setLevels(int i, int i2) {
        int i3;
        // E.g. setLevels(2, 5) gives logcat 7 and file 5, so the global level becomes 5.
        if (i > 7 || i < 3) {
            i = 7;
        }
        LogcatLogger.minLevel = i;
        if (i2 > 7 || i2 < 3) {
            i3 = 7;
        } else {
            i3 = i2;
        }
        FileLogger.minLevel = i3;
        // Recomputed after both sinks are set, so the global gate equals the lower of the two
        // levels.
        level = LoggerChain.instance.getLevel();
    }
}
