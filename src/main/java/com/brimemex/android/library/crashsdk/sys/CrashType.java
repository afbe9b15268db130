package com.brimemex.android.library.crashsdk.sys;

import android.content.Context;

import java.io.File;

/**
 * The kinds of crash the SDK records: the code sent to the server, and the directory (under the
 * app's files) and file suffix of the recorded crashes.
 */
public enum CrashType {
  JAVACRASH(1, CrashConstant.DIR_JAVA_CRASH, CrashConstant.SUFFIX_JAVA_CRASH),
  ANRCRASH(2, CrashConstant.DIR_ANR_CRASH, CrashConstant.SUFFIX_ANR_CRASH),
  NATIVECRASH(3, CrashConstant.DIR_NATIVE_CRASH, CrashConstant.SUFFIX_NATIVE_CRASH);

  private final int crashType;
  private final String dir;
  private final String suffix;

  CrashType(int crashType, String dir, String suffix) {
    this.crashType = crashType;
    this.dir = dir;
    this.suffix = suffix;
  }

  public int getCrashType() {
    return crashType;
  }

  public String getCrashSuffix() {
    return suffix;
  }

  public String getCrashPath(Context context) {
    return new File(context.getFilesDir(), dir).getAbsolutePath();
  }
}
