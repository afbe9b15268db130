/*
 * File suffixes and directory names for the three crash kinds: Java crashes, ANRs and native
 * crashes.
 */
package com.brimemex.android.library.crashsdk.sys;

public interface CrashConstant {

    String SUFFIX_JAVA_CRASH = ".crash";
    String SUFFIX_ANR_CRASH = ".anr";
    String SUFFIX_NATIVE_CRASH = ".dmp";

    String DIR_JAVA_CRASH = "javaCrash";
    String DIR_ANR_CRASH = "anrCrash";
    String DIR_NATIVE_CRASH = "nativeCrash";
}
