/*
 * Hashes a string's UTF-8 bytes with MD5 into 32 lowercase hex characters, as Sign needs. Any
 * failure is rethrown unchecked.
 */
package com.talvanix.config;

import java.security.MessageDigest;

public class MD5Helper {

    //字符串的MD5值，32位小写十六进制
    public static String md5s(String plainText) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(plainText.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns the signed byte into 0 to 255, so each byte becomes
                // exactly two hex digits.
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
