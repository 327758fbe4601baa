/*
 * Holds one GID record: the device ids it was requested for, plus the server's GID and status.
 * fromStore gathers the ids held now as request input. fromJson and toJson read and write the
 * stored record with the same snake_case keys, so a record survives a round trip. GidRequester
 * compares the JSON texts of the old and new record to detect a change.
 */
package gid2;

import android.text.TextUtils;

import app.storage.AppStorage;
import app.storage.StorageKey;
import gid.JsonUtil;

/**
 * The device ids a GID was issued for, with the GID and the status the server gave it. Stored as
 * JSON under StorageKey.gid.
 */
public class GidInfo {
    public String gid;
    public short status;
    public String imei;
    public String iccid;
    public String androidId;
    public String advertisingId;
    public String gUuid;
    public String vaid;
    public String oaid;
    public String aaid;

    /**
     * The ids the store holds now (device keys filled at setup, MSA ids), with no GID yet.
     */
    public static GidInfo fromStore(AppStorage store) {
        // Here gid and status stay at null and 0, and advertisingId is not read from the store.
        GidInfo info = new GidInfo();
        info.imei = store.getValue(StorageKey.deviceImei);
        info.iccid = store.getValue(StorageKey.deviceIccId);
        info.androidId = store.getValue(StorageKey.deviceAndroidId);
        info.gUuid = store.getValue(StorageKey.deviceGuid);
        info.oaid = store.getValue(StorageKey.deviceIdOaid);
        info.vaid = store.getValue(StorageKey.deviceIdVaid);
        info.aaid = store.getValue(StorageKey.deviceIdAaid);
        return info;
    }

    /**
     * An empty or unreadable text gives an info without GID.
     */
    public static GidInfo fromJson(String json) {
        GidInfo info = new GidInfo();
        if (TextUtils.isEmpty(json)) {
            return info;
        }
        JsonUtil.JsonWrapper w = JsonUtil.parse(json);
        info.gid = w.getString("gid", null);
        // Read as an int and narrowed to short, so a value outside -32768..32767 wraps; for
        // example, 40000 becomes -25536. A missing key gives 0.
        info.status = (short) w.getInt("status", 0);
        info.imei = w.getString("imei", null);
        info.iccid = w.getString("iccid", null);
        info.androidId = w.getString("android_id", null);
        info.advertisingId = w.getString("advertising_id", null);
        info.gUuid = w.getString("g_uuid", null);
        info.vaid = w.getString("vaid", null);
        info.oaid = w.getString("oaid", null);
        info.aaid = w.getString("aaid", null);
        return info;
    }

    public String getId() {
        return gid;
    }

    public void setGidAndStatus(String gid, short status) {
        this.gid = gid;
        this.status = status;
    }

    public String toJson() {
        // The keys match those fromJson reads, so toJson followed by fromJson gives back the same
        // field values.
        return JsonUtil.wrap(new org.json.JSONObject())
                .put("gid", gid)
                .putInt("status", status)
                .put("imei", imei)
                .put("iccid", iccid)
                .put("android_id", androidId)
                .put("advertising_id", advertisingId)
                .put("g_uuid", gUuid)
                .put("vaid", vaid)
                .put("oaid", oaid)
                .put("aaid", aaid)
                .toString();
    }

    @Override
    public String toString() {
        // Returns the full JSON, so logging an info prints every device id it holds.
        return toJson();
    }
}
