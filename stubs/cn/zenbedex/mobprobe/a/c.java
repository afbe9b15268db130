// Stand-in for a class of the obfuscated behaviour-probe SDK that Probe.java calls (not served by any
// registry here; its code is not in the tree). The risk service is not rebuilt: runs the SDK's tasks on the main thread.
package cn.zenbedex.mobprobe.a;

import android.os.Handler;
import android.os.Looper;

public class c {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static void a(Runnable task, long delayMillis) {
        HANDLER.postDelayed(task, delayMillis);
    }

    public static void b(Runnable task) {
        HANDLER.post(task);
    }

    public static void c(Runnable task) {
        HANDLER.removeCallbacks(task);
    }
}
