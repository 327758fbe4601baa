package enginecache;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import io.flutter.embedding.engine.a_2;
import io.flutter.embedding.engine.b_2;

import org.junit.Test;

public class FlutterEngineCacheTest {

    @Test
    public void keepsEnginesByIdAndNullRemoves() {
        FlutterEngineCache cache = FlutterEngineCache.getInstance();
        a_2 engine = new a_2();
        cache.put("main", engine);
        assertSame(engine, cache.get("main"));
        assertSame(cache, FlutterEngineCache.getInstance());
        cache.put("main", null);
        assertNull(cache.get("main"));
        cache.put("main", engine);
        cache.remove("main");
        assertNull(cache.get("main"));

        FlutterEngineGroupCache groups = FlutterEngineGroupCache.getInstance();
        b_2 group = new b_2();
        groups.engines.put("g", group);
        assertSame(group, FlutterEngineGroupCache.getInstance().get("g"));
        assertNull(groups.get("other"));
    }
}
