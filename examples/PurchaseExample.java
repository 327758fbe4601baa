import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import app.purchase.PurchasePlugin;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import purchaseserver.PurchaseServer;

/**
 * Does the Flutter engine's part for the purchase plug-in: attaches it, sends the method calls of
 * the JSON file named by -Dcalls (a list of {"method", "arguments"}) and prints each reply. It
 * talks to the purchase server at -Dpurchase.server, or starts the stand-in on loopback.
 * mvn -q -B test -Dtest=PurchaseExample -Dcalls=examples/purchase-calls.json
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseExample {

    @Test
    public void run() throws Exception {
        // An unset or empty -Dpurchase.server starts a server on loopback. Its URL is set as the
        // property before the plug-in is attached.
        if (System.getProperty("purchase.server", "").isEmpty()) {
            System.setProperty("purchase.server", PurchaseServer.start(0).url());
        }
        Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
        // Each handler the plug-in registers is kept under its channel name, so calls below go
        // straight to it.
        BinaryMessenger messenger = handlers::put;
        PurchasePlugin plugin = new PurchasePlugin();
        plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(RuntimeEnvironment.getApplication(), messenger));
        // setup() takes the activity through create, start and resume before the plug-in gets it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        plugin.onAttachedToActivity(() -> activity);

        // The default path is relative to the working directory.
        JSONArray calls = new JSONArray(new String(Files.readAllBytes(Paths.get(System.getProperty("calls", "examples/purchase-calls.json")))));
        for (int i = 0; i < calls.length(); i++) {
            JSONObject call = calls.getJSONObject(i);
            String method = call.getString("method");
            // A success(null) reply cannot be told from no reply, so it waits the full 15 s.
            AtomicReference<Object> reply = new AtomicReference<>();
            // A call without "arguments" passes null, because opt returns null for a missing key.
            handlers.get("com.nordadex.aw_purchase_android").onMethodCall(new MethodCall(method, plain(call.opt("arguments"))),
                    new MethodChannel.Result() {
                        @Override
                        public void success(Object result) {
                            reply.set(result);
                        }

                        @Override
                        public void notImplemented() {
                            reply.set("notImplemented");
                        }
                    });
            // Replies may come from other threads or from the main looper.
            for (long end = System.currentTimeMillis() + 15000; reply.get() == null && System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            System.out.println(method + " -> " + (reply.get() == null ? "no reply within 15 s" : reply.get()));
        }
    }

    /** JSON values as the Flutter codec hands them over: maps, lists, strings, numbers, booleans. */
    private static Object plain(Object value) {
        if (value instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, plain(((JSONObject) value).opt(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                list.add(plain(((JSONArray) value).opt(i)));
            }
            return list;
        }
        // JSONObject.NULL becomes Java null. Numbers and strings pass through as org.json parsed
        // them.
        return value == JSONObject.NULL ? null : value;
    }
}
