/*
 * Declares one static native method, test, which returns a String from code outside Java.
 */
package com.brimemex.android.library.crashsdk.utils;

public final class BaseCoreUtils {
    public static final native String test();
}
