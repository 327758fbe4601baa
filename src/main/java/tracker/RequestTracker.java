package tracker;

import gid.Log2;

/**
 * Notes the end of a server check of receipts (OrderVerifier.verifyFromServer).
 */
public class RequestTracker {
    public static final String TAG = "RequestTracker";

    public static void finish(String requestParam) {
        // Only the length is logged, never the content; null counts as 0.
        Log2.debug(TAG, "request finished, param length = " + (requestParam == null ? 0 : requestParam.length()));
    }
}
