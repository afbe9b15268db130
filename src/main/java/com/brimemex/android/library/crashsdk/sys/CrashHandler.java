package com.brimemex.android.library.crashsdk.sys;

import com.brimemex.android.library.crashsdk.logger.Logger2;

/**
 * Base of the handlers that log through Logger2 (ANR, native, JavaCrashRecorder). It records and
 * reports like AbstractCrashHandler, and names ICrash itself because HandlerFactory proxies the
 * interfaces of a handler's direct superclass.
 */
public abstract class CrashHandler extends AbstractCrashHandler implements ICrash {

  protected Logger2 LOG = Logger2.forObject(this);

  /**
   * Nothing to undo unless a handler says otherwise.
   */
  @Override
  public void release() {
  }
}
