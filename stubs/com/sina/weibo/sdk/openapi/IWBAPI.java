// Stand-in for the Weibo SDK (not served by the registry): a plain stand-in that lets the code run.
package com.sina.weibo.sdk.openapi;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public interface IWBAPI {
    void registerApp(Context context, AuthInfo authInfo);
}
