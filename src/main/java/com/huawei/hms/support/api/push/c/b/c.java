/*
 * Assembles a byte array from two embedded parts and a seed string, each converted to bytes by
 * com.huawei.hms.support.api.push.c.a.a.a.a. The parts are combined by byte-wise XOR, then every
 * byte is shifted right by two. The Context argument is not read.
 */
package com.huawei.hms.support.api.push.c.b;

import android.content.Context;

public abstract class c {

    private static byte[] a(byte[] aInput, byte[] bInput) {
        // A null, empty or length-mismatched input yields an empty array, and that empty array
        // then passes unchanged through the later steps.
        if (aInput == null || bInput == null || aInput.length == 0 || bInput.length == 0 || aInput.length != bInput.length) {
            return new byte[0];
        } else {
            int len = aInput.length;
            byte[] look = new byte[len];
            for (int i = 0; i < len; i++) {
                look[i] = (byte) (aInput[i] ^ bInput[i]);
            }
            return look;
        }
    }

    private static byte[] a(byte[] input) {
        if (input == null || input.length == 0) {
            return new byte[0];
        } else {
            for (int i = 0; i < input.length; i++) {
                // Shifts in place on the given array; the shift keeps the sign, so byte 0x80
                // (-128) becomes -32.
                input[i] = (byte) (input[i] >> 2);
            }
            return input;
        }
    }


    // XORs both key parts with the seed, then shifts every byte right by two
    public static byte[] a(Context context) {
        byte[] firstPart = com.huawei.hms.support.api.push.c.a.a.a.a("KEY_PART_1_PLACEHOLDER");

        byte[] secondPart = com.huawei.hms.support.api.push.c.a.a.a.a("KEY_PART_2_PLACEHOLDER");

        byte[] hHex = com.huawei.hms.support.api.push.c.a.a.a.a(a());
        // All three byte arrays must have the same length; otherwise the result is an empty array.
        return a(a(
            a(firstPart, secondPart) , hHex));
    }

    private static String a() {
        return"KEY_SEED_PLACEHOLDER";
    }
}
