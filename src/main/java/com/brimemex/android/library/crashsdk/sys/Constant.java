/*
 * Holds the SDK version string as a compile-time constant.
 */
package com.brimemex.android.library.crashsdk.sys;

// CHECKSTYLE:OFF

public final class Constant {

  public static final String SDK_VERSION = "1.1.0";
}
