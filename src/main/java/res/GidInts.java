/*
 * Exposes the library's gid_et_version integer resource id; its value is read through
 * Resources.getInteger.
 */
package res;

import com.renvozo.library.gid.R;

public final class GidInts {
    public static final int ET_VERSION = R.integer.gid_et_version;
}
