// Stand-in for Firebase components' Component (b8.c_2 as the project names it): an optionally
// named component and the factory that creates its instance.
package b8;

public final class c_2<T> {
    private final String name;
    private final ComponentFactory<T> factory;

    public c_2(String name, ComponentFactory<T> factory) {
        this.name = name;
        this.factory = factory;
    }

    /** The component's name, null when it has none. */
    public String i() {
        return name;
    }

    /** The factory that creates the component's instance. */
    public ComponentFactory<T> h() {
        return factory;
    }

    /** A copy of this component, same name, that creates its instance with the given factory. */
    public <U> c_2<U> t(ComponentFactory<U> newFactory) {
        return new c_2<>(name, newFactory);
    }
}
