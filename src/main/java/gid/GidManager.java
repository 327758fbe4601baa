/*
 * Sets up a process-wide manager from a Builder and holds the shared state its collaborators read:
 * config, app storage, opt-out switches, device-id flags and an event hub. The constructor wires
 * these parts and registers activity lifecycle callbacks. It then creates the setup session and
 * starts a background thread that gives a StoreInit this manager and a task. That task runs the
 * session setup and then reports the process id to startup listeners. GidConfig stays empty until
 * start() runs, so before that the config getters return null or zero. Other code reaches the
 * manager through the static instance set in the constructor.
 */
package gid;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import app.file.WatchedFile;
import app.setup.SetupStep;
import app.storage.AppStorage;
import debug.DebugChecker;
import res.GidInts;
import res.GidStrings;
import gid2.GidProviderFactory;
import lifecycle.StoreInit;
import lifecycle.StoreLifecycle;
import java.io.File;
import java.util.Arrays;
import java.util.Map;
import event.ActivityEventSink;
import model.ActivityId;
import observer.Callback;
import observer.ObserverProxyRegistry;
import observer.ObserverRegistry;
import observer.RefreshCallback;
import observer.StartupCallback;
import observer.Subject;
import options.LogMode;
import options.Storage;
import options.TestConfig;

public class GidManager implements StoreLifecycle {
    /**
     * Each constructor call overwrites this field, so building a second manager replaces the one
     * getInstance returns.
     */
    public static GidManager instance;
    public Application application;
    public GidConfig config;
    public EventHub eventHub;
    public boolean[] flags;
    public final AppStorage store;
    public final ActivityEventSink<Callback<ActivityId>> observers;
    public final OptOutStore optOutStore;
    public final Storage storage;
    public final boolean debuggable;
    public SetupStep session;

    public GidManager(Builder builder) {
        // Set before any other field, so getInstance() already returns this object while the
        // constructor is still running.
        instance = this;
        this.storage = builder.storage;
        // Logcat gets the builder mode's level and the file sink gets LogMode.Levels.level, and
        // the global log threshold is recomputed before any later log call in startup.
        Log2.setLevels(builder.mode.level, LogMode.Levels.level);
        this.debuggable = DebugChecker.check(builder.application);
        // The config starts empty here; its fields are filled only by start().
        GidConfig.setReady(config = new GidConfig(), builder.enabled);
        this.observers = new ActivityTaskSender();
        this.store = new AppStorage(this);
        this.application = builder.application;
        // The builder's tracking flag becomes the default for the NETWORK switch when no switches
        // are stored.
        this.optOutStore = new OptOutStore(this.store, builder.tracking);
        if (builder.flags != null) {
            // Copied, so later writes to the builder's array do not change this manager's flags.
            // An array shorter than DeviceIdType.values() makes isFlagSet throw for the ordinals
            // it lacks.
            this.flags = Arrays.copyOf(builder.flags, builder.flags.length);
        } else {
            // The default array has one slot per DeviceIdType, which isFlagSet indexes by ordinal.
            boolean[] defaultFlags = new boolean[DeviceIdType.values().length];
            this.flags = defaultFlags;

            DeviceIdType.markAll(defaultFlags);
        }
        Application.ActivityLifecycleCallbacks lifeCycle = LifecycleCallbacksFactory.create();
        this.application.registerActivityLifecycleCallbacks(lifeCycle);
        // The session must exist before the init thread starts, because that thread reads it
        // through getSession.
        this.session = GidProviderFactory.createProvider(this.application, this);
        // Initialisation runs off the calling thread. The Runnable first runs the session setup
        // with this manager, then flushes the event hub, which reports the pid only if a
        // StartupCallback has been registered by then.
        new Thread(new StoreInit(this, new Runnable() {
            public void run() {
                GidManager.getSession(GidManager.this).runSetup(GidManager.this);
                EventHub.flush(GidManager.this.getEventHub());
            }
        }), "MtGid-init").start();
    }

    public static Storage storageOf(GidManager gidManager) {
        return gidManager.storage;
    }

    public static Application getApplication(GidManager gidManager) {
        return gidManager.application;
    }

    public static SetupStep getSession(GidManager gidManager) {
        return gidManager.session;
    }

    public static GidManager getInstance() {
        return instance;
    }

    public Storage getStorage() {
        return this.storage;
    }

    public AppStorage getStore() {
        return this.store;
    }

    /**
     * The file sits in the app-private directory GidStorage.folderName. Its name is the configured
     * Storage's name, or an empty string when no Storage was given, and the storage is read
     * through getInstance() rather than this object.
     */
    public WatchedFile getDataFile() {
        return new WatchedFile(this.application.getDir(GidStorage.folderName, Context.MODE_PRIVATE), getInstance().getStorage() != null ? getInstance().getStorage().getName() : "");
    }

    public String getRefreshUrl() {
        return GidConfig.getRefreshUrl(this.config);
    }

    public String getAppKey() {
        return GidConfig.getAppKey(this.config);
    }

    public short getEtVersion() {
        return GidConfig.getEtVersion(this.config);
    }

    public String getRsaKey() {
        return GidConfig.getRsaKey(this.config);
    }

    public synchronized EventHub getEventHub() {
        // Created lazily under the lock, so concurrent first calls share one hub.
        if (this.eventHub == null) {
            this.eventHub = new EventHub();
        }
        return this.eventHub;
    }

    public boolean isDebuggable() {
        return this.debuggable;
    }

    /**
     * Features whose enabled flag is set always report false here; the rest defer to the opt-out store.
     */
    public boolean isEnabledFor(NetworkType feature) {
        if (!feature.isEnabled()) {
            return this.optOutStore.isAllowed(feature);
        }
        return false;
    }

    public boolean isInternalTest() {
        // A null mode, as when no test config exists, compares false because the literal is the
        // receiver of equals.
        return "internal_test".equals(GidConfig.getMode(this.config));
    }

    public boolean isFlagSet(DeviceIdType flag) {
        // Throws ArrayIndexOutOfBoundsException when the flags array has no slot for this flag's
        // ordinal.
        return this.flags[flag.ordinal()];
    }

    public boolean isRefreshForced() {
        return GidConfig.isRefreshForced(this.config);
    }

    public WatchedFile getBackupFile() {
        String path = GidStorage.StoragePaths.getGidDirPath();
        // Returns null when no gid directory path is available. Otherwise the name is the app key
        // plus ".mo", so key "k1" gives "k1.mo", and before start() the null key gives "null.mo".
        if (path == null) {
            return null;
        }
        return new WatchedFile(new File(path), GidConfig.getAppKey(this.config) + ".mo");
    }

    public WatchedFile getLogFile() {
        // Same as getBackupFile but with a ".log" suffix.
        String path = GidStorage.StoragePaths.getGidDirPath();
        if (path == null) {
            return null;
        }
        return new WatchedFile(new File(path), GidConfig.getAppKey(this.config) + ".log");
    }

    public Context getContext() {
        return this.application;
    }

    public boolean isProcessReady() {
        return RomUtils.isMainProcess(this.application);
    }

    public boolean isImmediateDebug() {
        return "immediate_debug".equals(GidConfig.getMode(this.config));
    }

    /**
     * Ready only when config, store and opt-out store are all loaded.
     */
    @Override
    public boolean isReady() {
        // Short-circuits left to right, so the stores are not asked while the config is still
        // empty.
        return this.config.isReady() && this.store.isReady() && this.optOutStore.isReady();
    }

    @Override
    public void start() {
        // Config loads first, then the store, then the opt-out switches.
        this.config.start();
        this.store.start();
        this.optOutStore.start();
    }

    public ActivityEventSink<Callback<ActivityId>> getObservers() {
        return this.observers;
    }

    /**
     * Holds two observer registries. RefreshCallback observers are either added directly or
     * exposed to a Subject through register. StartupCallback observers are the ones reportPid
     * notifies with the current process id.
     */
    public static class EventHub {
        public final ObserverRegistry<RefreshCallback> flush = new ObserverProxyRegistry<RefreshCallback>() {
        };
        public final ObserverRegistry<StartupCallback> stateListeners = new ObserverProxyRegistry<StartupCallback>() {
        };

        public void addListener(RefreshCallback flushCallback) {
            this.flush.register(flushCallback);
        }

        public void register(Subject<RefreshCallback> subject) {
            // Instead of subscribing, this hands the subject the whole flush registry through
            // dispatch.
            subject.dispatch(this.flush);
        }

        public void addPidListener(StartupCallback startupCallback) {
            this.stateListeners.register(startupCallback);
        }

        public final void reportPid() {
            // Skipped when no listener is registered. Otherwise a pid such as 12345 is sent as the
            // string "12345" to the registry's combined observer.
            if (this.stateListeners.size() > 0) {
                this.stateListeners.getObserver().onEvent(new Callback<>(String.valueOf(android.os.Process.myPid())));
            }
        }

        /**
         * Static entry used by the init thread; all it does is report the pid.
         */
        public static void flush(EventHub eventHub) {
            eventHub.reportPid();
        }
    }

    /**
     * A non-static inner class, so start() can read the enclosing manager's Application and
     * Storage.
     */
    public class GidConfig implements StoreLifecycle {
        public String appKey;
        public boolean refreshForced;
        public String mode = null;
        public boolean ready = true;
        public String refreshUrl;
        public short etVersion;
        public String rsaKey;
        public int timeout;

        public GidConfig() {
        }

        @Override
        public boolean isReady() {
            // Not loaded while either key is empty or the version is zero or negative.
            return !(TextUtils.isEmpty(this.appKey) || TextUtils.isEmpty(this.rsaKey) || this.etVersion <= 0);
        }

        public static String getAppKey(GidConfig gidConfig) {
            return gidConfig.appKey;
        }

        public static String getRsaKey(GidConfig gidConfig) {
            return gidConfig.rsaKey;
        }

        public static String getRefreshUrl(GidConfig gidConfig) {
            return gidConfig.refreshUrl;
        }

        public static short getEtVersion(GidConfig gidConfig) {
            return gidConfig.etVersion;
        }

        /**
         * Stores the builder's enabled value and returns that same value.
         */
        public static boolean setReady(GidConfig gidConfig, boolean ready) {
            gidConfig.ready = ready;
            return ready;
        }

        public static String getMode(GidConfig gidConfig) {
            return gidConfig.mode;
        }

        public static boolean isRefreshForced(GidConfig gidConfig) {
            return gidConfig.refreshForced;
        }

        @Override
        public void start() {
            // Values come from the test config map when gid_mode is "internal_test", otherwise
            // from app resources. A null map means no mode, so the resource path is taken.
            Map<String, String> testConfig = TestConfig.getValues();
            Log2.logDebug("GidContext", "testConfig size: " + (testConfig == null ? 0 : testConfig.size()));
            this.mode = testConfig == null ? null : testConfig.get("gid_mode");
            if ("internal_test".equals(this.mode)) {
                // In test mode every value is read from the map, so a missing entry leaves that
                // field null.
                this.appKey = testConfig.get("gid_app_key");
                this.rsaKey = testConfig.get("gid_rsa_key");
                // A missing or non-numeric version throws here, before the try below, and aborts
                // the load.
                this.etVersion = Short.parseShort(testConfig.get("gid_et_version"));
                this.refreshUrl = testConfig.get("gid_url_gid_refresh");
                // Timeout and force flag share one try. A bad gid_time_out such as "abc" also
                // skips the force flag, leaving it at its previous value (false at first).
                // parseBoolean itself does not throw and treats null as false.
                try {
                    this.timeout = Integer.parseInt(testConfig.get("gid_time_out"));
                    this.refreshForced = Boolean.parseBoolean(testConfig.get("gid_refresh_force"));
                } catch (Exception e) {
                    Log2.logError("GidContext", e.toString());
                }
            } else {
                // Any other mode, including "immediate_debug", still loads keys from resources but
                // keeps its mode string.
                Resources resources = GidManager.getApplication(GidManager.this).getResources();
                this.appKey = resources.getString(GidStrings.APP_KEY);
                this.rsaKey = resources.getString(GidStrings.RSA_KEY);
                this.etVersion = (short) resources.getInteger(GidInts.ET_VERSION);
                // Without a Storage the refresh URL is an empty string.
                this.refreshUrl = GidManager.storageOf(GidManager.this) != null ? GidManager.storageOf(GidManager.this).getUrl() : "";
            }
            // The second %s prints a suffix only when a mode is set, giving for example "Start
            // with AppKey: k1 in mode immediate_debug".
            Log2.logInfof("GidContext", "Start with AppKey: %s%s", this.appKey, this.mode != null ? " in mode " + this.mode : "");
        }
    }

    /**
     * Collects options for the manager. The defaults are enabled, LogMode.DEFAULT, no flags (the
     * constructor then builds one slot per DeviceIdType) and tracking on. Only storage and
     * tracking have setters here.
     */
    public static class Builder {
        public Application application;
        public boolean enabled = true;
        public LogMode mode = LogMode.DEFAULT;
        public boolean[] flags = null;
        public Storage storage;
        public boolean tracking = true;

        public Builder(Application application) {
            this.application = application;
        }

        public static Storage getStorage(Builder builder) {
            return builder.storage;
        }

        public static LogMode getMode(Builder builder) {
            return builder.mode;
        }

        public static Application getApplication(Builder builder) {
            return builder.application;
        }

        public Builder setTracking(boolean tracking) {
            this.tracking = tracking;
            return this;
        }

        public Builder setStorage(Storage storage) {
            this.storage = storage;
            return this;
        }

        /**
         * Each call creates a new manager, which replaces the static instance and starts another
         * init thread.
         */
        public GidManager build() {
            return new GidManager(this);
        }
    }
}
