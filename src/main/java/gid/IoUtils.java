/*
 * Stream helpers: copy drains one stream into another through a 4 KB buffer and returns the byte
 * count, leaving both streams open; closeQuietly skips nulls and swallows IOException.
 */
package gid;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class IoUtils {

    public static long copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[4096];
        long total = 0;
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
            total += len;
        }
        // Flushed so that bytes held in the output's buffer are written out before the total is
        // returned.
        out.flush();
        return total;
    }

    /**
     * Closes each non-null argument, ignoring failures.
     */
    public static void closeQuietly(Closeable... closeables) {
        if (closeables == null) {
            return;
        }
        for (Closeable c : closeables) {
            if (c == null) {
                continue;
            }
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
