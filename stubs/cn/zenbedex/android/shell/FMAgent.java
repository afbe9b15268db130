// Stand-in for the device-fingerprint risk SDK (not served by any registry): a plain stand-in that lets the code
// run; no device profile is collected or sent, so no black box ever comes to the callback.
package cn.zenbedex.android.shell;

import android.content.Context;

import cn.zenbedex.android.shell.inter.FMCallback;

public class FMAgent {
    public static void initWithCallback(Context context, String profileUrl, FMCallback callback) {
    }
}
