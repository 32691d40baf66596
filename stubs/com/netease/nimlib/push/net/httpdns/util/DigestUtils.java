// Stand-in for NetEase NIM SDK internals (not served), only what the project's HttpDns override calls, directly or through one another.
package com.netease.nimlib.push.net.httpdns.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class DigestUtils {

    // 数值的 MD5（十六进制）
    public static String digest(long value) {
        try {
            StringBuilder s = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(String.valueOf(value).getBytes(StandardCharsets.UTF_8))) {
                s.append(String.format("%02x", b));
            }
            return s.toString();
        } catch (Exception e) {
            return String.valueOf(value);
        }
    }
}
