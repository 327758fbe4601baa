package billing;

import android.content.Context;
import android.util.Log;

import app.billing.ProductDetailsQuery;
import app.billing3.PurchaseQueryListener;

import gid.Log2;

import purchase.Environment;
import purchase.PurchaseApi;
import purchase.UserConfig;

import purchase2.AbstractBillingClient;
import purchase2.BillingClientFactory;
import purchase2.BillingManager;
import purchase2.PurchaseCacheProxy;

import java.util.Map;

/**
 * Entry point of the purchase SDK for the plug-in.
 */
public class AwSdk {

    /**
     * Sets up UserConfig and PurchaseApi, creates the billing client with BillingManager and
     * ProductDetailsQuery behind PurchaseManager, loads the order cache and starts the client. The
     * listener hears the setup code through onFailed (0 = success).
     */
    public static void configure(Context context, int appId, String secret, String apiKey, String uid,
                                 String firebaseId, String appsflyerId, String adId,
                                 PurchaseQueryListener listener) {
        // The ordinal is sent, so reordering Environment's constants changes the value. The appId
        // goes as its decimal string.
        PurchaseApi.init(Environment.PRO.ordinal(), apiKey, secret, context.getPackageName(),
                String.valueOf(appId), uid, "google");
        Map<String, Object> userParams = UserConfig.getInstance().getUserParams();
        // The ids are written into the map UserConfig returns, not into a copy made here.
        userParams.put("firebaseId", firebaseId);
        userParams.put("appsflyerId", appsflyerId);
        userParams.put("adId", adId);

        AbstractBillingClient client = BillingClientFactory.create(context);
        // The instance is set before the client is started, so anything reacting to setup finds
        // getInstance() non-null.
        PurchaseManager.instance = new PurchaseManager(new BillingManager(client), new ProductDetailsQuery(client));
        client.addListener(listener);
        // The order cache is refreshed before initialize.
        PurchaseCacheProxy.getReader().refreshCache();
        client.initialize();
    }

    /**
     * Debug on writes debug lines (3) and up, off only errors (6), to logcat and the log file.
     */
    public static void setDebug(boolean debug) {
        // The same level applies to both logcat and the log file.
        int level = debug ? Log.DEBUG : Log.ERROR;
        Log2.setLevels(level, level);
    }
}
