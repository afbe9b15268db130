/*
 * Builds a crash handler from its class and returns it behind a dynamic proxy, so callers only
 * ever hold the ICrash interface.
 */
package com.brimemex.android.library.crashsdk.sys;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.security.AccessController;
import java.security.PrivilegedAction;

// CHECKSTYLE:OFF

/** Internal implementation. */
public final class HandlerFactory implements IHandlerFactory {

  @Override
  public ICrash createHandler(Class clazz) {
    AbstractCrashHandler abstractCrashHandler = null;
    try {
      Constructor constructor = clazz.getDeclaredConstructor();
      // A non-public no-argument constructor is made accessible inside a privileged block so
      // newInstance can call it. The class must declare a no-argument constructor and extend
      // AbstractCrashHandler.
      if (!Modifier.isPublic(constructor.getModifiers())) {
        AccessController.doPrivileged(
            (PrivilegedAction<Object>)
                () -> {
                  constructor.setAccessible(true);
                  return null;
                });
      }
      abstractCrashHandler = (AbstractCrashHandler) constructor.newInstance();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (InstantiationException e) {
      e.printStackTrace();
    } catch (NoSuchMethodException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    }

    // The proxy implements the interfaces declared directly by the handler's superclass. For a
    // direct subclass of AbstractCrashHandler that is ICrash, so the cast holds and every call
    // reaches the handler through DefaultInvocationHandler.
    final ICrash proxyInstance =
        (ICrash) Proxy.newProxyInstance(abstractCrashHandler.getClass().getSuperclass().getClassLoader(), abstractCrashHandler.getClass().getSuperclass().getInterfaces(),
            new DefaultInvocationHandler(abstractCrashHandler));
    return proxyInstance;
  }
}
