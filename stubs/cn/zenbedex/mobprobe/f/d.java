// Stand-in for a class of the obfuscated behaviour-probe SDK that Probe.java calls (not served by any
// registry here; its code is not in the tree). The risk service is not rebuilt: the sensor samples stay empty.
package cn.zenbedex.mobprobe.f;

import org.json.JSONArray;

import java.util.Collections;
import java.util.Map;

public class d {
    private static final d INSTANCE = new d();

    public static d a() {
        return INSTANCE;
    }

    public void c() {
    }

    public Map<String, JSONArray> d() {
        return Collections.emptyMap();
    }

    public void e() {
    }
}
