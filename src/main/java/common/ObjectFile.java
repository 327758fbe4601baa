package common;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import gid.Log2;

/**
 * Reads and writes one Serializable object as a whole file.
 */
public class ObjectFile {
    public static final String TAG = "ObjectFile";

    /**
     * Returns null when the file is absent or unreadable.
     */
    public static Object read(String path) {
        // Any failure, a missing class included, returns null just like an absent file.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(path))) {
            return in.readObject();
        } catch (Exception e) {
            Log2.logDebug(TAG, "read " + path + " failed: " + e);
            return null;
        }
    }

    /**
     * Returns false when the object could not be written.
     */
    public static boolean write(String path, Serializable object) {
        // FileOutputStream truncates the file first, so a failed write can leave it empty or
        // partly written.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path))) {
            out.writeObject(object);
            return true;
        } catch (Exception e) {
            Log2.logError(TAG, "write " + path + " failed: " + e);
            return false;
        }
    }
}
