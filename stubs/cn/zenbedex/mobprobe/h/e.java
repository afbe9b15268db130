// Stand-in for a class of the obfuscated behaviour-probe SDK that Probe.java calls (not served by any
// registry here; its code is not in the tree). The risk service is not rebuilt: its log.
package cn.zenbedex.mobprobe.h;

import android.util.Log;

public class e {
    public static boolean a = true;

    public static void a(String message) {
        if (a) Log.v("Probe", message);
    }

    public static void d(String message) {
        if (a) Log.d("Probe", message);
    }

    public static void e(String message) {
        Log.e("Probe", message);
    }
}
