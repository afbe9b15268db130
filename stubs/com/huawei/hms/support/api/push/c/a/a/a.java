// Stand-in for a class of the obfuscated HMS Push 2.x code that c.b.c calls (not served by any
// registry here; its code is not in the tree): the text's UTF-8 bytes, unchanged.
package com.huawei.hms.support.api.push.c.a.a;

import java.nio.charset.StandardCharsets;

public class a {
    public static byte[] a(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
