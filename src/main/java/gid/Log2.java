package gid;

public final class Log2 {
    /**
     * Global minimum level; a message at level L is written only when L >= level.
     */
    public static int level = 6;

    public static class LoggerChain implements LogSink {
        public static volatile LoggerChain instance = new LoggerChain();
        public SinkNode<LogSink> sinks = SinkNode.of(new LogcatSink()).append(new FileSink());

        @Override
        public void write(int i, String str, String str2) {
            SinkNode sinkNode = this.sinks;
            while (sinkNode != null) {
                ((LogSink) sinkNode.sink).write(i, str, str2);
                sinkNode = sinkNode.next();
            }
        }

        @Override
        public int getLevel() {
            // Starts at 7 so the result is the lowest level of any sink, e.g. sinks at 4 and 6
            // give 4.
            int i = 7;
            for (SinkNode sinkNode = this.sinks; sinkNode != null; sinkNode = sinkNode.next()) {
                i = Math.min(i, ((LogSink) sinkNode.sink).getLevel());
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

    // Levels outside 3..7 fall back to 7.
    public static void setLevels(int i, int i2) {
        int i3;
        // E.g. setLevels(2, 5) gives logcat 7 and file 5, so the global level becomes 5.
        if (i > 7 || i < 3) {
            i = 7;
        }
        LogcatSink.level = i;
        if (i2 > 7 || i2 < 3) {
            i3 = 7;
        } else {
            i3 = i2;
        }
        FileSink.level = i3;
        // Recomputed after both sinks are set, so the global gate equals the lower of the two
        // levels.
        level = LoggerChain.instance.getLevel();
    }
}
