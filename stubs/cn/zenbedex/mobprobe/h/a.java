// Stand-in for a class of the obfuscated behaviour-probe SDK that Probe.java calls (not served by any
// registry here; its code is not in the tree). The risk service is not rebuilt: passes the bytes on as they are.
package cn.zenbedex.mobprobe.h;

public class a {
    public static byte[] a(byte[] content) {
        return content;
    }
}
