package components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import b8.c_2;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTrace;

@RunWith(RobolectricTestRunner.class)
public class TracingComponentRegistrarTest {

    @Test
    public void namedFactoriesRunInsideTheirTraceSection() {
        c_2<String> named = new c_2<>("fire-core", container -> "core in " + ShadowTrace.getCurrentSections());
        c_2<String> unnamed = new c_2<>(null, container -> "plain in " + ShadowTrace.getCurrentSections());
        c_2<String> failing = new c_2<>("fire-bad", container -> {
            throw new IllegalStateException("boom");
        });
        List<c_2<?>> out = new TracingComponentRegistrar().a(() -> Arrays.asList(named, unnamed, failing));

        assertEquals(3, out.size());
        assertEquals("fire-core", out.get(0).i());
        assertEquals("core in [fire-core]", out.get(0).h().a(null));
        assertSame(unnamed, out.get(1));
        assertThrows(IllegalStateException.class, () -> out.get(2).h().a(null));
        // the failing factory's section was ended too
        assertTrue(ShadowTrace.getCurrentSections().isEmpty());
        assertEquals("[fire-core, fire-bad]", ShadowTrace.getPreviousSections().toString());
    }
}
