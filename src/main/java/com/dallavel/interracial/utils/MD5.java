/*
 * Turns strings into lowercase hex digests. getMD5 hashes the UTF-8 bytes of a message with MD5.
 * encryptToSHA appends the fixed key to the text, hashes it with SHA-1 and hex-encodes the result
 * through byte2hex. Both encoders give two hex digits per digest byte, so MD5 yields 32 characters
 * and SHA-1 yields 40.
 */
package com.dallavel.interracial.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {
    /**
     * Appended to every input of encryptToSHA before hashing, so changing it changes every SHA-1
     * value produced.
     */
    private static String key = "YOUR_SHA_SALT";

    /**
     * 生成MD5
     */
    public static String getMD5(String message) throws NoSuchAlgorithmException {
        String md5str = "";
        MessageDigest md = null;
        try {
            // 1 创建一个提供信息摘要算法的对象，初始化为md5算法对象
            md = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            // If MD5 is not available, the caller gets an empty string instead of an exception.
            e.printStackTrace();
            return "";
        }

        // 2 将消息变成byte数组 (UTF-8, so every character counts whole)
        byte[] buff = message.getBytes(StandardCharsets.UTF_8);

        // 3 计算后获得字节数组,这就是那128位了
        byte[] b = md.digest(buff);

        // 4 把数组每一字节（一个byte）换成16进制连成md5字符串
        StringBuffer md5sb = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            // Java bytes are signed, so masking maps a byte such as -1 to 255 before it is
            // converted to hex.
            int a = b[i] & 0xff;// 与上0xff转换为无符号值
            // Values below 16 give a single hex digit, so a leading zero keeps two characters per
            // byte: 10 becomes "0a", not "a".
            if (a < 16) {
                md5sb.append("0");
            }
            md5sb.append(Integer.toHexString(a));// 十进制转换成十六进制
        }
        md5str = md5sb.toString();
        return md5str;
    }

    /**
     * Uses the same two-digits-per-byte lowercase encoding as getMD5, padding single digits such
     * as "f" to "0f".
     */
    public static String byte2hex(byte[] b) {
        String hs = "";
        String stmp = "";
        for (int n = 0; n < b.length; n++) {
            stmp = (java.lang.Integer.toHexString(b[n] & 0XFF));
            if (stmp.length() == 1)
                hs = hs + "0" + stmp;
            else
                hs = hs + stmp;
        }
        return hs;
    }

    /**
     * sHA1加密
     */
    public static String encryptToSHA(String strText) {
        MessageDigest mdTemp;
        byte[] md = null;
        try {
            mdTemp = MessageDigest.getInstance("SHA-1");
            // getBytes() here uses the platform default charset, unlike the explicit UTF-8 in
            // getMD5, so non-ASCII text can hash differently on devices with different defaults.
            mdTemp.update((strText + key).getBytes());
            md = mdTemp.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return byte2hex(md);
    }
}
