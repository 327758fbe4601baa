// Stand-in for Firebase components' ComponentFactory: what b8.c_2.h() returns; it creates the
// component's instance from the container.
package b8;

public interface ComponentFactory<T> {
    T a(d_2 container);
}
