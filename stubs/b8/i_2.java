// Stand-in for Firebase components' ComponentRegistrarProcessor (b8.i_2 as the project names it):
// turns a registrar into the list of components to register.
package b8;

import com.google.firebase.components.ComponentRegistrar;

import java.util.List;

public interface i_2 {
    List<c_2<?>> a(ComponentRegistrar registrar);
}
