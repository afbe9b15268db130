// Stand-in for the Weibo SDK (not served by the registry): a plain stand-in that lets the code run.
package com.sina.weibo.sdk.openapi;

import android.content.Context;

public class WBAPIFactory {
    /** An API that takes the app's registration and does nothing with it. */
    public static IWBAPI createWBAPI(Context context) {
        return (ctx, authInfo) -> { };
    }
}
