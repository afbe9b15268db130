/*
 * Wraps RSA with PKCS#1 v1.5 padding: it encrypts with an X.509 public key, encrypts with a
 * Base64-text PKCS#8 private key and returns Base64 text, or decrypts with a raw PKCS#8 private
 * key. Each call builds its own key and cipher, so calls share no state.
 */
package com.tortatix.lib.base.util.encrypt;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaUtil {

    public static final String RSA = "RSA";
    /**
     * PKCS#1 padding limits plaintext to the key length in bytes minus 11, for example 245 bytes
     * with a 2048-bit key; longer data makes doFinal fail.
     */
    public static final String TRANSFORMATION = "RSA/None/PKCS1Padding";

    /**
     * publicKey must be raw DER bytes, not Base64 text; any parsing or cipher failure is thrown to
     * the caller.
     */
    public static byte[] encryptByPublicKey(byte[] data, byte[] publicKey) throws Exception {
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicKey);
        KeyFactory keyFactory = KeyFactory.getInstance(RSA);
        PublicKey publicKeyObj = keyFactory.generatePublic(keySpec);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, publicKeyObj);
        return cipher.doFinal(data);
    }

    /**
     * Here the key arrives as Base64 text and is decoded first, and any exception yields an empty
     * string instead of being thrown.
     */
    public static String encryptByPrivateKey(byte[] accountName, byte[] privateKey) {
        try {
            byte[] keyBytes = Base64.decode(privateKey, Base64.NO_WRAP);
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyBytes);
            KeyFactory keyFactory = KeyFactory.getInstance(RSA);
            PrivateKey privateKeyObj = keyFactory.generatePrivate(keySpec);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, privateKeyObj);

            byte[] encryptedData = cipher.doFinal(accountName);
            String base64edEncryptedAccount = Base64.encodeToString(encryptedData, Base64.NO_WRAP);
            return base64edEncryptedAccount;
        } catch (Exception e) {

        }
        return "";
    }

    /**
     * Using the private key to decrypt data
     *
     * @param base64edEncryptedData
     *            encrypted data
     * @param privkeyPkcs8Bytes
     *            private key in pkcs8 format
     * @return the decrypted data
     * @throws Exception
     *             exception thrown
     */
    public static byte[] decryptByPrivateKey(byte[] base64edEncryptedData, byte[] privkeyPkcs8Bytes)
            throws Exception {
        // The data goes to the cipher without Base64 decoding, so it must be raw ciphertext.
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(privkeyPkcs8Bytes);
        PrivateKey privateKeyObj = KeyFactory.getInstance(RSA).generatePrivate(keySpec);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, privateKeyObj);
        return cipher.doFinal(base64edEncryptedData);
    }
}
