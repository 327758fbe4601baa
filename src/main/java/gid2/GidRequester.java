/*
 * Performs one blocking GID refresh. It builds a request from the current and stored ids and posts
 * it to the refresh URL on the calling thread. On success it stores the parsed record and sends a
 * local broadcast only when the JSON text changed. Every failure path goes through onFailure,
 * which increments the shared GidRetryPolicy, reports the error, and may schedule another
 * requestGid on TaskExecutor's worker thread.
 */
package gid2;

import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.storage.AppStorage;
import app.storage.StorageKey;
import executor.TaskExecutor;
import gid.GidManager;
import gid.Log2;
import java.net.HttpURLConnection;
import netcheck.RefreshGuard;
import network2.HttpClient;
import network2.NetworkClientFactory;
import scheduler.TaskScheduler;

/**
 * Asks the GID server for this device's GID and stores the answer; a failure is reported and
 * retried after GidRetryPolicy's delay while the policy is active.
 */
public class GidRequester {
    static final String TAG = "GidRequester";

    /**
     * Synchronized on the class, so a scheduled retry and a direct call never send two requests at
     * once. A null manager or a refusal from RefreshGuard ends the call without reporting
     * anything.
     */
    public static synchronized void requestGid(final GidManager gid) {
        if (gid == null || !RefreshGuard.canRefresh(gid, TAG)) {
            return;
        }
        AppStorage store = gid.getStore();
        String oldJson = store.getValue(StorageKey.gid);
        GidRequestBuilder builder = new GidRequestBuilder(gid, GidInfo.fromStore(store), GidInfo.fromJson(oldJson));
        byte[] request = builder.buildRequestData();
        if (request == null) {
            onFailure(gid, -1, 1, "build request failed");
            return;
        }
        HttpClient.HttpResponse response = NetworkClientFactory.create(gid.getRefreshUrl()).send(gid.getRefreshUrl(), request);
        if (!response.success || response.code != HttpURLConnection.HTTP_OK || response.body == null) {
            onFailure(gid, response.code, response.errorKind, "http failed");
            return;
        }
        GidInfo result = builder.parseResponse(response.body);
        if (result == null) {
            onFailure(gid, response.code, 5, "bad response");
            return;
        }
        // Only a fully parsed reply resets the policy, so failures of any kind keep adding to its
        // count until a request succeeds.
        GidRetryPolicy.getInstance().reset();
        String json = result.toJson();
        store.putValue(StorageKey.gid, json);
        Log2.logInfof(TAG, "Gid refreshed, status:%s", result.status);
        // Compared as text with the record read before the request. When nothing was stored
        // before, oldJson is null, so the first GID always counts as changed and is broadcast.
        if (!TextUtils.equals(json, oldJson)) {
            Intent intent = new Intent(SoloEvents.gidInfoChangedEvent);
            intent.putExtra(SoloEvents.gidInfoChangedEvent, json);
            LocalBroadcastManager.getInstance(gid.getContext()).sendBroadcast(intent);
        }
    }

    static void onFailure(final GidManager gid, int code, int type, String info) {
        GidRetryPolicy policy = GidRetryPolicy.getInstance();
        policy.increment();
        GidErrorReporter.reportError(code, type, policy.getState(), info);
        if (policy.isActive()) {
            TaskScheduler.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The request blocks on the network, so it runs on the worker thread.
                    TaskExecutor.getInstance().execute(() -> requestGid(gid));
                }
            }, policy.getDelay());
        }
    }
}
