/*
 * Reports a failed gid fetch as a gid_get_fail statistics event. The four arguments are logged,
 * stored as strings in a map, serialized into an Intent extra, and sent as a local broadcast with
 * action GID_STATICS_ACTION.
 */
package gid2;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import event.StatEvent;
import gid.GidManager;
import gid.Log2;
import serializer.EventSerializer;

import java.util.HashMap;

public class GidErrorReporter {
    public static void reportError(int errCode, int type, int retryNum, String errInfo) {
        Log2.logDebug("GidStatics", "error_code: " + errCode + ",type: " + type + ",retry_num: " + retryNum + ",error_info: " + errInfo);
        HashMap<String, String> map = new HashMap<String, String>(6);
        map.put("error_code", String.valueOf(errCode));
        map.put("type", String.valueOf(type));
        map.put("retry_num", String.valueOf(retryNum));
        map.put("error_info", errInfo);
        StatEvent event = new StatEvent("gid_get_fail", map);
        Intent intent = new Intent();
        intent.setAction("GID_STATICS_ACTION");
        intent.putExtra("STATICS_KEY", EventSerializer.serialize(event));
        GidManager gid = GidManager.getInstance();
        // Without a GidManager or its context there is no LocalBroadcastManager to obtain, so the
        // event is dropped after it has been logged.
        if (gid != null && gid.getContext() != null) {
            LocalBroadcastManager.getInstance(gid.getContext()).sendBroadcast(intent);
        }
    }
}
