package gid2;

import android.app.Application;

import gid.GidManager;
import gid.RomUtils;
import app.setup.DefaultSetupStep;
import app.setup.MainSetupStep;
import app.setup.SetupStep;

public class GidProviderFactory {
    /**
     * Custom ROMs get MainSetupStep. All other devices use DefaultSetupStep.
     */
    public static SetupStep createProvider(final Application application, GidManager gid) {
        if (RomUtils.isCustomRom(application)) {
            return new MainSetupStep(gid);
        }
        return new DefaultSetupStep(gid);
    }
}
