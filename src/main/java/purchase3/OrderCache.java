/*
 * Reads and writes a PurchaseSnapshot as a serialized object through ObjectFile and logs each
 * outcome. readOrders and writeOrders share the one file path built by getCacheFilePath.
 */
package purchase3;

import gid.Log2;
import common.ObjectFile;
import common.PathUtils;

public class OrderCache {

    public static final String TAG = "a";


    public static String getCacheFilePath() {
        return PathUtils.getDirPath("files") + "FeatureUsageInfo";
    }

    public static PurchaseSnapshot readOrders() {
        Log2.logInfo(TAG, "readUserOrderInfo");
        Object filCache = ObjectFile.read(getCacheFilePath());
        // Any read result that is not a PurchaseSnapshot, null included, makes this return null,
        // so callers must check for null.
        if (filCache instanceof PurchaseSnapshot) {
            Log2.logInfo(TAG, "readUserOrderInfo = true");
            return (PurchaseSnapshot) filCache;
        } else {
            Log2.logDebug(TAG, "readUserOrderInfo = false");
            return null;
        }
    }

    public static boolean writeOrders(PurchaseSnapshot purchases) {
        boolean suc = ObjectFile.write(getCacheFilePath(), purchases);
        Log2.logInfo(TAG, "writeOrderToCache = " + suc);
        return suc;
    }

}
