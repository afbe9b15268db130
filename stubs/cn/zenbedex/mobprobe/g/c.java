// Stand-in for a class of the obfuscated behaviour-probe SDK that Probe.java calls (not served by any
// registry here; its code is not in the tree). The risk service is not rebuilt: the collectors it starts and stops do nothing.
package cn.zenbedex.mobprobe.g;

public class c {
    public static void a() {
    }

    public static void b() {
    }

    public static void d() {
    }
}
