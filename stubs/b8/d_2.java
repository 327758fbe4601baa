// Stand-in for Firebase components' ComponentContainer (b8.d_2 as the project names it): handed
// to each factory; the project calls no member of it.
package b8;

public interface d_2 {
}
