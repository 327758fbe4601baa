package components;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.ComponentRegistrarProcessor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TracingComponentRegistrar implements ComponentRegistrarProcessor {
    /**
     * Runs the component's own factory between TraceSection.begin(name) and TraceSection.end();
     * the finally block makes sure TraceSection.end() runs even when the factory throws.
     */
    public static Object createTraced(String name, Component component, ComponentContainer componentContainer) {
        try {
            TraceSection.begin(name);
            return component.getFactory().create(componentContainer);
        } finally {
            TraceSection.end();
        }
    }

    @Override
    public List<Component<?>> processRegistrar(ComponentRegistrar componentRegistrar) {
        // Output keeps the order of getComponents(); components whose name is null are added
        // unchanged.
        ArrayList arrayList = new ArrayList();
        Iterator<Component<?>> it = componentRegistrar.getComponents().iterator();
        while (it.hasNext()) {
            Component<?> next = it.next();
            String name = next.getName();
            // named components get a factory that traces their creation
            if (name != null) {
                // next is reassigned below, so the lambda needs this effectively final copy of the
                // original component.
                Component<?> component = next;
                next = ((Component<Object>) next).withFactory(componentContainer -> createTraced(name, component, componentContainer));
            }
            arrayList.add(next);
        }
        return arrayList;
    }
}
