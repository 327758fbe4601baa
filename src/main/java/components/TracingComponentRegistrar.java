package components;

import b8.d_2;
import b8.i_2;

import com.google.firebase.components.ComponentRegistrar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import components.c_2;

public class TracingComponentRegistrar implements i_2 {
    /**
     * Runs the component's own factory between c_2.b(name) and c_2.a(); the finally block makes
     * sure c_2.a() runs even when the factory throws.
     */
    public static Object createTraced(String name, b8.c_2 component, d_2 componentContainer) {
        try {
            c_2.b(name);
            return component.h().a(componentContainer);
        } finally {
            c_2.a();
        }
    }

    @Override
    public List<b8.c_2<?>> a(ComponentRegistrar componentRegistrar) {
        // Output keeps the order of getComponents(); components whose name is null are added
        // unchanged.
        ArrayList arrayList = new ArrayList();
        Iterator<b8.c_2<?>> it = componentRegistrar.getComponents().iterator();
        while (it.hasNext()) {
            b8.c_2<?> next = it.next();
            String name = next.i();
            // named components get a factory that traces their creation
            if (name != null) {
                // next is reassigned below, so the lambda needs this effectively final copy of the
                // original component.
                b8.c_2<?> component = next;
                next = next.t(componentContainer -> createTraced(name, component, componentContainer));
            }
            arrayList.add(next);
        }
        return arrayList;
    }
}
