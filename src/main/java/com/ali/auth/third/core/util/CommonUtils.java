/*
 * Renders a byte array as lowercase hex, two digits per byte.
 */
package com.ali.auth.third.core.util;

public class CommonUtils {
    public static String getHashString(byte[] digest) {
        StringBuilder builder = new StringBuilder();
        for (byte b : digest) {
            // Masking makes byte -1 print as ff.
            builder.append(String.format("%02x", b & 0xFF));
        }
        return builder.toString();
    }
}
