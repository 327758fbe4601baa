/*
 * Keeps a process-wide map from string ids to FlutterEngine instances behind a lazily created
 * singleton; putting a null engine deletes the id's entry, and remove goes through that same path.
 */
package enginecache;

import io.flutter.embedding.engine.FlutterEngine;

import java.util.HashMap;
import java.util.Map;

/**
 * 记录 engine id 与 engine 实例映射关系
 */
public class FlutterEngineCache {
    public static FlutterEngineCache instance;
    public final Map<String, FlutterEngine> engines;

    public FlutterEngineCache() {
        engines = new HashMap<>();
    }

    public static FlutterEngineCache getInstance() {
        if (instance == null) {
            instance = new FlutterEngineCache();
        }
        return instance;
    }

    public FlutterEngine get(String id) {
        return engines.get(id);
    }

    /**
     * A null engine removes the id rather than storing null, so get returns null both for unknown
     * ids and for removed ones.
     */
    public void put(String id, FlutterEngine engine) {
        if (engine != null) {
            engines.put(id, engine);
        } else {
            // remove
            engines.remove(id);
        }
    }

    public void remove(String id) {
        put(id, null);
    }
}
