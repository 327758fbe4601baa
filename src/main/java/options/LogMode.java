package options;

/**
 * Logcat level of a mode (7 prints nothing); Levels.level is the file log's level.
 */
public enum LogMode {
    DEFAULT(7);

    public final int level;

    LogMode(int level) {
        this.level = level;
    }

    public static class Levels {
        /**
         * Mutable and global, so a change affects every file log write.
         */
        public static int level = 6;
    }
}
