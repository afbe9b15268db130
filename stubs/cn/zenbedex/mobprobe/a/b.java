// Stand-in for a class of the obfuscated behaviour-probe SDK that Probe.java calls (not served by any
// registry here; its code is not in the tree). The risk service is not rebuilt: keeps the application.
package cn.zenbedex.mobprobe.a;

import android.app.Application;

public class b {
    static Application application;

    public static void a(Application app) {
        application = app;
    }
}
