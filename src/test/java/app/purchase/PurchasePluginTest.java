/*
 * Drives the Flutter purchase plug-in through its method channel as the engine does: attach to
 * engine and activity, fetch the registered handler, then send MethodCalls and gather every reply.
 * A local PurchaseServer, started once for the class, stands in for the verification backend, and
 * its URL reaches the plug-in through a system property. Each test starts from f_2 reset and a
 * successful "config" call; paid purchases are seeded with f_2.payForTest and marked paid on the
 * server. Replies are JSON strings compared whole or parsed with only().
 */
package app.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.Purchase;

import gid.Log2;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import l1.f_2;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import purchase.UserConfig;
import purchaseserver.PurchaseServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Each job of the plug-in, attached and called as the Flutter engine does it. */
@RunWith(RobolectricTestRunner.class)
public class PurchasePluginTest {
    /**
     * The exact reply for a call whose required arguments are absent or empty, shared by the
     * config, queryProductDetails, purchaseProduct and updateConfig tests.
     */
    private static final String MISSING = "{\"isSucceed\":false,\"error\":{\"errorCode\":0,\"errorMessage\":\"Missing required parameters\"}}";
    private static PurchaseServer server;
    private MethodChannel.MethodCallHandler channel;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the server pick a free port; url() then reports the one it took.
        server = PurchaseServer.start(0);
        // Set before any plug-in is created, so the plug-in finds the test server under this
        // property.
        System.setProperty("purchase.server", server.url());
    }

    @Before
    public void attachAndConfig() {
        // Clears purchases paid by earlier tests before the plug-in is built.
        f_2.resetForTest();
        Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
        PurchasePlugin plugin = new PurchasePlugin();
        // The binding's second argument receives each channel name and handler the plug-in
        // registers, and handlers::put stores them in the map.
        plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(RuntimeEnvironment.getApplication(), handlers::put));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        plugin.onAttachedToActivity(() -> activity);
        // Null here would make every test fail at its first call, so the name must match the one
        // the plug-in registers.
        channel = handlers.get("com.nordadex.aw_purchase_android");
        // The uid and secret come as strings and appId as an Integer; the next test shows the
        // appId stored as the string "1001".
        assertEquals(Collections.singletonList("{\"isSucceed\":true}"),
                call("config", args("appId", 1001, "secret", "s", "apiKey", "k", "uid", "user-1")));
    }

    @Test
    public void configNeedsAppIdAndSecret() {
        assertEquals("1001", UserConfig.getInstance().getAppId());
        // With only appId the call answers once, with MISSING; the earlier config stays in place,
        // as the assertion above it shows.
        assertEquals(Collections.singletonList(MISSING), call("config", args("appId", 1001)));
    }

    @Test
    public void queryProductDetailsMapsCatalogEntries() throws Exception {
        // Of the two identifiers only coins_100 maps to a product, so the unknown one is dropped
        // from the reply rather than failing it.
        JSONObject reply = only(call("queryProductDetails", args("identifiers", Arrays.asList("coins_100", "unknown_id"))));
        JSONArray products = reply.getJSONArray("products");
        assertEquals(1, products.length());
        assertEquals("coins_100", products.getJSONObject(0).getString("productId"));
        // Prices are reported in micros: 990000 micros is 0.99 in the currency unit.
        assertEquals(990000, products.getJSONObject(0).getLong("priceMicros"));
        JSONObject subs = only(call("queryProductDetails", args("identifiers", Collections.singletonList("premium_monthly"), "skuType", "subs")))
                .getJSONArray("products").getJSONObject(0);
        // Price, billing period, intro price and free trial period are joined into one string so a
        // single assert compares all four subscription fields.
        assertEquals("$4.99 P1M $0.99 P1W", subs.getString("price") + " " + subs.getString("billingPeriod") + " "
                + subs.getString("introPrice") + " " + subs.getString("freeTrialPeriod"));
        // An empty identifier list counts as missing, like an absent one.
        assertEquals(Collections.singletonList(MISSING), call("queryProductDetails", args("identifiers", new ArrayList<>())));
    }

    @Test
    public void purchaseUnpaidEndsWithBillingCode() throws Exception {
        call("queryProductDetails", args("identifiers", Collections.singletonList("coins_100")));
        // Nothing is paid through f_2 here, so the purchase ends with error code 1 in a failed
        // reply, sent once.
        assertEquals(Collections.singletonList("{\"isSucceed\":false,\"error\":{\"errorCode\":1,\"errorMessage\":\"aw error\"}}"),
                call("purchaseProduct", args("productId", "coins_100")));
        // An empty productId is treated the same as a missing one.
        assertEquals(Collections.singletonList(MISSING), call("purchaseProduct", args("productId", "")));
    }

    @Test
    public void purchasePaidByTestIsVerifiedConsumedAndRestored() throws Exception {
        call("queryProductDetails", args("identifiers", Collections.singletonList("coins_100")));
        // Queues a paid in-app purchase with token tok-1, which the purchase flow picks up.
        f_2.payForTest("inapp", new Purchase("{\"orderId\":\"GPA.1\",\"productId\":\"coins_100\",\"purchaseToken\":\"tok-1\",\"purchaseTime\":5}"));
        // The server accepts tok-1 as paid, so verification succeeds and the flow goes on to
        // consume it.
        server.setPaid("tok-1");
        // On success the reply carries the purchase's orderId, here GPA.1, as awTransId.
        assertEquals(Collections.singletonList("{\"isSucceed\":true,\"awTransId\":\"GPA.1\"}"),
                call("purchaseProduct", args("productId", "coins_100")));
        // restorePurchase takes no arguments; the purchase consumed above still comes back from
        // the history.
        JSONArray restored = only(call("restorePurchase", null)).getJSONArray("purchases");
        assertEquals("coins_100", restored.getJSONObject(0).getString("productId"));
    }

    @Test
    public void restorePurchaseAnswersOnce() throws Exception {
        // With f_2 reset in @Before nothing is restored, and only() checks that exactly one reply
        // came.
        assertEquals(0, only(call("restorePurchase", null)).getJSONArray("purchases").length());
    }

    @Test
    public void setDebugAnswersOnce() {
        // Turning debug on sets Log2.level to 3.
        assertEquals(Collections.singletonList("{\"isSucceed\":true}"), call("setDebug", true));
        assertEquals(3, Log2.level);
        // Log2.level is static, so debug is turned off again so it does not stay on for later
        // tests.
        call("setDebug", false);
    }

    @Test
    public void updateConfigSetsUid() {
        // An empty argument map lacks uid and yields MISSING.
        assertEquals(Collections.singletonList(MISSING), call("updateConfig", args()));
        assertEquals(Collections.singletonList("{\"isSucceed\":true}"), call("updateConfig", args("uid", "user-2")));
        assertEquals("user-2", UserConfig.getInstance().getAccountId());
    }

    @Test
    public void otherMethodsAreNotImplemented() {
        // An unknown method name answers through notImplemented, recorded here as the string
        // "notImplemented".
        assertEquals(Collections.singletonList("notImplemented"), call("refund", args()));
    }

    private static JSONObject only(List<Object> replies) throws Exception {
        // The list is put in the message, so a failure shows every reply that came.
        assertEquals(replies.toString(), 1, replies.size());
        // Replies are JSON text; the cast fails if a non-string reply such as a map arrives.
        JSONObject reply = new JSONObject((String) replies.get(0));
        assertTrue(reply.toString(), reply.getBoolean("isSucceed"));
        return reply;
    }

    /** Every reply the call gets: waits for the first, then a moment for any second one. */
    private List<Object> call(String method, Object arguments) {
        // Synchronized because replies may be added from another thread while the loop below reads
        // the list.
        List<Object> replies = Collections.synchronizedList(new ArrayList<>());
        channel.onMethodCall(new MethodCall(method, arguments), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                replies.add(result);
            }

            @Override
            public void notImplemented() {
                replies.add("notImplemented");
            }
        });
        // Waits at most 10 s for a first reply; if none comes, an empty list is returned after the
        // full wait.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Runs work the plug-in posted to the main looper, which includes replies sent from
            // there.
            shadowOf(Looper.getMainLooper()).idle();
            if (!replies.isEmpty()) {
                // Once a reply is in, the deadline shrinks to 300 ms ahead and never grows: a
                // first reply at 2.0 s ends the wait near 2.3 s, so a second reply in that window
                // is still caught.
                end = Math.min(end, System.currentTimeMillis() + 300);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return replies;
    }

    /**
     * Pairs arguments as key, value, key, value; an odd count throws
     * ArrayIndexOutOfBoundsException, and no arguments give an empty map.
     */
    private static Map<String, Object> args(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }
}
