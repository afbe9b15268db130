// Stand-in for a class of the obfuscated behaviour-probe SDK that Probe.java calls (not served by any
// registry here; its code is not in the tree). The risk service is not rebuilt: sends nothing.
package cn.zenbedex.mobprobe.c;

public class b {
    public static void a() {
    }

    public static void a(String host, byte[] content, Runnable callback) {
    }
}
