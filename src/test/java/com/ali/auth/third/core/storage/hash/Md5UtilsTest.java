/*
 * Checks that Md5Utils.md5 returns the lowercase 32-digit hex MD5 digest of "hello".
 */
package com.ali.auth.third.core.storage.hash;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Md5UtilsTest {

    @Test
    public void md5IsTheHexDigest() {
        assertEquals("5d41402abc4b2a76b9719d911017c592", Md5Utils.md5("hello"));
    }
}
