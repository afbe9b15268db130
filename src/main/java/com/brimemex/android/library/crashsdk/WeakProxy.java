package com.brimemex.android.library.crashsdk;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

/**
 * Wraps an object behind its interfaces so that the wrapper does not keep it alive: the host
 * holds the object (referObject) and the wrapper only reaches it while the host does. Calls made
 * after the object is gone do nothing and return null.
 */
public final class WeakProxy {

    public interface IWeakHost {
        void referObject(Object obj);
    }

    @SuppressWarnings("unchecked")
    public static <T> T wrap(IWeakHost host, T target) {
        host.referObject(target);
        final WeakReference<T> ref = new WeakReference<>(target);
        return (T) Proxy.newProxyInstance(target.getClass().getClassLoader(), target.getClass().getInterfaces(),
                (proxy, method, args) -> {
                    T object = ref.get();
                    if (object == null) {
                        return null;
                    }
                    try {
                        return method.invoke(object, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                });
    }

    private WeakProxy() {
    }
}
