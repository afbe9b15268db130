// Stand-in for a class of the obfuscated behaviour-probe SDK that Probe.java calls (not served by any
// registry here; its code is not in the tree). The risk service is not rebuilt: the session's event id, new for each session.
package cn.zenbedex.mobprobe.h;

import java.util.UUID;

public class b {
    private static String eid = UUID.randomUUID().toString();

    public static void a() {
        eid = UUID.randomUUID().toString();
    }

    public static String b() {
        return eid;
    }
}
