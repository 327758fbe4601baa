/*
 * Base setup step that holds a GidManager; runSetup is an empty hook for subclasses.
 */
package app.setup;

import gid.GidManager;

public abstract class SetupStep {

    public final GidManager gidManager;

    public SetupStep(GidManager gidManager) {
        this.gidManager = gidManager;
    }

    public void runSetup(GidManager gid) {
    }
}
