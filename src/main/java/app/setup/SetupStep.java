package app.setup;

import gid.GidManager;

/**
 * Base for setup steps; runSetup is a no-op hook that subclasses override.
 */
public abstract class SetupStep {

    public final GidManager context;

    public SetupStep(GidManager context) {
        this.context = context;
    }

    public void runSetup(GidManager gid) {
    }
}
