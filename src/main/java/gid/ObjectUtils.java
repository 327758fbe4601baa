/*
 * Compares strings, treating null and empty as equal; e.g. null and "" match.
 */
package gid;

import android.text.TextUtils;

public final class ObjectUtils {

    public static boolean equalsNullSafe(String a, String b) {
        return (TextUtils.isEmpty(a) && TextUtils.isEmpty(b)) || TextUtils.equals(a, b);
    }
}
