package res;

import com.renvozo.library.gid.R;

/**
 * The GID settings in res/values/gid.xml.
 */
public final class GidStrings {
    /**
     * These are resource ids, not the strings; resolve them through a Context.
     */
    public static final int APP_KEY = R.string.gid_app_key;
    public static final int RSA_KEY = R.string.gid_rsa_key;
}
