/*
 * Writes log lines at or above minLevel to GidManager's log file in batches. write formats each
 * line with a timestamp into a shared buffer. At 20 lines the whole buffer is taken under its
 * lock, and a FlushTask appends it through TaskExecutor. An idle handler registered in the
 * constructor drains any remainder whenever the queue goes idle. Lines are dropped when no log
 * file or writer is available.
 */
package gid;

import android.os.MessageQueue;
import android.text.format.DateFormat;
import app.file.WatchedFile;
import executor.TaskExecutor;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FileLogger implements LogSink {

    /**
     * Level 6 equals android.util.Log.ERROR, so by default only errors and above are kept.
     */
    public static int minLevel = 6;

    public FileLogger() {
        TaskExecutor.addIdleHandler(new IdleFlushHandler());
    }

    @Override
    public int getLevel() {
        return minLevel;
    }

    @Override
    public void write(int level, String tag, String msg) {
        if (level < minLevel) {
            return;
        }
        String text = String.format("%s [%s][%s] %s", LogBuffer.timestamp(), level, tag, msg);
        List<String> buffer = LogBuffer.buffer;
        String[] toFlush = null;
        // The lines are taken inside the lock and written outside it, so file I/O does not hold
        // the lock while other threads log.
        synchronized (buffer) {
            buffer.add(text);
            if (buffer.size() >= 20) {
                toFlush = takeLines(buffer);
            }
        }
        if (toFlush != null) {
            // The batch is written on TaskExecutor's one worker thread, so batches keep their order.
            TaskExecutor.getInstance().execute(new FlushTask(toFlush));
        }
    }

    public final String[] takeLines(List<String> bufRef) {
        // Copies before clearing so the returned array is independent of the buffer; callers hold
        // the buffer's lock.
        String[] lines = bufRef.toArray(new String[bufRef.size()]);
        bufRef.clear();
        return lines;
    }

    public final void writeLines(String[] lines) {
        WatchedFile logFile = GidManager.getInstance().getLogFile();
        if (logFile == null) {
            return;
        }
        PrintWriter pw = logFile.openAppendWriter();
        if (pw == null) {
            return;
        }
        try {
            for (String l : lines) {
                pw.print(l);
                pw.println();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            IoUtils.closeQuietly(pw);
        }
    }

    public static final class LogBuffer {

        public static final List<String> buffer = new ArrayList<>(20);
        public static Calendar calendar;

        static {
            calendar = Calendar.getInstance();
        }

        /**
         * Synchronized because every call mutates the one shared Calendar.
         */
        public static synchronized String timestamp() {
            calendar.setTimeInMillis(System.currentTimeMillis());
            return DateFormat.format("yyMMdd HH:mm:ss", calendar).toString();
        }
    }

    public class IdleFlushHandler implements MessageQueue.IdleHandler {

        @Override
        public boolean queueIdle() {
            List<String> buffer = LogBuffer.buffer;
            String[] toFlush = null;
            synchronized (buffer) {
                if (buffer.size() > 0) {
                    toFlush = takeLines(buffer);
                }
            }
            if (toFlush != null) {
                writeLines(toFlush);
            }
            // Returning true keeps the handler registered for later idle periods.
            return true;
        }
    }

    public class FlushTask implements Runnable {

        public final String[] lines;

        public FlushTask(String[] lines) {
            this.lines = lines;
        }

        @Override
        public void run() {
            writeLines(lines);
        }
    }
}
