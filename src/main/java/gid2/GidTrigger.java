package gid2;

import callback.Callback;
import callback.RefreshCallback;
import callback.StartupCallback;
import gid.GidManager;
import gid.Log2;
import app.storage.StorageKey;

public class GidTrigger implements StartupCallback, RefreshCallback {
    @Override
    public void migrateGid(Callback<String> callback) {
        final GidManager gid = GidManager.getInstance();
        if (gid.isProcessReady()) {
            final GidInfo oldInfo = GidStore.loadOldInfo(gid.getContext(), gid.getAppKey());
            if (oldInfo != null) {
                // 迁移并写入老的Gid信息
                final String gidJson = oldInfo.toJson();
                gid.getStore().set(StorageKey.gid, gidJson);
                Log2.logInfof("GidTrigger", "Discover old gid, MigrateGidInfo:%s", oldInfo);
            }
            // 请求Gid
            GidRequester.requestGid(GidManager.getInstance());
        }
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void refreshGid() {
        final GidManager gid = GidManager.getInstance();
        GidRequester.requestGid(gid);
    }
}
