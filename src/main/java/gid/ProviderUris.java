package gid;

import android.content.Context;

public final class ProviderUris {

    public static String authority;

    public static String getAuthority(Context context) {
        if (authority != null) {
            return authority;
        }
        return authority = context.getPackageName() + ".gid.activityTaskProvider";
    }

    public static String buildUri(Context context, String action) {
        return String.format("content://%s/%s", getAuthority(context), action);
    }
}
