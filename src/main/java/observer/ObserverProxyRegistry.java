/*
 * Collects observers and hands out one lazily built dynamic proxy of the observer interface. A
 * call on the proxy is replayed, under the registry's lock, on each registered observer in
 * registration order.
 */
package observer;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public class ObserverProxyRegistry<Observer> implements ObserverRegistry<Observer> {
    public volatile Observer observerProxy;
    /**
     * Guarded by the registry's monitor in register and in the proxy handler.
     */
    public final List<Observer> observers = new ArrayList();

    // forwards every call on the proxy to all registered observers
    public class ProxyHandler implements InvocationHandler {
        public ProxyHandler() {
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws IllegalAccessException, InvocationTargetException {
            // Holding this lock means register blocks while a call fans out. The proxy always
            // returns null, so an observer method with a primitive return type would make the
            // proxy call throw NullPointerException.
            synchronized (ObserverProxyRegistry.this) {
                for (Observer observer : ObserverProxyRegistry.this.observers) {
                    method.invoke(observer, args);
                }
            }
            return null;
        }
    }

    @Override
    public int size() {
        return this.observers.size();
    }

    @Override
    public Observer getObserver() {
        if (this.observerProxy == null) {
            synchronized (this) {
                if (this.observerProxy == null) {
                    // The interface comes from this class's generic superclass, so the registry
                    // must be a subclass that fixes the type argument: new
                    // ObserverProxyRegistry<Foo>() {} yields Foo. The volatile field lets the
                    // double-checked creation publish a single proxy.
                    this.observerProxy = (Observer) Proxy.newProxyInstance(ProxyHandler.class.getClassLoader(), new Class[]{(Class) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0]}, new ProxyHandler());
                }
            }
        }
        return this.observerProxy;
    }

    @Override
    public void register(Observer observer) {
        if (observer != null) {
            synchronized (this) {
                // Duplicates by equals are ignored, and null is rejected below with
                // NullPointerException.
                if (!this.observers.contains(observer)) {
                    this.observers.add(observer);
                }
            }
            return;
        }
        throw new NullPointerException("observer == null");
    }
}
