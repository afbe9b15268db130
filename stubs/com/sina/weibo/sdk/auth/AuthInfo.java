// Stand-in for the Weibo SDK (not served by the registry): a plain stand-in that lets the code run; Weibo
// login and share are not rebuilt.
package com.sina.weibo.sdk.auth;

import android.content.Context;

/** The app's Weibo registration: app key, redirect url and permission scope. */
public class AuthInfo {
    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
