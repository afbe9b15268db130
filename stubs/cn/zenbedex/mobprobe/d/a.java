// Stand-in for a class of the obfuscated behaviour-probe SDK that Probe.java calls (not served by any
// registry here; its code is not in the tree). The risk service is not rebuilt: the touch, scroll and input
// events stay empty, so nothing is ever reported.
package cn.zenbedex.mobprobe.d;

import org.json.JSONArray;

public class a {
    private static final a INSTANCE = new a();

    public static a b() {
        return INSTANCE;
    }

    public JSONArray c() {
        return new JSONArray();
    }

    public JSONArray d() {
        return new JSONArray();
    }

    public JSONArray e() {
        return new JSONArray();
    }

    public void f() {
    }

    public void g() {
    }

    public void h() {
    }

    public boolean i() {
        return false;
    }
}
