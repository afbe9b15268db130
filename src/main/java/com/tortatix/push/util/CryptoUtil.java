package com.tortatix.push.util;

import android.util.Base64;

import com.brimemex.android.framework.utilssdk.base.DESUtils;

import java.nio.charset.StandardCharsets;

/**
 * Secrets the push server sends are DES-encrypted (utils SDK {@link DESUtils}) with the host app's
 * key and Base64-encoded.
 */
public class CryptoUtil {

    /**
     * Returns "" when the data cannot be decrypted with this key.
     */
    public static String decrypt(String key, String data) {
        try {
            byte[] plain = DESUtils.decrypt(Base64.decode(data, Base64.NO_WRAP), key);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            Logger.error("decrypt failed: " + e.getMessage());
            return "";
        }
    }
}
