/*
 * Hashes the given bytes with MessageDigest and formats each digest byte as two hex digits.
 */
package com.brinedex.appdroid.third.wechat;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 in lower-case hex, as WeChat Pay's signatures and nonces use it.
 */
public class DigestUtil {

    public static String hexDigest(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff undoes Java's signed byte: byte -1 becomes 255 and prints "ff", and
                // byte 10 prints "0a".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to support MD5, so this is not expected to throw.
            throw new IllegalStateException(e);
        }
    }
}
