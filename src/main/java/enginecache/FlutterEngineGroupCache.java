/*
 * Holds a process-wide map from string ids to FlutterEngineGroup instances behind a singleton that
 * is created on first use; lookups return null for unknown ids.
 */
package enginecache;

import io.flutter.embedding.engine.FlutterEngineGroup;

import java.util.HashMap;
import java.util.Map;

public class FlutterEngineGroupCache {
    public static volatile FlutterEngineGroupCache instance;
    public final Map<String, FlutterEngineGroup> engines;

    public FlutterEngineGroupCache() {
        engines = new HashMap<>();
    }

    /**
     * Double-checked locking: the volatile field lets the first check skip the lock once the
     * instance exists, and the second check inside the lock stops two threads from each creating
     * one.
     */
    public static FlutterEngineGroupCache getInstance() {
        if (instance == null) {
            synchronized (FlutterEngineGroupCache.class) {
                if (instance == null) {
                    instance = new FlutterEngineGroupCache();
                }
            }
        }
        return instance;
    }

    public FlutterEngineGroup get(String id) {
        return engines.get(id);
    }
}
