/*
 * Wraps a file and keeps a snapshot of its modification time. Its read, write and copy helpers all
 * use the same file. The constructor creates the file and any missing parent directories.
 * startWatching connects a FileObserver to pollTask, which calls the ChangeListener only when the
 * on-disk time differs from the snapshot. Writes made through this class refresh the snapshot, so
 * the delayed pollTask compares against the time after those writes.
 */
package app.file;

import android.os.FileObserver;

import gid.IoUtils;
import gid.Log2;

import scheduler.TaskScheduler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

public class WatchedFile {
    /**
     * The modification time last seen or written by this object; pollTask compares the disk value
     * against it.
     */
    public long lastModified;
    public final File file;
    public FileObserver observer;


    public WatchedFile(File file) {
        this.file = file;
        // Creation failures are only logged, so the object can still exist without a backing file,
        // and lastModified is then whatever File reports for it.
        if (!file.exists()) {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                if (!parent.mkdirs()) {
                    Log2.logError("FileHelper", "Failed mkdirs:" + parent.getAbsolutePath());
                }
            }
            try {
                if (!file.createNewFile()) {
                    Log2.logError("FileHelper", "Failed createNewFile:" + file.getAbsolutePath());
                }
            } catch (IOException e) {
                e.printStackTrace();
                Log2.logErrorf("FileHelper", "Failed createNewFile io error:%s %s", file.getAbsolutePath(), e.getMessage());
            }
        }
        lastModified = file.lastModified();
    }

    public WatchedFile(File dir, String fileName) {
        this(new File(dir, fileName));
    }

    public String getPath() {
        return file.getAbsolutePath();
    }

    /**
     * Opens the file in append mode as UTF-8 with auto-flush; it returns null if the stream cannot
     * be opened, and the caller must close the writer.
     */
    public PrintWriter openAppendWriter() {
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file, true);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream, "UTF-8");
            return new PrintWriter(outputStreamWriter, true);
        } catch (FileNotFoundException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void copyFrom(WatchedFile source) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = new FileInputStream(source.file);
            // Truncates this file before copying; the snapshot is updated only if the copy
            // completes, while both streams are closed either way.
            outputStream = new FileOutputStream(file);
            IoUtils.copy(inputStream, outputStream);
            lastModified = file.lastModified();
        } finally {
            IoUtils.closeQuietly(inputStream, outputStream);
        }
    }

    public final String readAll(Reader reader) throws IOException {
        // Reads in 4096-char chunks until read returns -1; an empty source yields an empty string.
        char[] buffer = new char[4096];
        StringBuilder builder = new StringBuilder();
        while (true) {
            int len = reader.read(buffer);
            if (len == -1) {
                break;
            }
            builder.append(buffer, 0, len);
        }
        return builder.toString();
    }

    public final String readAndClose(Reader reader) throws IOException {
        try {
            return readAll(reader);
        } finally {
            IoUtils.closeQuietly(reader);
        }
    }

    public String readText(String charset) throws IOException {
        Reader reader = new InputStreamReader
            (new FileInputStream(file), charset);
        return readAndClose(reader);
    }

    public String readText() throws IOException {
        return readText("UTF-8");
    }

    public void startWatching(ChangeListener listener) {
        // Only the first call installs an observer and listener; later calls are ignored, even
        // when they pass a different listener.
        if (observer != null) {
            return;
        }

        this.listener = listener;

        FileObserver observer = new FileObserver(file.getAbsolutePath(), FileObserver.MODIFY) {

            // Re-check 3 s after the last modification so a burst of writes notifies once
            @Override
            public void onEvent(int event, String path) {
                // Events whose file time already matches the snapshot are ignored; otherwise any
                // pending poll is cancelled and rescheduled.
                if (lastModified != file.lastModified()) {
                    TaskScheduler.getInstance().cancel(pollTask);
                    TaskScheduler.getInstance().postDelayed(pollTask, 3000L);
                }
            }
        };
        observer.startWatching();
        this.observer = observer;
    }

    public final void writeAndClose(Writer writer, CharSequence data) throws IOException {
        try {
            writer.append(data);
        } finally {
            IoUtils.closeQuietly(writer);
        }
    }

    public void writeText(String charset, CharSequence data, boolean append) throws IOException {
        try {
            Writer writer = new OutputStreamWriter
                (new FileOutputStream(file, append), charset);
            writeAndClose(writer, data);
        } finally {
            // The snapshot is refreshed even if the write throws, so a partial write is not
            // reported as an external change.
            lastModified = file.lastModified();
        }
    }

    public void writeText(CharSequence data) throws IOException {
        // Replaces the whole file content, encoded as UTF-8.
        writeText("UTF-8", data, false);
    }

    public final Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            // Reads the field once so that the null check and the call use the same listener.
            ChangeListener current = listener;
            if (current == null) {
                return;
            }

            // Compares again when the delayed task runs, so only a time that still differs after
            // the quiet period triggers one notification.
            if (file.lastModified() != lastModified) {
                lastModified = file.lastModified();
                current.onFileChanged(WatchedFile.this);
            }
        }
    };

    public ChangeListener listener;

    public interface ChangeListener {
        void onFileChanged(WatchedFile file);
    }
}
