/*
 * Triple-DES in ECB mode with PKCS5 padding on strings, using the raw bytes of a key string in the
 * platform charset. encrypt returns Base64 ciphertext, or null after any exception. decrypt
 * expects eight hex digits giving the payload length before the Base64 text, and encrypt adds no
 * such prefix.
 */
package com.ali.auth.third.core.rpc.crypto;

import com.ali.auth.third.core.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class TripleDesCipher {
    private static String transformation = "DESede/ECB/PKCS5Padding";

    public static String encrypt(String rawKeyData, String message) {
        String encryptedData = null;
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(rawKeyData.getBytes(), "DESede");
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
            byte[] encryptedBytes = cipher.doFinal(message.getBytes());
            encryptedData = Base64.encode(encryptedBytes);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return encryptedData;
    }

    public static String decrypt(String rawKeyData, String encryptedData) {
        encryptedData = encryptedData.trim();
        // For example, "00000010" means 16 characters follow; any extra trailing characters are
        // ignored. A prefix that is too short or not hex throws here, outside the try, instead of
        // returning null.
        int decryptedLength = Integer.valueOf(encryptedData.substring(0, 8), 16);
        String decryptedData;
        if (decryptedLength == encryptedData.length() - 8) {
            decryptedData = encryptedData.substring(8);
        } else {
            decryptedLength += 8;
            decryptedData = encryptedData.substring(8, decryptedLength);
        }
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(rawKeyData.getBytes(), "DESede");
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            byte[] cipherText = cipher.doFinal(Base64.decode(decryptedData));
            decryptedData = new String(cipherText);
        } catch (Exception exception) {
            exception.printStackTrace();
            decryptedData = null;
        }
        return decryptedData;
    }
}
