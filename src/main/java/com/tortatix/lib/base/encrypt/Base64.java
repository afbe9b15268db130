package com.tortatix.lib.base.encrypt;

import java.nio.charset.StandardCharsets;

/**
 * Base64 of a string's UTF-8 bytes, on one line (used in the avatar-by-email URL).
 */
public class Base64 {

    /**
     * A null text encodes as the empty string.
     */
    public static String encode(String text) {
        if (text == null) {
            return "";
        }
        return android.util.Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), android.util.Base64.NO_WRAP);
    }
}
