/*
 * Drives nine library pieces in one Robolectric test, each set up from system properties and
 * printing what it produced. The steps share only the application context and the main looper, and
 * each runs after the previous one has printed. In order, they cover: the GDPR check from a
 * shadowed SIM and locale, the flash controller on a capture request builder, the engine cache, an
 * EnumEntryList lookup, trace-wrapped component factories, session settings from manifest
 * meta-data, EventBridge forwarding to a printing tracker, main-looper dispatch, and one ApiClient
 * call to a locally started purchase server.
 */
import static org.robolectric.Shadows.shadowOf;

import analytics.EventBridge;
import db.BaseResponseModel;
import network.ApiCallback;
import network.ApiClient;
import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.Response;
import purchaseserver.PurchaseServer;
import android.content.Context;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.impl.CameraMetadataNative;
import android.os.Bundle;
import android.os.LocaleList;
import android.os.Looper;
import android.telephony.TelephonyManager;
import app.handler.MainHandler;
import app.messaging.MainThreadExecutor;
import callback.EventCallback;
import camera.FlashMode;
import camera.FlashModeController;
import com.google.firebase.components.Component;
import components.TracingComponentRegistrar;
import consent.GdprCheck;
import enginecache.FlutterEngineCache;
import enums.EnumEntryList;
import io.flutter.embedding.engine.FlutterEngine;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import kotlin.coroutines.EmptyCoroutineContext;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTrace;
import sessions.ManifestSessionConfigs;
import tracker.EventTracker;

/**
 * Runs the library pieces on the input given as system properties, e.g.
 * mvn -q -B test -Dtest=LibraryExample -Dsim=26201 -Dlocale=en-US -Dflash=torch -Dindex=2 ...
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryExample {

    /**
     * The fallback is used only when the property is unset; a property given as -Dkey= comes back
     * as the empty string.
     */
    private static String in(String key, String fallback) {
        return System.getProperty(key, fallback);
    }

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();

        // 1. GDPR: -Dsim=<MCC+MNC> (empty: no SIM), -Dlocale=<tag>, -Doverride=true|false
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String sim = in("sim", "");
        // An empty sim marks the SIM absent, but the operator is still set to the empty string.
        shadowOf(tm).setSimState(sim.isEmpty() ? TelephonyManager.SIM_STATE_ABSENT : TelephonyManager.SIM_STATE_READY);
        shadowOf(tm).setSimOperator(sim);
        LocaleList.setDefault(LocaleList.forLanguageTags(in("locale", "en-US")));
        String override = in("override", "");
        // Null leaves GdprCheck to its own checks; otherwise the override answers the parsed
        // value, so any text other than "true" (any case) means false.
        GdprCheck.override = override.isEmpty() ? null : ctx -> Boolean.parseBoolean(override);
        System.out.println("GdprCheck sim=" + GdprCheck.simCheck.getStatus(context) + " isInGdpr=" + GdprCheck.isInGdpr(context));

        // 2. Flash: -Dflash=off|auto|always|torch, -DhasFlash=true|false|unknown
        String hasFlash = in("hasFlash", "true");
        // "unknown" makes the supplier return null, like a camera that does not report a flash
        // unit; any other text goes through parseBoolean, so "yes" counts as false.
        FlashModeController flash = new FlashModeController(() -> hasFlash.equals("unknown") ? null : Boolean.parseBoolean(hasFlash));
        flash.setFlashMode(FlashMode.fromLabel(in("flash", "auto")));
        // The builder starts from empty metadata, so both printed keys show only what
        // updateBuilder set, and null otherwise.
        CaptureRequest.Builder builder = new CaptureRequest.Builder(new CameraMetadataNative(), false, -1, "0", null);
        if (flash.flashMode != null) flash.updateBuilder(builder); // null: not one of off, auto, always, torch
        System.out.println("FlashModeController " + flash.flashMode + ": CONTROL_AE_MODE=" + builder.get(CaptureRequest.CONTROL_AE_MODE)
                + " FLASH_MODE=" + builder.get(CaptureRequest.FLASH_MODE));

        // 3. Engine cache: -Dengine=<id>
        String id = in("engine", "main");
        FlutterEngineCache.getInstance().put(id, new FlutterEngine());
        // Checked right after the put, before the null put below changes the entry.
        boolean kept = FlutterEngineCache.getInstance().get(id) != null;
        FlutterEngineCache.getInstance().put(id, null);
        System.out.println("FlutterEngineCache " + id + ": kept=" + kept + " after put null=" + FlutterEngineCache.getInstance().get(id));

        // 4. EnumEntryList of the flash modes: -Dindex=<n>, -Denum=<label>
        EnumEntryList<FlashMode> modes = new EnumEntryList<>(FlashMode.values());
        FlashMode mode = FlashMode.fromLabel(in("enum", "torch"));
        String got;
        try {
            // Only an out-of-range index is caught and printed; a non-numeric -Dindex throws
            // NumberFormatException and fails the test.
            got = String.valueOf(modes.get(Integer.parseInt(in("index", "1"))));
        } catch (IndexOutOfBoundsException e) {
            got = e.toString();
        }
        System.out.println("EnumEntryList " + modes + ": get=" + got + " contains(" + mode + ")=" + modes.contains(mode) + " indexOf=" + modes.indexOf(mode));

        // 5. Components: -Dcomponents=<name>,<name>,... (an empty name is an unnamed component)
        List<Component<?>> components = new ArrayList<>();
        // The -1 limit keeps trailing empty names, so "a," yields two components; the default
        // yields three, the middle one unnamed.
        for (String name : in("components", "fire-core,,fire-iid").split(",", -1)) {
            // The factory reports the trace sections open while it runs, which shows whether the
            // registrar wrapped its creation.
            Component.Builder<String> component = Component.builder(String.class).factory(container -> "created inside " + ShadowTrace.getCurrentSections());
            components.add((name.isEmpty() ? component : component.name(name)).build());
        }
        // The registrar receives a lambda that returns the list, and each returned component's
        // factory is called here with a null container, which this factory ignores.
        for (Component<?> component : new TracingComponentRegistrar().processRegistrar(() -> components)) {
            System.out.println("TracingComponentRegistrar " + component.getName() + ": " + component.getFactory().create(null));
        }

        // 6. Session settings from meta-data: -Dsession.enabled, -Dsession.rate, -Dsession.timeout (seconds)
        Bundle metaData = new Bundle();
        // Only properties that were given are put, so a missing one leaves that key absent from
        // the meta-data; bad numbers throw NumberFormatException.
        if (System.getProperty("session.enabled") != null) metaData.putBoolean("firebase_sessions_enabled", Boolean.parseBoolean(in("session.enabled", "")));
        if (System.getProperty("session.rate") != null) metaData.putDouble("firebase_sessions_sampling_rate", Double.parseDouble(in("session.rate", "")));
        if (System.getProperty("session.timeout") != null) metaData.putInt("firebase_sessions_sessions_restart_timeout", Integer.parseInt(in("session.timeout", "")));
        // The meta-data is set on the package info before ManifestSessionConfigs is built, so the
        // instance is created over these values.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData = metaData;
        ManifestSessionConfigs configs = new ManifestSessionConfigs(context);
        System.out.println("ManifestSessionConfigs enabled=" + configs.getSessionEnabled() + " samplingRate=" + configs.getSessionSamplingRate()
                + " restartTimeout=" + configs.getSessionRestartTimeout());

        // 7. EventBridge: -Devent=<name>@<page>
        String[] event = in("event", "open@home").split("@", 2);
        // Each tracker method only prints, so the output shows which calls EventBridge forwarded.
        EventBridge bridge = new EventBridge(new EventTracker() {
            public void setEnabled(boolean enabled) { System.out.println("EventBridge -> tracker.setEnabled(" + enabled + ")"); }
            public void addListener(EventCallback listener) { System.out.println("EventBridge -> tracker.addListener"); }
            public void logEvent(String name, String page, Bundle parameters) {
                System.out.println("EventBridge -> tracker.logEvent(" + name + ", " + page + ")");
            }
        });
        bridge.setEnabled(true);
        bridge.setListener(new EventBridge.EventListener() {});
        // With the limit of 2, "a@b@c" gives page "b@c", and text without "@" gives a null page.
        bridge.logEvent(event[0], event.length > 1 ? event[1] : null, new Bundle());

        // 8. Main looper: -Dtask=<text>
        String task = in("task", "hello");
        // Both tasks are queued without running; the idle call below runs them before the API step
        // starts.
        MainHandler.INSTANCE.getMainHandler().dispatch(EmptyCoroutineContext.INSTANCE,
                () -> System.out.println("MainHandler.mainHandler ran " + task + " on main=" + (Looper.myLooper() == Looper.getMainLooper())));
        new MainThreadExecutor().execute(
                () -> System.out.println("MainThreadExecutor ran " + task + " on main=" + (Looper.myLooper() == Looper.getMainLooper())));
        shadowOf(Looper.getMainLooper()).idle();

        // 9. ApiClient: -Dapi.url=<url> (default: the purchase server stand-in's /v1/system/time),
        // -Dapi.method=get|post, -Dapi.body=<query string or JSON body>
        PurchaseServer server = PurchaseServer.start(0);
        // The server is started even when -Dapi.url points elsewhere, and it is stopped after the
        // wait.
        String url = in("api.url", server.url() + "/v1/system/time");
        // Only onFailure or onSuccess count the latch down, so a reply that reaches neither makes
        // the test wait the full 15 s.
        CountDownLatch done = new CountDownLatch(1);
        ApiClient client = ApiClient.getInstance();
        ApiCallback<BaseResponseModel> callback = new ApiCallback<BaseResponseModel>() {
            public void onFailure(Call call, Exception e, String traceId) { System.out.println("ApiClient failed: " + e); done.countDown(); }
            public void onRawResponse(String traceId, String body) { }
            public void onSuccess(String url, BaseResponseModel response) {
                System.out.println("ApiClient " + url + " -> serverTime=" + client.lastServerTime + " traceId=" + traceId);
                done.countDown();
            }
            public void onResult(BaseResponseModel result) { }
            // The body is read once here to print it, and the returned model is empty; an
            // IOException is rethrown unchecked.
            public BaseResponseModel parseResponse(Response response) {
                try {
                    System.out.println("ApiClient reply " + response.code() + ": " + response.body().string());
                } catch (java.io.IOException e) {
                    throw new IllegalStateException(e);
                }
                return new BaseResponseModel();
            }
        };
        // Any method other than "post" sends a GET, whose default body is empty, whereas a POST
        // defaults to "{}".
        if (in("api.method", "get").equals("post")) {
            client.post(url, new Headers.Builder().build(), in("api.body", "{}"), callback);
        } else {
            client.get(url, new Headers.Builder().build(), in("api.body", ""), callback);
        }
        // The result of await is not checked, so a timeout stops the server silently without
        // printing a reply.
        done.await(15, TimeUnit.SECONDS);
        server.stop();
    }
}
