/*
 * Contract for one kind of crash handler: its crash type, and init and release steps.
 */
package com.brimemex.android.library.crashsdk.sys;

public interface ICrash {

  CrashType getCrashType();

  void init();

  void release();
}
