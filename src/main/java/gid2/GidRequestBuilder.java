/*
 * Builds the encrypted request that asks a server for a gid, and parses the signed reply. The
 * constructor fixes a random AES key, the app key, the RSA public key, device info and the update
 * count. buildRequestData turns the identifiers into JSON, AES-encrypts it, MD5-signs the
 * timestamp plus ciphertext, and frames prefix, header and body; the header carries the AES key
 * encrypted under the RSA public key. parseResponse must run on the same instance, because it
 * decrypts the reply with that instance's AES key before writing the gid into currentInfo.
 */
package gid2;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import crypto.AesUtils;
import crypto.RsaUtils;
import gid.CpuInfo;
import gid.GidManager;
import gid.HexUtils;
import gid.JsonUtil;
import gid.Log2;
import gid.Md5Util;
import gid.NetworkUtils;
import gid.ObjectUtils;
import app.storage.StorageKey;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

import org.json.JSONObject;

public class GidRequestBuilder {
    static final String TAG = "GidNetWrapper";
    /**
     * Byte sizes of the fixed header fields: the protocol version, the app key, the big-endian
     * timestamp and the MD5 digest. The RSA-encrypted AES key follows them and has a variable
     * length.
     */
    static final int GID_PROTOCOL_VALUE_LEN = 2;
    static final int GID_APP_KEY_LEN = 8;
    static final int GID_TIMESTAMP_LEN = 8;
    static final int MD5_HASHED_SIZE = 16;
    static final String SDK_VER = "1.2.0";

    /**
     * currentInfo is sent as current_info and is also the object that parseResponse updates and
     * returns; oldInfo supplies the top-level gid and old_info.
     */
    public final GidInfo currentInfo;
    public final GidInfo oldInfo;
    /**
     * A fresh random key per builder encrypts the request body and decrypts the reply, so only the
     * builder that sent a request can read its reply.
     */
    public final byte[] aesKey;
    public final String appKey, publicKey;
    public final JSONObject deviceInfo;
    public final short protocolVersion;
    public final String updateCount;

    /**
     * When nonzero, this replaces the server's success flag after a parse; the constructor sets it
     * to 0.
     */
    public final short overrideStatus;

    public GidRequestBuilder(GidManager gid, GidInfo current, GidInfo old) {
        currentInfo = current;
        oldInfo = old;

        aesKey = HexUtils.decode(AesUtils.randomKey());
        appKey = gid.getAppKey();
        publicKey = gid.getRsaKey();
        deviceInfo = buildDeviceInfo(gid.getContext());
        protocolVersion = gid.getEtVersion();

        // Read once at construction, so a count stored later is not sent by this builder.
        updateCount = gid.getStore().getValue(StorageKey.androidUpdateCount);
        overrideStatus = 0;
    }

    /**
     * Compares identifier fields pairwise with ObjectUtils.equalsNullSafe and returns true as soon
     * as one comparison fails. Both arguments must be non-null because their fields are read
     * directly.
     */
    public static boolean isInfoChanged(GidInfo base, GidInfo other) {
        return !ObjectUtils.equalsNullSafe(base.imei, other.imei) ||
                !ObjectUtils.equalsNullSafe(base.iccid, other.iccid) ||
                !ObjectUtils.equalsNullSafe("", "") ||
                !ObjectUtils.equalsNullSafe(base.androidId, other.androidId) ||
                !ObjectUtils.equalsNullSafe(base.advertisingId, other.advertisingId) ||
                !ObjectUtils.equalsNullSafe(base.gUuid, other.gUuid);
    }

    /**
     * Returns null if RSA encryption fails or the app key is not 8 bytes. For example, a 128-byte
     * RSA ciphertext gives a header of 2+8+8+16+128 = 162 bytes, written big-endian.
     */
    public static byte[] buildHeader(short protocolVersion, String appKey,
                              String publicKey, byte[] aesKey, long timestamp, byte[] bodySign) {
        //将AES密钥通过RSA公钥加密
        byte[] encryptedKey = null;
        try {
            encryptedKey = RsaUtils.encrypt(publicKey, aesKey);
        } catch (Exception e) {
            Log2.logError(TAG, "Failed call generateHeader, RsaCipher.encryptByPublicKey:"
                    + e.getMessage());
            return null;
        }

        byte[] header = new byte[GID_PROTOCOL_VALUE_LEN +
                GID_APP_KEY_LEN +
                GID_TIMESTAMP_LEN +
                MD5_HASHED_SIZE +
                encryptedKey.length];
        ByteBuffer headerBuffer = ByteBuffer.wrap(header);

        headerBuffer.putShort(protocolVersion);

        byte[] appKeyBin = HexUtils.decode(appKey);
        // The app key must decode to exactly 8 bytes (16 hex characters); any other length would
        // shift every later field, so the header is rejected.
        if (appKeyBin.length != GID_APP_KEY_LEN) {
            Log2.logError(TAG, "Failed call generateHeader, appKey hex byte len:"
                    + appKeyBin.length);
            return null;
        }
        headerBuffer.put(appKeyBin);
        // This is the same timestamp that signBody hashed, so the receiver can recompute the
        // digest.
        headerBuffer.putLong(timestamp);
        headerBuffer.put(bodySign);
        headerBuffer.put(encryptedKey);
        return header;
    }

    /**
     * A fixed 7-byte prefix: a byte of value 1, then the 4-byte total package length, then the
     * 2-byte header length.
     */
    public static byte[] buildPrefix(int packageLen, short headerLen) {
        byte[] prefix = new byte[7];
        ByteBuffer buffer = ByteBuffer.wrap(prefix);
        buffer.put((byte) 1);
        buffer.putInt(packageLen);
        buffer.putShort(headerLen);
        return prefix;
    }

    /**
     * Returns null if any stage fails. The stages run in this order because the signature needs
     * the ciphertext, and the header needs both the signature and its timestamp.
     */
    public byte[] buildRequestData() {
        final String jsonData = buildJsonData();
        Log2.logDebug(TAG, "Gid info jsonData ->" + jsonData);
        if (TextUtils.isEmpty(jsonData)) {
            Log2.logError(TAG, "Failed call buildRequestData, jsonData isnull.");
            return null;
        }

        // AES加密
        byte[] bodyData = encryptBody(jsonData);
        if (bodyData == null) {
            Log2.logError(TAG, "Failed call buildRequestData, bodyData isnull.");
            return null;
        }

        // Md5签名
        long timestamp = System.currentTimeMillis();
        byte[] bodySign = signBody(bodyData, timestamp);
        if (bodySign == null) {
            Log2.logError(TAG, "Failed call buildRequestData, bodySign isnull.");
            return null;
        }

        // header
        final byte[] header = buildHeader(protocolVersion, appKey, publicKey, aesKey, timestamp, bodySign);
        if (header == null) {
            Log2.logError(TAG, "Failed call buildRequestData, header isnull.");
            return null;
        }

        // prefix
        short headerLen = (short) header.length;
        int packageLen = 7 + headerLen + bodyData.length;
        final byte[] prefix = buildPrefix(packageLen, headerLen);

        byte[] build = new byte[packageLen];
        ByteBuffer packageBuffer = ByteBuffer.wrap(build);
        packageBuffer.put(prefix);
        packageBuffer.put(header);
        packageBuffer.put(bodyData);

        return build;
    }

    /**
     * The caller treats a null result as failure.
     */
    public final byte[] encryptBody(String jsonData) {
        byte[] sourceBytes = null;
        try {
            sourceBytes = jsonData.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log2.logError(TAG, "Failed call encryptWithAes, UnsupportedEncodingException.");
            return null;
        }
        return AesUtils.encrypt(aesKey, sourceBytes);
    }

    /**
     * The digest input is the 8-byte big-endian timestamp followed by the ciphertext.
     */
    public final byte[] signBody(byte[] bodyData, long timestamp) {
        ByteBuffer buffer = ByteBuffer.allocate(GID_TIMESTAMP_LEN + bodyData.length);
        buffer.putLong(timestamp);
        buffer.put(bodyData);
        return Md5Util.md5(buffer.array());
    }

    public final JSONObject buildDeviceInfo(Context context) {
        return JsonUtil.wrap(new JSONObject())
                .put("device_model", Build.MODEL)
                .put("brand", Build.BRAND)
                .put("os_type", "Android")
                .put("os_version", Build.VERSION.RELEASE)
                .put("carrier", NetworkUtils.getOperatorName(context, null))
                .put("network", NetworkUtils.getNetworkType(context, null))
                .put("cpu_processor", CpuInfo.getHardwareName(context))
                .put("cpu_abis", CpuInfo.getSupportedAbis())
                .get();
    }

    /**
     * The top-level gid is the old record's id, which may be empty; device_info reuses the object
     * built in the constructor.
     */
    public final String buildJsonData() {
        final String KEY_INFO_OLD = "old_info";
        final String KEY_INFO_CUR = "current_info";

        GidInfo old = this.oldInfo;
        GidInfo cur = this.currentInfo;
        final String oldGid = old.getId();

        //mac_addr 默认传空字符串
        final String KEY_MAC_ADDR = "mac_addr";

        // 如果 oldGid 是空的,则让 KEY_INFO_OLD 字段只传 {}
        JSONObject pOldInfo;
        if (TextUtils.isEmpty(oldGid)) {
            pOldInfo = new JSONObject();
        }
        else {
            pOldInfo = JsonUtil.wrap(new JSONObject())
                    .put("imei", old.imei)
                    .put("iccid", old.iccid)
                    .put("android_id", old.androidId)
                    .put(KEY_MAC_ADDR, "")
                    .put("advertising_id", old.advertisingId)
                    .put("g_uuid", old.gUuid)
                    .put("vaid", old.vaid)
                    .put("oaid", old.oaid)
                    .put("aaid", old.aaid)
                    .get();
        }

        JSONObject pCurInfo = JsonUtil.wrap(new JSONObject())
                .put("imei", cur.imei)
                .put("iccid", cur.iccid)
                .put("android_id", cur.androidId)
                .put(KEY_MAC_ADDR, "")
                .put("advertising_id", cur.advertisingId)
                .put("g_uuid", cur.gUuid)
                .put("vaid", cur.vaid)
                .put("oaid", cur.oaid)
                .put("aaid", cur.aaid)
                .get();

        Log2.logDebug(TAG, "KEY_INFO_OLD fields:" + pOldInfo.length());
        Log2.logDebug(TAG, "KEY_INFO_CUR fields:" + pCurInfo.length());

        return JsonUtil.wrap(new JSONObject())
                .put("gid", oldGid)
                .put("sdk_version", SDK_VER)
                .putJson(KEY_INFO_OLD, pOldInfo)
                .putJson(KEY_INFO_CUR, pCurInfo)
                .putJson("device_info", deviceInfo)
                .put("android_update_count", updateCount)
                .get().toString();
    }

    /**
     * Reads a 4-byte total length, a 2-byte header length and a 2-byte flag, then the signature
     * and body. It returns null on any length, signature, decryption or JSON failure, leaving
     * currentInfo untouched in those cases.
     */
    public GidInfo parseResponse(byte[] respData) {
        GidInfo result = currentInfo;

        ByteBuffer respBuff = ByteBuffer.wrap(respData);
        if (respBuff.remaining() < 4 + 2 + GID_PROTOCOL_VALUE_LEN) {
            Log2.logError(TAG, "ParseResponseData response too short:" + respData.length);
            return null;
        }
        final int rspLen = respBuff.getInt();
        final short headerLen = respBuff.getShort();
        final short flag = respBuff.getShort();

        // 需要根据flag决定gid字段来源
        if (flag == 1 || flag == 2) {
            // headerLen counts the flag plus the signature, while rspLen counts everything.
            // Example: rspLen 300 and headerLen 130 give signLen 128 and bodyLen 300-130-4-2 =
            // 164.
            final int signLen = headerLen - GID_PROTOCOL_VALUE_LEN;
            final int bodyLen = rspLen - headerLen - 4 - GID_PROTOCOL_VALUE_LEN;
            // Rejecting negative or oversized lengths first stops a malformed reply from making
            // the reads below throw BufferUnderflowException.
            if (signLen < 0 || bodyLen < 0
                    || signLen > respBuff.remaining()
                    || bodyLen > respBuff.remaining() - signLen) {
                Log2.logError(TAG, "ParseResponseData invalid length, rspLen:" + rspLen
                        + ", headerLen:" + headerLen);
                return null;
            }
            byte[] sign = new byte[signLen];
            respBuff.get(sign);
            final byte[] bodyData = new byte[bodyLen];
            respBuff.get(bodyData);

            // The signature covers the encrypted body, so it is checked before decryption.
            if (!RsaUtils.verify(bodyData, sign, publicKey)) {
                Log2.logError(TAG, "ParseResponseData check body sign error.");
                return null;
            }

            byte[] decryptedData = AesUtils.decrypt(aesKey, bodyData);
            if (decryptedData == null) {
                Log2.logError(TAG, "ParseResponseData decrypt body error.");
                return null;
            }
            final String gid = JsonUtil.parse(new String(decryptedData)).getString("gid", null);
            if (TextUtils.isEmpty(gid)) {
                Log2.logError(TAG, "ParseResponseData get gid from json error.");
                return null;
            }
            result.setGidAndStatus(gid, flag);
        } else {
            // Any other flag clears the gid and records that flag as the status.
            result.setGidAndStatus(null, flag);
        }

        // Only a nonzero overrideStatus together with a success flag changes the status; the gid
        // set above is kept.
        boolean overrideOK = overrideStatus != 0 && (flag == 1 || flag == 2);
        if (overrideOK) {
            result.setGidAndStatus(result.getId(), overrideStatus);
            Log2.logInfof(TAG, "ParseResponseData override gid status; real:%s, test:%s.",
                    flag, overrideStatus);
        }

        return result;
    }
}
