/*
 * Hex-encodes the SHA-256 digest produced by CryptoUtils.digest.
 */
package com.xy.common.xysdk.util;

/**
 * 摘要工具。
 */
public class HashUtils {

    /**
     * SHA-256 摘要的小写十六进制串，用于上报前隐去原文（如角色账号）；null 按 "" 处理。
     */
    public static String hash(String text) {
        byte[] d = CryptoUtils.digest("SHA-256", text);
        StringBuilder sb = new StringBuilder();
        for (byte b : d) {
            // b & 0xff maps negative bytes to 0–255 and %02x pads to two digits, so the byte -1
            // becomes "ff" and the 32 bytes become 64 characters.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
