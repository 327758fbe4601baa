/*
 * Checks FlutterEngineCache and FlutterEngineGroupCache: each is a single shared instance that
 * keeps items by string id and returns null for an id it lacks.
 */
package enginecache;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineGroup;

import org.junit.Test;

public class FlutterEngineCacheTest {

    @Test
    public void keepsEnginesByIdAndNullRemoves() {
        FlutterEngineCache cache = FlutterEngineCache.getInstance();
        FlutterEngine engine = new FlutterEngine();
        cache.put("main", engine);
        assertSame(engine, cache.get("main"));
        // getInstance hands back the same cache each time, so the entries are shared process-wide.
        assertSame(cache, FlutterEngineCache.getInstance());
        // Putting null takes the entry out, the same as remove.
        cache.put("main", null);
        assertNull(cache.get("main"));
        cache.put("main", engine);
        cache.remove("main");
        assertNull(cache.get("main"));

        FlutterEngineGroupCache groups = FlutterEngineGroupCache.getInstance();
        FlutterEngineGroup group = new FlutterEngineGroup();
        // Fills the group map field directly, then reads the group back through a fresh
        // getInstance call.
        groups.engines.put("g", group);
        assertSame(group, FlutterEngineGroupCache.getInstance().get("g"));
        assertNull(groups.get("other"));
    }
}
