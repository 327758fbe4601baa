/*
 * Checks that TracingComponentRegistrar wraps each named Firebase component so its factory runs
 * inside a trace section with the component's name, passes unnamed components through unchanged,
 * and ends the section even when the factory throws. ShadowTrace shows which sections are open
 * during a factory call and which were opened before.
 */
package components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.firebase.components.Component;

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
        // The factory reports the trace sections open while it runs, which shows whether the
        // wrapper opened one.
        Component<String> named = Component.builder(String.class).name("fire-core")
                .factory(container -> "core in " + ShadowTrace.getCurrentSections()).build();
        Component<String> unnamed = Component.builder(String.class)
                .factory(container -> "plain in " + ShadowTrace.getCurrentSections()).build();
        Component<String> failing = Component.builder(String.class).name("fire-bad").factory(container -> {
            throw new IllegalStateException("boom");
        }).build();
        // The registrar is given a lambda that returns the three components, and its result list
        // keeps their order.
        List<Component<?>> out = new TracingComponentRegistrar().processRegistrar(() -> Arrays.asList(named, unnamed, failing));

        assertEquals(3, out.size());
        // The wrapped component keeps its name and wraps the factory.
        assertEquals("fire-core", out.get(0).getName());
        assertEquals("core in [fire-core]", out.get(0).getFactory().create(null));
        // A component without a name is returned as the same instance, not wrapped.
        assertSame(unnamed, out.get(1));
        // The factory's exception reaches the caller unchanged.
        assertThrows(IllegalStateException.class, () -> out.get(2).getFactory().create(null));
        // the failing factory's section was ended too
        assertTrue(ShadowTrace.getCurrentSections().isEmpty());
        // Both named factories opened their own section in call order; the unnamed one opened
        // none.
        assertEquals("[fire-core, fire-bad]", ShadowTrace.getPreviousSections().toString());
    }
}
