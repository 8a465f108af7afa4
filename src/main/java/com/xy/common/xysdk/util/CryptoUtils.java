/*
 * encrypt and decrypt both derive their key and IV bytes through digest and then run aes, so the
 * same key and iv strings must be passed to both. Every failure is logged and reduced to "". A
 * caller therefore cannot tell a failed decrypt from a ciphertext of an empty string.
 */
package com.xy.common.xysdk.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 本地数据加解密（账号文件、账号库中的用户名）。
 * <p>
 * 算法：AES/CBC/PKCS5Padding；密钥 = SHA-256(key) 的前16字节，IV = MD5(iv)（16字节），
 * 因此任意长度的 key / iv 字符串都可用。密文为标准 Base64（无换行）。
 */
public class CryptoUtils {

    /** 加密，失败返回 "" */
    public static String encrypt(String data, String key, String iv) {
        try {
            // A null data throws NullPointerException here, which is caught and returns "".
            byte[] out = aes(Cipher.ENCRYPT_MODE, digest("SHA-256", key), digest("MD5", iv),
                    data.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(out);
        } catch (Exception e) {
            LogUtils.debug("encrypt failed: " + e);
            return "";
        }
    }

    /** 解密，密文为空、格式不对或密钥不符时返回 "" */
    public static String decrypt(String data, String key, String iv) {
        try {
            byte[] out = aes(Cipher.DECRYPT_MODE, digest("SHA-256", key), digest("MD5", iv),
                    Base64.getDecoder().decode(data.trim()));
            return new String(out, StandardCharsets.UTF_8);
        } catch (Exception e) {
            LogUtils.debug("decrypt failed: " + e);
            return "";
        }
    }

    /** AES-128/CBC/PKCS5Padding，key、iv 取前16字节 */
    static byte[] aes(int mode, byte[] key, byte[] iv, byte[] input) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // SHA-256 gives 32 bytes and only the first 16 are used, so the cipher is AES-128; MD5
        // gives exactly the 16 bytes an IV needs.
        cipher.init(mode, new SecretKeySpec(key, 0, 16, "AES"), new IvParameterSpec(iv, 0, 16));
        // When decrypting with the wrong key, doFinal usually fails on the padding check, and the
        // exception is caught by decrypt.
        return cipher.doFinal(input);
    }

    /** 字符串（UTF-8，null 按 ""）的摘要 */
    static byte[] digest(String algorithm, String text) {
        try {
            return MessageDigest.getInstance(algorithm)
                    .digest((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            // Every Java platform must provide SHA-256 and MD5, so this branch is not expected to
            // run.
            throw new IllegalStateException(e);
        }
    }
}
