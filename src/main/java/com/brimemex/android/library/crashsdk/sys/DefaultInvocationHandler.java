/*
 * Proxy invocation handler that forwards every call, with its arguments, to one wrapped ICrash
 * instance through reflection.
 */
package com.brimemex.android.library.crashsdk.sys;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

// CHECKSTYLE:OFF

/** Internal implementation. */
class DefaultInvocationHandler implements InvocationHandler {
  private ICrash mAbstractCrashHandler;

  DefaultInvocationHandler(ICrash abstractCrashHandler) {
    this.mAbstractCrashHandler = abstractCrashHandler;
  }

  @Override
  public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
    // An exception thrown by the wrapped handler comes back wrapped in InvocationTargetException.
    return method.invoke(mAbstractCrashHandler, args);
  }
}
