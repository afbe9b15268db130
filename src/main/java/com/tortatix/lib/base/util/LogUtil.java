/*
 * Wraps android.util.Log at the error, debug, info and verbose levels so that messages are written
 * only while EnvConfig.isDebug() returns true; otherwise every call does nothing.
 */
package com.tortatix.lib.base.util;

import android.util.Log;

import com.tortatix.lib.base.config.EnvConfig;

public class LogUtil {

    public static void e(String tag, String msg){
        if(EnvConfig.isDebug()){
            Log.e(tag, msg);
        }
    }

    public static void d(String tag, String msg){
        if(EnvConfig.isDebug()){
            Log.d(tag, msg);
        }
    }


    public static void i(String tag, String msg){
        if(EnvConfig.isDebug()){
            Log.i(tag, msg);
        }
    }

    public static void v(String tag, String msg){
        if(EnvConfig.isDebug()){
            Log.v(tag, msg);
        }
    }
}
