package com.brimemex.android.library.crashsdk.sys;

import com.brimemex.android.library.crashsdk.logger.Logger;

/**
 * Base of the handlers that log through Logger (ANR, native, JavaCrashRecorder). It records and
 * reports like AbstractCrashHandler, and names ICrash itself because HandlerFactory proxies the
 * interfaces of a handler's direct superclass.
 */
public abstract class CrashHandler extends AbstractCrashHandler implements ICrash {

  protected Logger LOG = Logger.forObject(this);

  /**
   * Nothing to undo unless a handler says otherwise.
   */
  @Override
  public void release() {
  }
}
