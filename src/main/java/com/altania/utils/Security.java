package com.altania.utils;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding) encryption with Base64 output, as the violation-query service expects
 * for its token.
 */
public class Security {

    /**
     * 加密
     *
     * @param input 明文
     * @param key   16位密钥
     * @return Base64编码的密文
     */
    public static String encrypt(String input, String key) {
        Charset utf8 = Charset.forName("UTF-8");
        try {
            SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(utf8), "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            byte[] crypted = cipher.doFinal(input.getBytes(utf8));
            return Base64.encodeToString(crypted, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
