/*
 * Holds the three device identifiers and the last Mdid SDK result code. The constructor seeds the
 * IDs from app storage; handleSupplier later refreshes them from the SDK supplier and writes back
 * each non-empty value that differs from the stored one. logErrorCode records a result code and
 * logs a message for the known codes.
 */
package mdid;

import com.bun.supplier.IdSupplier;

import gid.GidManager;
import gid.Log2;

import app.storage.AppStorage;
import app.storage.StorageKey;

public class MdidInfo {
    /**
     * Stays -1 until logErrorCode is called.
     */
    public int errorCode = -1;
    public String oaid;
    public String vaid;
    public String aaid;

    public MdidInfo(GidManager gidManager) {
        AppStorage store = gidManager.getStore();
        oaid = store.getValue(StorageKey.deviceIdOaid);
        vaid = store.getValue(StorageKey.deviceIdVaid);
        aaid = store.getValue(StorageKey.deviceIdAaid);
    }

    /**
     * Any code is stored; only the five listed codes produce a log line, others are recorded
     * silently.
     */
    public void logErrorCode(int code) {
        errorCode = code;
        if (code == 1008612) {
            Log2.logError("MdidInfo", "OnDirectCallCode ->ErrorCode = " + code + "# 不支持设备");
        } else if (code == 1008613) {
            Log2.logError("MdidInfo", "OnDirectCallCode ->ErrorCode = " + code + "# 加载配置文件出错");
        } else if (code == 1008611) {
            Log2.logError("MdidInfo", "OnDirectCallCode ->ErrorCode = " + code + "# 不支持的设备厂商");
        } else if (code == 1008614) {
            Log2.logError("MdidInfo", "OnDirectCallCode ->ErrorCode = " + code + "# 获取接口是异步的，结果会在回调中返回，回调执行的回调可能在工作线程");
        } else if (code == 1008615) {
            Log2.logError("MdidInfo", "OnDirectCallCode ->ErrorCode = " + code + "# 反射调用出错");
        }

    }

    /**
     * A null supplier leaves the IDs untouched.
     */
    public void handleSupplier(IdSupplier supplier) {
        if (supplier == null)
            return;

        try {
            if (supplier.isSupported()) {
                Log2.logError("MdidInfo", "OnSupport ->MdidSdk 支持设备");

                // Uses the singleton's store, not the manager passed to the constructor.
                AppStorage storage = GidManager.getInstance().getStore();

                // The field is overwritten even with an empty ID; only the storage write is
                // guarded. Example: stored "a", supplier "b" writes "b"; supplier "" sets the
                // field to "" but storage keeps "a".
                oaid = supplier.getOAID();
                if (!oaid.isEmpty() && !oaid.equals(storage.getValue(StorageKey.deviceIdOaid))) {
                    Log2.logError("MdidInfo", "OnSupport ->MdidSdk OAID = " + oaid);
                    storage.putValue(StorageKey.deviceIdOaid, oaid);
                }


                vaid = supplier.getVAID();
                if (!vaid.isEmpty() && !vaid.equals(storage.getValue(StorageKey.deviceIdVaid))) {
                    Log2.logError("MdidInfo", "OnSupport ->MdidSdk VAID = " + vaid);
                    storage.putValue(StorageKey.deviceIdVaid, vaid);
                }


                aaid = supplier.getAAID();
                if (!aaid.isEmpty() && !aaid.equals(storage.getValue(StorageKey.deviceIdAaid))) {
                    Log2.logError("MdidInfo", "OnSupport ->MdidSdk AAID = " + aaid);
                    storage.putValue(StorageKey.deviceIdAaid, aaid);
                }

            } else {
                // When unsupported, the fields keep the values read from storage.
                Log2.logError("MdidInfo", "OnSupport ->MdidSdk 不支持设备");

            }
        } catch (Exception e) {
            // An exception stops processing; IDs handled before it keep their updates.
            e.printStackTrace();
        }
    }
}
