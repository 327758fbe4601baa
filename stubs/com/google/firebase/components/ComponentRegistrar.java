// Stand-in for Firebase components' ComponentRegistrar: a library's list of components, read by
// components.TracingComponentRegistrar.
package com.google.firebase.components;

import java.util.List;

import b8.c_2;

public interface ComponentRegistrar {
    List<c_2<?>> getComponents();
}
