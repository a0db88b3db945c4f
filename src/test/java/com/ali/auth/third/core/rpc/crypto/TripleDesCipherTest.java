/*
 * Round-trips a message through TripleDesCipher with a 24-character key. decrypt expects the
 * ciphertext to be preceded by its length as eight hex digits.
 */
package com.ali.auth.third.core.rpc.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class TripleDesCipherTest {
    private static final String KEY = "0123456789abcdefghijklmn";

    @Test
    public void messageComesBackWithItsLengthInFront() {
        String encrypted = TripleDesCipher.encrypt(KEY, "user=tom&token=42");
        String sent = String.format("%08x", encrypted.length()) + encrypted;
        assertEquals("user=tom&token=42", TripleDesCipher.decrypt(KEY, sent));
        // Text after the stated length is ignored, and the wrong key gives null instead of an
        // exception.
        assertEquals("user=tom&token=42", TripleDesCipher.decrypt(KEY, sent + "tail"));
        assertNull(TripleDesCipher.decrypt("nmlkjihgfedcba9876543210", sent));
    }
}
