/*
 * Produces the hex MD5 digest used to sign requests, building the string one byte at a time from
 * the raw hash.
 */
package com.brimemex.android.library.crashsdk.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 请求签名
 */
public final class SignUtils {

  /**
   * MD5 of the UTF-8 text, as 32 lower-case hex digits.
   */
  public static String digest(String text) {
    try {
      byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
      StringBuilder sb = new StringBuilder();
      for (byte b : hash) {
        // %02x prints each signed byte as its unsigned value padded to two digits, so 0x0a gives
        // "0a" and -1 gives "ff".
        sb.append(String.format("%02x", b));
      }
      return sb.toString();
    } catch (NoSuchAlgorithmException e) {
      // Every Java platform must provide MD5, so this is rethrown unchecked and callers need not
      // handle it.
      throw new IllegalStateException(e);
    }
  }
}
