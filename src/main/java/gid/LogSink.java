/*
 * Contract for one log destination: it reports its minimum level and accepts writes of level, tag
 * and message.
 */
package gid;

public interface LogSink {
    int getLevel();

    void write(int level, String tag, String msg);
}
