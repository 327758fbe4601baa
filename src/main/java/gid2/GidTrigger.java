/*
 * Starts a gid request on startup and refresh callbacks. When the process is ready, onEvent first
 * copies any old gid record found by GidStore into storage as JSON and then requests. onAttach
 * requests unconditionally.
 */
package gid2;

import observer.Callback;
import observer.RefreshCallback;
import observer.StartupCallback;
import gid.GidManager;
import gid.Log2;
import app.storage.StorageKey;

public class GidTrigger implements StartupCallback, RefreshCallback {
    @Override
    public void onEvent(Callback<String> callback) {
        final GidManager gid = GidManager.getInstance();
        if (gid.isProcessReady()) {
            final GidInfo oldInfo = GidStore.loadOldInfo(gid.getContext(), gid.getAppKey());
            // Skipped when GidStore finds no old record; the request below still runs.
            if (oldInfo != null) {
                // 迁移并写入老的Gid信息
                final String gidJson = oldInfo.toJson();
                gid.getStore().putValue(StorageKey.gid, gidJson);
                Log2.logInfof("GidTrigger", "Discover old gid, MigrateGidInfo:%s", oldInfo);
            }
            // 请求Gid
            GidRequester.requestGid(GidManager.getInstance());
        }
    }

    @Override
    public void onDetach() {
    }

    @Override
    public void onAttach() {
        final GidManager gid = GidManager.getInstance();
        GidRequester.requestGid(gid);
    }
}
