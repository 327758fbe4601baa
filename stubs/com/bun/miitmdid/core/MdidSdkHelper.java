// Stand-in for the MSA device-id SDK (com.bun.miitmdid.core.MdidSdkHelper), not served here.
// Instead of asking the phone maker's id service it reads its own settings file,
// <app files dir>/msa_ids.properties with the keys oaid, vaid and aaid, and answers through
// OnSupport. Without that file it returns 1008613 (settings file could not be loaded).
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

public final class MdidSdkHelper {
    public static final int INIT_ERROR_LOAD_CONFIG = 1008613;

    public static int InitSdk(Context context, boolean isSetDebug, IIdentifierListener listener) {
        final Properties ids = new Properties();
        File file = new File(context.getFilesDir(), "msa_ids.properties");
        try (InputStream in = new FileInputStream(file)) {
            ids.load(in);
        } catch (Exception e) {
            return INIT_ERROR_LOAD_CONFIG;
        }
        IdSupplier supplier = new IdSupplier() {
            public boolean isSupported() {
                return true;
            }

            public String getOAID() {
                return ids.getProperty("oaid", "");
            }

            public String getVAID() {
                return ids.getProperty("vaid", "");
            }

            public String getAAID() {
                return ids.getProperty("aaid", "");
            }
        };
        listener.OnSupport(true, supplier);
        return 0;
    }
}
