/*
 * Looks up device identifiers in the background after a startup event and broadcasts them inside
 * the app. On Android Q or later, once the GidManager process is ready, onEvent builds an MdidInfo
 * from stored IDs and starts MdidDeviceThread, which calls the Mdid SDK with this object as its
 * listener. The SDK answers through OnSupport, which hands the supplier to info to refresh the
 * stored IDs, then serializes info into a local broadcast. The fields deviceThread, gidManager and
 * info are shared between the event handler, the worker thread and the SDK callback.
 */
package mdid;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

import gid.GidManager;
import gid.Log2;

import observer.Callback;
import observer.StartupCallback;

import gid2.SoloEvents;

import serializer.EventSerializer;

public class AnalyticsHook implements IIdentifierListener, StartupCallback {
    /**
     * Holds the current lookup thread; cleared in run's finally block, or by startDeviceThread
     * when start throws.
     */
    public MdidDeviceThread deviceThread;
    public GidManager gidManager;
    /**
     * Created in onEvent before the thread starts; both the thread's run and OnSupport read it.
     */
    public MdidInfo info;

	public class MdidDeviceThread extends Thread {
        public long startTime;
        public Context context;

        @Override
        public void run() {
            try {
                // InitSdk returns an error code, recorded on info; offset is the elapsed
                // milliseconds since startDeviceThread took its timestamp.
                int errorCode = initSdk(context);
                long offset = System.currentTimeMillis() - startTime;
                info.logErrorCode(errorCode);
                Log2.logError("MdIdTrigger", "OnDirectCallCode ->ErrorCode = " + errorCode + "# offset = " + offset);
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                // Runs even when initSdk throws, so the field never points at a finished thread.
                deviceThread = null;
            }
        }

        public MdidDeviceThread(Context context, long startTime) {
            // The constructor stores itself in the outer field, so the field is set before
            // startDeviceThread's own assignment of the same object.
            deviceThread = this;
            this.startTime = startTime;
            this.context = context;
            // the SDK initialisation runs on this background thread
            this.setName("Teemo_Mdid_GetDeviceThread");
        }
    }

    public final int initSdk(Context context) {
        // Passes this object as the listener, so the SDK's answer arrives through OnSupport.
        return MdidSdkHelper.InitSdk(context, true, this);
    }

    public final void startDeviceThread(Context context) {
        long startTime = System.currentTimeMillis();
        deviceThread = new MdidDeviceThread(context, startTime);
        Log2.logError("MdIdTrigger", "startGetDeviceThread -> start ");
        try {
            // If start throws, the catch below clears the field so no thread stays recorded.
            deviceThread.start();
        } catch (Exception e) {
            e.printStackTrace();
            deviceThread = null;
        }
    }

    @Override
    public void OnSupport(boolean supported, IdSupplier supplier) {

        // An unsupported device is only logged; a supported one with a null supplier returns
        // silently.
        if (supported) {
            if (supplier == null)
                return;

            try {
                info.handleSupplier(supplier);
                // The broadcast needs gidManager, set in onEvent; the serialized info goes in an
                // extra keyed by the same string as the action.
                if (gidManager != null) {
                    Intent intent = new Intent(SoloEvents.mdidChangedEvent);
					intent.putExtra(SoloEvents.mdidChangedEvent, EventSerializer.serialize(info));
					LocalBroadcastManager.getInstance(gidManager.getContext()).sendBroadcast(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            Log2.logError("MdIdTrigger", "OnSupport ->MdidSdk 不支持设备");
        }

    }

    @Override
    public void onEvent(Callback<String> callback) {
        // Re-read from the singleton on every event.
        gidManager = GidManager.getInstance();

        // Below API 29, or when the manager is missing or not ready, nothing starts; each
        // qualifying event makes a new MdidInfo and thread.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (gidManager != null && gidManager.isProcessReady()) {
                info = new MdidInfo(gidManager);
                startDeviceThread(gidManager.getContext());
            }
        }
    }
}
