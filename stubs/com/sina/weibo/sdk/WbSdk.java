// Stand-in for the Weibo SDK 4.x entry (not served by the registry): a plain stand-in that lets the code run.
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WbSdk {
    public static void install(Context context, AuthInfo info) {
    }
}
