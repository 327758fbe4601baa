/*
 * Holds per-feature switches as a JSON object read from AppStorage under StorageKey.switcher.
 * load() parses the stored text, or builds a default object with only the NETWORK switch when
 * nothing is stored, and start() loads once before the base start. isAllowed re-reads the stored
 * text on each call and reloads only when it differs from the cached copy. It then answers from
 * the name set or from the JSON value.
 */
package gid;

import android.text.TextUtils;

import app.storage.AppStorage;
import app.storage.StorageKey;
import lifecycle.StoreBase;
import java.util.HashSet;
import java.util.Set;
import observer.ObserverRegistry;
import observer.Subject;

import org.json.JSONObject;

public class OptOutStore extends StoreBase implements Subject<Object> {
    public ObserverRegistry<Object> listener;
    /**
     * The text the current store was built from, compared with storage to detect changes.
     */
    public volatile String cachedJson;
    public volatile Set<String> names = new HashSet<>();
    public final AppStorage gidStore;
    public final boolean networkAllowed;
    public volatile JsonUtil.JsonWrapper store;

    public OptOutStore(AppStorage appStorage, boolean networkAllowed) {
        this.gidStore = appStorage;
        this.networkAllowed = networkAllowed;
    }

    // True once the switches have been loaded.
    @Override
    public boolean isReady() {
        return !isMissing();
    }

    @Override
    public void dispatch(ObserverRegistry<Object> listenerList) {
        this.listener = listenerList;
    }

    public final void refreshIfChanged() {
        String json = this.gidStore.getValue(StorageKey.switcher);
        // An empty stored value never triggers a reload, so a default built by load() stays in
        // place until real switches are saved.
        if (!TextUtils.isEmpty(json) && !ObjectUtils.equalsNullSafe(json, this.cachedJson)) {
            load();
        }
    }

    public final boolean isNetworkDefault(NetworkType feature) {
        // Only NETWORK has a default that can be true, taken from the tracking flag given to the
        // constructor.
        if (feature == NetworkType.NETWORK) {
            return this.networkAllowed;
        }
        return false;
    }

    public boolean isAllowed(NetworkType feature) {
        JsonUtil.JsonWrapper jsonWrapper;
        ensureStarted();
        refreshIfChanged();
        // The volatile field is read once, so the lookup uses one wrapper even if load() swaps it
        // meanwhile.
        jsonWrapper = this.store;
        // A name in the set counts as allowed whatever the JSON says. Otherwise a missing key
        // falls back to the feature default, so NETWORK with no key returns networkAllowed.
        return this.names.contains(feature.getName()) || jsonWrapper.getBoolean(feature.getName(), isNetworkDefault(feature));
    }

    public boolean isMissing() {
        return this.store == null;
    }

    public void load() {
        JsonUtil.JsonWrapper jsonWrapper;
        String json = this.gidStore.getValue(StorageKey.switcher);
        if (TextUtils.isEmpty(json)) {
            JsonUtil.JsonWrapper wrap = JsonUtil.wrap(new JSONObject());
            wrap.putBoolean(NetworkType.NETWORK.getName(), isNetworkDefault(NetworkType.NETWORK));
            this.cachedJson = wrap.toString();
            jsonWrapper = wrap;
        } else {
            this.cachedJson = json;
            // Unparseable text becomes an empty object while cachedJson keeps the raw text. The
            // same bad text is then not re-parsed, and every feature uses its default.
            jsonWrapper = JsonUtil.parse(json);
        }
        this.store = jsonWrapper;
    }

    @Override
    public void start() {
        load();
        super.start();
    }
}
