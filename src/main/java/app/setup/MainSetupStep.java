/*
 * Main setup step. runSetup first fills missing device identifiers in the app store, then runs the
 * base step, then registers listeners on the manager's event hub. The order is a GidTrigger as
 * both pid and general listener, then the ClientInfo callbacks, then an AnalyticsHook as pid
 * listener.
 */
package app.setup;

import android.content.Context;
import android.text.TextUtils;

import app.storage.AppStorage;
import app.storage.StorageKey;

import gid.ClientInfo;
import gid.ConfigDefaults;
import gid.GidManager;
import gid.Log2;

import gid2.GidTrigger;

import mdid.AnalyticsHook;

public class MainSetupStep extends SetupStep {

    public MainSetupStep(GidManager gidManager) {
        super(gidManager);
    }

    @Override
    public void runSetup(GidManager gid) {
        fillDefaults(gid);
        super.runSetup(gid);

        Context context = gid.getContext();
        GidManager.EventHub events = gid.getEventHub();

        // One GidTrigger instance is added both as pid listener and as general listener, so it
        // receives both kinds of events.
        GidTrigger gidTrigger = new GidTrigger();
        events.addPidListener(gidTrigger);
        events.addListener(gidTrigger);
        ClientInfo clientInfo = new ClientInfo(context);
        events.register(clientInfo.getCallbacks());

        events.addPidListener(new AnalyticsHook());

        Log2.logInfo("SetupMainClient", "On initialized done!");
    }

    private void fillDefaults(GidManager gid) {
        AppStorage store = gid.getStore();
        Context context = gid.getContext();

        // In a debuggable build nothing is written, so the four identifiers stay as they are
        // stored.
        if (gid.isDebuggable()) return;

        // Each key is filled only when its stored value is empty, so an existing non-empty value
        // is never replaced.
        if (TextUtils.isEmpty(store.getValue(StorageKey.deviceImei))) {
            store.putValue(StorageKey.deviceImei, ConfigDefaults.getImei(context, null));
        }
        if (TextUtils.isEmpty(store.getValue(StorageKey.deviceIccId))) {
            store.putValue(StorageKey.deviceIccId, ConfigDefaults.getIccid(context, null));
        }
        if (TextUtils.isEmpty(store.getValue(StorageKey.deviceAndroidId))) {
            store.putValue(StorageKey.deviceAndroidId, ConfigDefaults.getAndroidId(context, null));
        }
        if (TextUtils.isEmpty(store.getValue(StorageKey.deviceGuid))) {
            store.putValue(StorageKey.deviceGuid, ConfigDefaults.getGuid(context, null));
        }

    }
}
