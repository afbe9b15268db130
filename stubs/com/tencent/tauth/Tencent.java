// Stand-in for the QQ open SDK (not served by the registry): a plain stand-in that lets the code run; QQ
// login and share are not rebuilt.
package com.tencent.tauth;

import android.content.Context;

public class Tencent {
    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }
}
