/*
 * Setup step that keeps the base class's empty runSetup.
 */
package app.setup;

import gid.GidManager;

public class DefaultSetupStep extends SetupStep {

    public DefaultSetupStep(GidManager gidManager) {
        super(gidManager);
    }
}
