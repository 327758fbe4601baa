/*
 * Immutable settings naming the Flutter ahead-of-time artifacts, with built-in file names
 * substituted wherever a name is passed as null.
 */
package flutter.config;

public final class FlutterAotConfig {
    public final String appSharedLibrary;
    public final String vmSnapshotData;
    public final String isolateSnapshotData;
    public final String assetsDir;
    public final String dataPath;
    public final String flagsPath;
    public final boolean debuggable;

    /**
     * The parameters take flagsPath before dataPath, the reverse of the field order, so callers
     * must follow this signature.
     */
    public FlutterAotConfig(String appSharedLibrary,
                            String vmSnapshotData,
                            String isolateSnapshotData,
                            String assetsDir,
                            String flagsPath,
                            String dataPath,
                            boolean debuggable) {
        this.appSharedLibrary = appSharedLibrary != null ? appSharedLibrary : "libapp.so";
        this.vmSnapshotData = vmSnapshotData != null ? vmSnapshotData : "vm_snapshot_data";
        this.isolateSnapshotData = isolateSnapshotData != null ? isolateSnapshotData : "isolate_snapshot_data";
        this.assetsDir = assetsDir != null ? assetsDir : "flutter_assets";
        // Unlike the other strings, dataPath gets no default and stays null if null is passed.
        this.dataPath = dataPath;
        // A null flagsPath becomes an empty string rather than a file name.
        this.flagsPath = flagsPath != null ? flagsPath : "";
        this.debuggable = debuggable;
    }
}
