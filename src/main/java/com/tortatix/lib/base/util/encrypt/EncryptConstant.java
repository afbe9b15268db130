package com.tortatix.lib.base.util.encrypt;

import com.tortatix.lib.base.model.user.Account;

/**
 * The RSA private key (PKCS#8, Base64) that passwords are encrypted with before they are sent;
 * the server decrypts them with the matching public key. Every account's server uses the same
 * key pair.
 */
public class EncryptConstant {

    private static final String PRIVATE_KEY =
            "MIICdQIBADANBgkqhkiG9w0BAQEFAASCAl8wggJbAgEAAoGBAKjwxWpqRhNFk/3eEOh/VPexwdf2KIwDl0+bJzNl"
            + "I3n55zEOc7u1eLUkbPJnolwPsOzw9NKlw0Kpui76EDao3wdphofRBXaydBOBAShhePcq2WhEoA1neOQWDaYxyhcQ"
            + "yQecjtGFLV22lcyrfxom61YCjIeAqu3Pal7IW5gFTdZHAgMBAAECgYBQHM0hJ4BPh0Eks/fEqQ074HmR1dNoghNw"
            + "1pyCTMXEA/PUWYwcSXQSQlG/qdFeYrp9wc33TlAH/sChokeqA+6uqVpOBAG7MsO3cNuw3x0SU7/AGA6ZEV2C3XPm"
            + "wNyoWAvgiMaMMIFvorRlVbwHei8b8nRUvDf3p+ayQ4GTAuTXUQJBAOA0EP7cssSJiusPc/yWKvQtIJZaMkBZGVeO"
            + "K0BOr/FqUZFe1iCYgZryUvqoVbENmEPYBjgf0sFs/bZ4tRUymf0CQQDA5lRerIDfk11E4SIkSghbGQwPe/dTJ/6U"
            + "/fAruZF9VvaWCyc09M6haaYfNUGVdbPY5cVeYg1ENHxRO5T1nDKTAkA46J5jwqtRvcPYNHzxYUCX6Bh8cXqN4M/Q"
            + "7JJH6XE5aw43QwZBEdTb+qRbYX0WyueaWOwDNPivBjZEKdF1BvoVAkAXSng7aiaxWBC15V0C9rFllnOfVv942eZi"
            + "RPr/vIs1kA979GLKgRiF4sS9FegSTMDnWm7nQ32Ik7HC+Se2NCLjAkAQbIs4xNy5G04TrUeVl2LprDdu0jl17FHO"
            + "yKCWpq8xjPrSM1y1cl02Rn2TwdztbtG9sdV7Z1MbhdC9d/H1er8H";

    public static String getPrivateKey() {
        return PRIVATE_KEY;
    }

    public static String getPrivateKey(Account account) {
        return PRIVATE_KEY;
    }
}
