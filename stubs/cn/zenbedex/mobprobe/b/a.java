// Stand-in for a class of the obfuscated behaviour-probe SDK that Probe.java calls (not served by any
// registry here; its code is not in the tree). The risk service is not rebuilt: the report host (set by Probe.setHost).
package cn.zenbedex.mobprobe.b;

public class a {
    private static String host = "";

    public static String a() {
        return host;
    }

    public static void a(String newHost) {
        host = newHost;
    }
}
