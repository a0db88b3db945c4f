/*
 * Hashes the text's bytes in the platform charset with MD5 and formats the digest through
 * CommonUtils.getHashString; returns null if MD5 is unavailable.
 */
package com.ali.auth.third.core.storage.hash;

import com.ali.auth.third.core.util.CommonUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
    public static String md5(String text) {
        try {
            MessageDigest MD5 = MessageDigest.getInstance("MD5");
            MD5.update(text.getBytes());
            byte[] digestData = MD5.digest();
            return CommonUtils.getHashString(digestData);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }
}
