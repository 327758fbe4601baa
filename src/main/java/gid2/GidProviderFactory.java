/*
 * Hands the caller's GidManager to a SetupStep chosen by the current process.
 */
package gid2;

import android.app.Application;

import gid.GidManager;
import gid.RomUtils;
import app.setup.DefaultSetupStep;
import app.setup.MainSetupStep;
import app.setup.SetupStep;

public class GidProviderFactory {
    /**
     * The app's main process gets MainSetupStep. Other processes use DefaultSetupStep.
     */
    public static SetupStep createProvider(final Application application, GidManager gid) {
        // The check runs on every call and nothing is cached, so repeated calls return new step
        // objects.
        if (RomUtils.isMainProcess(application)) {
            return new MainSetupStep(gid);
        }
        return new DefaultSetupStep(gid);
    }
}
