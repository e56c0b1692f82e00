/*
 * Hex MD5 digest of a string, used to turn keys into file names.
 */
package com.galsarix.imagecache;

import java.security.MessageDigest;

public class Md5Utils {

    /**
     * 文本的 MD5，32 位小写十六进制，用作缓存文件名
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking turns the signed byte into 0 to 255, so -1 prints as ff.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
